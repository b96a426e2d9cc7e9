/*
 * Stand-in for UnionPay's UPPayAssistEx, which no registry serves. Like the real control it starts
 * the UnionPay app for a result (request code 10) with the order's tn; the app answers with the
 * extra "pay_result" (success, fail or cancel). Nothing here pays.
 */
package com.unionpay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class UPPayAssistEx {
    public static final String UNIONPAY_PACKAGE = "com.unionpay.uppay";
    public static final int REQUEST_CODE = 10;

    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent()
                .setComponent(new ComponentName(UNIONPAY_PACKAGE, UNIONPAY_PACKAGE + ".PayActivity"))
                .putExtra("tn", tn)
                .putExtra("mode", mode);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        return 0;
    }
}
