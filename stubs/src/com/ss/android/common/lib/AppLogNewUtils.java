/*
 * Stand-in for ByteDance AppLog's AppLogNewUtils, which no registry serves. It logs each custom
 * event under the tag "AppLog" and sends nothing.
 */
package com.ss.android.common.lib;

import android.util.Log;

import org.json.JSONObject;

public class AppLogNewUtils {

    public static void onEventV3(String name, JSONObject params) {
        Log.i("AppLog", "onEventV3 " + name + " " + params);
    }
}
