package telvoto.fitandfix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the ServiceDetails reply: one service's details, once per language.
 */
public class ProductResponse {
    /**
     * One object per language, not a list. A language missing from the reply leaves its field
     * null.
     */
    @Expose
    @SerializedName("English")
    private Product englishProduct;
    @Expose
    @SerializedName("Arabic")
    private Product arabicProduct;

    public Product getEnglishProduct() {
        return englishProduct;
    }

    public Product getArabicProduct() {
        return arabicProduct;
    }

    /**
     * One language's view of the service. The title travels under the usual "Name" key, and the
     * price is display text, not a number.
     */
    public class Product {
        /**
         * The Java name may change freely; the "Name" key string must stay, or the title parses as
         * null.
         */
        @Expose
        @SerializedName("Name")
        private String title;
        @Expose
        @SerializedName("Description")
        private String description;
        /**
         * Kept as a String: a numeric type would make Gson fail on non-numeric price text.
         */
        @Expose
        @SerializedName("Price")
        private String price;
        @Expose
        @SerializedName("Specification")
        private String specification;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getPrice() {
            return price;
        }

        public String getSpecification() {
            return specification;
        }
    }
}
