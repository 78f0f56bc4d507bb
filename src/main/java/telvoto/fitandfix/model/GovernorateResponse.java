/*
 * Holds the governorate list from the Governorate call. English entries (GovernorateItem) carry Id
 * and Name, while Arabic entries (GovernorateNameItem) carry Name only, so any id must come from
 * the English list.
 */
package telvoto.fitandfix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GovernorateResponse {
    @Expose
    @SerializedName("English")
    private ArrayList<GovernorateItem> english;
    @Expose
    @SerializedName("Arabic")
    private ArrayList<GovernorateNameItem> arabic;

    /**
     * Returns Gson's own list; it is null if the reply has no English key.
     */
    public ArrayList<GovernorateItem> getEnglish() {
        return english;
    }

    public ArrayList<GovernorateNameItem> getArabic() {
        return arabic;
    }

    public class GovernorateNameItem {
        @Expose
        @SerializedName("Name")
        private String name;

        public String getName() {
            return name;
        }
    }

    public class GovernorateItem {
        @Expose
        @SerializedName("Id")
        private String id;
        @Expose
        @SerializedName("Name")
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
