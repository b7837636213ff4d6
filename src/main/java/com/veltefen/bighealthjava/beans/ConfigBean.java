/*
 * Gson mapping of the app's configuration reply: image and page URLs, display texts, a days count,
 * a list of titled assessment steps and a list of tools. Each field's SerializedName repeats its
 * own name, so renaming a Java field keeps the JSON key unchanged. Plain getters and setters move
 * values in and out with no checks or defaults. The nested classes are static so Gson can build
 * them without an outer instance.
 */
package com.veltefen.bighealthjava.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfigBean {

    /**
     * Names given to SerializedName must match the server's JSON keys exactly, including case;
     * Gson ignores keys with no matching name.
     */
    @SerializedName("loginImg")
    private String loginImg;
    /**
     * Integer rather than int: a missing or null key leaves it null, and unboxing it into an int
     * then throws a NullPointerException.
     */
    @SerializedName("missionDaysNum")
    private Integer missionDaysNum;
    @SerializedName("privacyPolicyUrl")
    private String privacyPolicyUrl;
    @SerializedName("userPolicyUrl")
    private String userPolicyUrl;
    @SerializedName("questionnaireBaseUrl")
    private String questionnaireBaseUrl;
    @SerializedName("caseReportText")
    private String caseReportText;
    @SerializedName("attentionText")
    private String attentionText;
    @SerializedName("caseReportUrl")
    private String caseReportUrl;
    @SerializedName("healthyAssessmentUrl")
    private String healthyAssessmentUrl;
    @SerializedName("assistToolImg")
    private String assistToolImg;
    /**
     * Identifier of this configuration; it shares the JSON name id with ListToolDTO.id but sits at
     * a different nesting level, so the two never collide.
     */
    @SerializedName("id")
    private Integer id;
    /**
     * Null when the key is absent and an empty list when the JSON array is empty, so callers
     * should check both before indexing.
     */
    @SerializedName("allAssessmentProcessArr")
    private List<AllAssessmentProcessArrDTO> allAssessmentProcessArr;
    @SerializedName("allAssessmentProcessText")
    private String allAssessmentProcessText;
    @SerializedName("questionnaireCoverUrl")
    private String questionnaireCoverUrl;
    /**
     * Each element maps one object with imgUrl, name and id; element order follows the JSON array.
     */
    @SerializedName("listTool")
    private List<ListToolDTO> listTool;
    @SerializedName("questionnaireCgmUrl")
    private String questionnaireCgmUrl;
    /**
     * Read from the same object as the other URLs and, like them, stored without any format check.
     */
    @SerializedName("wearUrl")
    private String wearUrl;

    /**
     * Returns the stored list itself rather than a copy, so changes made through it alter this
     * bean.
     */
    public List<AllAssessmentProcessArrDTO> getAllAssessmentProcessArr() {
        return allAssessmentProcessArr;
    }

    /**
     * Stores the caller's list by reference; later edits to that list show through the getter.
     */
    public void setAllAssessmentProcessArr(List<AllAssessmentProcessArrDTO> allAssessmentProcessArr) {
        this.allAssessmentProcessArr = allAssessmentProcessArr;
    }

    public String getAllAssessmentProcessText() {
        return allAssessmentProcessText;
    }

    public void setAllAssessmentProcessText(String allAssessmentProcessText) {
        this.allAssessmentProcessText = allAssessmentProcessText;
    }

    public String getQuestionnaireCoverUrl() {
        return questionnaireCoverUrl;
    }

    public void setQuestionnaireCoverUrl(String questionnaireCoverUrl) {
        this.questionnaireCoverUrl = questionnaireCoverUrl;
    }

    public List<ListToolDTO> getListTool() {
        return listTool;
    }

    public void setListTool(List<ListToolDTO> listTool) {
        this.listTool = listTool;
    }

    public String getQuestionnaireCgmUrl() {
        return questionnaireCgmUrl;
    }

    public void setQuestionnaireCgmUrl(String questionnaireCgmUrl) {
        this.questionnaireCgmUrl = questionnaireCgmUrl;
    }

    public String getLoginImg() {
        return loginImg;
    }

    public void setLoginImg(String loginImg) {
        this.loginImg = loginImg;
    }


    /**
     * May return null, as described on the field, so check for null before using it as a number.
     */
    public Integer getMissionDaysNum() {
        return missionDaysNum;
    }

    public void setMissionDaysNum(Integer missionDaysNum) {
        this.missionDaysNum = missionDaysNum;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    public String getUserPolicyUrl() {
        return userPolicyUrl;
    }

    public void setUserPolicyUrl(String userPolicyUrl) {
        this.userPolicyUrl = userPolicyUrl;
    }

    public String getQuestionnaireBaseUrl() {
        return questionnaireBaseUrl;
    }

    public void setQuestionnaireBaseUrl(String questionnaireBaseUrl) {
        this.questionnaireBaseUrl = questionnaireBaseUrl;
    }

    public String getCaseReportText() {
        return caseReportText;
    }

    public void setCaseReportText(String caseReportText) {
        this.caseReportText = caseReportText;
    }

    public String getAttentionText() {
        return attentionText;
    }

    public void setAttentionText(String attentionText) {
        this.attentionText = attentionText;
    }

    public String getCaseReportUrl() {
        return caseReportUrl;
    }

    public void setCaseReportUrl(String caseReportUrl) {
        this.caseReportUrl = caseReportUrl;
    }

    public String getHealthyAssessmentUrl() {
        return healthyAssessmentUrl;
    }

    public void setHealthyAssessmentUrl(String healthyAssessmentUrl) {
        this.healthyAssessmentUrl = healthyAssessmentUrl;
    }

    public String getAssistToolImg() {
        return assistToolImg;
    }

    public void setAssistToolImg(String assistToolImg) {
        this.assistToolImg = assistToolImg;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getWearUrl() {
        return wearUrl;
    }

    public void setWearUrl(String wearUrl) {
        this.wearUrl = wearUrl;
    }

    /**
     * One titled step of the assessment process, both parts plain strings taken as sent.
     */
    public static class AllAssessmentProcessArrDTO {

        @SerializedName("title")
        private String title;
        @SerializedName("content")
        private String content;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * One tool entry; its id is independent of the configuration's own id.
     */
    public static class ListToolDTO {

        @SerializedName("imgUrl")
        private String imgUrl;
        @SerializedName("name")
        private String name;
        @SerializedName("id")
        private Integer id;

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }
    }
}
