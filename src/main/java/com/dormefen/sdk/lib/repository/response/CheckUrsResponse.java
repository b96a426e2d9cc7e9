/*
 * Adds the d object to the common reply. It holds uid, phone and email strings, which have getters
 * but no setters.
 */
package com.dormefen.sdk.lib.repository.response;

/**
 * description:找回密码账号查询
 */

public class CheckUrsResponse extends BaseResponse {

    private CheckUrsEntity d;

    public CheckUrsEntity getD() {
        return d;
    }

    public static class CheckUrsEntity {
        private String uid;
        private String phone;
        private String email;

        public String getUid() {
            return uid;
        }

        public String getPhone() {
            return phone;
        }

        public String getEmail() {
            return email;
        }
    }
}
