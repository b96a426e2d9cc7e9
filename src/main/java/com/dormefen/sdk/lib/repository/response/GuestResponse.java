/*
 * Final response for a guest login. Its payload d carries identity and token fields, and
 * toUserBean copies them into a UserBean, the login_res row type.
 */
package com.dormefen.sdk.lib.repository.response;

import com.dormefen.sdk.lib.repository.local.entity.UserBean;

/**
 * description:访客登录response
 */

public final class GuestResponse extends BaseResponse {

    private LoginEntity d;

    public LoginEntity getD() {
        return d;
    }

    public void setD(LoginEntity d) {
        this.d = d;
    }

    /**
     * Calls d.toString() directly, so d must be set; the text lists every LoginEntity field.
     */
    @Override
    public String toString() {
        return "GuestResponse{" +
                "d=" + d.toString() +
                '}';
    }

    /**
     * Needs d to be set. Copies uid, uname, utype (boxed from int), logintoken and cpuid.
     * verifytoken and d's pwd are not carried over, and id stays null while skipcount stays 0.
     */
    public UserBean toUserBean(){
        UserBean userBean = new UserBean();
        userBean.uid = this.d.getUid();
        userBean.uname = this.d.getUname();
        userBean.utype = this.d.getUtype();
        userBean.logintoken = this.d.getLogintoken();
        // An empty string, unlike null, is not skipped by object2ContentValues, so the pwd column
        // is written as empty.
        userBean.pwd = "";
        userBean.cpuid = this.d.getCpuid();
        return userBean;
    }

    /**
     * Holds the same fields as LoginResponse.LoginEntity plus pwd; it is static, so it can be
     * built on its own.
     */
    public static class LoginEntity {
        private String uid;
        private String uname;
        private String verifytoken;
        private String logintoken;
        private int utype;
        private String pwd;
        private String cpuid;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getUname() {
            return uname;
        }

        public void setUname(String uname) {
            this.uname = uname;
        }

        public String getVerifytoken() {
            return verifytoken;
        }

        public void setVerifytoken(String verifytoken) {
            this.verifytoken = verifytoken;
        }

        public String getLogintoken() {
            return logintoken;
        }

        public void setLogintoken(String logintoken) {
            this.logintoken = logintoken;
        }

        public int getUtype() {
            return utype;
        }

        public void setUtype(int utype) {
            this.utype = utype;
        }

        public String getPwd() {
            return pwd;
        }

        public void setPwd(String pwd) {
            this.pwd = pwd;
        }

        public String getCpuid() {
            return cpuid;
        }

        public void setCpuid(String cpuid) {
            this.cpuid = cpuid;
        }

        @Override
        public String toString() {
            return "LoginEntity{" +
                    "uid='" + uid + '\'' +
                    ", uname='" + uname + '\'' +
                    ", utype=" + utype +
                    ", pwd='" + pwd + '\'' +
                    ", cpuid='" + cpuid + '\'' +
                    ", logintoken='" + logintoken + '\'' +
                    ", verifytoken='" + verifytoken + '\'' +
                    '}';
        }
    }
}
