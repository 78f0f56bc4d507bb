/*
 * Holds the contact page data from the ContactUs call in English and Arabic. Each language block
 * is a ContactInfo carrying a list of offices plus site, hotline and social links, and each
 * OfficeInfo in that list has its own name, address, phones, mail, fax and coordinates.
 */
package telvoto.fitandfix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ContactUsResponse {
    @Expose
    @SerializedName("English")
    private ContactInfo english;
    @Expose
    @SerializedName("Arabic")
    private ContactInfo arabic;

    public ContactInfo getEnglish() {
        return english;
    }

    public ContactInfo getArabic() {
        return arabic;
    }

    /**
     * One office entry; every field is a string as read from the JSON, and a key missing from an
     * office object leaves its field null.
     */
    public class OfficeInfo{
        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getPhone() {
            return phone;
        }

        public String getMobile() {
            return mobile;
        }

        public String getMail() {
            return mail;
        }

        public String getFax() {
            return fax;
        }

        /**
         * Coordinates come as text, so a map caller must parse them: Double.parseDouble("30.05")
         * gives 30.05, and non-numeric text throws NumberFormatException.
         */
        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        @Expose
        @SerializedName("Name")
        private String name;
        @Expose
        @SerializedName("Address")
        private String address;
        @Expose
        @SerializedName("Phone")
        private String phone;
        @Expose
        @SerializedName("Mobile")
        private String mobile;
        @Expose
        @SerializedName("Mail")
        private String mail;
        @Expose
        @SerializedName("Fax")
        private String fax;
        @Expose
        @SerializedName("Latitude")
        private String latitude;
        @Expose
        @SerializedName("Longitude")
        private String longitude;

    }

    public class ContactInfo {
        @Expose
        @SerializedName("Offices")
        private ArrayList<OfficeInfo> offices;
        @Expose
        @SerializedName("WebSite")
        private String website;
        @Expose
        @SerializedName("Hotline")
        private String hotline;
        @Expose
        @SerializedName("Facebook")
        private String facebook;
        @Expose
        @SerializedName("Instagram")
        private String instagram;

        /**
         * Returns the list Gson built; it is null when the JSON has no Offices key and empty when
         * the key holds [].
         */
        public ArrayList<OfficeInfo> getOffices() {
            return offices;
        }

        public String getWebsite() {
            return website;
        }

        public String getHotline() {
            return hotline;
        }

        public String getFacebook() {
            return facebook;
        }

        public String getInstagram() {
            return instagram;
        }
    }
}
