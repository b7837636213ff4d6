package com.veltefen.bighealthjava.beans;

import com.google.gson.annotations.SerializedName;

/**
 * Newest published version. versionCode comes as a string and callers parse it to compare it
 * with the installed one.
 */
public class UpdateBean {

    @SerializedName("versionCode")
    private String versionCode;
    @SerializedName("downUrl")
    private String downUrl;
    @SerializedName("updateInfo")
    private String updateInfo;

    public String getVersionCode() {
        return versionCode;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }
}
