/*
 * Keeps the wrappers for a video track's clips and transitions in step with the SDK track. Each
 * edit calls the SDK track first and changes clipList only when the call succeeds, where success
 * is checked. Transition indices are then shifted or dropped so each still names the clip it
 * follows, and refreshClips re-reads every clip's position. Adding, splitting and transition calls
 * return null when no SDK track is attached.
 */
package com.veltatix.engine.bean;

import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsSize;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoTrack;
import com.meicam.sdk.NvsVideoTransition;

import java.util.ArrayList;
import java.util.List;

/**
 * A video track: its clips in timeline order and the transitions between them.
 */
public class MeicamVideoTrack extends NvsObject<NvsVideoTrack> {
    private int index;
    private float volume = 1f;
    private final List<MeicamVideoClip> clipList = new ArrayList<>();
    private final List<MeicamTransition> transitionList = new ArrayList<>();

    public MeicamVideoTrack(NvsVideoTrack videoTrack, int index) {
        super(videoTrack);
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        // Pushes the new track index down to every clip.
        this.index = index;
        for (MeicamVideoClip clip : clipList) {
            clip.setTrackIndex(index);
        }
    }

    public float getVolume() {
        return volume;
    }

    /**
     * Gain of the whole track (the original sound on/off of the main track).
     */
    public void setVolume(float volume) {
        this.volume = volume;
        if (getObject() != null) {
            getObject().setVolumeGain(volume, volume);
        }
    }

    /**
     * Inserts a copy of the clip at clipIndex (same trims, speed and effects) right after it.
     */
    public MeicamVideoClip copyVideoClip(int clipIndex) {
        MeicamVideoClip clip = getVideoClip(clipIndex);
        if (clip == null) {
            return null;
        }
        // The copy is inserted at clipIndex + 1 so it follows the original.
        MeicamVideoClip copy = addVideoClip(clip.getFilePath(), clipIndex + 1, clip.getTrimIn(), clip.getTrimOut());
        if (copy != null) {
            copy.copyState(clip);
            // copyState does not carry speed, so it is applied here; refreshClips follows because
            // a changed length moves later clips.
            if (clip.getSpeed() != 1) {
                copy.setSpeed(clip.getSpeed(), clip.isKeepAudioPitch());
            }
            refreshClips();
        }
        return copy;
    }

    public int getClipCount() {
        return clipList.size();
    }

    public long getDuration() {
        NvsVideoTrack track = getObject();
        if (track != null) {
            return track.getDuration();
        }
        // Without an SDK track, the length is the last clip's outPoint, or 0 for an empty track.
        return clipList.isEmpty() ? 0 : clipList.get(clipList.size() - 1).getOutPoint();
    }

    public List<MeicamVideoClip> getClipList() {
        return clipList;
    }

    /**
     * The clip at index, or null when there is none.
     */
    public MeicamVideoClip getVideoClip(int index) {
        if (index < 0 || index >= clipList.size()) {
            return null;
        }
        return clipList.get(index);
    }

    public MeicamVideoClip getClipByTimelinePosition(long position) {
        for (MeicamVideoClip clip : clipList) {
            // The range is half-open, so a position equal to one clip's outPoint matches the next
            // clip.
            if (position >= clip.getInPoint() && position < clip.getOutPoint()) {
                return clip;
            }
        }
        return null;
    }

    /**
     * Appends a media file (trimmed) after the last clip.
     */
    public MeicamVideoClip appendVideoClip(String filePath, long trimIn, long trimOut) {
        NvsVideoTrack track = getObject();
        if (track == null) {
            return null;
        }
        NvsVideoClip nvsVideoClip = track.appendClip(filePath, trimIn, trimOut);
        return nvsVideoClip == null ? null : insertBean(nvsVideoClip, clipList.size());
    }

    /**
     * Appends a whole media file (images get the SDK's default length).
     */
    public MeicamVideoClip appendVideoClip(String filePath) {
        NvsVideoTrack track = getObject();
        if (track == null) {
            return null;
        }
        NvsVideoClip nvsVideoClip = track.appendClip(filePath);
        return nvsVideoClip == null ? null : insertBean(nvsVideoClip, clipList.size());
    }

    /**
     * Moves the clip at fromIndex to position toIndex (the clips in between shift).
     */
    public boolean moveClip(int fromIndex, int toIndex) {
        NvsVideoTrack track = getObject();
        if (fromIndex == toIndex || getVideoClip(fromIndex) == null || toIndex < 0 || toIndex >= clipList.size()) {
            // For out-of-range indices or equal indices, the result is true only when the indices
            // are equal and name an existing clip.
            return fromIndex == toIndex && getVideoClip(fromIndex) != null;
        }
        if (track != null && !track.moveClip(fromIndex, toIndex)) {
            return false;
        }
        // Transitions on both sides of the old and new positions are dropped, since those
        // neighbours change.
        removeTransitionBean(fromIndex);
        removeTransitionBean(fromIndex - 1);
        removeTransitionBean(toIndex);
        removeTransitionBean(toIndex - 1);
        for (MeicamTransition transition : transitionList) {
            int i = transition.getIndex();
            // Moving clip 0 to 4 in A B C D E F gives B C D E A F; the transition after C moves
            // from index 2 to 1 and still follows C.
            if (fromIndex < toIndex && i > fromIndex && i < toIndex) {
                transition.setIndex(i - 1);
            } else if (fromIndex > toIndex && i >= toIndex && i < fromIndex) {
                transition.setIndex(i + 1);
            }
        }
        // Removing first and then adding at toIndex matches the SDK's resulting order.
        clipList.add(toIndex, clipList.remove(fromIndex));
        refreshClips();
        return true;
    }

    /**
     * Inserts a media file (trimmed) before the clip at clipIndex (at the end when past it).
     */
    public MeicamVideoClip addVideoClip(String filePath, int clipIndex, long trimIn, long trimOut) {
        NvsVideoTrack track = getObject();
        if (track == null) {
            return null;
        }
        // The index is clamped, so -1 becomes 0 and anything past the end becomes the list size.
        int insertIndex = Math.max(0, Math.min(clipIndex, clipList.size()));
        NvsVideoClip nvsVideoClip = track.insertClip(filePath, trimIn, trimOut, insertIndex);
        if (nvsVideoClip == null) {
            return null;
        }
        for (MeicamTransition transition : transitionList) {
            // Transitions at or after the insert point shift by one to keep following their clips.
            if (transition.getIndex() >= insertIndex) {
                transition.setIndex(transition.getIndex() + 1);
            }
        }
        return insertBean(nvsVideoClip, insertIndex);
    }

    /**
     * Puts a copy of clip at timeline position inPoint (gaps allowed, as on picture-in-picture
     * tracks) and takes over its editing state.
     */
    public MeicamVideoClip addVideoClip(MeicamVideoClip clip, long inPoint, long trimIn, long trimOut) {
        NvsVideoTrack track = getObject();
        if (track == null || clip == null) {
            return null;
        }
        // The SDK places the clip by time, so its list index is read back from the returned clip.
        NvsVideoClip nvsVideoClip = track.addClip(clip.getFilePath(), inPoint, trimIn, trimOut);
        if (nvsVideoClip == null) {
            return null;
        }
        for (MeicamTransition transition : transitionList) {
            if (transition.getIndex() >= nvsVideoClip.getIndex()) {
                transition.setIndex(transition.getIndex() + 1);
            }
        }
        MeicamVideoClip newClip = insertBean(nvsVideoClip, nvsVideoClip.getIndex());
        newClip.copyState(clip);
        return newClip;
    }

    private MeicamVideoClip insertBean(NvsVideoClip nvsVideoClip, int position) {
        String path = nvsVideoClip.getFilePath();
        // Only image or video is detected here; "holder" is never set by this method.
        String videoType = nvsVideoClip.getVideoType() == NvsVideoClip.VIDEO_CLIP_TYPE_IMAGE
                ? MeicamVideoClip.VIDEO_TYPE_IMAGE : MeicamVideoClip.VIDEO_TYPE_VIDEO;
        // orgDuration defaults to the trim-out point and is replaced by the file's duration for
        // videos when that duration is positive.
        long orgDuration = nvsVideoClip.getTrimOut();
        NvsAVFileInfo info = path == null ? null : NvsStreamingContext.getInstance().getAVFileInfo(path);
        if (info != null && info.getDuration() > 0 && videoType.equals(MeicamVideoClip.VIDEO_TYPE_VIDEO)) {
            orgDuration = info.getDuration();
        }
        MeicamVideoClip clip = new MeicamVideoClip(nvsVideoClip, videoType, orgDuration);
        if (info != null) {
            NvsSize size = info.getVideoStreamDimension(0);
            if (size != null) {
                int rotation = info.getVideoStreamRotation(0);
                // Rotation value 1 or 3 swaps the sides: a 1920x1080 stream gives width 1080 and
                // height 1920.
                boolean turned = rotation == 1 || rotation == 3;
                clip.setOriginalWidth(turned ? size.height : size.width);
                clip.setOriginalHeight(turned ? size.width : size.height);
            }
        }
        clip.setTrackIndex(index);
        // The position is clamped into the list's range.
        clipList.add(Math.max(0, Math.min(position, clipList.size())), clip);
        refreshClips();
        return clip;
    }

    /**
     * Re-reads index, range and trims of every clip from the SDK track.
     */
    public void refreshClips() {
        for (int i = 0; i < clipList.size(); i++) {
            MeicamVideoClip clip = clipList.get(i);
            // updateInAndOutPoint sets the index from the SDK, and the next line overrides it with
            // the list position.
            clip.updateInAndOutPoint();
            clip.setIndex(i);
            clip.setTrackIndex(index);
        }
    }

    /**
     * Removes the clip at clipIndex; keepSpace leaves a gap instead of moving the later clips.
     */
    public MeicamVideoClip removeVideoClip(int clipIndex, boolean keepSpace) {
        if (clipIndex < 0 || clipIndex >= clipList.size()) {
            return null;
        }
        NvsVideoTrack track = getObject();
        if (track != null) {
            // The SDK result is not checked; the list is changed either way.
            track.removeClip(clipIndex, keepSpace);
        }
        MeicamVideoClip removed = clipList.remove(clipIndex);
        // Transitions after and before the removed clip are dropped: removing clip 2 drops
        // transitions 2 and 1, and transition 3 becomes 2.
        removeTransitionBean(clipIndex);
        removeTransitionBean(clipIndex - 1);
        for (MeicamTransition transition : transitionList) {
            if (transition.getIndex() > clipIndex) {
                transition.setIndex(transition.getIndex() - 1);
            }
        }
        refreshClips();
        return removed;
    }

    /**
     * Splits the clip at clipIndex at timeline position splitPoint; returns the second part, or
     * null when splitPoint is not inside the clip.
     */
    public MeicamVideoClip splitVideoClip(int clipIndex, long splitPoint) {
        MeicamVideoClip clip = getVideoClip(clipIndex);
        NvsVideoTrack track = getObject();
        // splitPoint must lie strictly inside the clip.
        if (clip == null || track == null || splitPoint <= clip.getInPoint() || splitPoint >= clip.getOutPoint()) {
            return null;
        }
        if (!track.splitClip(clipIndex, splitPoint)) {
            return null;
        }
        NvsVideoClip second = track.getClipByIndex(clipIndex + 1);
        if (second == null) {
            return null;
        }
        for (MeicamTransition transition : transitionList) {
            // This includes the transition at clipIndex, which followed the original clip and now
            // follows the second part at clipIndex + 1.
            if (transition.getIndex() >= clipIndex) {
                transition.setIndex(transition.getIndex() + 1);
            }
        }
        // The second part keeps the original's type and orgDuration; copyState and then setSpeed
        // carry the rest over.
        MeicamVideoClip newClip = new MeicamVideoClip(second, clip.getVideoType(), clip.getOrgDuration());
        newClip.copyState(clip);
        newClip.setSpeed(clip.getSpeed(), clip.isKeepAudioPitch());
        clipList.add(clipIndex + 1, newClip);
        refreshClips();
        return newClip;
    }

    /**
     * Joins the clip after clipIndex back onto it when both play the same file continuously.
     */
    public boolean mergeVideoClip(int clipIndex) {
        MeicamVideoClip first = getVideoClip(clipIndex);
        MeicamVideoClip second = getVideoClip(clipIndex + 1);
        if (first == null || second == null || first.getFilePath() == null
                || !first.getFilePath().equals(second.getFilePath()) || first.getTrimOut() != second.getTrimIn()) {
            return false;
        }
        long trimOut = second.getTrimOut();
        // Trims 0..3000000 and 3000000..8000000 become one clip trimmed 0..8000000.
        removeVideoClip(clipIndex + 1, false);
        first.setTrimOut(trimOut, true);
        refreshClips();
        return true;
    }

    public MeicamTransition getTransition(int clipIndex) {
        for (MeicamTransition transition : transitionList) {
            if (transition.getIndex() == clipIndex) {
                return transition;
            }
        }
        return null;
    }

    public List<MeicamTransition> getTransitionList() {
        return transitionList;
    }

    /**
     * Sets the transition after the clip at clipIndex; "None" (or an empty id) removes it.
     */
    public MeicamTransition buildTransition(int clipIndex, String type, String desc, long duration) {
        NvsVideoTrack track = getObject();
        // The last clip has no following clip, so at least two clips are needed.
        if (track == null || clipIndex < 0 || clipIndex >= clipList.size() - 1) {
            return null;
        }
        if (desc == null || desc.isEmpty() || "None".equals(desc)) {
            removeTransition(clipIndex);
            return null;
        }
        // "package" uses a packaged transition; any other type is treated as built-in.
        NvsVideoTransition nvsTransition = "package".equals(type)
                ? track.setPackagedTransition(clipIndex, desc) : track.setBuiltinTransition(clipIndex, desc);
        // The old wrapper is dropped first so each index has at most one transition.
        removeTransitionBean(clipIndex);
        MeicamTransition transition = new MeicamTransition(nvsTransition, type, clipIndex, desc);
        transition.setDuration(duration);
        transitionList.add(transition);
        return transition;
    }

    public boolean removeTransition(int clipIndex) {
        NvsVideoTrack track = getObject();
        if (track != null && clipIndex >= 0 && clipIndex < clipList.size() - 1) {
            // An empty name clears the SDK transition; only indices that have a following clip are
            // passed.
            track.setBuiltinTransition(clipIndex, "");
        }
        return removeTransitionBean(clipIndex);
    }

    private boolean removeTransitionBean(int clipIndex) {
        MeicamTransition transition = getTransition(clipIndex);
        // False when no transition sits at that index.
        return transition != null && transitionList.remove(transition);
    }
}
