/*
 * Holds the promotions list from the Promotions call, once per language. EnglishPromotion and
 * ArabicPromotion hold the same four keys, Id, Name, Description and Image, but are separate
 * types, and each entry's Id is a string, like the id argument getPromotionDetails takes.
 */
package telvoto.fitandfix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PromotionsResponse {
    @Expose
    @SerializedName("English")
    private ArrayList<EnglishPromotion> english;
    @Expose
    @SerializedName("Arabic")
    private ArrayList<ArabicPromotion> arabic;

    /**
     * Returns the list Gson built, not a copy; it is null if the English key is absent and empty
     * for [].
     */
    public ArrayList<EnglishPromotion> getEnglish() {
        return english;
    }

    public ArrayList<ArabicPromotion> getArabic() {
        return arabic;
    }

    public class EnglishPromotion{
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

        public String getImage() {
            return image;
        }

        public String getDescription() {
            return description;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Arabic entries carry their own Id, so they can be used without the English list.
     */
    public class ArabicPromotion{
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

        public String getImage() {
            return image;
        }

        public String getDescription() {
            return description;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
