/*
 * Reads and writes single values in the private share_data preferences file, choosing the typed
 * setter or getter from the runtime type of the value.
 */
package com.turam.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
    private static final String FILE_NAME = "share_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        // Types other than the five listed, including null, are saved as text by String.valueOf,
        // so a Double 1.5 is stored as "1.5".
        if (value instanceof String s) editor.putString(key, s);
        else if (value instanceof Integer i) editor.putInt(key, i);
        else if (value instanceof Boolean b) editor.putBoolean(key, b);
        else if (value instanceof Float f) editor.putFloat(key, f);
        else if (value instanceof Long l) editor.putLong(key, l);
        else editor.putString(key, String.valueOf(value));
        // apply writes to disk in the background, but later reads through SharedPreferences see
        // the new value at once.
        editor.apply();
    }

    // 按默认值的类型读取
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = sp(context);
        // The stored type must match the default's type; reading an int key with a String default
        // makes SharedPreferences throw ClassCastException.
        if (defaultValue instanceof String s) return sp.getString(key, s);
        if (defaultValue instanceof Integer i) return sp.getInt(key, i);
        if (defaultValue instanceof Boolean b) return sp.getBoolean(key, b);
        if (defaultValue instanceof Float f) return sp.getFloat(key, f);
        if (defaultValue instanceof Long l) return sp.getLong(key, l);
        // A null default, or one of any other type, returns null without reading.
        return null;
    }
}
