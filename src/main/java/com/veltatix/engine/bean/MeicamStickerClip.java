/*
 * Models an animated sticker clip over an SDK sticker. It keeps the package id, the custom flag
 * and the cover image path so that MeicamStickerCaptionTrack.addSticker can re-create the same
 * sticker on another track. Changes to the in point, out point and z value go to the base class
 * and then to the SDK sticker, but only when one is attached.
 */
package com.veltatix.engine.bean;

import android.graphics.PointF;

import com.meicam.sdk.NvsTimelineAnimatedSticker;

import java.util.List;

/**
 * An animated sticker on a sticker/caption track.
 */
public class MeicamStickerClip extends ClipInfo<NvsTimelineAnimatedSticker> {
    /**
     * Sticker package id, or the image path of a custom sticker.
     */
    private final String packageId;
    /**
     * When true, the track creates the sticker through addCustomAnimatedSticker with
     * coverImagePath; otherwise it uses the package id alone.
     */
    private final boolean customSticker;
    private final String coverImagePath;

    public MeicamStickerClip(NvsTimelineAnimatedSticker sticker, String packageId, boolean customSticker, String coverImagePath, long inPoint, long outPoint) {
        super(sticker, "sticker");
        this.packageId = packageId;
        this.customSticker = customSticker;
        this.coverImagePath = coverImagePath;
        this.inPoint = inPoint;
        this.outPoint = outPoint;
    }

    public String getPackageId() {
        return packageId;
    }

    public boolean isCustomSticker() {
        return customSticker;
    }

    public String getCoverImagePath() {
        return coverImagePath;
    }

    @Override
    public void setInPoint(long inPoint) {
        super.setInPoint(inPoint);
        if (getObject() != null) {
            getObject().changeInPoint(inPoint);
        }
    }

    @Override
    public void setOutPoint(long outPoint) {
        super.setOutPoint(outPoint);
        if (getObject() != null) {
            getObject().changeOutPoint(outPoint);
        }
    }

    @Override
    public void setZValue(float zValue) {
        super.setZValue(zValue);
        if (getObject() != null) {
            getObject().setZValue(zValue);
        }
    }

    public List<PointF> getBoundingRectangleVertices() {
        // Returns null rather than an empty list when no SDK sticker is attached, so callers must
        // check it before reading corners.
        return getObject() == null ? null : getObject().getBoundingRectangleVertices();
    }
}
