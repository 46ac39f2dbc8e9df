/*
 * Mutable pair of float coordinates with public fields. The copy constructor leaves both at 0 when
 * given null.
 */
package com.veltatix.base.bean;

/**
 * A point with float coordinates.
 */
public class FloatPoint {

    public float x;
    public float y;

    public FloatPoint() {
    }

    public FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public FloatPoint(FloatPoint other) {
        if (other != null) {
            x = other.x;
            y = other.y;
        }
    }

    @Override
    public String toString() {
        return "FloatPoint(" + x + ", " + y + ")";
    }
}
