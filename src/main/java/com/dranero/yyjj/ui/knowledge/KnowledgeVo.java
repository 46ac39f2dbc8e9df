/*
 * Holds one knowledge entry filled through setters. Besides the text fields it keeps the cover and
 * video addresses, a show flag, and a message for entries that cannot be opened.
 */
package com.dranero.yyjj.ui.knowledge;

/**
 * One knowledge-class entry; locked (ifShow false) entries carry a message instead of access.
 */
public class KnowledgeVo {

    private String title;
    private String description;
    /**
     * A primitive that starts as false, so an entry whose data leaves out the flag counts as
     * locked.
     */
    private boolean ifShow;
    private String coverUrl;
    private String videoUrl;
    private String message;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isIfShow() {
        return ifShow;
    }

    public void setIfShow(boolean ifShow) {
        this.ifShow = ifShow;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
