// Plain stand-in of the Meicam SDK (com.meicam.sdk) for this build: keeps the edit state in memory, renders nothing.
package com.meicam.sdk;

import java.util.HashMap;
import java.util.Map;

public class NvsVideoTrack extends NvsTrack {
    /** Transitions by the index of the clip they follow. */
    private final Map<Integer, NvsVideoTransition> transitions = new HashMap<>();

    NvsVideoTrack(NvsTimeline timeline) {
        super(timeline);
    }

    private NvsVideoClip newClip(String filePath, long trimIn, long trimOut) {
        long fileDuration = fileDuration(filePath);
        return fileDuration < 0 ? null : new NvsVideoClip(this, filePath, fileDuration, trimIn, trimOut);
    }

    public NvsVideoClip appendClip(String filePath) {
        return appendClip(filePath, 0, -1);
    }

    public NvsVideoClip appendClip(String filePath, long trimIn, long trimOut) {
        NvsVideoClip clip = newClip(filePath, trimIn, trimOut);
        return clip == null ? null : place(clip, getDuration(), false);
    }

    public NvsVideoClip insertClip(String filePath, int clipIndex) {
        return insertClip(filePath, 0, -1, clipIndex);
    }

    public NvsVideoClip insertClip(String filePath, long trimIn, long trimOut, int clipIndex) {
        NvsVideoClip clip = newClip(filePath, trimIn, trimOut);
        return clip == null ? null : place(clip, positionOfIndex(clipIndex), true);
    }

    public NvsVideoClip addClip(String filePath, long inPoint) {
        return addClip(filePath, inPoint, 0, -1);
    }

    public NvsVideoClip addClip(String filePath, long inPoint, long trimIn, long trimOut) {
        NvsVideoClip clip = newClip(filePath, trimIn, trimOut);
        return clip == null ? null : place(clip, inPoint, false);
    }

    public NvsVideoClip getClipByIndex(int clipIndex) {
        return (NvsVideoClip) clipAt(clipIndex);
    }

    public NvsVideoClip getClipByTimelinePosition(long timelinePos) {
        return (NvsVideoClip) clipAtPosition(timelinePos);
    }

    public NvsVideoTransition setBuiltinTransition(int srcClipIndex, String transitionName) {
        return setTransition(srcClipIndex, NvsVideoTransition.VIDEO_TRANSITION_TYPE_BUILTIN, transitionName);
    }

    public NvsVideoTransition setPackagedTransition(int srcClipIndex, String packageId) {
        return setTransition(srcClipIndex, NvsVideoTransition.VIDEO_TRANSITION_TYPE_PACKAGE, packageId);
    }

    /** An empty name removes the transition. */
    private NvsVideoTransition setTransition(int srcClipIndex, int type, String name) {
        if (srcClipIndex < 0 || srcClipIndex >= getClipCount() - 1) {
            return null;
        }
        if (name == null || name.isEmpty()) {
            transitions.remove(srcClipIndex);
            return null;
        }
        NvsVideoTransition transition = new NvsVideoTransition(type, name);
        // The transition is keyed by clip index alone. Removing, moving or splitting clips in
        // NvsTrack does not update this map, so the transition stays at its old index.
        transitions.put(srcClipIndex, transition);
        return transition;
    }

}
