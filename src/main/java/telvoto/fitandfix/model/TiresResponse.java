package telvoto.fitandfix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of the SearchPatterns reply: matching patterns grouped by tyre model and tire, once
 * per language with the same groups in the same order. Both lists are empty when nothing matches.
 */
public class TiresResponse {
    /**
     * The groups line up by position with the Arabic list, and so do the patterns inside them.
     */
    @Expose
    @SerializedName("English")
    private ArrayList<TireResult> english;
    @Expose
    @SerializedName("Arabic")
    private ArrayList<TireResult> arabic;

    /**
     * Screens create an empty instance before the first reply; its lists stay null until then.
     */
    public TiresResponse() {
    }

    /**
     * Null on an instance made by the empty constructor, so callers check for null before size().
     */
    public ArrayList<TireResult> getEnglish() {
        return english;
    }

    public ArrayList<TireResult> getArabic() {
        return arabic;
    }

    /**
     * One group: the model's name, the tire's name ("" when the patterns belong to the model as a
     * whole) and the matching patterns.
     */
    public class TireResult {
        @Expose
        @SerializedName("BrandName")
        private String brandName;
        /**
         * Test with isEmpty() to tell a model-wide group from a tire group. A missing key gives
         * null, not "".
         */
        @Expose
        @SerializedName("TireName")
        private String tireName;
        /**
         * The patterns of this group only. The same pattern may appear in more than one group.
         */
        @Expose
        @SerializedName("Patterns")
        private ArrayList<Pattern> patterns;

        public String getBrandName() {
            return brandName;
        }

        public String getTireName() {
            return tireName;
        }

        public ArrayList<Pattern> getPatterns() {
            return patterns;
        }
    }

    /**
     * One matching pattern. Its Id is what getPatternDetails sends as "id".
     */
    public class Pattern {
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
