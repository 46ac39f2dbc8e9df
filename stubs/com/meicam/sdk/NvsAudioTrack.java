// Plain stand-in of the Meicam SDK (com.meicam.sdk) for this build: keeps the edit state in memory, renders nothing.
package com.meicam.sdk;

public class NvsAudioTrack extends NvsTrack {
    NvsAudioTrack(NvsTimeline timeline) {
        super(timeline);
    }

    private NvsAudioClip newClip(String filePath, long trimIn, long trimOut) {
        long fileDuration = fileDuration(filePath);
        return fileDuration <= 0 ? null : new NvsAudioClip(this, filePath, fileDuration, trimIn, trimOut);
    }

    public NvsAudioClip appendClip(String filePath) {
        return appendClip(filePath, 0, -1);
    }

    public NvsAudioClip appendClip(String filePath, long trimIn, long trimOut) {
        NvsAudioClip clip = newClip(filePath, trimIn, trimOut);
        return clip == null ? null : place(clip, getDuration(), false);
    }

    public NvsAudioClip insertClip(String filePath, long trimIn, long trimOut, int clipIndex) {
        NvsAudioClip clip = newClip(filePath, trimIn, trimOut);
        return clip == null ? null : place(clip, positionOfIndex(clipIndex), true);
    }

    public NvsAudioClip addClip(String filePath, long inPoint) {
        return addClip(filePath, inPoint, 0, -1);
    }

    public NvsAudioClip addClip(String filePath, long inPoint, long trimIn, long trimOut) {
        NvsAudioClip clip = newClip(filePath, trimIn, trimOut);
        return clip == null ? null : place(clip, inPoint, false);
    }

    public NvsAudioClip getClipByIndex(int clipIndex) {
        return (NvsAudioClip) clipAt(clipIndex);
    }

    public NvsAudioClip getClipByTimelinePosition(long timelinePos) {
        return (NvsAudioClip) clipAtPosition(timelinePos);
    }
}
