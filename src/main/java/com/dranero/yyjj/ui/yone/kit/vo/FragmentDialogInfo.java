/*
 * Carries one dialog line of a fragment as mutable fields, set and read through plain accessors.
 * ResRole holds a list of these.
 */
package com.dranero.yyjj.ui.yone.kit.vo;

/**
 * One dialog line of a fragment: times in milliseconds, its text, type and status.
 */
public class FragmentDialogInfo {
    private long startTime;
    private long endTime;
    /**
     * status and type are bare ints whose codes are not interpreted in this class, and both read 0
     * until set.
     */
    private int status;
    private String text;
    private int type;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
