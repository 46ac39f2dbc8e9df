/*
 * Describes one notice: id, title, content, creation time, read flag and media fields. It
 * implements Serializable, and every field is an int or a String, so the object can go into an
 * Intent extra or Bundle as a whole. The accessors store values unchanged. The read flag defaults
 * to 0 and the String fields to null when not set.
 */
package com.dranero.yyjj.ui.sub.notify;

import java.io.Serializable;

/**
 * A notice: HTML content, optional images (comma list) or a video; isView 1 when read.
 */
public class NotifyVo implements Serializable {

    private int id;
    private String title;
    private String content;
    private String createTime;
    private int isView;
    /**
     * Stored as one String; splitting it into separate image references is left to the caller.
     */
    private String imageUrl;
    private String videoUrl;
    private String coverUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getIsView() {
        return isView;
    }

    public void setIsView(int isView) {
        this.isView = isView;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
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
}
