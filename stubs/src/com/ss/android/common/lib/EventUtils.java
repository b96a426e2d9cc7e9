/*
 * Stand-in for ByteDance AppLog's EventUtils, which no registry serves. It logs the register and
 * purchase events under the tag "AppLog" and sends nothing.
 */
package com.ss.android.common.lib;

import android.util.Log;

public class EventUtils {

    public static void setRegister(String method, boolean isSuccess) {
        Log.i("AppLog", "setRegister " + method + " " + isSuccess);
    }

    public static void setPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                   String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        Log.i("AppLog", "setPurchase " + contentType + " " + contentName + " " + contentId + " " + contentNumber
                + " " + paymentChannel + " " + currency + " " + isSuccess + " " + currencyAmount);
    }
}
