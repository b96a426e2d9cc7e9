/*
 * Carries the result code, the message and the u field shared by the reply types that extend it;
 * only c and m have setters.
 */
package com.dormefen.sdk.lib.repository.response;

/**
 * description:公共response，c 为结果码，m 为提示信息，u 非空时表示需要实名认证
 */

public class BaseResponse {

    private int c;
    private String m;
    private String u;

    public int getC() {
        return c;
    }

    public void setC(int c) {
        this.c = c;
    }

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }

    public String getU() {
        return u;
    }
}
