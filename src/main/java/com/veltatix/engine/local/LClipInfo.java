/*
 * Serializable save model holding the fields every clip shares: type, index, track index, in and
 * out points, z value and creation tag. Subclasses such as the audio, timeline-effect and
 * filter/adjust save models add their own fields. Each setter stores its value without any check.
 */
package com.veltatix.engine.local;

import java.io.Serializable;

/**
 * Save model of a clip: the fields every clip shares.
 */
public class LClipInfo implements Serializable, Cloneable {
    private String type;
    private int index;
    private int trackIndex;
    /**
     * Both points default to 0 until set, and nothing here keeps outPoint at or after inPoint.
     */
    private long inPoint;
    private long outPoint;
    private float zValue;
    private String createTag;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public long getInPoint() {
        return inPoint;
    }

    public void setInPoint(long inPoint) {
        this.inPoint = inPoint;
    }

    public long getOutPoint() {
        return outPoint;
    }

    public void setOutPoint(long outPoint) {
        this.outPoint = outPoint;
    }

    public float getzValue() {
        return zValue;
    }

    public void setzValue(float zValue) {
        this.zValue = zValue;
    }

    public String getCreateTag() {
        return createTag;
    }

    public void setCreateTag(String createTag) {
        this.createTag = createTag;
    }
}
