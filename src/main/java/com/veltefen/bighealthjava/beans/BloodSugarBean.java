package com.veltefen.bighealthjava.beans;

/**
 * Public fields with no accessors, filled directly when parsed.
 */
public class BloodSugarBean {
    public String packageNumber;
    //点值
    public String bloodBlucose;

    public int bid;
}
