/*
 * Reads the engine's current timeline on each call and converts one kind of track into a map from
 * row index to UI clips, the input TrackViewLayout.setData takes. getTrackData picks one of four
 * fill methods by the type string. Each fill method copies in and out points, trims, duration and
 * display fields into a new TrackUIClip. The single instance holds no state, and every call builds
 * a new map.
 */
package com.veltatix.myvideo.util;

import com.veltatix.engine.EditorEngine;
import com.veltatix.engine.bean.ClipInfo;
import com.veltatix.engine.bean.MeicamAudioClip;
import com.veltatix.engine.bean.MeicamAudioTrack;
import com.veltatix.engine.bean.MeicamCaptionClip;
import com.veltatix.engine.bean.MeicamStickerCaptionTrack;
import com.veltatix.engine.bean.MeicamTimeline;
import com.veltatix.engine.bean.MeicamTimelineVideoFxClip;
import com.veltatix.engine.bean.MeicamVideoClip;
import com.veltatix.engine.bean.MeicamVideoTrack;
import com.veltatix.myvideo.ui.bean.BaseUIClip;
import com.veltatix.myvideo.ui.bean.TrackUIClip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds the rows of the track view from the engine's current timeline: track index to the UI
 * clips of that track, for one kind of track.
 */
public class TrackViewDataHelper {
    /**
     * One shared instance; it keeps no fields, so calls do not affect each other.
     */
    private static final TrackViewDataHelper sInstance = new TrackViewDataHelper();

    private TrackViewDataHelper() {
    }

    public static TrackViewDataHelper getInstance() {
        return sInstance;
    }

    /**
     * @param type "audio", "caption" (captions, compound captions, stickers), "sign", "filter"
     *             (timeline effects) or "video"/"image" (picture-in-picture tracks; row = track
     *             index - 1). Any other type gives an empty map.
     */
    public HashMap<Integer, List<BaseUIClip>> getTrackData(String type) {
        // A new map is returned on every call; a missing timeline or a null type gives it back
        // empty.
        HashMap<Integer, List<BaseUIClip>> trackData = new HashMap<>();
        MeicamTimeline timeline = EditorEngine.getInstance().getCurrentTimeline();
        if (timeline == null || type == null) {
            return trackData;
        }
        switch (type) {
            case "audio":
                fillAudio(timeline, trackData);
                break;
            case "caption":
                fillCaptionSticker(timeline, trackData, false);
                break;
            case "sign":
                fillCaptionSticker(timeline, trackData, true);
                break;
            case "filter":
                fillTimelineFx(timeline, trackData);
                break;
            case "video":
            case "image":
                fillPip(timeline, trackData);
                break;
            default:
                break;
        }
        return trackData;
    }

    /**
     * Puts one entry for each non-null audio track, keyed by the track's own index, and puts it
     * even when the list is empty so the row still counts.
     */
    private void fillAudio(MeicamTimeline timeline, HashMap<Integer, List<BaseUIClip>> trackData) {
        for (int i = 0; i < timeline.getAudioTrackCount(); i++) {
            MeicamAudioTrack track = timeline.getAudioTrack(i);
            if (track == null) {
                continue;
            }
            List<BaseUIClip> clips = new ArrayList<>();
            for (int j = 0; j < track.getClipCount(); j++) {
                MeicamAudioClip audioClip = track.getAudioClip(j);
                if (audioClip == null) {
                    continue;
                }
                // The row is the track's own index rather than the loop position.
                TrackUIClip clip = new TrackUIClip("audio", track.getIndex());
                clip.setClipIndexInTrack(audioClip.getIndex());
                clip.setInPoint(audioClip.getInPoint());
                clip.setOutPoint(audioClip.getOutPoint());
                clip.setTrimIn(audioClip.getTrimIn());
                clip.setTrimOut(audioClip.getTrimOut());
                // Duration is the span on the timeline, whatever the speed: in 2 s and out 5 s
                // give 3 s; the source length goes into originalDuration.
                clip.setDuration(audioClip.getOutPoint() - audioClip.getInPoint());
                clip.setOriginalDuration(audioClip.getOriginalDuration());
                clip.setFilePath(audioClip.getFilePath());
                clip.setDisplayName(audioClip.getDrawText());
                clip.setSpeed(audioClip.getSpeed());
                clip.setVolume(audioClip.getVolume());
                clips.add(clip);
            }
            trackData.put(track.getIndex(), clips);
        }
    }

    /**
     * Sign clips live on the sign track among the caption/sticker tracks: they are listed only for
     * "sign", and all other clips only for "caption".
     */
    private void fillCaptionSticker(MeicamTimeline timeline, HashMap<Integer, List<BaseUIClip>> trackData, boolean sign) {
        for (int i = 0; i < timeline.getStickerCaptionTrackCount(); i++) {
            MeicamStickerCaptionTrack track = timeline.findStickCaptionTrack(i);
            if (track == null) {
                continue;
            }
            List<BaseUIClip> clips = new ArrayList<>();
            for (int j = 0; j < track.getClipCount(); j++) {
                ClipInfo<?> clipInfo = track.getCaptionStickerClip(j);
                // The boolean inequality works as an exclusive or: with sign true only clips of
                // type "sign" pass, and with sign false they are the ones skipped.
                if (clipInfo == null || sign != "sign".equals(clipInfo.getType())) {
                    continue;
                }
                TrackUIClip clip = new TrackUIClip(clipInfo.getType(), track.getIndex());
                // j counts every clip in the track, skipped ones too, so caption indexes can have
                // gaps where sign clips sit.
                clip.setClipIndexInTrack(j);
                clip.setInPoint(clipInfo.getInPoint());
                clip.setOutPoint(clipInfo.getOutPoint());
                // These clips have no source trim, so the trim covers the whole span: in 1 s and
                // out 4 s give trimOut 3 s.
                clip.setTrimIn(0);
                clip.setTrimOut(clipInfo.getOutPoint() - clipInfo.getInPoint());
                clip.setDuration(clipInfo.getOutPoint() - clipInfo.getInPoint());
                clip.setFilePath(clipInfo.getFilePath());
                // Only caption clips get a display name, taken from their text.
                if (clipInfo instanceof MeicamCaptionClip) {
                    clip.setDisplayName(((MeicamCaptionClip) clipInfo).getText());
                }
                clips.add(clip);
            }
            // For "caption" every track is put, even an empty one; for "sign" only tracks holding
            // sign clips are put, so one sign track at index 4 still gives setData 5 rows.
            if (!clips.isEmpty() || !sign) {
                trackData.put(track.getIndex(), clips);
            }
        }
    }

    private void fillTimelineFx(MeicamTimeline timeline, HashMap<Integer, List<BaseUIClip>> trackData) {
        // Effects come as one flat list and are grouped here by their own track index.
        List<MeicamTimelineVideoFxClip> fxClips = timeline.getTimelineVideoFxClips();
        if (fxClips == null) {
            return;
        }
        for (MeicamTimelineVideoFxClip fxClip : fxClips) {
            TrackUIClip clip = new TrackUIClip(fxClip.getType(), fxClip.getTrackIndex());
            clip.setClipIndexInTrack(fxClip.getIndex());
            clip.setInPoint(fxClip.getInPoint());
            clip.setOutPoint(fxClip.getOutPoint());
            clip.setTrimIn(0);
            clip.setTrimOut(fxClip.getOutPoint() - fxClip.getInPoint());
            clip.setDuration(fxClip.getOutPoint() - fxClip.getInPoint());
            clip.setDisplayName(fxClip.getDesc());
            // Gets or creates the list for the track, so clips keep the order of the flat list;
            // tracks without effects get no key.
            List<BaseUIClip> clips = trackData.get(fxClip.getTrackIndex());
            if (clips == null) {
                clips = new ArrayList<>();
                trackData.put(fxClip.getTrackIndex(), clips);
            }
            clips.add(clip);
        }
    }

    private void fillPip(MeicamTimeline timeline, HashMap<Integer, List<BaseUIClip>> trackData) {
        // Starts at 1, which leaves track 0 out; track i is shown on row i - 1, so track 1 becomes
        // row 0.
        for (int i = 1; i < timeline.videoTrackCount(); i++) {
            MeicamVideoTrack track = timeline.getVideoTrack(i);
            if (track == null) {
                continue;
            }
            List<BaseUIClip> clips = new ArrayList<>();
            for (int j = 0; j < track.getClipCount(); j++) {
                MeicamVideoClip videoClip = track.getVideoClip(j);
                if (videoClip == null) {
                    continue;
                }
                // The type comes from the clip itself, and both "video" and "image" requests reach
                // this same method.
                TrackUIClip clip = new TrackUIClip(videoClip.getVideoType(), i - 1);
                clip.setClipIndexInTrack(videoClip.getIndex());
                clip.setInPoint(videoClip.getInPoint());
                clip.setOutPoint(videoClip.getOutPoint());
                clip.setTrimIn(videoClip.getTrimIn());
                clip.setTrimOut(videoClip.getTrimOut());
                clip.setDuration(videoClip.getOutPoint() - videoClip.getInPoint());
                clip.setOriginalDuration(videoClip.getOrgDuration());
                clip.setFilePath(videoClip.getFilePath());
                clip.setIconFilePath(videoClip.getFilePath());
                clip.setSpeed(videoClip.getSpeed());
                clips.add(clip);
            }
            // Put even when empty, so a picture-in-picture track without clips still counts as a
            // row.
            trackData.put(i - 1, clips);
        }
    }
}
