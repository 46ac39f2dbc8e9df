// Plain stand-in for Umeng UMVideo: holds the video path, title, description and cover for a share.
package com.umeng.socialize.media;

public class UMVideo {

    private final String path;
    private String title;
    private String description;
    private UMImage thumb;

    public UMVideo(String path) {
        this.path = path;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
