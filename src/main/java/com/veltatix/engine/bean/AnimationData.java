package com.veltatix.engine.bean;

import java.io.Serializable;

/**
 * Range of a clip's in animation [inPoint, outPoint) and out animation [inPoint2, outPoint2),
 * relative to the clip start.
 */
public class AnimationData implements Serializable {
    private long inPoint;
    private long outPoint;
    private long inPoint2;
    private long outPoint2;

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

    public long getInPoint2() {
        return inPoint2;
    }

    public void setInPoint2(long inPoint2) {
        this.inPoint2 = inPoint2;
    }

    public long getOutPoint2() {
        return outPoint2;
    }

    public void setOutPoint2(long outPoint2) {
        this.outPoint2 = outPoint2;
    }
}
