/*
 * Holds the non-tire product catalogue in English and Arabic. Each language list holds products
 * whose own SubProducts list uses the shared SubProduct type, so the data is two levels deep:
 * product, then its sub-products. EnglishProduct and ArabicProduct have identical fields but are
 * distinct types.
 */
package telvoto.fitandfix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProductsResponse {
    @Expose
    @SerializedName("English")
    private ArrayList<EnglishProduct> english;

    @Expose
    @SerializedName("Arabic")
    private ArrayList<ArabicProduct> arabic;

    /**
     * Walking the catalogue means a loop over this list and, inside it, one over each product's
     * getSubProducts(); either may be null when its key is absent.
     */
    public ArrayList<EnglishProduct> getEnglish() {
        return english;
    }

    public ArrayList<ArabicProduct> getArabic() {
        return arabic;
    }

    public class EnglishProduct{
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
         * A product with no sub-products arrives either as an empty list, from [], or as null when
         * the key is missing, so callers must handle both.
         */
        @Expose
        @SerializedName("SubProducts")
        private ArrayList<SubProduct> subProducts;

        public ArrayList<SubProduct> getSubProducts() {
            return subProducts;
        }

        public String getDescription() {
            return description;
        }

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

    /**
     * Same fields and JSON keys as EnglishProduct; only the Java type differs, so a method written
     * for one cannot take the other.
     */
    public class ArabicProduct{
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
        @Expose
        @SerializedName("SubProducts")
        private ArrayList<SubProduct> subProducts;

        public ArrayList<SubProduct> getSubProducts() {
            return subProducts;
        }

        public String getDescription() {
            return description;
        }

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

    /**
     * Used by both language variants; a sub-product has no nested list of its own, which ends the
     * nesting at two levels.
     */
    public class SubProduct{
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

        public String getDescription() {
            return description;
        }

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
