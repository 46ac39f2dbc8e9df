package com.veltatix.engine.local;

import java.io.Serializable;

/**
 * Save model of a 2D point.
 */
public class LMeicamPosition2D implements Serializable, Cloneable {
    public float x;
    public float y;

    public LMeicamPosition2D(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
