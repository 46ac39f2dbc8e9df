// Plain stand-in of the Meicam SDK (com.meicam.sdk) for this build: keeps the edit state in memory, renders nothing.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

/** The edit itself: tracks of clips, plus timeline effects, captions and stickers, each on its own span. */
public class NvsTimeline extends NvsObject {
    final NvsVideoResolution videoRes;
    final NvsRational videoFps;
    final NvsAudioResolution audioRes;
    final List<NvsVideoTrack> videoTracks = new ArrayList<>();
    final List<NvsAudioTrack> audioTracks = new ArrayList<>();
    final List<NvsTimelineVideoFx> timelineVideoFxs = new ArrayList<>();
    final List<NvsTimelineCaption> captions = new ArrayList<>();
    final List<NvsTimelineCompoundCaption> compoundCaptions = new ArrayList<>();
    final List<NvsTimelineAnimatedSticker> stickers = new ArrayList<>();
    /** Playback/seek position, kept by the streaming context. */
    long position;
    private String themeId;
    private float themeMusicVolumeLeft = 1f;
    private float themeMusicVolumeRight = 1f;

    NvsTimeline(NvsVideoResolution videoRes, NvsRational videoFps, NvsAudioResolution audioRes) {
        this.videoRes = videoRes;
        this.videoFps = videoFps;
        this.audioRes = audioRes;
    }

    public NvsVideoResolution getVideoRes() {
        return videoRes;
    }

    public NvsRational getVideoFps() {
        return videoFps;
    }

    public boolean changeVideoSize(int videoWidth, int videoHeight) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            return false;
        }
        // Any positive size is accepted and written into the same resolution object that
        // getVideoRes returns, so a caller holding that object sees the new size.
        videoRes.imageWidth = videoWidth;
        videoRes.imageHeight = videoHeight;
        return true;
    }

    /** The picture's length (its longest video track); a timeline of sound alone, its longest audio track's. */
    public long getDuration() {
        long duration = 0;
        for (NvsTrack track : videoTracks) {
            duration = Math.max(duration, track.getDuration());
        }
        if (duration > 0) {
            return duration;
        }
        for (NvsTrack track : audioTracks) {
            duration = Math.max(duration, track.getDuration());
        }
        return duration;
    }

    public NvsVideoTrack appendVideoTrack() {
        NvsVideoTrack track = new NvsVideoTrack(this);
        videoTracks.add(track);
        return track;
    }

    public NvsAudioTrack appendAudioTrack() {
        NvsAudioTrack track = new NvsAudioTrack(this);
        audioTracks.add(track);
        return track;
    }

    public boolean removeVideoTrack(int trackIndex) {
        return trackIndex >= 0 && trackIndex < videoTracks.size() && videoTracks.remove(trackIndex) != null;
    }

    public boolean removeAudioTrack(int trackIndex) {
        return trackIndex >= 0 && trackIndex < audioTracks.size() && audioTracks.remove(trackIndex) != null;
    }

    public int videoTrackCount() {
        return videoTracks.size();
    }

    public int audioTrackCount() {
        return audioTracks.size();
    }

    private static <T> T add(List<T> list, T item, long duration) {
        if (duration <= 0) {
            return null;
        }
        list.add(item);
        return item;
    }

    /** Removes the item and returns the one after it. */
    private static <T> T remove(List<T> list, T item) {
        int index = list.indexOf(item);
        if (index < 0) {
            return null;
        }
        list.remove(index);
        return index < list.size() ? list.get(index) : null;
    }

    public NvsTimelineVideoFx addBuiltinTimelineVideoFx(long inPoint, long duration, String videoFxName) {
        return add(timelineVideoFxs, new NvsTimelineVideoFx(NvsTimelineVideoFx.TIMELINE_VIDEOFX_TYPE_BUILTIN, videoFxName, inPoint, duration), duration);
    }

    public NvsTimelineVideoFx addPackagedTimelineVideoFx(long inPoint, long duration, String videoFxPackageId) {
        return add(timelineVideoFxs, new NvsTimelineVideoFx(NvsTimelineVideoFx.TIMELINE_VIDEOFX_TYPE_PACKAGE, videoFxPackageId, inPoint, duration), duration);
    }

    public NvsTimelineVideoFx removeTimelineVideoFx(NvsTimelineVideoFx videoFx) {
        return remove(timelineVideoFxs, videoFx);
    }

    public NvsTimelineCaption addCaption(String captionText, long inPoint, long duration, String captionStylePackageId) {
        NvsTimelineCaption caption = new NvsTimelineCaption(captionText, inPoint, duration, false);
        caption.applyCaptionStyle(captionStylePackageId);
        return add(captions, caption, duration);
    }

    public NvsTimelineCaption addModularCaption(String captionText, long inPoint, long duration) {
        return add(captions, new NvsTimelineCaption(captionText, inPoint, duration, true), duration);
    }

    public NvsTimelineCaption removeCaption(NvsTimelineCaption caption) {
        return remove(captions, caption);
    }

    public NvsTimelineCompoundCaption addCompoundCaption(long inPoint, long duration, String compoundCaptionPackageId) {
        return add(compoundCaptions, new NvsTimelineCompoundCaption(inPoint, duration, compoundCaptionPackageId), duration);
    }

    public NvsTimelineCompoundCaption removeCompoundCaption(NvsTimelineCompoundCaption caption) {
        return remove(compoundCaptions, caption);
    }

    public NvsTimelineAnimatedSticker addAnimatedSticker(long inPoint, long duration, String animatedStickerPackageId) {
        return add(stickers, new NvsTimelineAnimatedSticker(inPoint, duration, animatedStickerPackageId), duration);
    }

    /** A sticker whose art is a picture of one's own; its box takes the picture's size. */
    public NvsTimelineAnimatedSticker addCustomAnimatedSticker(long inPoint, long duration, String animatedStickerPackageId,
                                                               String customImagePath) {
        NvsTimelineAnimatedSticker sticker = new NvsTimelineAnimatedSticker(inPoint, duration, animatedStickerPackageId);
        sticker.customImagePath = customImagePath;
        return add(stickers, sticker, duration);
    }

    public boolean applyTheme(String themeId) {
        if (themeId == null || themeId.isEmpty()) {
            return false;
        }
        // Any non-empty id is kept as the theme without reading a package, and nothing else in the
        // timeline changes.
        this.themeId = themeId;
        return true;
    }

    public void removeCurrentTheme() {
        themeId = null;
    }

    public void setThemeMusicVolumeGain(float leftVolumeGain, float rightVolumeGain) {
        // The gains are only stored here, since no theme music is ever played.
        themeMusicVolumeLeft = leftVolumeGain;
        themeMusicVolumeRight = rightVolumeGain;
    }

    public NvsTimelineAnimatedSticker removeAnimatedSticker(NvsTimelineAnimatedSticker animatedSticker) {
        return remove(stickers, animatedSticker);
    }
}
