/*
 * Keeps a list of clip beans in step with the SDK audio track, with each clip's list position
 * equal to its SDK clip index. Add, remove, split and merge change the SDK track first, then the
 * list, then call refreshClips to re-read every clip's range and reset its index and track index.
 * Without an SDK track, adding and splitting fail, while removal, lookup and duration still work
 * from the list alone.
 */
package com.veltatix.engine.bean;

import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsAudioTrack;

import java.util.ArrayList;
import java.util.List;

/**
 * An audio track: its clips in timeline order.
 */
public class MeicamAudioTrack extends NvsObject<NvsAudioTrack> {
    private int index;
    private final List<MeicamAudioClip> clipList = new ArrayList<>();

    public MeicamAudioTrack(NvsAudioTrack audioTrack, int index) {
        super(audioTrack);
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Clips carry their own track index, so renumbering the track must update each of them.
     */
    public void setIndex(int index) {
        this.index = index;
        for (MeicamAudioClip clip : clipList) {
            clip.setTrackIndex(index);
        }
    }

    public int getClipCount() {
        return clipList.size();
    }

    /**
     * With an SDK track, its duration is used. Otherwise it is the latest out point: clips ending
     * at 3 s and 7 s give 7 s, and an empty track gives 0.
     */
    public long getDuration() {
        NvsAudioTrack track = getObject();
        if (track != null) {
            return track.getDuration();
        }
        long duration = 0;
        for (MeicamAudioClip clip : clipList) {
            duration = Math.max(duration, clip.getOutPoint());
        }
        return duration;
    }

    public List<MeicamAudioClip> getClipList() {
        return clipList;
    }

    public MeicamAudioClip getAudioClip(int clipIndex) {
        if (clipIndex < 0 || clipIndex >= clipList.size()) {
            return null;
        }
        return clipList.get(clipIndex);
    }

    /**
     * Puts a file (trimmed) at timeline position inPoint.
     */
    public MeicamAudioClip addAudioClip(String filePath, long inPoint, long trimIn, long trimOut) {
        NvsAudioTrack track = getObject();
        if (track == null) {
            return null;
        }
        // The SDK returns null when the file cannot be placed, and then nothing is added to the
        // list.
        NvsAudioClip nvsAudioClip = track.addClip(filePath, inPoint, trimIn, trimOut);
        if (nvsAudioClip == null) {
            return null;
        }
        MeicamAudioClip clip = new MeicamAudioClip(nvsAudioClip);
        // The file's full length replaces the constructor's trim-out estimate; when no file info
        // is returned, the estimate stays.
        com.meicam.sdk.NvsAVFileInfo info = com.meicam.sdk.NvsStreamingContext.getInstance().getAVFileInfo(filePath);
        if (info != null) {
            clip.setOriginalDuration(info.getDuration());
        }
        clip.setTrackIndex(index);
        // Inserting at the SDK's index keeps list order equal to timeline order; Math.min keeps
        // the insert position within the list bounds.
        clipList.add(Math.min(nvsAudioClip.getIndex(), clipList.size()), clip);
        refreshClips();
        return clip;
    }

    /**
     * Puts a copy of clip (with its settings) at inPoint.
     */
    public MeicamAudioClip addAudioClip(MeicamAudioClip audioClip, long inPoint, long trimIn, long trimOut) {
        if (audioClip == null) {
            return null;
        }
        MeicamAudioClip clip = addAudioClip(audioClip.getFilePath(), inPoint, trimIn, trimOut);
        if (clip != null) {
            // State is copied after the clip exists on the track. refreshClips runs again because
            // a copied speed changes the out point.
            clip.copyState(audioClip);
            refreshClips();
        }
        return clip;
    }

    /**
     * Copies clip to timeline position inPoint.
     */
    public MeicamAudioClip copyClip(long inPoint, MeicamAudioClip audioClip) {
        if (audioClip == null) {
            return null;
        }
        // Keeping the source's trims makes the copy play the same part of the file.
        return addAudioClip(audioClip, inPoint, audioClip.getTrimIn(), audioClip.getTrimOut());
    }

    /**
     * Removes the clip at clipIndex; keepSpace leaves its place empty.
     */
    public MeicamAudioClip removeAudioClip(int clipIndex, boolean keepSpace) {
        if (clipIndex < 0 || clipIndex >= clipList.size()) {
            return null;
        }
        NvsAudioTrack track = getObject();
        if (track != null) {
            // The SDK clip is removed before the list entry so both use the same index. The range
            // refresh picks up any clips the SDK moves when no space is kept.
            track.removeClip(clipIndex, keepSpace);
        }
        MeicamAudioClip removed = clipList.remove(clipIndex);
        refreshClips();
        return removed;
    }

    /**
     * Splits the clip at clipIndex at timeline position splitPoint.
     */
    public boolean splitClip(int clipIndex, long splitPoint) {
        MeicamAudioClip clip = getAudioClip(clipIndex);
        NvsAudioTrack track = getObject();
        // The split point must lie strictly inside the clip, because a split at either edge would
        // leave an empty part.
        if (clip == null || track == null || splitPoint <= clip.getInPoint() || splitPoint >= clip.getOutPoint()) {
            return false;
        }
        if (!track.splitClip(clipIndex, splitPoint)) {
            return false;
        }
        // After a split, the SDK places the second part at clipIndex + 1, while the first part
        // stays attached to the existing bean.
        NvsAudioClip second = track.getClipByIndex(clipIndex + 1);
        if (second != null) {
            MeicamAudioClip newClip = new MeicamAudioClip(second);
            // The new part inherits volume, speed, fades and effects before the fades are adjusted
            // below.
            newClip.copyState(clip);
            // The sound fades in only at the start of the first part and out only at the end of
            // the second, not at the split point.
            newClip.setFadeInDuration(0);
            clip.setFadeOutDuration(0);
            clipList.add(clipIndex + 1, newClip);
        }
        refreshClips();
        return true;
    }

    /**
     * Joins the clip after clipIndex back onto it when both play the same file continuously.
     */
    public boolean mergeAudioClip(int clipIndex) {
        MeicamAudioClip first = getAudioClip(clipIndex);
        MeicamAudioClip second = getAudioClip(clipIndex + 1);
        // Clips merge only if they play the same file continuously: trims of 0–4 s and 4–9 s join
        // into 0–9 s.
        if (first == null || second == null || first.getFilePath() == null
                || !first.getFilePath().equals(second.getFilePath()) || first.getTrimOut() != second.getTrimIn()) {
            return false;
        }
        long trimOut = second.getTrimOut();
        // The second clip is removed with its space kept, so nothing shifts into the gap before
        // the first clip's trim-out is extended over it.
        removeAudioClip(clipIndex + 1, true);
        first.setTrimOut(trimOut);
        refreshClips();
        return true;
    }

    public void refreshClips() {
        // The list position becomes each clip's index, and the track's index its track index.
        for (int i = 0; i < clipList.size(); i++) {
            MeicamAudioClip clip = clipList.get(i);
            clip.updateInAndOutPoint();
            clip.setIndex(i);
            clip.setTrackIndex(index);
        }
    }
}
