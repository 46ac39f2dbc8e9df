/*
 * Plain holder for one lesson, filled through setters and read through getters; each field is null
 * until it is set.
 */
package com.dranero.yyjj.ui.yone.vo;

/**
 * One lesson of the online college list.
 */
public class HomeVo {
    /**
     * Stored as the text received; it is not parsed here.
     */
    private String createTime;
    private String title;
    private String videoUrl;
    private String coverUrl;
    /** Cover image shown in the lesson list. */
    private String homeCoverUrl;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getHomeCoverUrl() {
        return homeCoverUrl;
    }

    public void setHomeCoverUrl(String homeCoverUrl) {
        this.homeCoverUrl = homeCoverUrl;
    }
}
