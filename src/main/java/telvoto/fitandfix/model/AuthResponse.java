/*
 * Holds the reply of the login, registration and Facebook sign-in calls: user id, device id, API
 * token, a message in two languages and a success flag, all kept as strings read from JSON.
 */
package telvoto.fitandfix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AuthResponse {
    public String getMessageAr() {
        return messageAr;
    }

    @Expose
    @SerializedName("UserId")
    private String userId;
    @Expose
    @SerializedName("DeviceId")
    private String deviceId;
    @Expose
    @SerializedName("ApiToken")
    private String apiToken;
    @Expose
    @SerializedName("Message")
    private String message;
    @Expose
    @SerializedName("MessageAr")
    private String messageAr;
    @SerializedName("Success")
    private String success;

    public String getUserId() {
        return userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getApiToken() {
        return apiToken;
    }

    public String getMessage() {
        return message;
    }

    public String getSuccess() {
        return success;
    }
}
