/*
 * Serializable, cloneable save model of one video effect: plain fields with getters and setters,
 * plus a free-form map of named parameter values.
 */
package com.veltatix.engine.local;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Save model of a video effect.
 */
public class LMeicamVideoFx implements Serializable, Cloneable {
    private String classType;
    private String type;
    private String subType;
    private String desc;
    /**
     * Full strength unless a saved value sets something else.
     */
    private float intensity = 1f;
    private int index;
    /**
     * Starts empty rather than null; values are kept as plain Objects, so readers must cast them
     * to the type they expect.
     */
    private Map<String, Object> params = new HashMap<>();

    public String getClassType() {
        return classType;
    }

    public void setClassType(String classType) {
        this.classType = classType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Hands out the held map itself, so a caller's changes land in this model.
     */
    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
