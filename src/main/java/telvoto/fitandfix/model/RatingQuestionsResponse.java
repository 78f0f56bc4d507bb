/*
 * Holds the rating questions from the RatingQuestions call; both language lists share the
 * RatingQuestion type, which pairs the server's Id and Name with a rating value set on the client.
 */
package telvoto.fitandfix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RatingQuestionsResponse {

    @Expose
    @SerializedName("English")
    private ArrayList<RatingQuestion> english;
    @Expose
    @SerializedName("Arabic")
    private ArrayList<RatingQuestion> arabic;

    public ArrayList<RatingQuestion> getEnglish() {
        return english;
    }

    public ArrayList<RatingQuestion> getArabic() {
        return arabic;
    }

    public class RatingQuestion{
        @Expose
        @SerializedName("Id")
        private String id;
        @Expose
        @SerializedName("Name")
        private String name;
        private String rating;

        public String getRating() {
            return rating;
        }

        public void setRating(String rating) {
            this.rating = rating;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
