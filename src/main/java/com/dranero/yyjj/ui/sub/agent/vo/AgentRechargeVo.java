/*
 * Holds the agent's commission totals for the day, the month and overall. Each total is a String
 * stored as set, with no parsing or checks, so arithmetic on these values needs an explicit
 * conversion first.
 */
package com.dranero.yyjj.ui.sub.agent.vo;

/**
 * Agent commission totals.
 */
public class AgentRechargeVo {

    private String dayCommission;
    private String monthCommission;
    private String totalCommission;

    public String getDayCommission() {
        return dayCommission;
    }

    public void setDayCommission(String dayCommission) {
        this.dayCommission = dayCommission;
    }

    public String getMonthCommission() {
        return monthCommission;
    }

    public void setMonthCommission(String monthCommission) {
        this.monthCommission = monthCommission;
    }

    public String getTotalCommission() {
        return totalCommission;
    }

    public void setTotalCommission(String totalCommission) {
        this.totalCommission = totalCommission;
    }
}
