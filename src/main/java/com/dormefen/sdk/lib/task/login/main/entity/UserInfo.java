/*
 * Process-wide holder of the signed-in user's uid and verify token, created lazily on the first
 * getInstance call. The synchronized accessor keeps two threads from creating separate instances;
 * the setters themselves are unsynchronized.
 */
package com.dormefen.sdk.lib.task.login.main.entity;

/****
 *
 * 用户信息类
 *
 * *
 */
public class UserInfo {
    private static UserInfo sUserInfo;
    private String uid;
    private String verifytoken;

    private UserInfo() {

    }

    public static synchronized UserInfo getInstance() {
        if (sUserInfo == null) sUserInfo = new UserInfo();
        return sUserInfo;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getVerifytoken() {
        return verifytoken;
    }

    public void setVerifytoken(String verifytoken) {
        this.verifytoken = verifytoken;
    }

}
