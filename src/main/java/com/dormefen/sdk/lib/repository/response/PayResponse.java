/*
 * Does not extend BaseResponse: its own result flag and msg take the place of c and m, and data
 * carries the single url string.
 */
package com.dormefen.sdk.lib.repository.response;

/**
 * description:下单response，data.url 为支付渠道所需的订单信息
 */

public class PayResponse {

    private boolean result;
    private String msg;
    private PayEntity data;

    public boolean isResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public PayEntity getData() {
        return data;
    }

    public static class PayEntity {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
