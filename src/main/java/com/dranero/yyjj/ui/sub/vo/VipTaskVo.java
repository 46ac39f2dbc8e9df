/*
 * Holds one VIP task: name, description and an int status. VipTaskAdapter treats only status 1 as
 * done, and every other value, including the default 0, as not done.
 */
package com.dranero.yyjj.ui.sub.vo;

/**
 * One task towards the next VIP level.
 */
public class VipTaskVo {

    private String name;
    private String description;
    private int status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
