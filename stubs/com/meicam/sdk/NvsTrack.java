// Plain stand-in of the Meicam SDK (com.meicam.sdk) for this build: keeps the edit state in memory, renders nothing.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

/** Clips in timeline order; a change of a clip's length moves the clips after it. */
public class NvsTrack extends NvsObject {
    public static final int TRACK_TYPE_VIDEO = 0;
    public static final int TRACK_TYPE_AUDIO = 1;

    /** Length a picture is shown for when no trim range is given. */
    static final long DEFAULT_IMAGE_DURATION = 4_000_000;

    final NvsTimeline timeline;
    final List<NvsClip> clips = new ArrayList<>();
    private float volumeLeft = 1f;
    private float volumeRight = 1f;

    NvsTrack(NvsTimeline timeline) {
        this.timeline = timeline;
    }

    public int getType() {
        return this instanceof NvsVideoTrack ? TRACK_TYPE_VIDEO : TRACK_TYPE_AUDIO;
    }

    public int getIndex() {
        return (this instanceof NvsVideoTrack ? timeline.videoTracks : timeline.audioTracks).indexOf(this);
    }

    public long getDuration() {
        long duration = 0;
        for (NvsClip clip : clips) {
            duration = Math.max(duration, clip.getOutPoint());
        }
        return duration;
    }

    public int getClipCount() {
        return clips.size();
    }

    public boolean removeClip(int clipIndex, boolean keepSpace) {
        if (clipIndex < 0 || clipIndex >= clips.size()) {
            return false;
        }
        NvsClip clip = clips.remove(clipIndex);
        if (!keepSpace) {
            shiftFrom(clipIndex, clip.inPoint - clip.getOutPoint());
        }
        return true;
    }

    /** Cuts the clip at a timeline position into two clips of the same file, one after the other. */
    public boolean splitClip(int clipIndex, long splitPoint) {
        NvsClip clip = clipAt(clipIndex);
        if (clip == null || splitPoint <= clip.inPoint || splitPoint >= clip.getOutPoint()) {
            return false;
        }
        long trimPoint = clip.trimIn + (long) ((splitPoint - clip.inPoint) * clip.speed);
        NvsClip second = clip.copy(trimPoint, clip.trimOut);
        second.inPoint = splitPoint;
        clip.trimOut = trimPoint;
        clips.add(clipIndex + 1, second);
        return true;
    }

    /** Moves a clip to another place in the order; the clips between are laid end to end again. */
    public boolean moveClip(int clipIndex, int destClipIndex) {
        if (clipAt(clipIndex) == null || clipAt(destClipIndex) == null) {
            return false;
        }
        int from = Math.min(clipIndex, destClipIndex);
        int to = Math.max(clipIndex, destClipIndex);
        long position = clips.get(from).inPoint;
        clips.add(destClipIndex, clips.remove(clipIndex));
        for (int i = from; i <= to; i++) {
            clips.get(i).inPoint = position;
            position = clips.get(i).getOutPoint();
        }
        return true;
    }

    public void setVolumeGain(float leftVolumeGain, float rightVolumeGain) {
        volumeLeft = leftVolumeGain;
        volumeRight = rightVolumeGain;
    }

    NvsClip clipAt(int index) {
        return index >= 0 && index < clips.size() ? clips.get(index) : null;
    }

    NvsClip clipAtPosition(long timelinePos) {
        for (NvsClip clip : clips) {
            if (timelinePos >= clip.inPoint && timelinePos < clip.getOutPoint()) {
                return clip;
            }
        }
        return null;
    }

    /** File length in microseconds (0 for a picture), or -1 when the file cannot be read. */
    static long fileDuration(String filePath) {
        NvsAVFileInfo info = NvsAVFileInfo.read(filePath);
        if (info == null) {
            return -1;
        }
        return info.getAVFileType() == NvsAVFileInfo.AV_FILE_TYPE_IMAGE ? 0 : info.getDuration();
    }

    /** Puts a clip at a timeline position; trimOut < 0 means to the end of the file. */
    <T extends NvsClip> T place(T clip, long inPoint, boolean ripple) {
        if (clip.trimOut < 0) {
            clip.trimOut = clip.fileDuration > 0 ? clip.fileDuration : DEFAULT_IMAGE_DURATION;
        }
        if (clip.trimIn < 0 || clip.trimIn >= clip.trimOut) {
            return null;
        }
        int index = 0;
        while (index < clips.size() && clips.get(index).inPoint < inPoint) {
            index++;
        }
        clip.inPoint = Math.max(0, inPoint);
        if (ripple) {
            shiftFrom(index, clip.getOutPoint() - clip.inPoint);
        }
        clips.add(index, clip);
        return clip;
    }

    long positionOfIndex(int clipIndex) {
        return clipIndex >= 0 && clipIndex < clips.size() ? clips.get(clipIndex).inPoint : getDuration();
    }

    void ripple(NvsClip clip, long oldOutPoint) {
        if (clips.contains(clip)) {
            shiftFrom(clips.indexOf(clip) + 1, clip.getOutPoint() - oldOutPoint);
        }
    }

    private void shiftFrom(int index, long delta) {
        for (int i = index; i < clips.size(); i++) {
            clips.get(i).inPoint += delta;
        }
    }
}
