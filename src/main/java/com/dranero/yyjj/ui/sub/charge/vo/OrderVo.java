/*
 * Carries a created order and the values a payment channel needs to complete it. Every field
 * except inputs is a String kept exactly as set; amount and timeStamp are never parsed here. The
 * class does no validation and does not combine fields. Callers read only the fields their channel
 * uses.
 */
package com.dranero.yyjj.ui.sub.charge.vo;

import java.util.List;

/**
 * A created order and what the payment channel needs to pay it; inputs lists the extra card fields the bank asks for (e.g. validDate).
 */
public class OrderVo {

    private String orderId;
    private String mainUrl;
    private String merId;
    private String appId;
    private String timeStamp;
    private String url;
    private String user;
    private String amount;
    private String goodsInf;
    /**
     * Stays null until set. Callers that walk the extra card fields must treat null as having none
     * to ask for.
     */
    private List<String> inputs;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public String getMerId() {
        return merId;
    }

    public void setMerId(String merId) {
        this.merId = merId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getGoodsInf() {
        return goodsInf;
    }

    public void setGoodsInf(String goodsInf) {
        this.goodsInf = goodsInf;
    }

    public List<String> getInputs() {
        return inputs;
    }

    public void setInputs(List<String> inputs) {
        this.inputs = inputs;
    }
}
