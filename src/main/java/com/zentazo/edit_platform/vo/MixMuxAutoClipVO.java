/*
 * Carries a clip's name, time range, duration and track position, either copied from a UI clip or
 * built from a name and explicit in and out points. A flag records whether its time still needs
 * recalculating.
 */
package com.zentazo.edit_platform.vo;

import com.veltatix.myvideo.ui.bean.BaseUIClip;

public class MixMuxAutoClipVO {
    private String displayName;
    private long inPoint;
    private long outPoint;
    private long duration;
    private int trackIndex;

    private int clipIndexInTrack;
    /**
     * True for clips copied from a UI clip and false for hand-built ones;
     * setWhetherRecalculateTime can change it later.
     */
    private boolean isWhetherRecalculateTime;

    /**
     * clip must be non-null; every field is copied from it here, so later changes to the clip are
     * not reflected.
     */
    public MixMuxAutoClipVO(BaseUIClip clip) {
        this.displayName = clip.getDisplayName();
        this.inPoint = clip.getInPoint();
        this.outPoint = clip.getOutPoint();
        this.duration = clip.getDuration();
        this.trackIndex = clip.getTrackIndex();
        this.clipIndexInTrack = clip.getClipIndexInTrack();
        this.isWhetherRecalculateTime = true;
    }

    public MixMuxAutoClipVO(String displayName, long inPoint, long outPoint) {
        this.displayName = displayName;
        this.inPoint = inPoint;
        this.outPoint = outPoint;
        // Duration is derived once: in 1000 and out 4000 give 3000. Later setInPoint or
        // setOutPoint calls do not update it, and trackIndex and clipIndexInTrack stay 0.
        this.duration = outPoint - inPoint;
        this.isWhetherRecalculateTime = false;
    }

    public boolean isWhetherRecalculateTime() {
        return isWhetherRecalculateTime;
    }

    public void setWhetherRecalculateTime(boolean whetherRecalculateTime) {
        isWhetherRecalculateTime = whetherRecalculateTime;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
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

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public int getClipIndexInTrack() {
        return clipIndexInTrack;
    }

    public void setClipIndexInTrack(int clipIndexInTrack) {
        this.clipIndexInTrack = clipIndexInTrack;
    }
}
