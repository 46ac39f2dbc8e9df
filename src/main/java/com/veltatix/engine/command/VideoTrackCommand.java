package com.veltatix.engine.command;

import com.veltatix.engine.bean.MeicamVideoClip;
import com.veltatix.engine.bean.MeicamVideoTrack;

/**
 * Commands on a video track.
 */
public class VideoTrackCommand {

    /**
     * Puts a copy of clip at timeline position inPoint with the given trims.
     */
    public static MeicamVideoClip addVideoClip(MeicamVideoTrack track, MeicamVideoClip clip, long inPoint, long trimIn, long trimOut, boolean... addRevoke) {
        return track == null ? null : track.addVideoClip(clip, inPoint, trimIn, trimOut);
    }

    /**
     * Removes the clip; keepSpace leaves its place empty, else the later clips move up.
     */
    public static MeicamVideoClip removeVideoClip(MeicamVideoTrack track, int clipIndex, boolean keepSpace, boolean... addRevoke) {
        return track == null ? null : track.removeVideoClip(clipIndex, keepSpace);
    }

    /**
     * Removes the clip and leaves its place empty.
     */
    public static MeicamVideoClip removeVideoClipWidthSpace(MeicamVideoTrack track, int clipIndex, boolean... addRevoke) {
        return track == null ? null : track.removeVideoClip(clipIndex, true);
    }

    /**
     * Splits the clip at timeline position splitPoint; returns the second part or null.
     */
    public static MeicamVideoClip split(MeicamVideoTrack track, int clipIndex, long splitPoint, boolean... addRevoke) {
        return track == null ? null : track.splitVideoClip(clipIndex, splitPoint);
    }

    public static boolean removeTransition(MeicamVideoTrack track, int clipIndex, boolean... addRevoke) {
        return track != null && track.removeTransition(clipIndex);
    }
}
