/*
 * Adds to the shared clip fields a text and the saved effect models it holds, keyed by string.
 */
package com.veltatix.engine.local;

import java.util.HashMap;

/**
 * Save model of a timeline filter/adjust container.
 */
public class LMeicamTimelineVideoFilterAndAdjustClip extends LClipInfo {
    private String text;
    /**
     * The map starts empty rather than null, but the setter stores whatever it receives, null
     * included.
     */
    private HashMap<String, LMeicamTimelineVideoFxClip> filterAndAdjustClipInfos = new HashMap<>();

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public HashMap<String, LMeicamTimelineVideoFxClip> getFilterAndAdjustClipInfos() {
        return filterAndAdjustClipInfos;
    }

    public void setFilterAndAdjustClipInfos(HashMap<String, LMeicamTimelineVideoFxClip> filterAndAdjustClipInfos) {
        this.filterAndAdjustClipInfos = filterAndAdjustClipInfos;
    }
}
