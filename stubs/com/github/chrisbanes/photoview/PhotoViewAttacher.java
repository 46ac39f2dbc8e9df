// Replacement for chrisbanes PhotoViewAttacher: keeps the zoom levels and shows the image fitted to the view times the current zoom.
package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * The image is first fitted centred into the view (base matrix); the zoom (supp matrix) is applied
 * on top, then kept from leaving empty space where the image is larger than the view.
 */
public class PhotoViewAttacher {

    private static final float DEFAULT_MAX_SCALE = 3.0f;
    private static final float DEFAULT_MID_SCALE = 1.75f;
    private static final float DEFAULT_MIN_SCALE = 1.0f;
    private static final long ZOOM_DURATION = 200;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];

    private float minScale = DEFAULT_MIN_SCALE;
    private float midScale = DEFAULT_MID_SCALE;
    private float maxScale = DEFAULT_MAX_SCALE;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
    }

    public void setMediumScale(float mediumScale) {
        checkZoomLevels(minScale, mediumScale, maxScale);
        midScale = mediumScale;
    }

    public void setMaximumScale(float maximumScale) {
        checkZoomLevels(minScale, midScale, maximumScale);
        maxScale = maximumScale;
    }

    /**
     * Zooms to scale about the focal point (view coordinates); animate eases there over 200 ms.
     */
    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        if (scale < minScale || scale > maxScale) {
            throw new IllegalArgumentException("Scale must be within the range of minScale and maxScale");
        }
        if (animate) {
            final float start = getScale();
            final long startTime = System.currentTimeMillis();
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    float t = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) ZOOM_DURATION);
                    float target = start + t * (scale - start);
                    float delta = target / getScale();
                    suppMatrix.postScale(delta, delta, focalX, focalY);
                    checkAndDisplayMatrix();
                    if (t < 1f) {
                        imageView.postOnAnimation(this);
                    }
                }
            });
        } else {
            suppMatrix.setScale(scale, scale, focalX, focalY);
            checkAndDisplayMatrix();
        }
    }

    float getScale() {
        suppMatrix.getValues(values);
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X] + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    /** Refits the base matrix after the drawable or the view size changed; the zoom is reset. */
    void update() {
        Drawable d = imageView.getDrawable();
        int viewW = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewH = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewW > 0 && viewH > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewW, viewH);
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        suppMatrix.reset();
        checkAndDisplayMatrix();
    }

    private void checkAndDisplayMatrix() {
        checkBounds();
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    /** Centres the image on an axis where it is smaller than the view, else closes gaps at the edges. */
    private void checkBounds() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return;
        }
        Matrix m = new Matrix(baseMatrix);
        m.postConcat(suppMatrix);
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        m.mapRect(rect);
        int viewW = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewH = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        float dx = shift(rect.left, rect.right, viewW);
        float dy = shift(rect.top, rect.bottom, viewH);
        suppMatrix.postTranslate(dx, dy);
    }

    private static float shift(float start, float end, int viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            return (viewSize - size) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }

    private static void checkZoomLevels(float minZoom, float midZoom, float maxZoom) {
        if (minZoom >= midZoom) {
            throw new IllegalArgumentException("Minimum zoom has to be less than Medium zoom. Call setMinimumZoom() with a more appropriate value");
        } else if (midZoom >= maxZoom) {
            throw new IllegalArgumentException("Medium zoom has to be less than Maximum zoom. Call setMaximumZoom() with a more appropriate value");
        }
    }
}
