package com.zalnotra.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes single values in the app's general preference store, FILE_NAME. This is a
 * different store from "RoomNuberAndNick", which keeps the cached room number, nickname and role.
 * Writes are committed synchronously.
 */
public class SharePreferenceUtil {

    public static final String FILE_NAME = "share_data";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }
}
