package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes strings of one SharedPreferences file.
 */
public class SharedPerferenceHelper {
    private final SharedPreferences preferences;

    public SharedPerferenceHelper(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Null when the key was never written.
     */
    public String getData(String key) {
        return preferences.getString(key, null);
    }

    public void saveItTo(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
