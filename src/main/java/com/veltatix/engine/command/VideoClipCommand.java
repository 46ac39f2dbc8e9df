/*
 * Edits a video clip and names it by a string tag. The speed, curve speed and trim-out changes are
 * each followed by refreshTrackAfter, so the track re-reads its clips. Volume and
 * updateInAndOutPoint are forwarded without a refresh. getTag and getItByTag map a clip to
 * "videoClip" plus its track index and position, and back again through EditorEngine.
 */
package com.veltatix.engine.command;

import com.veltatix.engine.EditorEngine;
import com.veltatix.engine.bean.MeicamTimeline;
import com.veltatix.engine.bean.MeicamVideoClip;
import com.veltatix.engine.bean.MeicamVideoFx;
import com.veltatix.engine.bean.MeicamVideoTrack;

/**
 * Commands on a video clip.
 */
public class VideoClipCommand {
    private static final String TAG = "videoClip";

    public static MeicamVideoFx findPropertyVideoFx(MeicamVideoClip clip) {
        return clip == null ? null : clip.<MeicamVideoFx>findPropertyVideoFx();
    }

    public static void setSpeed(MeicamVideoClip clip, double speed, boolean keepAudioPitch, boolean... addRevoke) {
        if (clip == null) {
            return;
        }
        // The refresh runs after the speed is set, so the track reads the clip with its new speed.
        clip.setSpeed(speed, keepAudioPitch);
        refreshTrackAfter(clip);
    }

    /**
     * Sets a curve speed (empty clears it) and its display name.
     */
    public static void setCurveSpeed(MeicamVideoClip clip, String curveSpeed, String curveSpeedName, boolean... addRevoke) {
        if (clip == null) {
            return;
        }
        // Both the curve and its name are set before the refresh, so the track sees the finished
        // change.
        clip.setCurveSpeed(curveSpeed);
        clip.setCurveSpeedName(curveSpeedName);
        refreshTrackAfter(clip);
    }

    public static void setTrimOut(MeicamVideoClip clip, long trimOut, boolean affectSibling, boolean... addRevoke) {
        if (clip == null) {
            return;
        }
        clip.setTrimOut(trimOut, affectSibling);
        refreshTrackAfter(clip);
    }

    public static void setVolume(MeicamVideoClip clip, float volume, boolean... addRevoke) {
        if (clip != null) {
            clip.setVolume(volume);
        }
    }

    public static void updateInAndOutPoint(MeicamVideoClip clip, boolean... addRevoke) {
        if (clip != null) {
            clip.updateInAndOutPoint();
        }
    }

    /**
     * The clip's track re-reads the range of its clips (a speed or trim change moves the later
     * ones).
     */
    private static void refreshTrackAfter(MeicamVideoClip clip) {
        MeicamTimeline timeline = EditorEngine.getInstance().getCurrentTimeline();
        MeicamVideoTrack track = timeline == null ? null : timeline.getVideoTrack(clip.getTrackIndex());
        // The identity check refreshes only when this exact clip still sits at its own track and
        // index on the current timeline. A clip from another timeline, or one whose index is
        // stale, leaves the track alone.
        if (track != null && track.getVideoClip(clip.getIndex()) == clip) {
            track.refreshClips();
        }
    }

    /**
     * Tag of the clip: track and position, e.g. "videoClip0|3".
     */
    public static String getTag(MeicamVideoClip clip) {
        return TAG + clip.getTrackIndex() + "|" + clip.getIndex();
    }

    public static MeicamVideoClip getItByTag(String tag) {
        // "videoClip0|3" becomes "0|3", which gives track 0 and index 3. Both fields must be
        // integers, or parseInt throws.
        String[] values = tag.replaceAll(TAG, "").split("\\|");
        int trackIndex = Integer.parseInt(values[0]);
        int index = Integer.parseInt(values[1]);
        return EditorEngine.getInstance().getVideoClip(trackIndex, index);
    }
}
