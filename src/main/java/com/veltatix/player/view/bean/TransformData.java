package com.veltatix.player.view.bean;

import android.graphics.RectF;

import java.util.Arrays;

/**
 * Placement of a picture inside a crop rectangle: its translation, scale and rotation, the size
 * and aspect ratio of the rectangle, and the region the picture covers in normalised coordinates.
 */
public class TransformData {
    private float transX;
    private float transY;
    private float scale = 1f;
    private float rotation;
    private float[] rectSize;
    private float rectRatio;
    private RectF region;

    public float getTransX() {
        return transX;
    }

    public void setTransX(float transX) {
        this.transX = transX;
    }

    public float getTransY() {
        return transY;
    }

    public void setTransY(float transY) {
        this.transY = transY;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float[] getRectSize() {
        return rectSize;
    }

    /**
     * Size of the crop rectangle as the view measures it, in pixels.
     */
    public void setRectSize(float[] rectSize) {
        this.rectSize = rectSize;
    }

    /**
     * The crop rectangle's size in the view (the rect size set last).
     */
    public float[] getRectViewSize() {
        return rectSize;
    }

    public float getRectRatio() {
        return rectRatio;
    }

    public void setRectRatio(float rectRatio) {
        this.rectRatio = rectRatio;
    }

    public RectF getRegion() {
        return region;
    }

    public void setRegion(RectF region) {
        this.region = region;
    }

    @Override
    public String toString() {
        return "TransformData{transX=" + transX + ", transY=" + transY + ", scale=" + scale
                + ", rotation=" + rotation + ", rectSize=" + Arrays.toString(rectSize)
                + ", rectRatio=" + rectRatio + ", region=" + region + '}';
    }
}
