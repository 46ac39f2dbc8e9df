package com.dranero.yyjj.ui.sub.task2.vo;

/**
 * The first-charge activity: isShow (-1 hidden, 1 show the dialog) and which dialog (status).
 */
public class Task2Vo {

    private int isShow;
    private int status;

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
