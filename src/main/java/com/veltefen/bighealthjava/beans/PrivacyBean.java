/*
 * Getter-only Gson mapping of the privacy popup reply: two popup maps, each pairing content text
 * with a list of clickpoints, plus a login image string. Each clickpoint carries start, end and
 * url values as sent. The two map types and their nested ClickpointDTO classes have the same shape
 * but are distinct classes, so a clickpoint from one cannot go into the other's list type.
 */
package com.veltefen.bighealthjava.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PrivacyBean {

    @SerializedName("popupNotReminderMap")
    private PopupNotReminderMapDTO popupNotReminderMap;
    @SerializedName("popupReminderMap")
    private PopupReminderMapDTO popupReminderMap;
    @SerializedName("loginImg")
    private String loginImg;

    public PopupNotReminderMapDTO getPopupNotReminderMap() {
        return popupNotReminderMap;
    }


    public PopupReminderMapDTO getPopupReminderMap() {
        return popupReminderMap;
    }


    public String getLoginImg() {
        return loginImg;
    }


    public static class PopupNotReminderMapDTO {

        /**
         * Null when the key is absent; the list order follows the JSON array.
         */
        @SerializedName("clickpoint")
        private List<ClickpointDTO> clickpoint;
        @SerializedName("content")
        private String content;

        public List<ClickpointDTO> getClickpoint() {
            return clickpoint;
        }

        public String getContent() {
            return content;
        }

        public static class ClickpointDTO {

            /**
             * Integer, so a missing start or end stays null and unboxing it throws; nothing here
             * compares start with end.
             */
            @SerializedName("start")
            private Integer start;
            @SerializedName("end")
            private Integer end;
            @SerializedName("url")
            private String url;

            public Integer getStart() {
                return start;
            }


            public Integer getEnd() {
                return end;
            }


            public String getUrl() {
                return url;
            }

        }
    }

    /**
     * Same fields and JSON keys as PopupNotReminderMapDTO; a change to one shape needs the same
     * change in the other.
     */
    public static class PopupReminderMapDTO {

        @SerializedName("clickpoint")
        private List<ClickpointDTO> clickpoint;
        @SerializedName("content")
        private String content;

        public List<ClickpointDTO> getClickpoint() {
            return clickpoint;
        }

        public String getContent() {
            return content;
        }

        public static class ClickpointDTO {

            @SerializedName("start")
            private Integer start;
            @SerializedName("end")
            private Integer end;
            @SerializedName("url")
            private String url;

            public Integer getStart() {
                return start;
            }


            public Integer getEnd() {
                return end;
            }


            public String getUrl() {
                return url;
            }

        }
    }
}
