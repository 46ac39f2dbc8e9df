// Plain stand-in of the Meicam SDK (com.meicam.sdk) for this build: keeps the edit state in memory, renders nothing.
package com.meicam.sdk;

import android.graphics.BitmapFactory;
import android.graphics.PointF;

import java.util.List;

public class NvsTimelineAnimatedSticker extends NvsTimelineSpanFx {
    /** Sticker packages are not read: their art is taken as a square of this side. */
    private static final float PACKAGE_ART_SIZE = 200f;

    private final String packageId;
    String customImagePath;

    NvsTimelineAnimatedSticker(long inPoint, long duration, String packageId) {
        super(inPoint, duration);
        this.packageId = packageId;
    }

    public List<PointF> getBoundingRectangleVertices() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (customImagePath != null) {
            BitmapFactory.decodeFile(customImagePath, options);
        }
        return options.outWidth > 0 && options.outHeight > 0 ? vertices(options.outWidth, options.outHeight)
                : vertices(PACKAGE_ART_SIZE, PACKAGE_ART_SIZE);
    }
}
