/*
 * Holds one invitation goal as received: a String id, a status code, the current count, the target
 * count and a point value. None of the values are checked against each other. Any progress ratio
 * computed from cur and max must handle a max of 0.
 */
package com.dranero.yyjj.ui.sub.task.vo;

/**
 * One invitation goal: cur of max invitations; status 0 running, 1 reward claimable, 2 claimed.
 */
public class TaskItem {

    private String id;
    private int status;
    private int cur;
    private int max;
    private int point;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCur() {
        return cur;
    }

    public void setCur(int cur) {
        this.cur = cur;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }
}
