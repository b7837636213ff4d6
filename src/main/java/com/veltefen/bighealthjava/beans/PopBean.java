package com.veltefen.bighealthjava.beans;

import com.google.gson.annotations.SerializedName;

/**
 * A pop-up for a page: dialog texts plus the route to open on confirm (type 1 with appRouterCode
 * 1 opens the blood sugar entry page for appParameters' mission).
 */
public class PopBean {

    /**
     * Boxed, so a missing key stays null; unboxing it then throws.
     */
    @SerializedName("type")
    private Integer type;
    @SerializedName("appRouterCode")
    private Integer appRouterCode;
    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String content;
    @SerializedName("btn")
    private String btn;
    @SerializedName("appParameters")
    private AppParametersDTO appParameters;

    public Integer getType() {
        return type;
    }

    public Integer getAppRouterCode() {
        return appRouterCode;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getBtn() {
        return btn;
    }

    public AppParametersDTO getAppParameters() {
        return appParameters;
    }

    public static class AppParametersDTO {

        @SerializedName("userMissionId")
        private Integer userMissionId;

        public Integer getUserMissionId() {
            return userMissionId;
        }
    }
}
