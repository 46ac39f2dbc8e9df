package com.zentazo.edit_platform.vo;

import java.io.Serializable;

/**
 * The hot-news text work kept in a draft: chosen title, edited text, regenerations used and the
 * generation task id.
 */
public class HotNewsVO implements Serializable {

    private String title = "";
    private String hotNewsDrafts = "";
    private int repeatCount;
    private String taskId = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHotNewsDrafts() {
        return hotNewsDrafts;
    }

    public void setHotNewsDrafts(String hotNewsDrafts) {
        this.hotNewsDrafts = hotNewsDrafts;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
