/*
 * Holds one balance value as a String, returned exactly as set.
 */
package com.dranero.yyjj.ui.sub.agent.vo;

/**
 * Agent account balance.
 */
public class BalanceVo {

    private String balance;

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
