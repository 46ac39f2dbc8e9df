/*
 * Describes one points package for sale: an int id, the price as a String, the int amount bought,
 * and a description. ChargeVoiceVo extends this class without adding fields, so any change here
 * also changes voice packages.
 */
package com.dranero.yyjj.ui.sub.charge.vo;

/**
 * A points package for sale.
 */
public class ChargeScoreVo {

    private int id;
    /**
     * The price stays a String exactly as set, so callers parse it before any arithmetic.
     */
    private String rmb;
    private int buyPoint;
    private String description;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRmb() {
        return rmb;
    }

    public void setRmb(String rmb) {
        this.rmb = rmb;
    }

    public int getBuyPoint() {
        return buyPoint;
    }

    public void setBuyPoint(int buyPoint) {
        this.buyPoint = buyPoint;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
