// Stand-in for the Facebook SDK's access token. Facebook sign-in is not rebuilt here: a token
// carries the signed-in person's profile, and only a test's own setCurrentAccessToken call makes
// one current, standing in for the person who signs in at Facebook.
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {
    private static AccessToken current;

    private final JSONObject profile;

    public AccessToken(JSONObject profile) {
        this.profile = profile;
    }

    JSONObject getProfile() {
        return profile;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        // Memory only; the SDK also caches the token and broadcasts the change.
        current = token;
    }
}
