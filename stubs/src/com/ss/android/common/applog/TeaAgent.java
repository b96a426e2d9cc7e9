/*
 * Stand-in for ByteDance AppLog's TeaAgent, which no registry serves. It sends nothing: it logs
 * under the tag "AppLog" what the SDK hands it.
 */
package com.ss.android.common.applog;

import android.content.Context;
import android.util.Log;

public class TeaAgent {
    static final String TAG = "AppLog";

    public static void init(TeaConfig config) {
        Log.i(TAG, "init " + config);
    }

    public static void setDebug(boolean debug) {
        Log.i(TAG, "setDebug " + debug);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context);
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context);
    }

    public static void setUserUniqueID(String userId) {
        Log.i(TAG, "setUserUniqueID " + userId);
    }
}
