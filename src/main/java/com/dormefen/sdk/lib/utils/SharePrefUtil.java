package com.dormefen.sdk.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every value of the SDK lives in one preferences file, whichever Context is passed.
 */
public class SharePrefUtil {
    private static final String SHARE_NAME = "dormefen_sdk_config";

    private static SharedPreferences getPreferences(Context context) {
        return getPreferences(context, SHARE_NAME);
    }

    private static SharedPreferences getPreferences(Context context, String shareName) {
        return context.getApplicationContext().getSharedPreferences(shareName, Context.MODE_PRIVATE);
    }

    public static void saveString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /** The stored text, or "" when nothing is stored under key. */
    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    /** Reads key from the preferences file shareName rather than the SDK's own. */
    public static String getStringByShareName(Context context, String key, String shareName) {
        return getPreferences(context, shareName).getString(key, "");
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void saveInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }
}
