package telvoto.fitandfix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of the Services reply: the shop's services, listed once per language in the same
 * order and with the same ids.
 */
public class BrandsResponse {
    @Expose
    @SerializedName("English")
    private ArrayList<Brand> englishBrands;
    /**
     * Must hold the same services as the English list, position for position, with the same ids.
     */
    @Expose
    @SerializedName("Arabic")
    private ArrayList<Brand> arabicBrands;

    /**
     * Returns the parsed list itself. It is null if the reply lacks the key.
     */
    public ArrayList<Brand> getEnglishBrands() {
        return englishBrands;
    }

    public ArrayList<Brand> getArabicBrands() {
        return arabicBrands;
    }

    /**
     * One service entry. The Id is what getServiceDetails sends as "serviceId".
     */
    public class Brand {
        @Expose
        @SerializedName("Id")
        private String id;
        @Expose
        @SerializedName("Name")
        private String name;
        @Expose
        @SerializedName("Image")
        private String image;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }
    }
}
