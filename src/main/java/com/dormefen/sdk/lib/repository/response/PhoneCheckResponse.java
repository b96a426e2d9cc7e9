/*
 * Response whose payload d holds three int fields and one message string. The entity has getters
 * and setters but no toString, so printing it gives the default Object text.
 */
package com.dormefen.sdk.lib.repository.response;

/**
 * description:手机号验证
 */

public class PhoneCheckResponse extends BaseResponse {

    private PhoneCheckEntity d;

    public PhoneCheckEntity getD() {
        return d;
    }

    public void setD(PhoneCheckEntity d) {
        this.d = d;
    }

    public static class PhoneCheckEntity {

        /**
         * All three ints stay 0 until set; vcodetime is an int here but a long in
         * VcodeResponse.VcodeEntity.
         */
        private int isexist;
        private int isvcodesent;
        private int vcodetime;
        private String vcodemsg;

        public int getIsexist() {
            return isexist;
        }

        public void setIsexist(int isexist) {
            this.isexist = isexist;
        }

        public int getIsvcodesent() {
            return isvcodesent;
        }

        public void setIsvcodesent(int isvcodesent) {
            this.isvcodesent = isvcodesent;
        }

        public String getVcodemsg() {
            return vcodemsg;
        }

        public void setVcodemsg(String vcodemsg) {
            this.vcodemsg = vcodemsg;
        }

        public int getVcodetime() {
            return vcodetime;
        }

        public void setVcodetime(int vcodetime) {
            this.vcodetime = vcodetime;
        }


    }
}
