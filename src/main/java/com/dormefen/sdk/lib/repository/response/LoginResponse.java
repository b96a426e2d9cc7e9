/*
 * Final response for a login. Its payload d carries identity and token fields, and toUserBean
 * copies them into a UserBean. InitialResponse reuses LoginEntity for its ret list.
 */
package com.dormefen.sdk.lib.repository.response;

import com.dormefen.sdk.lib.repository.local.entity.UserBean;

/**
 * description:登录response
 */

public final class LoginResponse extends BaseResponse {

    private LoginEntity d;

    public LoginEntity getD() {
        return d;
    }

    public void setD(LoginEntity d) {
        this.d = d;
    }

    /**
     * Concatenates d, so an unset d prints "null" rather than throwing.
     */
    @Override
    public String toString() {
        return "LoginResponse{" +
                "d=" + d +
                '}';
    }

    /**
     * Needs d set. Maps the same way as GuestResponse.toUserBean: uid, uname, utype, logintoken
     * and cpuid are copied, verifytoken is dropped and pwd becomes the empty string. id stays null
     * and skipcount stays 0.
     */
    public UserBean toUserBean(){
        UserBean userBean = new UserBean();
        userBean.uid = this.d.getUid();
        userBean.uname = this.d.getUname();
        userBean.utype = this.d.getUtype();
        userBean.logintoken = this.d.getLogintoken();
        userBean.pwd = "";
        userBean.cpuid = this.d.getCpuid();
        return userBean;
    }

    /**
     * Static nested, and shared with InitialEntity's ret list. Unlike GuestResponse.LoginEntity,
     * it has no pwd field.
     */
    public static class LoginEntity {
        private String uid;
        private String uname;
        private String verifytoken;
        private String logintoken;
        /**
         * Primitive, so it is 0 when unset; toUserBean boxes it into UserBean.utype, which is then
         * never null.
         */
        private int utype;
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
                    ", cpuid='" + cpuid + '\'' +
                    ", logintoken='" + logintoken + '\'' +
                    ", verifytoken='" + verifytoken + '\'' +
                    '}';
        }
    }
}
