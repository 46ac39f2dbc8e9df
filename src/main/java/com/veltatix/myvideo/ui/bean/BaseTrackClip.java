package com.veltatix.myvideo.ui.bean;

/**
 * Position of a clip on a track: the track row and its span on the timeline, in microseconds.
 */
public class BaseTrackClip {
    private int trackIndex;
    private long inPoint;
    private long outPoint;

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
}
