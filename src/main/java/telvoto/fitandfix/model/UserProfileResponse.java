/*
 * Holds the profile returned by GetUserProfile in English and Arabic; both blocks share the
 * UserProfile shape, whose getters return the strings read for each key, with null for any key the
 * reply lacks.
 */
package telvoto.fitandfix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserProfileResponse {
    @Expose
    @SerializedName("English")
    private UserProfile english;
    @Expose
    @SerializedName("Arabic")
    private UserProfile arabic;

    public UserProfile getEnglish() {
        return english;
    }

    public UserProfile getArabic() {
        return arabic;
    }

    /**
     * The fields follow the getters in this class; Gson binds by field and key, so their position
     * does not matter.
     */
    public class UserProfile {
        public String getUserName() {
            return userName;
        }

        public String getEmail() {
            return email;
        }

        public String getBirthYear() {
            return birthYear;
        }

        public String getAddress() {
            return address;
        }

        public String getFullName() {
            return fullName;
        }

        public String getGenderId() {
            return genderId;
        }

        public String getPassword() {
            return password;
        }

        /**
         * BirthDate and BirthYear are separate keys, each read as its own string; nothing here
         * derives one from the other.
         */
        @Expose
        @SerializedName("BirthDate")
        private String birthDate;

        public String getBirthDate() {
            return birthDate;
        }

        @Expose
        @SerializedName("UserName")
        private String userName;
        @Expose
        @SerializedName("Email")
        private String email;
        @Expose
        @SerializedName("BirthYear")
        private String birthYear;
        @Expose
        @SerializedName("Address")
        private String address;
        @Expose
        @SerializedName("FullName")
        private String fullName;
        /**
         * Kept as a string, the same type as the Id in GenderResponse entries.
         */
        @Expose
        @SerializedName("GenderId")
        private String genderId;
        @Expose
        @SerializedName("Password")
        private String password;
    }
}
