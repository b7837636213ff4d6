/*
 * Gson mapping of a paged questionnaire list reply: a status code and message, a total count and
 * the rows of the current page. Each row describes one questionnaire sent to a user, with its
 * name, code, links, completion status, completion day and score. Fields without a fixed JSON type
 * are declared Object, so Gson picks their runtime type from the data. Getters and setters copy
 * references without checks.
 */
package com.veltefen.bighealthjava.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyQuestionBean {

    /**
     * Kept apart from rows, so it need not equal rows.size(); paging code should not infer one
     * from the other.
     */
    @SerializedName("total")
    private Integer total;
    /**
     * Integer rather than int so a missing code stays null instead of becoming 0.
     */
    @SerializedName("code")
    private Integer code;
    @SerializedName("msg")
    private String msg;
    /**
     * Null when the key is absent; an empty JSON array gives an empty list.
     */
    @SerializedName("rows")
    private List<RowsDTO> rows;

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public List<RowsDTO> getRows() {
        return rows;
    }

    public void setRows(List<RowsDTO> rows) {
        this.rows = rows;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Static so Gson can create each row without an outer MyQuestionBean instance.
     */
    public static class RowsDTO {
        /**
         * A String here, while updateTime and sendDay are Object, so only createTime can be used
         * as text without a type check.
         */
        @SerializedName("createTime")
        private String createTime;
        @SerializedName("updateTime")
        private Object updateTime;
        @SerializedName("otherParameter")
        private Object otherParameter;
        @SerializedName("otherInformation")
        private Object otherInformation;
        /**
         * pageNum and pageSize are Object: a JSON number arrives as a Double, so casting it to
         * Integer throws ClassCastException.
         */
        @SerializedName("pageNum")
        private Object pageNum;
        @SerializedName("pageSize")
        private Object pageSize;
        @SerializedName("id")
        private Integer id;
        /**
         * userRecordId, userid and id are three separate numbers; nothing here links them.
         */
        @SerializedName("userRecordId")
        private Integer userRecordId;
        @SerializedName("userid")
        private Integer userid;
        @SerializedName("questionnaireName")
        private String questionnaireName;
        @SerializedName("sendDay")
        private Object sendDay;
        /**
         * Integer whose values are not interpreted in this class; null when the key is absent.
         */
        @SerializedName("doneStatus")
        private Integer doneStatus;
        @SerializedName("doneDay")
        private String doneDay;
        /**
         * Null when absent, so unboxing for arithmetic or display needs a null check first.
         */
        @SerializedName("score")
        private Integer score;
        /**
         * bpmBh and bpmApplyid are untyped, holding whatever JSON value the reply carries.
         */
        @SerializedName("bpmBh")
        private Object bpmBh;
        @SerializedName("bpmApplyid")
        private Object bpmApplyid;
        @SerializedName("questionnaireCode")
        private String questionnaireCode;
        /**
         * Integer id, separate from the string questionnaireCode; both are stored as received.
         */
        @SerializedName("questionnaireDimId")
        private Integer questionnaireDimId;
        @SerializedName("questionnaireUrl")
        private String questionnaireUrl;
        @SerializedName("questionnaireImgUrl")
        private String questionnaireImgUrl;
        /**
         * Declared Object, so a JSON array arrives as a List of maps rather than typed objects,
         * and each element's fields must be read by key.
         */
        @SerializedName("cgmQuestionnaireFactUserDetailList")
        private Object cgmQuestionnaireFactUserDetailList;

        /**
         * Returns the raw string as received; no date parsing happens here.
         */
        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public Object getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(Object updateTime) {
            this.updateTime = updateTime;
        }

        public Object getOtherParameter() {
            return otherParameter;
        }

        public void setOtherParameter(Object otherParameter) {
            this.otherParameter = otherParameter;
        }

        public Object getOtherInformation() {
            return otherInformation;
        }

        public void setOtherInformation(Object otherInformation) {
            this.otherInformation = otherInformation;
        }

        public Object getPageNum() {
            return pageNum;
        }

        public void setPageNum(Object pageNum) {
            this.pageNum = pageNum;
        }

        public Object getPageSize() {
            return pageSize;
        }

        public void setPageSize(Object pageSize) {
            this.pageSize = pageSize;
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public Integer getUserRecordId() {
            return userRecordId;
        }

        public void setUserRecordId(Integer userRecordId) {
            this.userRecordId = userRecordId;
        }

        public Integer getUserid() {
            return userid;
        }

        public void setUserid(Integer userid) {
            this.userid = userid;
        }

        public String getQuestionnaireName() {
            return questionnaireName;
        }

        public void setQuestionnaireName(String questionnaireName) {
            this.questionnaireName = questionnaireName;
        }

        /**
         * Untyped like updateTime, so its runtime class depends on the reply.
         */
        public Object getSendDay() {
            return sendDay;
        }

        public void setSendDay(Object sendDay) {
            this.sendDay = sendDay;
        }

        /**
         * Returns null when the reply lacked the key, so comparing it with == against an int
         * unboxes and can throw.
         */
        public Integer getDoneStatus() {
            return doneStatus;
        }

        public void setDoneStatus(Integer doneStatus) {
            this.doneStatus = doneStatus;
        }

        public String getDoneDay() {
            return doneDay;
        }

        public void setDoneDay(String doneDay) {
            this.doneDay = doneDay;
        }

        public Integer getScore() {
            return score;
        }

        public void setScore(Integer score) {
            this.score = score;
        }

        public Object getBpmBh() {
            return bpmBh;
        }

        public void setBpmBh(Object bpmBh) {
            this.bpmBh = bpmBh;
        }

        public Object getBpmApplyid() {
            return bpmApplyid;
        }

        public void setBpmApplyid(Object bpmApplyid) {
            this.bpmApplyid = bpmApplyid;
        }

        public String getQuestionnaireCode() {
            return questionnaireCode;
        }

        public void setQuestionnaireCode(String questionnaireCode) {
            this.questionnaireCode = questionnaireCode;
        }

        public Integer getQuestionnaireDimId() {
            return questionnaireDimId;
        }

        public void setQuestionnaireDimId(Integer questionnaireDimId) {
            this.questionnaireDimId = questionnaireDimId;
        }

        /**
         * URL string as sent; this class neither checks nor builds it.
         */
        public String getQuestionnaireUrl() {
            return questionnaireUrl;
        }

        public void setQuestionnaireUrl(String questionnaireUrl) {
            this.questionnaireUrl = questionnaireUrl;
        }

        public String getQuestionnaireImgUrl() {
            return questionnaireImgUrl;
        }

        public void setQuestionnaireImgUrl(String questionnaireImgUrl) {
            this.questionnaireImgUrl = questionnaireImgUrl;
        }

        public Object getCgmQuestionnaireFactUserDetailList() {
            return cgmQuestionnaireFactUserDetailList;
        }

        public void setCgmQuestionnaireFactUserDetailList(Object cgmQuestionnaireFactUserDetailList) {
            this.cgmQuestionnaireFactUserDetailList = cgmQuestionnaireFactUserDetailList;
        }
    }
}
