// Plain stand-in of the Meicam SDK (com.meicam.sdk) for this build: keeps the edit state in memory, renders nothing.
package com.meicam.sdk;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/** What timeline effects, captions and stickers share: a span on the timeline, a z value, a 2D placement. */
public abstract class NvsTimelineSpanFx extends NvsFx {
    long inPoint;
    long outPoint;
    float zValue;
    final PointF translation = new PointF();
    float scaleX = 1f;
    float scaleY = 1f;
    float rotationZ;

    NvsTimelineSpanFx(long inPoint, long duration) {
        this.inPoint = inPoint;
        this.outPoint = inPoint + duration;
    }

    public long getInPoint() {
        return inPoint;
    }

    public long getOutPoint() {
        return outPoint;
    }

    public long changeInPoint(long newInPoint) {
        if (newInPoint >= 0 && newInPoint < outPoint) {
            inPoint = newInPoint;
        }
        return inPoint;
    }

    public long changeOutPoint(long newOutPoint) {
        if (newOutPoint > inPoint) {
            outPoint = newOutPoint;
        }
        return outPoint;
    }

    public void setZValue(float zValue) {
        this.zValue = zValue;
    }

    public float getZValue() {
        return zValue;
    }

    /** Scales the placement about an anchor point given in timeline coordinates. */
    void scaleAbout(float factor, PointF anchor) {
        scaleX *= factor;
        scaleY *= factor;
        if (anchor != null) {
            translation.set(anchor.x + (translation.x - anchor.x) * factor, anchor.y + (translation.y - anchor.y) * factor);
        }
    }

    /** Corners (left top, left bottom, right bottom, right top) of a width x height box after scale, rotation and translation. */
    List<PointF> vertices(float width, float height) {
        float[][] corners = {{-1, 1}, {-1, -1}, {1, -1}, {1, 1}};
        double angle = Math.toRadians(rotationZ);
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        List<PointF> list = new ArrayList<>();
        for (float[] c : corners) {
            float x = c[0] * width / 2 * scaleX;
            float y = c[1] * height / 2 * scaleY;
            list.add(new PointF(x * cos - y * sin + translation.x, x * sin + y * cos + translation.y));
        }
        return list;
    }
}
