package com.dormefen.sdk.lib.utils;

import android.util.Log;

/**
 * The SDK's log lines, all under one tag unless a tag is given.
 */
public class LogUtils {
    private static final String TAG = "DormefenSDK";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
