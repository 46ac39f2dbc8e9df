/*
 * Holds one VIP recharge option as a plain bean with a getter and setter per field: its id, price
 * fields, point amounts, validity length and display flags. Price values (rmb, originalRmb,
 * reducRmb) are strings, so callers must parse them before doing arithmetic. Points, expireMonth
 * and the flag fields are ints that stay 0 when never set.
 */
package com.dranero.yyjj.ui.sub.charge.vo;

public class ChargeVipVo {

    private int dayPoint;
    private String description;
    private int disposablePoint;
    /**
     * Counts units given by dateType, so 3 with dateType 2 means three weeks, despite the field
     * name.
     */
    private int expireMonth;
    private int id;
    private String rmb;

    public int getDayPoint() {
        return dayPoint;
    }

    public void setDayPoint(int dayPoint) {
        this.dayPoint = dayPoint;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDisposablePoint() {
        return disposablePoint;
    }

    public void setDisposablePoint(int disposablePoint) {
        this.disposablePoint = disposablePoint;
    }

    public int getExpireMonth() {
        return expireMonth;
    }

    public void setExpireMonth(int expireMonth) {
        this.expireMonth = expireMonth;
    }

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


    /**
     * isOriginal is an int flag stored next to originalRmb and reducRmb; this class gives its
     * values no meaning of its own.
     */
    private int isOriginal;
    private String originalRmb,reducRmb;

    public int getIsOriginal() {
        return isOriginal;
    }

    public void setIsOriginal(int isOriginal) {
        this.isOriginal = isOriginal;
    }

    public String getOriginalRmb() {
        return originalRmb;
    }

    public void setOriginalRmb(String originalRmb) {
        this.originalRmb = originalRmb;
    }

    public String getReducRmb() {
        return reducRmb;
    }

    public void setReducRmb(String reducRmb) {
        this.reducRmb = reducRmb;
    }

    /** Unit of expireMonth: 1 day, 2 week, 3 month, 4 year. */
    private int dateType;
    private String description2;
    /** 1: shown as a renewal offer. */
    private int ifShowRenew;

    public int getDateType() {
        return dateType;
    }

    public void setDateType(int dateType) {
        this.dateType = dateType;
    }

    public String getDescription2() {
        return description2;
    }

    public void setDescription2(String description2) {
        this.description2 = description2;
    }

    public int getIfShowRenew() {
        return ifShowRenew;
    }

    public void setIfShowRenew(int ifShowRenew) {
        this.ifShowRenew = ifShowRenew;
    }
}
