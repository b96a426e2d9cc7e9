/*
 * Adds the d object to the common reply. It holds phone, email and idcard strings, which have
 * getters but no setters.
 */
package com.dormefen.sdk.lib.repository.response;

/**
 * description:用户中心账号信息
 */

public class CheckUcResponse extends BaseResponse {

    private CheckUcEntity d;

    public CheckUcEntity getD() {
        return d;
    }

    public static class CheckUcEntity {
        private String phone;
        private String email;
        private String idcard;

        public String getPhone() {
            return phone;
        }

        public String getEmail() {
            return email;
        }

        public String getIdcard() {
            return idcard;
        }
    }
}
