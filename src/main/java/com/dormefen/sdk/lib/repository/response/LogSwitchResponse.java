/*
 * Plain Serializable holder of four strings, a type and three log settings, with getters, setters
 * and a toString that lists all four. Unlike the other responses, it does not extend BaseResponse
 * and has no d payload.
 */
package com.dormefen.sdk.lib.repository.response;

import java.io.Serializable;

/**
 * description:日志开关
 */

public class LogSwitchResponse implements Serializable {
    /**
     * All four are strings, unlike BbsResponse's int log_switch, so any comparison here is by
     * text.
     */
    private String type;
    private String aflog;
    private String sdklog;
    private String crashlog;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAflog() {
        return aflog;
    }

    public void setAflog(String aflog) {
        this.aflog = aflog;
    }

    public String getSdklog() {
        return sdklog;
    }

    public void setSdklog(String sdklog) {
        this.sdklog = sdklog;
    }

    public String getCrashlog() {
        return crashlog;
    }

    public void setCrashlog(String crashlog) {
        this.crashlog = crashlog;
    }

    @Override
    public String toString() {
        return "LogSwitchResponse{" +
                "type='" + type + '\'' +
                ", aflog='" + aflog + '\'' +
                ", sdklog='" + sdklog + '\'' +
                ", crashlog='" + crashlog + '\'' +
                '}';
    }
}
