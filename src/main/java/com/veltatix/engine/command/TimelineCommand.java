/*
 * Entry points for timeline edits that accept a null timeline: each forwards to the MeicamTimeline
 * method of the same kind. When the timeline is null, each gives null, or false for
 * removeVideoTrack.
 */
package com.veltatix.engine.command;

import com.veltatix.engine.bean.MeicamAudioTrack;
import com.veltatix.engine.bean.MeicamTimeline;
import com.veltatix.engine.bean.MeicamTimelineVideoFxClip;
import com.veltatix.engine.bean.MeicamVideoTrack;

/**
 * Commands on a timeline.
 */
public class TimelineCommand {

    public static MeicamVideoTrack appendVideoTrack(MeicamTimeline timeline, boolean... addRevoke) {
        return timeline == null ? null : timeline.appendVideoTrack();
    }

    public static MeicamAudioTrack appendAudioTrack(MeicamTimeline timeline, boolean... addRevoke) {
        return timeline == null ? null : timeline.appendAudioTrack();
    }

    public static boolean removeVideoTrack(MeicamTimeline timeline, int trackIndex, boolean... addRevoke) {
        // The && short-circuits, so a null timeline yields false without calling removeVideoTrack.
        return timeline != null && timeline.removeVideoTrack(trackIndex);
    }

    /**
     * Adds a timeline effect ("builtin" name or "package" id) over [inPoint, inPoint + duration).
     */
    public static MeicamTimelineVideoFxClip addTimelineVideoFxInClipList(MeicamTimeline timeline, String type, long inPoint, long duration, String desc, boolean... addRevoke) {
        // The type string is passed through unchanged; addTimelineFxToClipList decides which
        // values it accepts.
        return timeline == null ? null : timeline.addTimelineFxToClipList(type, inPoint, duration, desc);
    }
}
