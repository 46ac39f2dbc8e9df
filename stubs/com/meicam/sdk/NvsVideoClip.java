// Plain stand-in of the Meicam SDK (com.meicam.sdk) for this build: keeps the edit state in memory, renders nothing.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsVideoClip extends NvsClip {
    public static final int VIDEO_CLIP_TYPE_AV = 0;
    public static final int VIDEO_CLIP_TYPE_IMAGE = 1;

    private final List<NvsVideoFx> fxList = new ArrayList<>();
    /** Effects applied before the clip's own transform. */
    private final List<NvsVideoFx> rawFxList = new ArrayList<>();
    private NvsVideoFx propertyFx;
    private String curvesSpeed;
    private float opacity = 1f;
    private int blendingMode;

    NvsVideoClip(NvsVideoTrack track, String filePath, long fileDuration, long trimIn, long trimOut) {
        super(track, filePath, fileDuration, trimIn, trimOut);
    }

    public int getVideoType() {
        // A picture is detected only by a zero file length from NvsTrack.fileDuration.
        return fileDuration == 0 ? VIDEO_CLIP_TYPE_IMAGE : VIDEO_CLIP_TYPE_AV;
    }

    private static NvsVideoFx append(List<NvsVideoFx> list, int type, String name) {
        return name == null || name.isEmpty() ? null : insertFx(list, new NvsVideoFx(type, name), list.size());
    }

    public NvsVideoFx appendBuiltinFx(String fxName) {
        return append(fxList, NvsVideoFx.VIDEOFX_TYPE_BUILTIN, fxName);
    }

    public NvsVideoFx appendPackagedFx(String fxPackageId) {
        return append(fxList, NvsVideoFx.VIDEOFX_TYPE_PACKAGE, fxPackageId);
    }

    public boolean removeFx(int fxIndex) {
        return removeFx(fxList, fxIndex);
    }

    public NvsVideoFx appendRawBuiltinFx(String fxName) {
        return append(rawFxList, NvsVideoFx.VIDEOFX_TYPE_BUILTIN, fxName);
    }

    public boolean removeRawFx(int fxIndex) {
        return removeFx(rawFxList, fxIndex);
    }

    /** The clip's own transform/background effect, kept while enabled. */
    public boolean enablePropertyVideoFx(boolean enable) {
        if (!enable) {
            propertyFx = null;
        } else if (propertyFx == null) {
            propertyFx = new NvsVideoFx(NvsVideoFx.VIDEOFX_TYPE_BUILTIN, "Property");
        }
        return true;
    }

    public NvsVideoFx getPropertyVideoFx() {
        return propertyFx;
    }

    /** The curve is kept; the clip's length stays as the constant speed gives it. */
    public boolean changeCurvesVariableSpeed(String curvesString, boolean keepAudioPitch) {
        curvesSpeed = curvesString == null || curvesString.isEmpty() ? null : curvesString;
        this.keepAudioPitch = keepAudioPitch;
        return true;
    }

    /**
     * Opacity and blending mode are only stored, because nothing is composited here.
     */
    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setBlendingMode(int blendingMode) {
        this.blendingMode = blendingMode;
    }

}
