/*
 * Converts dip to whole pixels by the display density, rounding to the nearest pixel.
 */
package com.dormefen.sdk.lib.utils;

import android.content.Context;

public class ConversionUtil {

    public static int convertDipToPx(Context context, float dip) {
        // Adding 0.5 before the cast rounds. For example, 3 dip at density 1.5 is 4.5, which plus
        // 0.5 truncates to 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
