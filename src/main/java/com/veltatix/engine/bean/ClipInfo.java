package com.veltatix.engine.bean;

import com.veltatix.engine.local.LClipInfo;

import java.io.Serializable;
import java.util.UUID;

/**
 * Base of every clip on the timeline model: range, place and kind; subclasses mirror the
 * changes to their SDK object.
 */
public abstract class ClipInfo<T> extends NvsObject<T> implements Serializable, Cloneable {
    protected long inPoint;
    protected long outPoint;
    protected float zValue;
    private int index;
    private int trackIndex;
    private String type;
    private String createTag;

    public ClipInfo(T object, String type) {
        super(object);
        this.type = type;
        this.createTag = UUID.randomUUID().toString();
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

    public float getZValue() {
        return zValue;
    }

    public void setZValue(float zValue) {
        this.zValue = zValue;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * File played by the clip; null for clips without a media file.
     */
    public String getFilePath() {
        return null;
    }

    /**
     * Start inside the media file; 0 for clips without a media file.
     */
    public long getTrimIn() {
        return 0;
    }

    public String getCreateTag() {
        return createTag;
    }

    public boolean sameCreateTag(String tag) {
        return createTag != null && createTag.equals(tag);
    }

    /**
     * Pushes the bean's values to the SDK object after it was (re)created.
     */
    void loadData() {
        setInPoint(inPoint);
        setOutPoint(outPoint);
        setZValue(zValue);
    }

    protected void setCommonData(LClipInfo local) {
        local.setType(type);
        local.setIndex(index);
        local.setTrackIndex(trackIndex);
        local.setInPoint(inPoint);
        local.setOutPoint(outPoint);
        local.setzValue(zValue);
        local.setCreateTag(createTag);
    }

    protected void setCommonRecoverData(LClipInfo local) {
        index = local.getIndex();
        trackIndex = local.getTrackIndex();
        inPoint = local.getInPoint();
        outPoint = local.getOutPoint();
        zValue = local.getzValue();
        if (local.getCreateTag() != null) {
            createTag = local.getCreateTag();
        }
    }
}
