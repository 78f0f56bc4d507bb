/*
 * Holds the reply of calls that only report an outcome: a Success string plus a message in English
 * and in Arabic.
 */
package telvoto.fitandfix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StatusResponse {
    /**
     * Gson stores a JSON true here as the text "true".
     */
    @Expose
    @SerializedName("Success")
    private String success;
    @Expose
    @SerializedName("English")
    private String english;
    @Expose
    @SerializedName("Arabic")
    private String arabic;

    public String getSuccess() {
        return success;
    }

    public String getEnglish() {
        return english;
    }

    public String getArabic() {
        return arabic;
    }
}
