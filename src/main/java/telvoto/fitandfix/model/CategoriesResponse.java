package telvoto.fitandfix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of the SearchProducts reply: matching non-tyre items, once per language in the same
 * order. Both lists are empty when nothing matches.
 */
public class CategoriesResponse {
    /**
     * The Arabic list is read by the same positions, so both lists must keep one order.
     */
    @Expose
    @SerializedName("English")
    private ArrayList<Category> englishCategories;
    @Expose
    @SerializedName("Arabic")
    private ArrayList<Category> arabicCategories;

    /**
     * The list returned is the field itself, not a copy. It is null if the "English" key is
     * absent.
     */
    public ArrayList<Category> getEnglishCategories() {
        return englishCategories;
    }

    public ArrayList<Category> getArabicCategories() {
        return arabicCategories;
    }

    /**
     * One matching item. Its Id is what getSubProductDetails sends as "id".
     */
    public class Category {
        /**
         * Kept as a string and sent back exactly as received.
         */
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
