/*
 * Holds the gender options from the Gender call. The English list uses GenderItem, with Id and
 * Name, while the Arabic list uses GenderNameItem, with Name only, so a gender id can be read only
 * from the English entries.
 */
package telvoto.fitandfix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GenderResponse {
    @Expose
    @SerializedName("English")
    private ArrayList<GenderItem> english;
    @Expose
    @SerializedName("Arabic")
    private ArrayList<GenderNameItem> arabic;

    public ArrayList<GenderItem> getEnglish() {
        return english;
    }

    public ArrayList<GenderNameItem> getArabic() {
        return arabic;
    }

    public class GenderItem {
        @Expose
        @SerializedName("Id")
        private String id;
        @Expose
        @SerializedName("Name")
        private String name;

        public String getId() { return id;
        }

        public String getName() { return name; } }

    /**
     * An "Id" key in an Arabic entry is ignored, as this type has no field for it.
     */
    public class GenderNameItem {
        @Expose
        @SerializedName("Name")
        private String name;

        public String getName() { return name; } }
    }
