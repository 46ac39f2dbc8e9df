/*
 * Implements IYOneClip with getters that all return 0 and setters that ignore their argument, so
 * an effect clip reports index 0 and zero in, out and trim points whatever is set.
 */
package com.dranero.yyjj.ui.yone.kit.edit.track.vo;

/**
 * 时间线操作目标
 */
public class YOneFxClip implements IYOneClip {
    @Override
    public int getTrackIndex() {
        return 0;
    }

    @Override
    public int getClipIndex() {
        return 0;
    }

    @Override
    public long getInPoint() {
        return 0;
    }

    @Override
    public long getTrimIn() {
        return 0;
    }

    @Override
    public long getOutPoint() {
        return 0;
    }

    @Override
    public long getTrimOut() {
        return 0;
    }

    /**
     * getTrackIndex stays 0 after this call, and the interface offers no setter for the clip index
     * at all.
     */
    @Override
    public void setTrackIndex(int index) {

    }

    @Override
    public void setInPoint(long inPoint) {

    }

    @Override
    public void setTrimIn(long trimIn) {

    }

    @Override
    public void setOutPoint(long outPoint) {

    }

    @Override
    public void setTrimOut(long trimOut) {

    }
}
