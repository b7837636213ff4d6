package com.veltefen.bighealthjava.beans;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Public fields with no accessors, filled directly when parsed.
 */
@Entity
public class BloodSugarBean {
    public String packageNumber;
    //点值
    public String bloodBlucose;

    @PrimaryKey(autoGenerate = true)
    public int bid;
}
