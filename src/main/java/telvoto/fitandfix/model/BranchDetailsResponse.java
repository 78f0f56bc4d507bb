/*
 * Holds one branch's details from the BranchDetails call, once in English and once in Arabic; both
 * blocks share the BranchInfo shape, so a caller picks one by language and reads address, phones,
 * hours and coordinates from it.
 */
package telvoto.fitandfix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BranchDetailsResponse {
    @Expose
    @SerializedName("English")
    private BranchInfo english;
    @Expose
    @SerializedName("Arabic")
    private BranchInfo arabic;

    public BranchInfo getEnglish() {
        return english;
    }

    public BranchInfo getArabic() {
        return arabic;
    }

    /**
     * Every value, hours and coordinates included, is kept as text; Gson turns a JSON number in
     * these keys into its decimal string, so converting to a time or a double is left to the
     * reader.
     */
    public class BranchInfo {
        @Expose
        @SerializedName("Address")
        private String address;
        @Expose
        @SerializedName("Mobile")
        private String mobile;
        @Expose
        @SerializedName("WorkingHoursFrom")
        private String workingHoursFrom;
        @Expose
        @SerializedName("WorkingHoursTo")
        private String workingHoursTo;
        @Expose
        @SerializedName("Phone")
        private String phone;
        /**
         * The JSON key is spelled "Langtitude" and must match the server's key exactly, or Gson
         * leaves this field null.
         */
        @Expose
        @SerializedName("Langtitude")
        private String langtitude;
        @Expose
        @SerializedName("Latitude")
        private String latitude;
        @Expose
        @SerializedName("Hotline")
        private String hotline;
        @Expose
        @SerializedName("Name")
        private String name;

        public String getAddress() {
            return address;
        }

        public String getMobile() {
            return mobile;
        }

        public String getWorkingHoursFrom() {
            return workingHoursFrom;
        }

        public String getWorkingHoursTo() {
            return workingHoursTo;
        }

        public String getPhone() {
            return phone;
        }

        public String getLangtitude() {
            return langtitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getHotline() {
            return hotline;
        }

        public String getName() {
            return name;
        }
    }
}
