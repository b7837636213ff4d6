package com.veltefen.bighealthjava.beans;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every backend reply: code 0 means success, msg is the server's message and obj the
 * payload, whose type each Request method names.
 */
public class BaseBean<T> {

    @SerializedName("code")
    private int code;
    @SerializedName("msg")
    private String msg;
    @SerializedName("obj")
    private T obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getObj() {
        return obj;
    }
}
