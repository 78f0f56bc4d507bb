package telvoto.fitandfix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of the TireDetails reply: the kinds (patterns) of one tyre model, or of one of its
 * tires, once per language.
 */
public class TireGroupsResponse {
    /**
     * Each language wraps its kinds in an object, so the English kinds are
     * getEnglishKinds().getTires(). Either level is null if its key is missing.
     */
    @Expose
    @SerializedName("English")
    private KindGroup englishKinds;
    @Expose
    @SerializedName("Arabic")
    private KindGroup arabicKinds;

    public KindGroup getEnglishKinds() {
        return englishKinds;
    }

    public KindGroup getArabicKinds() {
        return arabicKinds;
    }

    /**
     * One language's block, holding the kinds under the key "Tires".
     */
    public class KindGroup {
        /**
         * Under the key "Tires" but holding Kind entries, not ModelsResponse.Tire.
         */
        @Expose
        @SerializedName("Tires")
        private ArrayList<Kind> tires;

        public ArrayList<Kind> getTires() {
            return tires;
        }
    }

    /**
     * One kind. Its Id is what getPatternDetails sends as "id".
     */
    public class Kind {
        /**
         * A Kind id and a TiresResponse.Pattern id both go to getPatternDetails as "id".
         */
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
    }
}
