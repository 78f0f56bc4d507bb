/*
 * Holds the branch list returned for one governorate, once per language. ArabicIdName and
 * EnglishIdName have the same Id and Name fields but are separate types, so one list cannot be
 * assigned to a variable typed for the other.
 */
package telvoto.fitandfix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BranchesResponse {
    @Expose
    @SerializedName("English")
    private ArrayList<EnglishIdName> english;
    @Expose
    @SerializedName("Arabic")
    private ArrayList<ArabicIdName> arabic;

    /**
     * Returns the list Gson built, not a copy, so changes a caller makes show up in later calls on
     * the same response.
     */
    public ArrayList<EnglishIdName> getEnglish() {
        return english;
    }

    public ArrayList<ArabicIdName> getArabic() {
        return arabic;
    }

    public class ArabicIdName {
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

    public class EnglishIdName {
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
