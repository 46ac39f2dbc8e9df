/*
 * Abstract save model of a track, holding a kind fixed at construction and an index that may
 * change later.
 */
package com.veltatix.engine.local;

import com.veltatix.engine.util.DeepCopyUtil;

import java.io.Serializable;

/**
 * Save model of a track: its kind and index.
 */
public abstract class LTrackInfo implements Serializable, Cloneable {
    protected String type;
    protected int index;

    public LTrackInfo(String type, int index) {
        this.type = type;
        this.index = index;
    }

    public String getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public LTrackInfo clone() {
        // The copy comes from DeepCopyUtil.deepClone and is cast back, so Object.clone is never
        // called.
        return (LTrackInfo) DeepCopyUtil.deepClone(this);
    }
}
