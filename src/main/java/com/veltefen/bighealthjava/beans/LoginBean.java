package com.veltefen.bighealthjava.beans;

import com.google.gson.annotations.SerializedName;

/**
 * Login reply; the token is stored and sent as the Authorization header afterwards.
 */
public class LoginBean {

    @SerializedName("accessToken")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
