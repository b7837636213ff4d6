package com.veltefen.bighealthjava.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's shared preferences. init must run before any other call.
 */
public class PreferenceHelper {
    private static final String PREFERENCE_NAME = "bighealth";
    private static SharedPreferences sharedPreferences;

    public static void init(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Gives "" when the key was never stored.
     */
    public static String getString(String key) {
        return sharedPreferences.getString(key, "");
    }

    public static void putString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }
}
