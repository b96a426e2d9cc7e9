package com.dormefen.sdk.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for runtime permissions and tells, once the player has answered, whether all of them were
 * granted.
 */
public class PermissionUtils {

    public interface PermissionGrant {
        void onPermissionGranted();
    }

    private final Activity mActivity;
    private final Context mContext;
    private String[] mRequested;
    private int mRequestCode = -1;

    public PermissionUtils(Activity activity, Context context) {
        mActivity = activity;
        mContext = context;
    }

    /** True when any of the permissions is not granted. */
    public boolean lacksPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    public void requestPermissions(String[] permissions, int requestCode) {
        mRequested = permissions;
        mRequestCode = requestCode;
        ActivityCompat.requestPermissions(mActivity, permissions, requestCode);
    }

    /** Calls grant when the answer is for the last request and every permission asked is now granted. */
    public void requestPermissionsResult(int requestCode, PermissionGrant grant) {
        if (requestCode == mRequestCode && mRequested != null && !lacksPermissions(mRequested)) {
            grant.onPermissionGranted();
        }
    }
}
