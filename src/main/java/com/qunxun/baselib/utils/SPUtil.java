/*
 * Stores and reads single values in one private preference file. put picks the typed editor call
 * from the value's runtime class, and get picks the typed getter from the default's class, so both
 * sides must use the same type for a key.
 */
package com.qunxun.baselib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.qunxun.baselib.app.BaseApplication;

/**
 * SharedPreferences helper: a value is read back with the type of the default the caller passes.
 */
public class SPUtil {

    public static final String FILE_NAME = "share_data";

    private static SharedPreferences prefs() {
        // BaseApplication.mContext must be set before any call, since it is dereferenced here.
        return BaseApplication.mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, Double for one, is stored as its toString text, so put(k, 2.5) is
            // later read with get(k, "") as "2.5"; for a null value the Editor treats putString
            // with null as removing the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates the in-memory values at once and writes the file in the background, so a
        // following get already sees the value.
        editor.apply();
    }

    public static Object get(String key, Object defaultValue) {
        SharedPreferences sp = prefs();
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // Any other default is cast to String, so it must be a String or null; reading a key
        // stored with a type other than the default's throws ClassCastException from
        // SharedPreferences.
        return sp.getString(key, (String) defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return (String) get(key, defaultValue);
    }
}
