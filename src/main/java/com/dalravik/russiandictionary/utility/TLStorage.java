package com.dalravik.russiandictionary.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored values (quiz totals, the word-of-day hour), kept as strings.
 */
public class TLStorage {
    private SharedPreferences prefs;

    public TLStorage(Context context) {
        // Every instance uses the same private file "TLStorage", so a value set anywhere is read
        // everywhere.
        prefs = context.getSharedPreferences("TLStorage", Context.MODE_PRIVATE);
    }

    /**
     * A key that was never set reads as "".
     */
    public String getValueString(String key) {
        return prefs.getString(key, "");
    }

    public void setValueString(String key, String value) {
        // apply writes to disk in the background, but later reads see the new value at once.
        prefs.edit().putString(key, value).apply();
    }
}
