/*
 * Mirrors one SDK audio clip. Each setter stores its value in the bean and, when an SDK clip is
 * attached, forwards it. Trim and speed changes then re-read range and trims through
 * updateInAndOutPoint, because the SDK recomputes them. The clip also keeps a list of audio
 * effects whose list position matches the effect index on the SDK clip; appendAudioFx and
 * removeAudioFx keep the two in step. copyState replays another clip's settings through these
 * setters, so an attached SDK clip receives them too.
 */
package com.veltatix.engine.bean;

import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsAudioFx;

import java.util.ArrayList;
import java.util.List;

/**
 * A clip of an audio track (music, dubbing, original sound).
 */
public class MeicamAudioClip extends ClipInfo<NvsAudioClip> {
    private String filePath;
    private long trimIn;
    private long trimOut;
    /**
     * Starts as the constructor's trim-out estimate; the track overwrites it with the file's full
     * length when it can read the file info.
     */
    private long originalDuration;
    /**
     * Gain 1 keeps the original loudness; setVolume applies the same gain to both channels.
     */
    private float volume = 1f;
    private double speed = 1;
    private boolean keepAudioPitch = true;
    private long fadeInDuration;
    private long fadeOutDuration;
    private Integer audioType = 0;
    private String drawText;
    private Integer addIndex = 0;
    /**
     * List position equals the effect's index on the SDK clip; removeAudioFx renumbers after each
     * removal.
     */
    private final List<MeicamAudioFx> audioFxList = new ArrayList<>();

    public MeicamAudioClip(NvsAudioClip audioClip) {
        super(audioClip, "audio");
        // With a null SDK clip, path, trims and range stay at their defaults of null and 0.
        if (audioClip != null) {
            filePath = audioClip.getFilePath();
            trimIn = audioClip.getTrimIn();
            trimOut = audioClip.getTrimOut();
            inPoint = audioClip.getInPoint();
            outPoint = audioClip.getOutPoint();
            setIndex(audioClip.getIndex());
            // The trim-out point serves as a first estimate of the media length.
            originalDuration = trimOut;
        }
    }

    /**
     * Re-reads range and trims from the SDK clip.
     */
    public void updateInAndOutPoint() {
        NvsAudioClip clip = getObject();
        if (clip == null) {
            return;
        }
        // The SDK moves the out point when trim or speed changes, so the cached values are
        // replaced by what the clip reports.
        inPoint = clip.getInPoint();
        outPoint = clip.getOutPoint();
        trimIn = clip.getTrimIn();
        trimOut = clip.getTrimOut();
        setIndex(clip.getIndex());
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public long getTrimIn() {
        return trimIn;
    }

    public void setTrimIn(long trimIn) {
        this.trimIn = trimIn;
        if (getObject() != null) {
            getObject().changeTrimInPoint(trimIn, true);
            // The stored trimIn is overwritten by updateInAndOutPoint with the value the SDK
            // actually applied.
            updateInAndOutPoint();
        }
    }

    public long getTrimOut() {
        return trimOut;
    }

    public void setTrimOut(long trimOut) {
        this.trimOut = trimOut;
        if (getObject() != null) {
            getObject().changeTrimOutPoint(trimOut, true);
            // As with trim-in, the stored value becomes whatever the SDK clip reports after the
            // change.
            updateInAndOutPoint();
        }
    }

    public long getOriginalDuration() {
        return originalDuration;
    }

    public void setOriginalDuration(long originalDuration) {
        this.originalDuration = originalDuration;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (getObject() != null) {
            getObject().setVolumeGain(volume, volume);
        }
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed, boolean keepAudioPitch) {
        this.speed = speed;
        this.keepAudioPitch = keepAudioPitch;
        if (getObject() != null) {
            getObject().changeSpeed(speed, keepAudioPitch);
            // Speed changes the timeline length: at speed 2, a 10 s trimmed range plays for 5 s,
            // so the out point is re-read.
            updateInAndOutPoint();
        }
    }

    public boolean isKeepAudioPitch() {
        return keepAudioPitch;
    }

    public long getFadeInDuration() {
        return fadeInDuration;
    }

    public void setFadeInDuration(long fadeInDuration) {
        this.fadeInDuration = fadeInDuration;
        if (getObject() != null) {
            getObject().setFadeInDuration(fadeInDuration);
        }
    }

    public long getFadeOutDuration() {
        return fadeOutDuration;
    }

    public void setFadeOutDuration(long fadeOutDuration) {
        this.fadeOutDuration = fadeOutDuration;
        if (getObject() != null) {
            getObject().setFadeOutDuration(fadeOutDuration);
        }
    }

    public Integer getAudioType() {
        return audioType;
    }

    public void setAudioType(Integer audioType) {
        this.audioType = audioType;
    }

    public String getDrawText() {
        return drawText;
    }

    public void setDrawText(String drawText) {
        this.drawText = drawText;
    }

    public Integer getAddIndex() {
        return addIndex;
    }

    public void setAddIndex(Integer addIndex) {
        this.addIndex = addIndex;
    }

    public List<MeicamAudioFx> getAudioFxList() {
        return audioFxList;
    }

    public MeicamAudioFx getAudioFxById(String fxId) {
        for (MeicamAudioFx fx : audioFxList) {
            // Effects are matched by their id string; the first match wins, and effects with a
            // null id are skipped.
            if (fx.getDesc() != null && fx.getDesc().equals(fxId)) {
                return fx;
            }
        }
        return null;
    }

    /**
     * Adds a built-in audio effect; an effect with the same id is returned as it is.
     */
    public MeicamAudioFx appendAudioFx(String fxId) {
        MeicamAudioFx existing = getAudioFxById(fxId);
        if (existing != null) {
            return existing;
        }
        NvsAudioFx nvsAudioFx = null;
        // Without an SDK clip, the effect is added with a null SDK object. With one, a failed
        // append returns null and leaves the list unchanged.
        if (getObject() != null) {
            nvsAudioFx = getObject().appendFx(fxId);
            if (nvsAudioFx == null) {
                return null;
            }
        }
        // The new index is the list size, which is the position the SDK append uses.
        MeicamAudioFx fx = new MeicamAudioFx(nvsAudioFx, audioFxList.size(), fxId);
        // The tag combines track and clip index; for example, track 1, clip 3 gives "audio1|3".
        fx.setExtraTag("audio" + getTrackIndex() + '|' + getIndex());
        audioFxList.add(fx);
        return fx;
    }

    public MeicamAudioFx removeAudioFx(String fxId) {
        MeicamAudioFx fx = getAudioFxById(fxId);
        if (fx == null) {
            return null;
        }
        int position = audioFxList.indexOf(fx);
        if (getObject() != null) {
            // The SDK effect is removed at the same position before the list entry, so both use
            // the index found above.
            getObject().removeFx(position);
        }
        audioFxList.remove(position);
        // Renumbering keeps indexes 0..n-1; for example, removing index 1 of three effects makes
        // the last one index 1.
        for (int i = 0; i < audioFxList.size(); i++) {
            audioFxList.get(i).setIndex(i);
        }
        return fx;
    }

    /**
     * Copies the editing state of another clip onto this one.
     */
    void copyState(MeicamAudioClip other) {
        // Fields without an SDK counterpart are copied directly; the rest go through setters, so
        // an attached SDK clip also receives them.
        originalDuration = other.originalDuration;
        audioType = other.audioType;
        drawText = other.drawText;
        addIndex = other.addIndex;
        setType(other.getType());
        setVolume(other.volume);
        // Speed is applied only when it differs from 1, so a normal-speed copy keeps the range it
        // was created with.
        if (other.speed != 1) {
            setSpeed(other.speed, other.keepAudioPitch);
        }
        setFadeInDuration(other.fadeInDuration);
        setFadeOutDuration(other.fadeOutDuration);
        for (MeicamAudioFx fx : other.audioFxList) {
            // Effects are re-added by id; since appendAudioFx returns an existing match, an id
            // already on this clip is not added twice.
            appendAudioFx(fx.getDesc());
        }
    }
}
