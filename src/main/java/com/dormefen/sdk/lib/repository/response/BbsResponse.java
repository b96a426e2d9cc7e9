/*
 * Response wrapper whose payload, reached through getD, holds two URL strings and three int
 * switches.
 */
package com.dormefen.sdk.lib.repository.response;

import java.io.Serializable;

/**
 * description:客服和论坛开放接口
 */

public class BbsResponse extends BaseResponse implements Serializable {

    /**
     * Named data, while its accessors are getD and setD; in the sibling responses the field itself
     * is d.
     */
    private BbsEntity data;

    public BbsEntity getD() {
        return data;
    }

    public void setD(BbsEntity data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so creating one with new needs an enclosing BbsResponse instance,
     * and each entity keeps a reference to it.
     */
    public class BbsEntity implements Serializable {
        private String bbs_url;
        /**
         * The switches, like log_switch below, are plain ints that stay 0 until set.
         */
        private int bbs_switch;
        private String kf_url;
        private int kf_switch;
        private int log_switch;

        public int getLog_switch() {
            return log_switch;
        }

        public void setLog_switch(int log_switch) {
            this.log_switch = log_switch;
        }

        public String getBbs_url() {
            return bbs_url;
        }

        public void setBbs_url(String bbs_url) {
            this.bbs_url = bbs_url;
        }

        public int getBbs_switch() {
            return bbs_switch;
        }

        public void setBbs_switch(int bbs_switch) {
            this.bbs_switch = bbs_switch;
        }

        public String getKf_url() {
            return kf_url;
        }

        public void setKf_url(String kf_url) {
            this.kf_url = kf_url;
        }

        public int getKf_switch() {
            return kf_switch;
        }

        public void setKf_switch(int kf_switch) {
            this.kf_switch = kf_switch;
        }

        @Override
        public String toString() {
            return "BbsEntity{" +
                    "bbs_url='" + bbs_url + '\'' +
                    ", bbs_switch=" + bbs_switch +
                    ", kf_url='" + kf_url + '\'' +
                    ", kf_switch=" + kf_switch +
                    ", log_switch=" + log_switch +
                    '}';
        }
    }


}
