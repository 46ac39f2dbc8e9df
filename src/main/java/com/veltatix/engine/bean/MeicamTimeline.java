/*
 * Keeps the project model of one SDK timeline in step with that timeline. Each add calls the SDK
 * timeline first and reaches the model lists only when the SDK returns an object. Removals of
 * tracks and timeline effects drop the model entry even when no timeline is attached. Video and
 * audio tracks are kept by list position and renumbered after a removal so that their stored
 * indices equal their positions. Caption/sticker tracks are kept sorted by their own index, which
 * may have gaps. The theme object exists only while a theme is applied.
 */
package com.veltatix.engine.bean;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineVideoFx;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;

import java.util.ArrayList;
import java.util.List;

/**
 * The project's timeline model over one NvsTimeline: video/audio tracks, caption/sticker
 * tracks, timeline effects and theme. Every edit goes to both.
 */
public class MeicamTimeline extends NvsObject<NvsTimeline> {
    private final List<MeicamVideoTrack> videoTrackList = new ArrayList<>();
    private final List<MeicamAudioTrack> audioTrackList = new ArrayList<>();
    /**
     * Sorted by each track's getIndex through the insertion in addStickCaptionTrack; the indices
     * need not be contiguous.
     */
    private final List<MeicamStickerCaptionTrack> stickerCaptionTrackList = new ArrayList<>();
    private final List<MeicamTimelineVideoFxClip> timelineVideoFxClips = new ArrayList<>();
    private final List<MeicamTimelineVideoFilterAndAdjustClip> filterAndAdjustClips = new ArrayList<>();
    /**
     * Null whenever no theme is applied; it is set only after the SDK accepts a theme.
     */
    private MeicamTheme meicamTheme;

    public MeicamTimeline(NvsTimeline timeline) {
        super(timeline);
    }

    public long getDuration() {
        NvsTimeline timeline = getObject();
        return timeline == null ? 0 : timeline.getDuration();
    }

    public long getCurrentPosition() {
        NvsTimeline timeline = getObject();
        // Reads the position from the shared streaming context singleton, not from the timeline
        // object.
        return timeline == null ? 0 : NvsStreamingContext.getInstance().getTimelineCurrentPosition(timeline);
    }

    public NvsVideoResolution getVideoResolution() {
        NvsTimeline timeline = getObject();
        return timeline == null ? null : timeline.getVideoRes();
    }

    /**
     * The frame at timestamp, scaled by proxyScale; null without a timeline.
     */
    public Bitmap grabImageFromTimeline(NvsStreamingContext context, long timestamp, NvsRational proxyScale) {
        NvsTimeline timeline = getObject();
        return timeline == null ? null : context.grabImageFromTimeline(timeline, timestamp, proxyScale);
    }

    public boolean grabImageFromTimelineAsync(NvsStreamingContext context, long timestamp, NvsRational proxyScale, int flags) {
        NvsTimeline timeline = getObject();
        // Returns false both when no timeline is attached and when the SDK call returns false.
        return timeline != null && context.grabImageFromTimelineAsync(timeline, timestamp, proxyScale, flags);
    }

    // ---- video tracks ----

    public MeicamVideoTrack appendVideoTrack() {
        NvsTimeline timeline = getObject();
        if (timeline == null) {
            return null;
        }
        NvsVideoTrack nvsVideoTrack = timeline.appendVideoTrack();
        if (nvsVideoTrack == null) {
            return null;
        }
        // The new track's index is its list position, because both this list and the SDK's tracks
        // only grow at the end.
        MeicamVideoTrack track = new MeicamVideoTrack(nvsVideoTrack, videoTrackList.size());
        videoTrackList.add(track);
        return track;
    }

    public int videoTrackCount() {
        return videoTrackList.size();
    }

    public MeicamVideoTrack getVideoTrack(int trackIndex) {
        if (trackIndex < 0 || trackIndex >= videoTrackList.size()) {
            return null;
        }
        return videoTrackList.get(trackIndex);
    }

    public List<MeicamVideoTrack> getVideoTrackList() {
        // Returns the backing list itself; edits made through it do not reach the SDK timeline.
        return videoTrackList;
    }

    public boolean removeVideoTrack(int trackIndex) {
        if (trackIndex < 0 || trackIndex >= videoTrackList.size()) {
            return false;
        }
        NvsTimeline timeline = getObject();
        if (timeline != null) {
            timeline.removeVideoTrack(trackIndex);
        }
        // The model entry is dropped whatever the SDK call did, and also when no timeline is
        // attached.
        videoTrackList.remove(trackIndex);
        // Later tracks shift down one place; for example, removing index 1 from [0,1,2] leaves two
        // tracks whose indices become 0 and 1.
        for (int i = trackIndex; i < videoTrackList.size(); i++) {
            videoTrackList.get(i).setIndex(i);
        }
        return true;
    }

    // ---- audio tracks ----

    public MeicamAudioTrack appendAudioTrack() {
        NvsTimeline timeline = getObject();
        if (timeline == null) {
            return null;
        }
        NvsAudioTrack nvsAudioTrack = timeline.appendAudioTrack();
        if (nvsAudioTrack == null) {
            return null;
        }
        // The index is the list position, as for video tracks.
        MeicamAudioTrack track = new MeicamAudioTrack(nvsAudioTrack, audioTrackList.size());
        audioTrackList.add(track);
        return track;
    }

    public int getAudioTrackCount() {
        return audioTrackList.size();
    }

    public MeicamAudioTrack getAudioTrack(int trackIndex) {
        if (trackIndex < 0 || trackIndex >= audioTrackList.size()) {
            return null;
        }
        return audioTrackList.get(trackIndex);
    }

    public List<MeicamAudioTrack> getAudioTrackList() {
        return audioTrackList;
    }

    public boolean removeAudioTrack(int trackIndex) {
        if (trackIndex < 0 || trackIndex >= audioTrackList.size()) {
            return false;
        }
        NvsTimeline timeline = getObject();
        if (timeline != null) {
            timeline.removeAudioTrack(trackIndex);
        }
        audioTrackList.remove(trackIndex);
        // Renumbers the remaining tracks the same way as removeVideoTrack does.
        for (int i = trackIndex; i < audioTrackList.size(); i++) {
            audioTrackList.get(i).setIndex(i);
        }
        return true;
    }

    // ---- caption / sticker tracks ----

    public int getStickerCaptionTrackCount() {
        return stickerCaptionTrackList.size();
    }

    public List<MeicamStickerCaptionTrack> getStickerCaptionTrackList() {
        return stickerCaptionTrackList;
    }

    /**
     * Searches by stored index, not by list position: with tracks 0 and 3, asking for 3 returns
     * the second entry.
     */
    public MeicamStickerCaptionTrack findStickCaptionTrack(int trackIndex) {
        for (MeicamStickerCaptionTrack track : stickerCaptionTrackList) {
            if (track.getIndex() == trackIndex) {
                return track;
            }
        }
        return null;
    }

    /**
     * The track with that index, created when missing.
     */
    public MeicamStickerCaptionTrack addStickCaptionTrack(int trackIndex) {
        MeicamStickerCaptionTrack track = findStickCaptionTrack(trackIndex);
        if (track != null) {
            return track;
        }
        // The new track shares the SDK timeline but creates nothing in it until a clip is added.
        track = new MeicamStickerCaptionTrack(getObject(), trackIndex);
        int position = 0;
        // Stops at the first track with an index that is not smaller, so the list stays sorted;
        // for example, indices [0,2,5] and trackIndex 3 give position 2.
        while (position < stickerCaptionTrackList.size() && stickerCaptionTrackList.get(position).getIndex() < trackIndex) {
            position++;
        }
        stickerCaptionTrackList.add(position, track);
        return track;
    }

    public boolean removeStickCaptionTrack(int trackIndex) {
        MeicamStickerCaptionTrack track = findStickCaptionTrack(trackIndex);
        if (track == null) {
            return false;
        }
        // Removes clip 0 again and again because each removal re-sorts the track's list; each call
        // also takes the clip off the SDK timeline.
        while (track.getClipCount() > 0) {
            track.removeStickerCaptionClip(track.getCaptionStickerClip(0));
        }
        stickerCaptionTrackList.remove(track);
        return true;
    }

    /**
     * The track holding the slice marks, or null.
     */
    public MeicamStickerCaptionTrack getYoneSignTrack() {
        // Returns the first flagged track; nothing here stops more than one track from being
        // flagged.
        for (MeicamStickerCaptionTrack track : stickerCaptionTrackList) {
            if (track.isYoneSign()) {
                return track;
            }
        }
        return null;
    }

    // ---- timeline effects ----

    public List<MeicamTimelineVideoFxClip> getTimelineVideoFxClips() {
        return timelineVideoFxClips;
    }

    /**
     * Adds a timeline effect ("builtin" name or "package" id) over [inPoint, inPoint + duration).
     */
    public MeicamTimelineVideoFxClip addTimelineFxToClipList(String clipType, long inPoint, long duration, String desc) {
        NvsTimeline timeline = getObject();
        // A zero or negative duration or an empty desc fails before any SDK call.
        if (timeline == null || duration <= 0 || TextUtils.isEmpty(desc)) {
            return null;
        }
        // Any clipType other than "package", null included, is added as a builtin effect.
        NvsTimelineVideoFx nvsFx = "package".equals(clipType)
                ? timeline.addPackagedTimelineVideoFx(inPoint, duration, desc)
                : timeline.addBuiltinTimelineVideoFx(inPoint, duration, desc);
        if (nvsFx == null) {
            return null;
        }
        MeicamTimelineVideoFxClip clip = new MeicamTimelineVideoFxClip(nvsFx, clipType, inPoint, duration, desc);
        // The index is the list position; removeTimelineFxFromClipList renumbers to keep it so.
        clip.setIndex(timelineVideoFxClips.size());
        timelineVideoFxClips.add(clip);
        return clip;
    }

    public boolean removeTimelineFxFromClipList(MeicamTimelineVideoFxClip clip) {
        // Removing from the list first means a clip not held here returns false and touches
        // nothing in the SDK.
        if (clip == null || !timelineVideoFxClips.remove(clip)) {
            return false;
        }
        NvsTimeline timeline = getObject();
        if (timeline != null && clip.getObject() != null) {
            timeline.removeTimelineVideoFx(clip.getObject());
        }
        for (int i = 0; i < timelineVideoFxClips.size(); i++) {
            timelineVideoFxClips.get(i).setIndex(i);
        }
        return true;
    }

    public List<MeicamTimelineVideoFilterAndAdjustClip> getFilterAndAdjustClips() {
        return filterAndAdjustClips;
    }

    // ---- theme ----

    public MeicamTheme getMeicamTheme() {
        return meicamTheme;
    }

    public boolean applyTheme(String themePackageId) {
        NvsTimeline timeline = getObject();
        // The model theme is replaced only when the SDK applies the new theme; a failed apply
        // keeps any previous theme object.
        if (timeline == null || TextUtils.isEmpty(themePackageId) || !timeline.applyTheme(themePackageId)) {
            return false;
        }
        meicamTheme = new MeicamTheme(themePackageId);
        return true;
    }

    public void removeTheme() {
        NvsTimeline timeline = getObject();
        if (timeline != null) {
            timeline.removeCurrentTheme();
        }
        // Cleared even when no timeline is attached, so getMeicamTheme then reports no theme.
        meicamTheme = null;
    }

    /**
     * Puts the theme music back at the theme's volume (after the original sound was changed).
     */
    public void restoreThemeVolume() {
        NvsTimeline timeline = getObject();
        if (timeline != null && meicamTheme != null) {
            // Passes the stored volume as both gain arguments, so 0.5 sets both to 0.5; nothing
            // happens while no theme is applied.
            timeline.setThemeMusicVolumeGain(meicamTheme.getThemeVolume(), meicamTheme.getThemeVolume());
        }
    }
}
