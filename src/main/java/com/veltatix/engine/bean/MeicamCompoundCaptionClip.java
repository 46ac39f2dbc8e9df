/*
 * Models a compound caption clip. It wraps an SDK compound caption and remembers the style package
 * id it was made from. Changes to the in point, out point and z value go to the base class and
 * then to the SDK caption when one is attached, so the model and the drawn caption stay aligned.
 * It also tracks which text item is selected, where -1 means none.
 */
package com.veltatix.engine.bean;

import android.graphics.PointF;

import com.meicam.sdk.NvsTimelineCompoundCaption;

import java.util.List;

/**
 * A compound caption (a package holding several text items) on a sticker/caption track.
 */
public class MeicamCompoundCaptionClip extends ClipInfo<NvsTimelineCompoundCaption> {
    private final String styleId;
    /**
     * Starts at -1, meaning no item is selected; nothing here checks a set value against
     * getCaptionItemCount.
     */
    private int itemSelectedIndex = -1;

    public MeicamCompoundCaptionClip(NvsTimelineCompoundCaption caption, String styleId, long inPoint, long outPoint) {
        super(caption, "compound_caption");
        this.styleId = styleId;
        this.inPoint = inPoint;
        this.outPoint = outPoint;
    }

    public String getStyleId() {
        return styleId;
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

    public int getCaptionItemCount() {
        // Returns zero when no SDK object is attached, so a loop over the items does nothing.
        return getObject() == null ? 0 : getObject().getCaptionCount();
    }

    public int getItemSelectedIndex() {
        return itemSelectedIndex;
    }

    public void setItemSelectedIndex(int itemSelectedIndex) {
        this.itemSelectedIndex = itemSelectedIndex;
    }

    /**
     * Corners of the whole caption box (boundingType as in the SDK).
     */
    public List<PointF> getCompoundBoundingVertices(int boundingType) {
        // Returns null, not an empty list, when no SDK object is attached.
        return getObject() == null ? null : getObject().getCompoundBoundingVertices(boundingType);
    }
}
