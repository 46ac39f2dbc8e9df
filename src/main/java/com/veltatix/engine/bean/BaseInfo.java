/*
 * Serializable holder of a list item's display name, its cover (as a resource id or a file path)
 * and an integer kind. The setters store values without any checks.
 */
package com.veltatix.engine.bean;

import java.io.Serializable;

/**
 * Base of the material items shown in lists (name, cover and kind).
 */
public class BaseInfo implements Serializable {
    private String mName;
    /**
     * Cover id and cover path are kept independently; nothing here chooses between them.
     */
    private int mCoverId;
    private String mCoverPath;
    private int mType;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getCoverId() {
        return mCoverId;
    }

    public void setCoverId(int coverId) {
        mCoverId = coverId;
    }

    public String getCoverPath() {
        return mCoverPath;
    }

    public void setCoverPath(String coverPath) {
        mCoverPath = coverPath;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }
}
