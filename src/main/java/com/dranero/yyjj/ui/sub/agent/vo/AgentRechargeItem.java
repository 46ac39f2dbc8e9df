/*
 * Holds one invited user's recharge and the agent's commission on it. Every field is a String, so
 * the date and amounts are kept exactly as set, and any sum or comparison must parse them first.
 * The class has plain getters and setters only, with no checks.
 */
package com.dranero.yyjj.ui.sub.agent.vo;

/**
 * One recharge of an invited user and the agent's commission on it.
 */
public class AgentRechargeItem {

    private String phone;
    private String rechargeDate;
    private String recharge;
    private String commission;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRechargeDate() {
        return rechargeDate;
    }

    public void setRechargeDate(String rechargeDate) {
        this.rechargeDate = rechargeDate;
    }

    public String getRecharge() {
        return recharge;
    }

    public void setRecharge(String recharge) {
        this.recharge = recharge;
    }

    public String getCommission() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }
}
