/*
 * Holds one feed post as plain fields filled through setters. Every field is a string except the
 * list of image addresses, and nothing is checked or given a default, so any field may be null.
 */
package com.dranero.yyjj.ui.college;

import java.util.List;

/**
 * One post of the college feed: HTML title, author, images or a video.
 */
public class CollegeVo {

    private String title;
    /**
     * Kept as the text the server sends; it is not parsed into a date here.
     */
    private String createTime;
    private String name;
    private String headUrl;
    /**
     * Null when the data leaves it out, for example on a post that carries a video instead of
     * images.
     */
    private List<String> imageUrl;
    private String videoUrl;
    /**
     * The cover and the home page image are separate addresses; this class does not choose which
     * one a screen shows.
     */
    private String coverUrl;
    private String homePageImgUrl;
    /**
     * Stored exactly as received; no format is checked here.
     */
    private String jumpUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public List<String> getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(List<String> imageUrl) {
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

    public String getHomePageImgUrl() {
        return homePageImgUrl;
    }

    public void setHomePageImgUrl(String homePageImgUrl) {
        this.homePageImgUrl = homePageImgUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }
}
