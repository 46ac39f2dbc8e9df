package com.veltatix.player.view.mask;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

/**
 * View for zooming a mask over the preview.
 */
public class MaskZoomView extends View {

    public MaskZoomView(Context context) {
        super(context);
    }

    public MaskZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Size of an asset with the given aspect ratio (width / height) when fitted whole into the box.
     * For example, a 16:9 asset in a 1080 x 1920 box is 1080 x 607.5.
     */
    public static PointF assetSizeInBox(PointF boxSize, float assetRatio) {
        PointF size = new PointF();
        if (boxSize == null || assetRatio <= 0 || boxSize.y <= 0) {
            return size;
        }
        if (assetRatio > boxSize.x / boxSize.y) {
            size.x = boxSize.x;
            size.y = boxSize.x / assetRatio;
        } else {
            size.y = boxSize.y;
            size.x = boxSize.y * assetRatio;
        }
        return size;
    }
}
