/*
 * A serializable bean of six string fields that describe one purchase: user, server, order,
 * product name, amount and an extra field, each with a plain getter and setter. Nothing here
 * checks or defaults a field, so each one stays null until it is set.
 */
package com.dormefen.sdk.lib.task.pay;

import java.io.Serializable;

/**
 * What the game sells: built by the game and handed to XianyuSDK.pay.
 */
public class XianyuPayInfo implements Serializable {
    private String uid;
    private String serverId;
    private String orderId;
    private String productName;
    /**
     * The amount is kept as text, so no unit or rounding is applied here, and getTotalMoney
     * returns exactly the string that was set.
     */
    private String totalMoney;
    private String extInfo;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(String totalMoney) {
        this.totalMoney = totalMoney;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }
}
