// Plain stand-in of the Meicam SDK (com.meicam.sdk) for this build: keeps the edit state in memory, renders nothing.
package com.meicam.sdk;

import java.util.HashMap;
import java.util.Map;

/** Effect parameters are only stored, so they can be read back. */
public class NvsFx extends NvsObject {
    private final Map<String, Object> params = new HashMap<>();
    private float filterIntensity = 1f;
    /** Place in the owner's effect list, where there is one. */
    int index;

    private <T> T get(String name, Class<T> type, T fallback) {
        Object value = params.get(name);
        return type.isInstance(value) ? type.cast(value) : fallback;
    }

    public void setFloatVal(String fxParam, double val) {
        params.put(fxParam, val);
    }

    public double getFloatVal(String fxParam) {
        return get(fxParam, Double.class, 0d);
    }

    public void setBooleanVal(String fxParam, boolean val) {
        params.put(fxParam, val);
    }

    public boolean getBooleanVal(String fxParam) {
        return get(fxParam, Boolean.class, false);
    }

    public void setStringVal(String fxParam, String val) {
        params.put(fxParam, val);
    }

    /** Region as x,y pairs in the timeline's normalised coordinates. */
    public void setRegion(float[] region) {
        params.put("Region", region == null ? null : region.clone());
    }

    public float[] getRegion() {
        float[] region = get("Region", float[].class, null);
        return region == null ? null : region.clone();
    }

    public void setRegional(boolean regional) {
        params.put("Regional", regional);
    }

    public void setRegionalFeatherWidth(float width) {
        params.put("Regional Feather Width", width);
    }

    public float getRegionalFeatherWidth() {
        return get("Regional Feather Width", Float.class, 0f);
    }

    public void setFilterIntensity(float intensity) {
        filterIntensity = intensity;
    }

    public float getFilterIntensity() {
        return filterIntensity;
    }
}
