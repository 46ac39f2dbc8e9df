/*
 * Holds three account figures (balance, day amount and own amount) as strings, each with a getter
 * and setter. No parsing or validation happens here, so callers handle any formatting.
 */
package com.dranero.yyjj.ui.mine.vo;

public class AccountVo {
    private String balance;
    private String dayAmount;
    private String ownAmount;

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getDayAmount() {
        return dayAmount;
    }

    public void setDayAmount(String dayAmount) {
        this.dayAmount = dayAmount;
    }

    public String getOwnAmount() {
        return ownAmount;
    }

    public void setOwnAmount(String ownAmount) {
        this.ownAmount = ownAmount;
    }
}
