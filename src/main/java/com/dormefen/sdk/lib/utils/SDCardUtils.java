package com.dormefen.sdk.lib.utils;

import android.os.Environment;

import java.io.File;

/**
 * External storage, used when it is mounted and can be written.
 */
public class SDCardUtils {

    public static boolean isEnabled() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.getExternalStorageDirectory().canWrite();
    }

    /** The storage root, ending in the separator. */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }
}
