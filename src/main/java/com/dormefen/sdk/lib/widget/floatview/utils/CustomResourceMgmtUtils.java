package com.dormefen.sdk.lib.widget.floatview.utils;

import android.content.Context;

import com.dormefen.sdk.lib.utils.ResourceUtil;

/**
 * The float windows' resources, looked up by name in the host package.
 */
public class CustomResourceMgmtUtils {
    private final Context mContext;

    private CustomResourceMgmtUtils(Context context) {
        mContext = context;
    }

    public static CustomResourceMgmtUtils get(Context context) {
        return new CustomResourceMgmtUtils(context);
    }

    public int getDrawableId(String name) {
        return ResourceUtil.getDrawableId(mContext, name);
    }
}
