/*
 * Plain data holder for one login channel: a display name, a drawable resource id used as the icon
 * background, and a hot flag, all set through setters without validation.
 */
package com.dormefen.sdk.lib.task.login.main.entity;

public class LoginChannelBean {

    private String channelName;
    private int bgId;

    private boolean isHot;

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public int getBgId() {
        return bgId;
    }

    public void setBgId(int bgId) {
        this.bgId = bgId;
    }

    public boolean isHot() {
        return isHot;
    }

    public void setHot(boolean hot) {
        isHot = hot;
    }
}
