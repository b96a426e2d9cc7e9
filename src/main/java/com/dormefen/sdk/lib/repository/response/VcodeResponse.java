/*
 * Response whose payload d holds a message string, a long time value and an int flag.
 */
package com.dormefen.sdk.lib.repository.response;

/**
 * description:验证码
 */

public class VcodeResponse extends BaseResponse {

    private VcodeEntity d;

    public VcodeEntity getD() {
        return d;
    }

    public void setD(VcodeEntity d) {
        this.d = d;
    }

    /**
     * A non-static inner class, unlike PhoneCheckEntity, so new VcodeEntity needs an enclosing
     * VcodeResponse instance and keeps a reference to it.
     */
    public class VcodeEntity {

        private String vcodemsg;
        private long vcodetime;
        private int isvcodesent;

        public String getVcodemsg() {
            return vcodemsg;
        }

        public void setVcodemsg(String vcodemsg) {
            this.vcodemsg = vcodemsg;
        }

        public long getVcodetime() {
            return vcodetime;
        }

        public void setVcodetime(long vcodetime) {
            this.vcodetime = vcodetime;
        }

        public int getIsvcodesent() {
            return isvcodesent;
        }

        public void setIsvcodesent(int isvcodesent) {
            this.isvcodesent = isvcodesent;
        }
    }
}
