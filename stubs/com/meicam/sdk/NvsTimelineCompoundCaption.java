// Plain stand-in of the Meicam SDK (com.meicam.sdk) for this build: keeps the edit state in memory, renders nothing.
package com.meicam.sdk;

import android.graphics.PointF;

import java.util.List;

/** Compound caption packages are not read, so the caption holds no text items of its own. */
public class NvsTimelineCompoundCaption extends NvsTimelineSpanFx {
    /** Taken as the side of the package's (unread) box. */
    private static final float PACKAGE_BOX_SIZE = 300f;

    private final String packageId;

    NvsTimelineCompoundCaption(long inPoint, long duration, String packageId) {
        super(inPoint, duration);
        this.packageId = packageId;
    }

    public int getCaptionCount() {
        return 0;
    }

    public List<PointF> getCompoundBoundingVertices(int boundingType) {
        return vertices(PACKAGE_BOX_SIZE, PACKAGE_BOX_SIZE);
    }
}
