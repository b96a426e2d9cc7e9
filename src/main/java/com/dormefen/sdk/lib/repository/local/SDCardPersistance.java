/*
 * Keeps the device id in a text file on external storage when that storage is enabled, and in
 * shared preferences under "deviceid" otherwise. init loads the file into an in-memory cache, and
 * getDeviceId uses that cache before falling back to preferences. The object is a lazily created
 * singleton and needs init before use.
 */
package com.dormefen.sdk.lib.repository.local;

import android.content.Context;
import android.text.TextUtils;

import com.dormefen.sdk.lib.utils.FileUtil;
import com.dormefen.sdk.lib.utils.SDCardUtils;
import com.dormefen.sdk.lib.utils.SharePrefUtil;

public class SDCardPersistance {

    private static SDCardPersistance sPersistance;
    private String deviceId = "";
    private static final String FILE_NAME = "xianyusdk_config.txt";
    private Context mContext;
    private String path;
    private String packageName;

    private SDCardPersistance() {
    }

    public static SDCardPersistance getInstance() {
        if (sPersistance == null) {
            sPersistance = new SDCardPersistance();
        }
        return sPersistance;
    }

    /**
     * Creates the config file if it is missing and throws UnsupportedOperationException when
     * creation fails. A newly created file is read back as the cached id.
     */
    public void init(Context context) {
        this.mContext = context;
        packageName = context.getPackageName();
        if (SDCardUtils.isEnabled()) {
            path = SDCardUtils.getSDCardPath() + FILE_NAME;
            if (!FileUtil.isExist(path)) {
                if (!FileUtil.createFile(path)) {
                    throw new UnsupportedOperationException(" creating config file is failed");
                }
            }
            this.deviceId = FileUtil.readFile(path);
        }
    }

    /**
     * An empty cache falls back to the preferences value, so an id saved while storage was
     * disabled is still found.
     */
    public String getDeviceId() {
        if(TextUtils.isEmpty(deviceId)){
            return SharePrefUtil.getString(this.mContext, "deviceid");
        }
        return deviceId;
    }

    /**
     * Updates the cache, then writes to the file or to preferences, never both.
     */
    public void saveDeviceId(String deviceId) {
        this.deviceId = deviceId;
        if (SDCardUtils.isEnabled()) {
            FileUtil.writeFile(deviceId,path);
        } else {
            SharePrefUtil.saveString(this.mContext, "deviceid", deviceId);
        }
    }

    /**
     * True when either the cache or the preferences fallback holds a non-empty id.
     */
    public boolean isExist() {
        return !TextUtils.isEmpty(getDeviceId());
    }

}
