/*
 * Implements IYOneTrack with fixed results: every numeric getter returns 0, type and name return
 * null, and every setter discards its argument, so nothing set on an instance is kept.
 */
package com.dranero.yyjj.ui.yone.kit.edit.track.vo;

public class MultiYoneTrack implements IYOneTrack {

    public MultiYoneTrack(){

    }

    @Override
    public int getTrackIndex() {
        return 0;
    }

    @Override
    public String getType() {
        // Callers reading type or name from this class receive null and must handle it.
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public long getOriginalDuration() {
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
     * Setter bodies are empty, so the matching getter keeps returning its fixed value.
     */
    @Override
    public void setTrackIndex(int index) {

    }

    @Override
    public void setType(String type) {

    }

    @Override
    public void setName(String name) {

    }

    @Override
    public void setOriginalDuration(long duration) {

    }

    @Override
    public void setInPoint(long start) {

    }

    @Override
    public void setTrimIn(long start) {

    }

    @Override
    public void setOutPoint(long end) {

    }

    @Override
    public void setTrimOut(long end) {

    }
}
