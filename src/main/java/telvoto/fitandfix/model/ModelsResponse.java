package telvoto.fitandfix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of the TireProducts reply: tyre models, each with its tires, once per language. The
 * two lists have the same models and tires in the same order, since the screens index the Arabic
 * list by English positions.
 */
public class ModelsResponse {
    /**
     * A screen's English position is used to index the Arabic list. Filtering or sorting one list
     * without the other shows the wrong names.
     */
    @Expose
    @SerializedName("English")
    private ArrayList<TireModel> englishModels;
    @Expose
    @SerializedName("Arabic")
    private ArrayList<TireModel> arabicModels;

    public ArrayList<TireModel> getEnglishModels() {
        return englishModels;
    }

    public ArrayList<TireModel> getArabicModels() {
        return arabicModels;
    }

    /**
     * A tyre model. Its Id goes out as "brandId" to getTireDetails; Tires is empty (not missing)
     * for a model without tires.
     */
    public class TireModel {
        @Expose
        @SerializedName("Id")
        private String id;
        @Expose
        @SerializedName("Name")
        private String name;
        @Expose
        @SerializedName("Description")
        private String description;
        @Expose
        @SerializedName("Image")
        private String image;
        /**
         * Callers may test size() because the reply sends an empty array. If the key were missing,
         * Gson would leave this null.
         */
        @Expose
        @SerializedName("Tires")
        private ArrayList<Tire> tires;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getImage() {
            return image;
        }

        public ArrayList<Tire> getTires() {
            return tires;
        }
    }

    /**
     * One tire of a model. Its Id goes out as "tireId" to getTireDetails.
     */
    public class Tire {
        /**
         * A tire has no Name. Description is the only text it carries.
         */
        @Expose
        @SerializedName("Id")
        private String id;
        @Expose
        @SerializedName("Description")
        private String description;
        /**
         * May differ between the two language lists even though ids and order match.
         */
        @Expose
        @SerializedName("Image")
        private String image;

        public String getId() {
            return id;
        }

        public String getDescription() {
            return description;
        }

        public String getImage() {
            return image;
        }
    }
}
