/*
 * Getter-only Gson mapping of one report's state, filled by reflection during parsing. The day and
 * time fields stay strings, except createTime, which is a Long.
 */
package com.veltefen.bighealthjava.beans;

import com.google.gson.annotations.SerializedName;

public class ReportBean {

    @SerializedName("beginDay")
    private String beginDay;
    /**
     * A Long number while beginDay, endDay and reportDoneTime are strings; Gson fails parsing if
     * this key holds text that is not a number.
     */
    @SerializedName("createTime")
    private Long createTime;
    @SerializedName("status")
    private Integer status;
    @SerializedName("endDay")
    private String endDay;
    @SerializedName("id")
    private Integer id;
    /**
     * Untyped, so its runtime class depends on the JSON value sent.
     */
    @SerializedName("reportUrl")
    private Object reportUrl;
    @SerializedName("missionSectionText")
    private String missionSectionText;
    @SerializedName("userId")
    private Integer userId;
    @SerializedName("reportDoneTime")
    private String reportDoneTime;
    /**
     * Null when the key is absent, so unboxing needs a null check.
     */
    @SerializedName("remainDays")
    private Integer remainDays;
    @SerializedName("predictFinishTime")
    private String predictFinishTime;
    /**
     * reportId is separate from id; both are Integer.
     */
    @SerializedName("reportId")
    private Integer reportId;

    public Integer getReportId() {
        return reportId;
    }


    public String getBeginDay() {
        return beginDay;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public String getPredictFinishTime() {
        return predictFinishTime;
    }

    public String getEndDay() {
        return endDay;
    }

    public Integer getId() {
        return id;
    }

    public Object getReportUrl() {
        return reportUrl;
    }

    public String getMissionSectionText() {
        return missionSectionText;
    }

    public Integer getUserId() {
        return userId;
    }


    public String getReportDoneTime() {
        return reportDoneTime;
    }

    public Integer getRemainDays() {
        return remainDays;
    }

    public Integer getStatus() {
        return status;
    }

}
