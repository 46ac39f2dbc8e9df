/*
 * Bean for dialog pacing rules: the blank interval between dialogs, a minimum dialog count and
 * minTotalDialogTime, with no range checks on any value.
 */
package com.dranero.yyjj.config.vo;

public class DialogRule {
    /**
     * Stored as a long, unlike the two int fields; this class sets no unit for it.
     */
    private long dialogBlankTime;        // 弹窗间隔
    private int  minDialogNum;           // 最小弹窗
    private int  minTotalDialogTime;

    public long getDialogBlankTime() {
        return dialogBlankTime;
    }

    public void setDialogBlankTime(long dialogBlankTime) {
        this.dialogBlankTime = dialogBlankTime;
    }

    public int getMinDialogNum() {
        return minDialogNum;
    }

    public void setMinDialogNum(int minDialogNum) {
        this.minDialogNum = minDialogNum;
    }

    public int getMinTotalDialogTime() {
        return minTotalDialogTime;
    }

    public void setMinTotalDialogTime(int minTotalDialogTime) {
        this.minTotalDialogTime = minTotalDialogTime;
    }
}
