package com.veltefen.bighealthjava.beans;

import com.google.gson.annotations.SerializedName;

/**
 * Detail of the logged-in user: check-code and questionnaire types, the agreed begin day
 * (yyyy-MM-dd, null until set) and the user's and dietitian's names and photos.
 */
public class UserBean {

    @SerializedName("otherInformation")
    private OtherInformationDTO otherInformation;
    @SerializedName("beginDay")
    private String beginDay;
    @SerializedName("userMap")
    private PersonMapDTO userMap;
    @SerializedName("dietitianMap")
    private PersonMapDTO dietitianMap;

    public OtherInformationDTO getOtherInformation() {
        return otherInformation;
    }

    public String getBeginDay() {
        return beginDay;
    }

    public PersonMapDTO getUserMap() {
        return userMap;
    }

    public PersonMapDTO getDietitianMap() {
        return dietitianMap;
    }

    public static class OtherInformationDTO {

        @SerializedName("cgmCheckCodeFactUser")
        private CgmCheckCodeFactUserDTO cgmCheckCodeFactUser;
        /**
         * Boxed: null when the user has no questionnaire to answer.
         */
        @SerializedName("questionnaireType")
        private Integer questionnaireType;

        public CgmCheckCodeFactUserDTO getCgmCheckCodeFactUser() {
            return cgmCheckCodeFactUser;
        }

        public Integer getQuestionnaireType() {
            return questionnaireType;
        }

        public static class CgmCheckCodeFactUserDTO {

            /**
             * Null until a check code has been scanned; 1 or 2 afterwards.
             */
            @SerializedName("type")
            private Integer type;

            public Integer getType() {
                return type;
            }
        }
    }

    /**
     * Shape shared by userMap and dietitianMap.
     */
    public static class PersonMapDTO {

        @SerializedName("userid")
        private Integer userid;
        @SerializedName("realname")
        private String realname;
        @SerializedName("photo")
        private String photo;

        public Integer getUserid() {
            return userid;
        }

        public String getRealname() {
            return realname;
        }

        public String getPhoto() {
            return photo;
        }
    }
}
