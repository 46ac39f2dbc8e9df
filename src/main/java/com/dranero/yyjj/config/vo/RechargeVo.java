/*
 * Holds the reply of GET /recharge/info. UserConfig stores it as JSON in the user store, reloads
 * it at startup and announces each load with TYPE_RECHARGE_VIP. Missing keys read 0 or null.
 */
package com.dranero.yyjj.config.vo;

/**
 * The user's VIP state and point balances.
 */
public class RechargeVo {

    private int isVip;
    private int remainDay;
    /**
     * Kept as the string the server sends; nothing here parses it into a date.
     */
    private String expireTime;
    /**
     * Three separate balances held as ints; this class never sums them.
     */
    private int foreverPoint;
    private int tempPoint;
    private int wordPoint;

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public int getRemainDay() {
        return remainDay;
    }

    public void setRemainDay(int remainDay) {
        this.remainDay = remainDay;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public int getForeverPoint() {
        return foreverPoint;
    }

    public void setForeverPoint(int foreverPoint) {
        this.foreverPoint = foreverPoint;
    }

    public int getTempPoint() {
        return tempPoint;
    }

    public void setTempPoint(int tempPoint) {
        this.tempPoint = tempPoint;
    }

    public int getWordPoint() {
        return wordPoint;
    }

    public void setWordPoint(int wordPoint) {
        this.wordPoint = wordPoint;
    }
}
