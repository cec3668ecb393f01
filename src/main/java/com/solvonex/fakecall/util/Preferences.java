package com.solvonex.fakecall.util;

import android.content.Context;

/**
 * The caller's details, kept in the app's SharedPreferences so that Caller and FakeCallActivity
 * share them and they survive a restart.
 */
public class Preferences {
    private static final String NAME = "fakecall";

    public static String readString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void writeString(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
