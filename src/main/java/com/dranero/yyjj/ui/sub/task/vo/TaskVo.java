/*
 * Holds the invitation activity's settings. There are two int flags, isShow and isOpen, a start
 * and end time kept as Strings, and the list of TaskItem goals. The class does not interpret or
 * check the flags or the times. taskList stays null until set, so callers that loop over the goals
 * must handle null. The int flags default to 0 when absent.
 */
package com.dranero.yyjj.ui.sub.task.vo;

import java.util.List;

/**
 * The invitation activity: whether it is shown/open, its period and goals.
 */
public class TaskVo {

    private int isShow;
    private int isOpen;
    private String startTime;
    private String endTime;
    private List<TaskItem> taskList;

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public List<TaskItem> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<TaskItem> taskList) {
        this.taskList = taskList;
    }
}
