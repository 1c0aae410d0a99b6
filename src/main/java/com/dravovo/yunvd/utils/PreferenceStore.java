/*
 * Wraps one lazily opened SharedPreferences file and a single shared Editor held in static fields.
 * Every accessor initializes them on first use from the context it is given, and each write
 * commits synchronously.
 */
package com.dravovo.yunvd.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class PreferenceStore {
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;

    public static String getString(Context context, String key, String defaultValue) {
        if (preferences == null) {
            init(context);
        }
        if (preferences == null) return defaultValue;
        try {
            return preferences.getString(key, defaultValue);
        } catch (ClassCastException e) {
            try {
                preferences.edit().remove(key).commit();
            } catch (Exception e1) {}
            return defaultValue;
        }
    }

    public static void putInt(Context context, String key, int value) {
        if (preferences == null) {
            init(context);
        }
        editor.putInt(key, value).commit();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        if (preferences == null) {
            init(context);
        }
        if (preferences == null) return defaultValue;
        return preferences.getInt(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        if (preferences == null) {
            init(context);
        }
        editor.putString(key, value).commit();
    }

    private static void init(Context context) {
        // A null context leaves both fields null, so the next call tries init again.
        if (context == null) return;
        if (preferences != null) return;
        // The name is a non-empty literal, so this always opens the private "initData" file and
        // never the default preferences.
        preferences = TextUtils.isEmpty("initData") ? PreferenceManager.getDefaultSharedPreferences(context) : context.getSharedPreferences("initData", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }
}
