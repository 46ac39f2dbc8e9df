// Plain stand-in of the Meicam SDK (com.meicam.sdk) for this build: keeps the edit state in memory, renders nothing.
package com.meicam.sdk;

import java.util.List;

/** A clip on a track: the trim range of its file, placed from inPoint on the track, played at a speed. */
public class NvsClip extends NvsObject {
    final NvsTrack track;
    final String filePath;
    /** 0 for a picture, which can be shown for any length. */
    final long fileDuration;
    long inPoint;
    long trimIn;
    long trimOut;
    double speed = 1;
    boolean keepAudioPitch = true;
    float volumeLeft = 1f;
    float volumeRight = 1f;

    NvsClip(NvsTrack track, String filePath, long fileDuration, long trimIn, long trimOut) {
        this.track = track;
        this.filePath = filePath;
        this.fileDuration = fileDuration;
        this.trimIn = trimIn;
        this.trimOut = trimOut;
    }

    static <T extends NvsFx> T insertFx(List<T> list, T fx, int index) {
        list.add(Math.max(0, Math.min(index, list.size())), fx);
        reindex(list);
        return fx;
    }

    static boolean removeFx(List<? extends NvsFx> list, int index) {
        if (index < 0 || index >= list.size()) {
            return false;
        }
        list.remove(index);
        reindex(list);
        return true;
    }

    static <T extends NvsFx> T fxAt(List<T> list, int index) {
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    private static void reindex(List<? extends NvsFx> list) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).index = i;
        }
    }

    /** A clip of the same file and settings over another trim range; fx stay with the original. */
    NvsClip copy(long trimIn, long trimOut) {
        NvsClip copy = this instanceof NvsVideoClip
                ? new NvsVideoClip((NvsVideoTrack) track, filePath, fileDuration, trimIn, trimOut)
                : new NvsAudioClip((NvsAudioTrack) track, filePath, fileDuration, trimIn, trimOut);
        copy.speed = speed;
        copy.keepAudioPitch = keepAudioPitch;
        copy.volumeLeft = volumeLeft;
        copy.volumeRight = volumeRight;
        return copy;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getIndex() {
        return track.clips.indexOf(this);
    }

    public long getInPoint() {
        return inPoint;
    }

    public long getOutPoint() {
        return inPoint + (long) ((trimOut - trimIn) / speed);
    }

    public long getTrimIn() {
        return trimIn;
    }

    public long getTrimOut() {
        return trimOut;
    }

    /**
     * affectSibling is not read here or in changeTrimOutPoint. In the Meicam SDK it chooses
     * whether the other clips on the track are affected by the change.
     */
    public long changeTrimInPoint(long newTrimInPoint, boolean affectSibling) {
        if (newTrimInPoint >= 0 && newTrimInPoint < trimOut) {
            long oldOut = getOutPoint();
            trimIn = newTrimInPoint;
            track.ripple(this, oldOut);
        }
        return trimIn;
    }

    public long changeTrimOutPoint(long newTrimOutPoint, boolean affectSibling) {
        long limit = fileDuration > 0 ? fileDuration : Long.MAX_VALUE;
        if (newTrimOutPoint > trimIn) {
            long oldOut = getOutPoint();
            trimOut = Math.min(newTrimOutPoint, limit);
            track.ripple(this, oldOut);
        }
        return trimOut;
    }

    public void changeSpeed(double newSpeed) {
        changeSpeed(newSpeed, keepAudioPitch);
    }

    public void changeSpeed(double newSpeed, boolean keepAudioPitch) {
        if (newSpeed > 0) {
            long oldOut = getOutPoint();
            speed = newSpeed;
            this.keepAudioPitch = keepAudioPitch;
            track.ripple(this, oldOut);
        }
    }

    public double getSpeed() {
        return speed;
    }

    public void setVolumeGain(float leftVolumeGain, float rightVolumeGain) {
        volumeLeft = leftVolumeGain;
        volumeRight = rightVolumeGain;
    }

    public NvsVolume getVolumeGain() {
        NvsVolume volume = new NvsVolume();
        volume.leftVolume = volumeLeft;
        volume.rightVolume = volumeRight;
        return volume;
    }

}
