/*
 * Holds the services offered at one branch, as returned by GetBranchesService. The English list
 * uses ServiceEntry, which carries an Id, while the Arabic list uses NamedImage, which holds only
 * name and image, so an id is available from the English entries only.
 */
package telvoto.fitandfix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BranchServicesResponse {
    @Expose
    @SerializedName("English")
    private ArrayList<ServiceEntry> english;
    @Expose
    @SerializedName("Arabic")
    private ArrayList<NamedImage> arabic;

    public ArrayList<ServiceEntry> getEnglish() {
        return english;
    }

    public ArrayList<NamedImage> getArabic() {
        return arabic;
    }

    /**
     * Has no Id field, so an "Id" key in an Arabic entry is dropped by Gson.
     */
    public class NamedImage {
        @Expose
        @SerializedName("Name")
        private String name;
        @Expose
        @SerializedName("Image")
        private String image;

        public String getImage() {
            return image;
        }

        public String getName() {
            return name;
        }
    }

    public class ServiceEntry {
        @Expose
        @SerializedName("Image")
        private String image;
        @Expose
        @SerializedName("Id")
        private String id;
        @Expose
        @SerializedName("Name")
        private String name;


        public String getImage() {
            return image;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
