/*
 * Plain data holder pairing an int isShow flag with an rmb amount kept as a string.
 */
package com.dranero.yyjj.ui.sub.charge.vo;

public class ReduceVo {

    private int isShow;
    private String rmb;

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public String getRmb() {
        return rmb;
    }

    public void setRmb(String rmb) {
        this.rmb = rmb;
    }
}
