// Stand-in for the Facebook SDK's Graph API request. The Graph API can't be reached here: a "me"
// request answers, on the calling thread, with the profile its access token carries.
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /**
     * Ignored; the SDK returns only the requested fields, this stub the whole profile.
     */
    public void setParameters(Bundle parameters) {
    }

    public static void executeBatchAsync(GraphRequest... requests) {
        for (GraphRequest request : requests) {
            JSONObject profile = request.accessToken.getProfile();
            request.callback.onCompleted(profile, new GraphResponse(profile));
        }
    }
}
