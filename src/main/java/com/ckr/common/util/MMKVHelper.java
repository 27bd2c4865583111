package com.ckr.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persistent key-value storage. Backed by SharedPreferences, because MMKV's native library does
 * not load on the JVM host.
 */
public final class MMKVHelper {

    private static SharedPreferences sPrefs;

    private MMKVHelper() {
    }

    public static void init(Context context) {
        sPrefs = context.getApplicationContext().getSharedPreferences("mmkv", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String def) {
        return sPrefs.getString(key, def);
    }

    public static void putString(String key, String value) {
        sPrefs.edit().putString(key, value).apply();
    }
}
