/*
 * Holds one VIP level: its name, banner image reference, the next level's name, and lists of
 * privileges and tasks. The lists have the element types that VipTabAdapter and VipTaskAdapter
 * take. Both adapters' notifyData treat a null list as empty, so a level with either list unset
 * shows no rows. The accessors store and return the lists themselves, without copying.
 */
package com.dranero.yyjj.ui.sub.vo;

import java.util.List;

/**
 * One VIP level: its banner, privileges, tasks, and the name of the next level.
 */
public class VipVo {

    private String name;
    private String imgUrl;
    private String nextName;
    private List<VipEquityVo> equities;
    private List<VipTaskVo> tasks;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getNextName() {
        return nextName;
    }

    public void setNextName(String nextName) {
        this.nextName = nextName;
    }

    public List<VipEquityVo> getEquities() {
        return equities;
    }

    public void setEquities(List<VipEquityVo> equities) {
        this.equities = equities;
    }

    public List<VipTaskVo> getTasks() {
        return tasks;
    }

    public void setTasks(List<VipTaskVo> tasks) {
        this.tasks = tasks;
    }
}
