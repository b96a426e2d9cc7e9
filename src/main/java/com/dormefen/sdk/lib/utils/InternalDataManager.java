/*
 * Process-wide holder for two Bundles, a general data bundle and a settings bundle, reached
 * through a lazily created instance. The bundles are supplied by callers and then written in
 * place. Each setter does nothing until setData or setDataSetting has provided its bundle.
 */
package com.dormefen.sdk.lib.utils;

import android.os.Bundle;

import java.io.Serializable;

public class InternalDataManager {
    /**
     * Created on the first getInstance call and reused for the rest of the process.
     */
    public static InternalDataManager sData;

    private Bundle mBundle;
    private Bundle mBundleSetting;

    private InternalDataManager() {

    }

    public static InternalDataManager getInstance() {
        if (sData == null) {
            sData = new InternalDataManager();
        }
        return sData;
    }

    public void setData(Bundle data) {
        // The caller's Bundle is kept by reference, so later puts through this class are visible
        // to anyone else holding it.
        mBundle = data;
    }

    public void setDataSetting(Bundle dataSetting) {
        mBundleSetting = dataSetting;

    }

    public Bundle getDataSetting() {
        return mBundleSetting;
    }

    public Bundle getData() {
        return mBundle;
    }

    public void setIntData (String key, int value) {

        if (mBundle != null) {
            mBundle.putInt(key, value);
        }
    }

    public void setObjectData (String key, Serializable data) {

        if (mBundle != null) {
            mBundle.putSerializable(key, data);
        }
    }

    public void setStringData (String key, String value) {

        if (mBundle != null) {
            mBundle.putString(key, value);
        }
    }

    public String getString(String key) {

        // With no bundle set this returns an empty string, while a missing key in a set bundle
        // returns null.
        return mBundle == null ? "" : mBundle.getString(key);
    }

    public Serializable getObject(String key) {

        return mBundle == null ? null : mBundle.getSerializable(key);
    }

    public void setObjectDataSetting(String key, Serializable value) {

        if (mBundleSetting != null) {
            mBundleSetting.putSerializable(key, value);
        }
    }

}
