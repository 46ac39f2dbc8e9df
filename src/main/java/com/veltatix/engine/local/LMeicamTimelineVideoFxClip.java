/*
 * Save model of one timeline video effect: the shared clip fields plus its kind, description,
 * intensity, region settings and named float parameters. Intensity, float parameters and the
 * region fields match the values that TimelineFxCommand's setters change on a live effect. Every
 * accessor is a plain getter or setter.
 */
package com.veltatix.engine.local;

import java.util.HashMap;
import java.util.Map;

/**
 * Save model of a timeline video effect clip.
 */
public class LMeicamTimelineVideoFxClip extends LClipInfo {
    private String clipType;
    private String subType;
    private String desc;
    private String indicate;
    /**
     * Intensity defaults to 1f, not 0, so a model whose intensity is never set still holds 1.
     */
    private float intensity = 1f;
    /**
     * The setter stores the array reference and the getter returns it, so a caller that changes
     * the array changes the model too.
     */
    private float[] regionData;
    private boolean regional;
    private float regionalFeatherWidth;
    /**
     * Starts as an empty HashMap; the getter returns the live map, so callers can add entries in
     * place, while the setter replaces the whole map.
     */
    private Map<String, Float> floatParams = new HashMap<>();

    public String getClipType() {
        return clipType;
    }

    public void setClipType(String clipType) {
        this.clipType = clipType;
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

    public String getIndicate() {
        return indicate;
    }

    public void setIndicate(String indicate) {
        this.indicate = indicate;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public float[] getRegionData() {
        return regionData;
    }

    public void setRegionData(float[] regionData) {
        this.regionData = regionData;
    }

    public boolean isRegional() {
        return regional;
    }

    public void setRegional(boolean regional) {
        this.regional = regional;
    }

    public float getRegionalFeatherWidth() {
        return regionalFeatherWidth;
    }

    public void setRegionalFeatherWidth(float regionalFeatherWidth) {
        this.regionalFeatherWidth = regionalFeatherWidth;
    }

    public Map<String, Float> getFloatParams() {
        return floatParams;
    }

    public void setFloatParams(Map<String, Float> floatParams) {
        this.floatParams = floatParams;
    }
}
