/*
 * Holds the AboutUs reply that Gson builds from JSON: an English and an Arabic block, each with
 * one About text, plus a Success string; a key absent from the JSON leaves its matching field
 * null.
 */
package telvoto.fitandfix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AboutUsResponse {
    public AboutText getEnglish() {
        return english;
    }

    @Expose
    @SerializedName("English")
    private AboutText english;
    @Expose
    @SerializedName("Arabic")
    private AboutText arabic;
    @Expose
    @SerializedName("Success")
    private String success;

    public AboutText getArabic() {
        return arabic;
    }

    public String getSuccess() {
        return success;
    }


    public class AboutText{
        @Expose
        @SerializedName("About")
        private String about;

        public String getAbout() {
            return about;
        }
    }
}
