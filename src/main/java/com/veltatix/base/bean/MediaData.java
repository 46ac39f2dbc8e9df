/*
 * Serializable holder for one media item, exposed both as public fields and through getters and
 * setters. Only setPath returns the object, so it can start a chain such as new
 * MediaData().setPath(p).
 */
package com.veltatix.base.bean;

import java.io.Serializable;

/**
 * One picked media file: path, name, duration (ms), size (bytes), type (1 = video) and the
 * opacity it is shown with.
 */
public class MediaData implements Serializable {

    /**
     * A fixed version id lets serialized instances still be read after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    public String path;
    public String displayName;
    public long duration;
    public long size;
    public int type;
    /**
     * Starts at 1, fully opaque, for items whose opacity is never set.
     */
    public float opacity = 1f;

    public String getPath() {
        return path;
    }

    public MediaData setPath(String path) {
        this.path = path;
        return this;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }
}
