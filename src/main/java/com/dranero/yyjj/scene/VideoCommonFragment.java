package com.dranero.yyjj.scene;

/**
 * A span of the video (microseconds) that belongs to the common part.
 */
public class VideoCommonFragment {

    private Long startDuration;
    private Long endDuration;

    public Long getStartDuration() {
        return startDuration;
    }

    public void setStartDuration(Long startDuration) {
        this.startDuration = startDuration;
    }

    public Long getEndDuration() {
        return endDuration;
    }

    public void setEndDuration(Long endDuration) {
        this.endDuration = endDuration;
    }
}
