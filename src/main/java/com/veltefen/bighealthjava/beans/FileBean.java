/*
 * Getter-only Gson mapping of a user's profile, filled by reflection during parsing since no
 * setters or constructor set the fields. Height, weight, waist and hip measurements stay strings
 * with no parsing here.
 */
package com.veltefen.bighealthjava.beans;

import com.google.gson.annotations.SerializedName;

public class FileBean {

    /**
     * Typed Object, so Gson fills it with whatever JSON arrives: a Double for a number, a String
     * for text, or a map for an object.
     */
    @SerializedName("createTime")
    private Object createTime;
    @SerializedName("updateTime")
    private Object updateTime;
    @SerializedName("userId")
    private Integer userId;
    @SerializedName("realName")
    private Object realName;
    @SerializedName("sex")
    private Integer sex;
    @SerializedName("birthday")
    private String birthday;
    @SerializedName("height")
    private String height;
    @SerializedName("weight")
    private String weight;
    @SerializedName("waistLine")
    private String waistLine;
    @SerializedName("hipLine")
    private String hipLine;

    public Object getCreateTime() {
        return createTime;
    }


    public Object getUpdateTime() {
        return updateTime;
    }


    public Integer getUserId() {
        return userId;
    }


    public Object getRealName() {
        return realName;
    }



    public Integer getSex() {
        return sex;
    }



    public String getBirthday() {
        return birthday;
    }



    public String getHeight() {
        return height;
    }



    public String getWeight() {
        return weight;
    }



    public String getWaistLine() {
        return waistLine;
    }


    public String getHipLine() {
        return hipLine;
    }

}
