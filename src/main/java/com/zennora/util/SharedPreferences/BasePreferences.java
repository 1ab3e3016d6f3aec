/*
 * Base for typed preference stores. Each subclass names its file and mode, and the protected save,
 * get and remove helpers read and write that one SharedPreferences file.
 */
package com.zennora.util.SharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class BasePreferences {
    protected Context context;
    protected SharedPreferences sharedPreferences;
    public BasePreferences(Context context) {
        // Context is set before getSharedPreferences because fileName() runs during construction,
        // and a subclass may read context in it, as FirebasePreferences does.
        this.context = context;
        sharedPreferences = context.getSharedPreferences(fileName(), mode());
    }

    /**
     * Writes use apply(), which updates memory at once and persists to disk in the background.
     */
    protected void save(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }
    /**
     * A missing key reads as null here, as false in getBool and as 0 in getLong.
     */
    protected String getString(String key) {
        return sharedPreferences.getString(key, null);
    }
    protected void save(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }
    protected boolean getBool(String key) {
        return sharedPreferences.getBoolean(key, false);
    }
    /**
     * The Long is unboxed for putLong, so a null value cannot be stored.
     */
    protected void save(String key, Long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }
    protected Long getLong(String key) { return sharedPreferences.getLong(key, 0L); }
    protected void remove(String key) {
        sharedPreferences.edit().remove(key).apply();
    }

    abstract String fileName();
    abstract int mode();
}
