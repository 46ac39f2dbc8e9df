/*
 * Gives a concrete clip of type "common" whose timeline range lives in its own inPoint/outPoint
 * fields, hiding the base fields. Its duration is computed from that range. The name, path and
 * other attributes are fixed stubs, and dragging and exceeding length are both allowed.
 */
package com.veltatix.myvideo.ui.bean;

public class BaseUIVideoClip extends BaseUIClip {
    /**
     * These fields hide the base class fields of the same names, so the overridden accessors below
     * never touch the base values.
     */
    private long inPoint;
    private long outPoint;
    public BaseUIVideoClip(int trackIndex) {
        super("common", trackIndex);
    }

    @Override
    public void setDisplayName(String displayName) {

    }

    @Override
    public String getDisplayName() {
        return null;
    }

    @Override
    public String getIconFilePath() {
        return null;
    }

    @Override
    public String getFilePath() {
        return null;
    }

    @Override
    public long getInPoint() {
        return inPoint;
    }

    @Override
    public void setInPoint(long l) {
        inPoint = l;
    }
    @Override
    public void setOutPoint(long l) {
        outPoint = l;
    }
    @Override
    public float[] getRecordArray() {
        return new float[0];
    }

    @Override
    public int getSubType() {
        return 0;
    }

    @Override
    public int getClipIndexInTrack() {
        return 0;
    }

    @Override
    public int getBackGroundColor() {
        return 0;
    }

    @Override
    public long getOutPoint() {
        return outPoint;
    }

    /**
     * Ignored because the duration is always derived from the points.
     */
    @Override
    public void setDuration(long l) {

    }

    @Override
    public long getDuration() {
        // For example, in 1000 and out 4000 gives 3000; if outPoint is less than inPoint the
        // result is negative.
        return outPoint - inPoint;
    }

    @Override
    public long getFadeIn() {
        return 0;
    }

    @Override
    public long getFadeOut() {
        return 0;
    }

    @Override
    public boolean canDrag() {
        return true;
    }

    @Override
    public boolean canExceedLength() {
        return true;
    }
}
