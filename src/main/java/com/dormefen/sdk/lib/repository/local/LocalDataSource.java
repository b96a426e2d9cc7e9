/*
 * Wraps local storage behind key/value and user-record calls. init must run first: it sets up the
 * SQLite helper from the raw resource "dbscript" and starts SDCardPersistance. A key matching
 * "deviceID" is sent to SDCardPersistance and every other String key goes to shared preferences.
 * User records pass through UserDAO, and getUserList rebuilds a comma-joined name list from a JSON
 * array in preferences.
 */
package com.dormefen.sdk.lib.repository.local;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dormefen.sdk.lib.repository.local.core.SqliteHelper;
import com.dormefen.sdk.lib.repository.local.entity.UserBean;
import com.dormefen.sdk.lib.utils.ResourceUtil;
import com.dormefen.sdk.lib.utils.SharePrefUtil;

import java.util.List;

public class LocalDataSource {

    private Context mContext;

    public LocalDataSource(Context context) {
        this.mContext = context;
    }

    /**
     * Call before put or get with "deviceID", since SDCardPersistance picks up its context and
     * file path here.
     */
    public void init() {
        SqliteHelper.setup(mContext, null, false, ResourceUtil.getRawId(mContext, "dbscript"), 0);
        SDCardPersistance.getInstance().init(mContext);
    }

    public void put(String key, String value) {
        // The match ignores case, so "DEVICEID" or "deviceid" also goes to SDCardPersistance; a
        // null key throws NullPointerException.
        if (key.equalsIgnoreCase("deviceID")) {
            SDCardPersistance.getInstance().saveDeviceId(value);
        } else {
            SharePrefUtil.saveString(mContext, key, value);
        }
    }

    /**
     * Boolean values always go to shared preferences, even under a "deviceID" key.
     */
    public void put(String key, boolean value) {
        SharePrefUtil.saveBoolean(mContext, key, value);
    }

    public void saveUsers(List<UserBean> userBeans) {
        UserDAO.getInstance().insertList(userBeans);
    }

    /**
     * Upsert keyed on cpuid: a new cpuid is inserted and an existing one is overwritten.
     */
    public void saveUser(UserBean userBean) {
        if (!UserDAO.getInstance().isExist(userBean.cpuid)) {
            UserDAO.getInstance().insert(userBean);
        } else {
            UserDAO.getInstance().update(userBean);
        }
    }

    public String get(String key) {
        if (key.equalsIgnoreCase("deviceID")) {
            return SDCardPersistance.getInstance().getDeviceId();
        } else {
            return SharePrefUtil.getString(mContext, key);
        }
    }


    public UserBean getUser(String name) {
        return UserDAO.getInstance().query(name);
    }

    public UserBean getUserByID(String uid) {
        return UserDAO.getInstance().queryByUid(uid);
    }

    /**
     * Reads the "savename" JSON array and joins it with commas, for example ["a","b","c"] gives
     * "a,b,c"; a missing value or empty array gives "". This reads through the context argument,
     * not mContext.
     */
    public String getUserList(Context context) {
        String ret = "";
        StringBuilder sb = null;
        String mapJson = SharePrefUtil.getString(context, "savename");
        if (!TextUtils.isEmpty(mapJson)) {
            Gson gson = new Gson();
            List<String> mapList = gson.fromJson(mapJson, new TypeToken<List<String>>() {
            }.getType());
            if (mapList != null && mapList.size() > 0) {
                for (String username: mapList) {
                    // The first name is added with no leading comma, and each later name gets a
                    // comma first.
                    if(null == sb){
                        sb = new StringBuilder();
                        sb.append(username);
                    }else {
                        sb.append(",").append(username);
                    }
                }
                ret = sb.toString();
            }
        }
        return ret;
    }

    /**
     * Distinct rows, with the highest _id first.
     */
    public List<UserBean> getHistoryUsers() {
        return UserDAO.getInstance().queryAll();
    }


}
