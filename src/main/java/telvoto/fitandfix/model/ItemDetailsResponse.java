/*
 * Holds one item's name, description and image in English and Arabic, as returned by the
 * PromotionDetails, SubProductDetails and PatternDetails calls; both languages share the
 * LocalizedDetails shape.
 */
package telvoto.fitandfix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ItemDetailsResponse {
    @Expose
    @SerializedName("English")
    private LocalizedDetails english;
    @Expose
    @SerializedName("Arabic")
    private LocalizedDetails arabic;

    public LocalizedDetails getEnglish() {
        return english;
    }

    public LocalizedDetails getArabic() {
        return arabic;
    }

    public class LocalizedDetails {
        @Expose
        @SerializedName("Name")
        private String name;
        @Expose
        @SerializedName("Description")
        private String description;
        /**
         * Kept as whatever string the server sends; turning it into a loadable address is left to
         * the caller.
         */
        @Expose
        @SerializedName("Image")
        private String image;

        public String getDescription() {
            return description;
        }

        public String getImage() {
            return image;
        }

        public String getName() {
            return name;
        }
    }
}
