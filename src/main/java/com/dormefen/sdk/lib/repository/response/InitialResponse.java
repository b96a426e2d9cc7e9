/*
 * Final response for an initialization call. Its payload holds a device id, app identity and
 * package fields, and a list of login entries that reuses LoginResponse.LoginEntity.
 */
package com.dormefen.sdk.lib.repository.response;

import java.util.List;

/**
 * description:初始化response，该数据对应data部分
 */

public final class InitialResponse extends BaseResponse {

    private InitialEntity d;

    public InitialEntity getD() {
        return d;
    }

    public void setD(InitialEntity d) {
        this.d = d;
    }

    /**
     * Plain concatenation prints "null" when d is unset, as in a refusal, unlike GuestResponse,
     * which calls d.toString().
     */
    @Override
    public String toString() {
        return "InitialResponse{" +
                "d=" + d +
                '}';
    }

    /**
     * Static nested, so it can be built without an InitialResponse.
     */
    public static class InitialEntity {
        private String deviceid;
        /**
         * Stays null until set; getRet returns this list itself, so changes a caller makes to it
         * show here.
         */
        private List<LoginResponse.LoginEntity> ret;
        private String app_id;
        private String app_name;
        private String android_package;
        private String ios_package;

        public String getDeviceid() {
            return deviceid;
        }

        public void setDeviceid(String deviceid) {
            this.deviceid = deviceid;
        }

        public List<LoginResponse.LoginEntity> getRet() {
            return ret;
        }

        public void setRet(List<LoginResponse.LoginEntity> ret) {
            this.ret = ret;
        }

        public String getApp_id() {
            return app_id;
        }

        public void setApp_id(String app_id) {
            this.app_id = app_id;
        }

        public String getApp_name() {
            return app_name;
        }

        public void setApp_name(String app_name) {
            this.app_name = app_name;
        }

        public String getAndroid_package() {
            return android_package;
        }

        public void setAndroid_package(String android_package) {
            this.android_package = android_package;
        }

        public String getIos_package() {
            return ios_package;
        }

        public void setIos_package(String ios_package) {
            this.ios_package = ios_package;
        }

        @Override
        public String toString() {
            // ret prints through List.toString, which calls LoginEntity.toString on each element;
            // an unset ret prints as "null".
            return "InitialEntity{" +
                    "deviceid='" + deviceid + '\'' +
                    ", ret=" + ret +
                    ", app_id='" + app_id + '\'' +
                    ", app_name='" + app_name + '\'' +
                    ", android_package='" + android_package + '\'' +
                    ", ios_package='" + ios_package + '\'' +
                    '}';
        }
    }
}
