/*
 * Adds drawing data to a track clip: a region type code, a target Rect, a Bitmap, and a BitmapDesc
 * that identifies which image the bitmap was made from. BitmapDesc compares by file path and
 * trim-in time, so it works as a hash key. bitmapAvailable reports whether the current bitmap can
 * still be drawn.
 */
package com.veltatix.myvideo.ui.bean;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.Objects;

public class LineRegionClip extends BaseTrackClip {
    public static final int REGION_TYPE_CAPTION = 1;
    public static final int REGION_TYPE_COMPOUND_CAPTION = 2;
    public static final int REGION_TYPE_STICKER = 3;
    public static final int REGION_TYPE_PIP = 4;
    public static final int REGION_TYPE_SIGN = 5;

    private Bitmap bitmap;

    /**
     * A value key: two descriptors with the same filePath and trimIn are equal, and they also hash
     * the same.
     */
    public static class BitmapDesc {
        public BitmapDesc(String filePath, long trimIn) {
            this.filePath = filePath;
            this.trimIn = trimIn;
        }

        public String filePath;
        public long trimIn;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof BitmapDesc)) return false;
            BitmapDesc that = (BitmapDesc) o;
            // Objects.equals treats two null paths as equal, so null paths with the same trimIn
            // still match.
            return trimIn == that.trimIn &&
                    Objects.equals(filePath, that.filePath);
        }

        @Override
        public int hashCode() {
            return Objects.hash(filePath, trimIn);
        }
    }

    private Rect rect;
    private BitmapDesc bitmapDesc;
    /**
     * Defaults to 0 until setBitmapTaskId is called.
     */
    private long bitmapTaskId;

    public Rect getRect() {
        // Created empty on first access, and the same mutable Rect is returned every time, so
        // callers can fill it in place.
        if (rect == null) {
            rect = new Rect();
        }
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean bitmapAvailable() {
        // A recycled Bitmap can no longer be drawn, so it counts as unavailable just like a
        // missing one.
        return bitmap != null && !bitmap.isRecycled();
    }

    public void setBitmapDesc(BitmapDesc bitmapDesc) {
        this.bitmapDesc = bitmapDesc;
    }

    public BitmapDesc getBitmapDesc() {
        return bitmapDesc;
    }

    public void setBitmapTaskId(long bitmapTaskId) {
        this.bitmapTaskId = bitmapTaskId;
    }

    public long getBitmapTaskId() {
        return bitmapTaskId;
    }
}
