/*
 * Holds one image-to-video task as plain mutable fields: task id, source image url, result video
 * url with its production time and length, an int state code and an int count named
 * surplusRepeatNum.
 */
package com.dranero.yyjj.ui.yone.home.drawer.img2video.vo;

/**
 * One image-to-video task. state: 0 or below generating, 1 ready, other failed.
 */
public class Img2VideoItemVo {
    private String taskId;
    private String taskImgUrl;
    private String videoUrl;
    /**
     * Time and length are kept as strings, so any parsing or formatting is left to the code that
     * reads them.
     */
    private String videoProductTime;
    private String videoSecond;
    /**
     * On a fresh object this is 0, which under the class rule counts as generating until a real
     * state is set.
     */
    private int state;
    private int surplusRepeatNum;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskImgUrl() {
        return taskImgUrl;
    }

    public void setTaskImgUrl(String taskImgUrl) {
        this.taskImgUrl = taskImgUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoProductTime() {
        return videoProductTime;
    }

    public void setVideoProductTime(String videoProductTime) {
        this.videoProductTime = videoProductTime;
    }

    public String getVideoSecond() {
        return videoSecond;
    }

    public void setVideoSecond(String videoSecond) {
        this.videoSecond = videoSecond;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getSurplusRepeatNum() {
        return surplusRepeatNum;
    }

    public void setSurplusRepeatNum(int surplusRepeatNum) {
        this.surplusRepeatNum = surplusRepeatNum;
    }
}
