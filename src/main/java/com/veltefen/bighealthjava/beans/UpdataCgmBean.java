/*
 * Holds a reply's code, msg and untyped obj, filled by Gson through the given field names.
 */
package com.veltefen.bighealthjava.beans;

import com.google.gson.annotations.SerializedName;

public class UpdataCgmBean {


    /**
     * code : 200
     * msg : 操作成功
     * obj : null
     */

    @SerializedName("code")
    private Integer code;
    @SerializedName("msg")
    private String msg;
    @SerializedName("obj")
    private Object obj;

}
