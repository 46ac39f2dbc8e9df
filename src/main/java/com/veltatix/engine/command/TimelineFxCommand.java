/*
 * Sets parameters of a timeline video effect and maps an effect to and from a string tag. Each
 * setter does nothing for a null clip and otherwise forwards to the clip's setter of the same
 * name. getTag uses the effect's index, and getItByTag reads that index back from the current
 * timeline's effect list. A tag therefore finds the same effect only while the list order is
 * unchanged.
 */
package com.veltatix.engine.command;

import com.veltatix.engine.EditorEngine;
import com.veltatix.engine.bean.MeicamTimeline;
import com.veltatix.engine.bean.MeicamTimelineVideoFxClip;

import java.util.List;

/**
 * Commands on a timeline video effect.
 */
public class TimelineFxCommand {
    private static final String TAG = "timelineFx";

    public static void setIntensity(MeicamTimelineVideoFxClip clip, float intensity, boolean... addRevoke) {
        if (clip != null) {
            clip.setIntensity(intensity);
        }
    }

    public static void setFloatVal(MeicamTimelineVideoFxClip clip, String key, float value, boolean... addRevoke) {
        if (clip != null) {
            clip.setFloatVal(key, value);
        }
    }

    public static void setObjectVal(MeicamTimelineVideoFxClip clip, String key, Object value, boolean... addRevoke) {
        if (clip != null) {
            clip.setObjectVal(key, value);
        }
    }

    public static void setRegionData(MeicamTimelineVideoFxClip clip, float[] regionData, boolean... addRevoke) {
        if (clip != null) {
            clip.setRegionData(regionData);
        }
    }

    public static void setRegional(MeicamTimelineVideoFxClip clip, boolean regional, boolean... addRevoke) {
        if (clip != null) {
            clip.setRegional(regional);
        }
    }

    public static void setRegionalFeatherWidth(MeicamTimelineVideoFxClip clip, float width, boolean... addRevoke) {
        if (clip != null) {
            clip.setRegionalFeatherWidth(width);
        }
    }

    /**
     * Tag of the effect: its position in the timeline's effect list, e.g. "timelineFx2".
     */
    public static String getTag(MeicamTimelineVideoFxClip clip) {
        // getItByTag treats this index as a position in getTimelineVideoFxClips, so the two
        // methods must agree on how getIndex counts.
        return TAG + clip.getIndex();
    }

    public static MeicamTimelineVideoFxClip getItByTag(String tag) {
        // Stripping TAG from "timelineFx2" leaves "2". If what is left is not an integer, parseInt
        // throws NumberFormatException.
        int index = Integer.parseInt(tag.replaceAll(TAG, ""));
        MeicamTimeline timeline = EditorEngine.getInstance().getCurrentTimeline();
        if (timeline == null) {
            return null;
        }
        List<MeicamTimelineVideoFxClip> clips = timeline.getTimelineVideoFxClips();
        // An index outside the list, for example 5 when only 3 effects remain, gives null instead
        // of an exception.
        return index >= 0 && index < clips.size() ? clips.get(index) : null;
    }
}
