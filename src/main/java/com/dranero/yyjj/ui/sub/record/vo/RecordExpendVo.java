package com.dranero.yyjj.ui.sub.record.vo;

/**
 * One use of points: what they were spent on, how many, and when.
 */
public class RecordExpendVo {

    private String description;
    private int point;
    private String createTime;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
