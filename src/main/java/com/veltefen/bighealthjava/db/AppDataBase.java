/*
 * Builds the Room database for BloodSugarBean rows lazily on first request and returns that same
 * instance to every later caller, who reach the readings through getBloodSugarDao.
 */
package com.veltefen.bighealthjava.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.veltefen.bighealthjava.beans.BloodSugarBean;

/**
 * The app's Room database, one instance per process. Queries may run on the main thread, where
 * MyServer2 makes them.
 */
@Database(entities = {BloodSugarBean.class}, version = 1, exportSchema = false)
public abstract class AppDataBase extends RoomDatabase {
    private static final String DB_NAME = "bighealth.db";
    // Volatile, so a thread reading the field outside the lock never sees a reference to a
    // half-built database.
    private static volatile AppDataBase instance;

    public static AppDataBase getAppDatabase(Context context) {
        if (instance == null) {
            synchronized (AppDataBase.class) {
                // Checked again under the lock, so two threads that both saw null build only one
                // database.
                if (instance == null) {
                    // Uses the application context, so the instance kept for the whole process
                    // holds no activity.
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDataBase.class, DB_NAME)
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }

    public abstract BloodSugarDao getBloodSugarDao();
}
