package com.veltatix.engine.bean;

import java.io.Serializable;

/**
 * One key frame: a parameter value at a time (relative to the owner's start).
 */
public class MeicamKeyFrame implements Serializable {
    private long atTime;
    private String key;
    private float value;

    public MeicamKeyFrame(String key, long atTime, float value) {
        this.key = key;
        this.atTime = atTime;
        this.value = value;
    }

    public long getAtTime() {
        return atTime;
    }

    public void setAtTime(long atTime) {
        this.atTime = atTime;
    }

    public String getKey() {
        return key;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
