package com.veltefen.bighealthjava.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.veltefen.bighealthjava.beans.BloodSugarBean;

import java.util.List;

/**
 * Room access to the glucose readings stored on the phone.
 */
@Dao
public interface BloodSugarDao {

    @Query("SELECT * FROM BloodSugarBean")
    List<BloodSugarBean> getAll();

    @Insert
    void insert(BloodSugarBean bloodSugarBean);
}
