package com.veltatix.engine.command;

import com.veltatix.engine.EditorEngine;
import com.veltatix.engine.bean.MeicamTimelineVideoFilterAndAdjustClip;

/**
 * Commands on a timeline filter/adjust container.
 */
public class FilterAndAdjustClipCommand {
    private static final String TAG = "filterAndAdjust";

    /**
     * Tag of the container: track index and in point, e.g. "filterAndAdjust0|2000000".
     */
    public static String getTag(MeicamTimelineVideoFilterAndAdjustClip clip) {
        return TAG + clip.getTrackIndex() + "|" + clip.getInPoint();
    }

    public static MeicamTimelineVideoFilterAndAdjustClip getItByTag(String tag) {
        String[] values = tag.replaceAll(TAG, "").split("\\|");
        int trackIndex = Integer.parseInt(values[0]);
        long inPoint = Long.parseLong(values[1]);
        return EditorEngine.getInstance().getTimelineFilterAndAdjustClip(trackIndex, inPoint);
    }
}
