/*
 * Models one clip on a video track and keeps its trims, speed, volume, opacity and effects in step
 * with the SDK clip when one is attached. Edits that change the clip's length (trim, speed, curve
 * speed) are applied to the SDK clip, and updateInAndOutPoint then reads the resulting range back.
 * With no SDK clip, outPoint is recomputed locally from the trims and speed. Effects live in
 * videoFxList with indices equal to their list position, and the property effect is created on
 * first request. copyState lets the track carry editing state over to a new clip made by
 * duplicating or splitting.
 */
package com.veltatix.engine.bean;

import android.text.TextUtils;

import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoFx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A clip of a video track (video, image or the black "holder" that pads the main track).
 */
public class MeicamVideoClip extends ClipInfo<NvsVideoClip> {
    public static final String VIDEO_TYPE_VIDEO = "video";
    public static final String VIDEO_TYPE_IMAGE = "image";
    public static final String VIDEO_TYPE_HOLDER = "holder";

    private String filePath;
    private String videoType = VIDEO_TYPE_VIDEO;
    private long trimIn;
    private long trimOut;
    private long orgDuration;
    private double speed = 1;
    private String curveSpeed = "";
    private String curveSpeedName = "";
    private boolean keepAudioPitch = true;
    private float volume = 1f;
    private float opacity = 1f;
    private int blendingMode;
    private long fadeInDuration;
    private long fadeOutDuration;
    private long originalWidth;
    private long originalHeight;
    private String remotePath;
    private String reverseFilePath;
    private boolean videoReverse;
    private String propId;
    private String logicKey;
    private ThumbNailInfo thumbNailInfo;
    private AnimationData animationData;
    private MeicamVideoFx propertyVideoFx;
    private final List<MeicamVideoFx> videoFxList = new ArrayList<>();

    public MeicamVideoClip(NvsVideoClip videoClip, String videoType, long orgDuration) {
        // The type tag handed to the parent is "image" only for images; both "video" and "holder"
        // report "video".
        super(videoClip, VIDEO_TYPE_IMAGE.equals(videoType) ? VIDEO_TYPE_IMAGE : VIDEO_TYPE_VIDEO);
        this.videoType = videoType;
        this.orgDuration = orgDuration;
        // With an SDK clip, path, trims, range and index come from it; otherwise they stay at
        // their defaults until set.
        if (videoClip != null) {
            filePath = videoClip.getFilePath();
            trimIn = videoClip.getTrimIn();
            trimOut = videoClip.getTrimOut();
            inPoint = videoClip.getInPoint();
            outPoint = videoClip.getOutPoint();
            setIndex(videoClip.getIndex());
        }
    }

    /**
     * Re-reads range and trims from the SDK clip (other edits on the track may have moved it).
     */
    public void updateInAndOutPoint() {
        NvsVideoClip clip = getObject();
        if (clip == null) {
            return;
        }
        inPoint = clip.getInPoint();
        outPoint = clip.getOutPoint();
        trimIn = clip.getTrimIn();
        trimOut = clip.getTrimOut();
        // The index is re-read too, since inserting or removing other clips shifts it.
        setIndex(clip.getIndex());
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Unique id of the clip (its creation tag).
     */
    public String getId() {
        return getCreateTag();
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    @Override
    public long getTrimIn() {
        return trimIn;
    }

    public void setTrimIn(long trimIn) {
        setTrimIn(trimIn, true);
    }

    public void setTrimIn(long trimIn, boolean affectSibling) {
        // affectSibling is passed to the SDK unchanged.
        this.trimIn = trimIn;
        NvsVideoClip clip = getObject();
        if (clip != null) {
            clip.changeTrimInPoint(trimIn, affectSibling);
            updateInAndOutPoint();
        } else {
            // Fallback length is trimmed length divided by speed: inPoint 0, trimIn 1000000,
            // trimOut 5000000, speed 2 gives outPoint 2000000. The cast truncates any fraction.
            outPoint = inPoint + (long) ((trimOut - trimIn) / speed);
        }
    }

    public long getTrimOut() {
        return trimOut;
    }

    public void setTrimOut(long trimOut) {
        setTrimOut(trimOut, true);
    }

    public void setTrimOut(long trimOut, boolean affectSibling) {
        this.trimOut = trimOut;
        NvsVideoClip clip = getObject();
        if (clip != null) {
            clip.changeTrimOutPoint(trimOut, affectSibling);
            updateInAndOutPoint();
        } else {
            outPoint = inPoint + (long) ((trimOut - trimIn) / speed);
        }
    }

    public long getOrgDuration() {
        return orgDuration;
    }

    public void setOrgDuration(long orgDuration) {
        this.orgDuration = orgDuration;
    }

    public double getSpeed() {
        return speed;
    }

    public boolean isKeepAudioPitch() {
        return keepAudioPitch;
    }

    public void setSpeed(double speed, boolean keepAudioPitch) {
        // Both values are stored before the SDK call; the local fallback uses the new speed.
        this.speed = speed;
        this.keepAudioPitch = keepAudioPitch;
        NvsVideoClip clip = getObject();
        if (clip != null) {
            clip.changeSpeed(speed, keepAudioPitch);
            updateInAndOutPoint();
        } else {
            outPoint = inPoint + (long) ((trimOut - trimIn) / speed);
        }
    }

    public String getCurveSpeed() {
        return curveSpeed;
    }

    /**
     * A non-empty curve replaces the constant speed; an empty one only clears the curve.
     */
    public void setCurveSpeed(String curveSpeed) {
        // Null is turned into "" so getCurveSpeed never returns null.
        this.curveSpeed = curveSpeed == null ? "" : curveSpeed;
        NvsVideoClip clip = getObject();
        if (clip != null && !TextUtils.isEmpty(this.curveSpeed)) {
            // The pitch flag is the one stored by the last setSpeed call.
            clip.changeCurvesVariableSpeed(this.curveSpeed, keepAudioPitch);
            updateInAndOutPoint();
        }
    }

    public String getCurveSpeedName() {
        return curveSpeedName;
    }

    public void setCurveSpeedName(String curveSpeedName) {
        this.curveSpeedName = curveSpeedName == null ? "" : curveSpeedName;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        NvsVideoClip clip = getObject();
        if (clip != null) {
            // The same gain is applied to the left and right channels.
            clip.setVolumeGain(volume, volume);
        }
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
        NvsVideoClip clip = getObject();
        if (clip != null) {
            clip.setOpacity(opacity);
        }
    }

    public void setBlendingMode(int blendingMode) {
        // There is no getter; copyState reads the field directly.
        this.blendingMode = blendingMode;
        NvsVideoClip clip = getObject();
        if (clip != null) {
            clip.setBlendingMode(blendingMode);
        }
    }

    /**
     * Fade of the clip's sound; kept with the clip (the SDK fades audio clips only).
     */
    public void setFadeInDuration(long fadeInDuration) {
        this.fadeInDuration = fadeInDuration;
    }

    public void setFadeOutDuration(long fadeOutDuration) {
        this.fadeOutDuration = fadeOutDuration;
    }

    public long getOriginalWidth() {
        return originalWidth;
    }

    public void setOriginalWidth(long originalWidth) {
        this.originalWidth = originalWidth;
    }

    public long getOriginalHeight() {
        return originalHeight;
    }

    public void setOriginalHeight(long originalHeight) {
        this.originalHeight = originalHeight;
    }

    /**
     * Width of the shown rect of the clip: its whole frame, as no crop is kept on the clip.
     */
    public float getRectWidth() {
        return originalWidth;
    }

    public float getRectHeight() {
        // Like the width, this is the full original height.
        return originalHeight;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public String getReverseFilePath() {
        return reverseFilePath;
    }

    public void setReverseFilePath(String reverseFilePath) {
        this.reverseFilePath = reverseFilePath;
    }

    public boolean getVideoReverse() {
        return videoReverse;
    }

    public void setVideoReverse(boolean videoReverse) {
        this.videoReverse = videoReverse;
    }

    public String getPropId() {
        return propId;
    }

    public void setPropId(String propId) {
        this.propId = propId;
    }

    public String getLogicKey() {
        return logicKey;
    }

    public void setLogicKey(String logicKey) {
        this.logicKey = logicKey;
    }

    public ThumbNailInfo getThumbNailInfo() {
        return thumbNailInfo;
    }

    public void setThumbNailInfo(ThumbNailInfo thumbNailInfo) {
        this.thumbNailInfo = thumbNailInfo;
    }

    /**
     * In/out animation range of the clip, null when it has none.
     */
    public AnimationData getAnimationData() {
        return animationData;
    }

    public void setAnimationData(AnimationData animationData) {
        this.animationData = animationData;
    }

    /**
     * The property effect (transform/opacity key frames), created on first use.
     */
    @SuppressWarnings("unchecked")
    public <T> T findPropertyVideoFx() {
        // The wrapper is cached after the first call, so it keeps the SDK effect (or null) found
        // at that time. The cast is unchecked: the caller's T must fit MeicamVideoFx or the call
        // site throws ClassCastException.
        if (propertyVideoFx == null) {
            NvsVideoClip clip = getObject();
            NvsVideoFx fx = null;
            if (clip != null) {
                clip.enablePropertyVideoFx(true);
                fx = clip.getPropertyVideoFx();
            }
            propertyVideoFx = new MeicamVideoFx(fx, "property", "property", "property");
        }
        return (T) propertyVideoFx;
    }

    /**
     * Number of raw (before-transform) effects on the clip.
     */
    public int getRawFxCount() {
        int count = 0;
        for (MeicamVideoFx fx : videoFxList) {
            // Only entries whose type is exactly "rawBuiltin" are counted.
            if ("rawBuiltin".equals(fx.getType())) {
                count++;
            }
        }
        return count;
    }

    public MeicamVideoFx getVideoFxByType(String type, String subType) {
        for (MeicamVideoFx fx : videoFxList) {
            // The first match wins; TextUtils.equals treats two nulls as equal, so a null subType
            // matches a null.
            if (TextUtils.equals(fx.getType(), type) && TextUtils.equals(fx.getSubType(), subType)) {
                return fx;
            }
        }
        return null;
    }

    /**
     * Adds an effect: type "builtin"/"rawBuiltin" takes a built-in name as desc, "package" a
     * package id. With replace an effect of the same type/subType is removed first.
     */
    public MeicamVideoFx appendVideoFx(String type, String subType, String desc, boolean replace) {
        if (replace) {
            // At most one existing effect, the first match, is removed.
            removeVideoFx(type, subType);
        }
        NvsVideoFx nvsVideoFx = null;
        NvsVideoClip clip = getObject();
        if (clip != null) {
            if ("rawBuiltin".equals(type)) {
                nvsVideoFx = clip.appendRawBuiltinFx(desc);
            } else if ("package".equals(type)) {
                nvsVideoFx = clip.appendPackagedFx(desc);
            } else {
                // Any type other than "rawBuiltin" or "package" is added as a built-in effect.
                nvsVideoFx = clip.appendBuiltinFx(desc);
            }
        }
        // The wrapper is kept even when no SDK clip exists or the SDK returned null.
        MeicamVideoFx videoFx = new MeicamVideoFx(nvsVideoFx, type, subType, desc);
        // The index is the list position the effect is about to take.
        videoFx.setIndex(videoFxList.size());
        videoFx.setInPoint(0);
        // The range is relative to the clip: a clip over 2000000..7000000 gives the effect
        // 0..5000000. It is not updated when the clip is later trimmed.
        videoFx.setOutPoint(outPoint - inPoint);
        videoFxList.add(videoFx);
        return videoFx;
    }

    public boolean removeVideoFx(String type, String subType) {
        MeicamVideoFx videoFx = getVideoFxByType(type, subType);
        if (videoFx == null) {
            return false;
        }
        NvsVideoClip clip = getObject();
        if (clip != null && videoFx.getObject() != null) {
            if ("rawBuiltin".equals(type)) {
                // Raw and normal effects are removed from separate SDK lists, by the SDK effect's
                // own index.
                clip.removeRawFx(videoFx.getObject().getIndex());
            } else {
                clip.removeFx(videoFx.getObject().getIndex());
            }
        }
        videoFxList.remove(videoFx);
        // Renumbering keeps each index equal to its list position after the gap closes.
        for (int i = 0; i < videoFxList.size(); i++) {
            videoFxList.get(i).setIndex(i);
        }
        return true;
    }

    public List<MeicamVideoFx> getVideoFxList() {
        return videoFxList;
    }

    /**
     * Copies the editing state of another clip onto this one (its SDK clip already exists).
     */
    void copyState(MeicamVideoClip other) {
        // Most fields are assigned directly; only volume, opacity, blending mode and effects go
        // through calls that reach the SDK clip.
        videoType = other.videoType;
        orgDuration = other.orgDuration;
        // The size is taken over only when both sides are known, so zeros never overwrite this
        // clip's size.
        if (other.originalWidth > 0 && other.originalHeight > 0) {
            originalWidth = other.originalWidth;
            originalHeight = other.originalHeight;
        }
        remotePath = other.remotePath;
        reverseFilePath = other.reverseFilePath;
        videoReverse = other.videoReverse;
        propId = other.propId;
        logicKey = other.logicKey;
        // Thumbnail info and animation data are shared by reference with the other clip.
        thumbNailInfo = other.thumbNailInfo;
        animationData = other.animationData;
        fadeInDuration = other.fadeInDuration;
        fadeOutDuration = other.fadeOutDuration;
        setType(other.getType());
        setVolume(other.volume);
        setOpacity(other.opacity);
        // A blending mode of 0 is not copied, so this clip keeps its own.
        if (other.blendingMode != 0) {
            setBlendingMode(other.blendingMode);
        }
        // Copies are appended without replace, so effects already on this clip stay and the copies
        // follow them.
        for (MeicamVideoFx fx : other.videoFxList) {
            fx.copyParamsTo(appendVideoFx(fx.getType(), fx.getSubType(), fx.getDesc(), false));
        }
        if (other.propertyVideoFx != null) {
            // The explicit type argument is needed because findPropertyVideoFx is generic.
            other.propertyVideoFx.copyParamsTo(this.<MeicamVideoFx>findPropertyVideoFx());
        }
    }

    /**
     * Where the online thumbnails of this clip are: urlPrefix + time + extension.
     */
    public static class ThumbNailInfo implements Serializable {
        /**
         * Public mutable fields; Serializable so the info can be stored along with the clip.
         */
        public String urlPrefix;
        public long interval;
        public String extension;

        public ThumbNailInfo(String urlPrefix, long interval, String extension) {
            this.urlPrefix = urlPrefix;
            this.interval = interval;
            this.extension = extension;
        }
    }
}
