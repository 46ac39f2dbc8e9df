/*
 * Holds the settings of a video effect that spans a timeline range, and mirrors each change onto
 * the attached SDK effect whenever one is attached, so the values are kept even with no SDK
 * object. Each setter stores its value first and then pushes it to the SDK object. loadData
 * replays intensity, float parameters, region and regional settings onto the object.
 * recoverFromTimelineData reads range, layer and intensity back from an SDK effect. copyData takes
 * over another clip's settings through the setters, and parseToLocalData turns the kept state into
 * a local record for saving.
 */
package com.veltatix.engine.bean;

import android.graphics.PointF;

import com.meicam.sdk.NvsTimelineVideoFx;
import com.veltatix.engine.local.LMeicamTimelineVideoFxClip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A video effect laid on the timeline over [inPoint, outPoint).
 */
public class MeicamTimelineVideoFxClip extends ClipInfo<NvsTimelineVideoFx> {
    /**
     * "builtin" or "package".
     */
    private String clipType;
    private String subType;
    private final String desc;
    private String indicate;
    private float intensity = 1f;
    private float[] regionData;
    private boolean regional;
    private float regionalFeatherWidth;
    private final Map<String, Float> floatParams = new HashMap<>();
    private final Map<String, Object> objectParams = new HashMap<>();
    private List<PointF> pointList = new ArrayList<>();

    /**
     * The range is given as a start and a length: inPoint 2000000 with duration 3000000 gives
     * outPoint 5000000. The type tag handed to the parent is always "timelineVideoFx".
     */
    public MeicamTimelineVideoFxClip(NvsTimelineVideoFx timelineVideoFx, String clipType, long inPoint, long duration, String desc) {
        super(timelineVideoFx, "timelineVideoFx");
        this.clipType = clipType;
        this.desc = desc;
        this.inPoint = inPoint;
        this.outPoint = inPoint + duration;
    }

    public String getClipType() {
        return clipType;
    }

    public String getDesc() {
        return desc;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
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
        // The field is written before the SDK check, so the value survives and loadData can replay
        // it onto a later SDK object.
        this.intensity = intensity;
        if (getObject() != null) {
            getObject().setFilterIntensity(intensity);
        }
    }

    @Override
    public void setInPoint(long inPoint) {
        super.setInPoint(inPoint);
        if (getObject() != null) {
            getObject().changeInPoint(inPoint);
        }
    }

    @Override
    public void setOutPoint(long outPoint) {
        super.setOutPoint(outPoint);
        if (getObject() != null) {
            getObject().changeOutPoint(outPoint);
        }
    }

    @Override
    public void setZValue(float zValue) {
        super.setZValue(zValue);
        if (getObject() != null) {
            getObject().setZValue(zValue);
        }
    }

    public void setFloatVal(String key, float value) {
        // Keeping the value in floatParams lets loadData, copyData and parseToLocalData replay or
        // save it.
        floatParams.put(key, value);
        if (getObject() != null) {
            getObject().setFloatVal(key, value);
        }
    }

    public float getFloatVal(String key, float defaultValue) {
        // Only values set through setFloatVal are seen; the SDK effect is never queried, so an
        // unset key gives defaultValue.
        Float value = floatParams.get(key);
        return value == null ? defaultValue : value;
    }

    public void setObjectVal(String key, Object value) {
        // Any value is kept in the map, but only key "region" with a float[] reaches the SDK. That
        // path leaves regionData untouched, so loadData and parseToLocalData do not see it.
        objectParams.put(key, value);
        if ("region".equals(key) && value instanceof float[] && getObject() != null) {
            getObject().setRegion((float[]) value);
        }
    }

    public Object getObjectVal(String key) {
        return objectParams.get(key);
    }

    public float[] getRegionData() {
        return regionData;
    }

    public void setRegionData(float[] regionData) {
        this.regionData = regionData;
        // A null region is stored but not pushed, so the SDK effect keeps whatever region it had.
        if (getObject() != null && regionData != null) {
            getObject().setRegion(regionData);
        }
    }

    public boolean isRegional() {
        return regional;
    }

    public void setRegional(boolean regional) {
        this.regional = regional;
        if (getObject() != null) {
            getObject().setRegional(regional);
        }
    }

    public float getRegionalFeatherWidth() {
        return regionalFeatherWidth;
    }

    public void setRegionalFeatherWidth(float regionalFeatherWidth) {
        this.regionalFeatherWidth = regionalFeatherWidth;
        if (getObject() != null) {
            getObject().setRegionalFeatherWidth(regionalFeatherWidth);
        }
    }

    /**
     * Points of the effect region in view coordinates (the watermark box).
     */
    public List<PointF> getPointList() {
        return pointList;
    }

    public void updatePointList(List<PointF> pointList) {
        // The list is copied, so later changes to the caller's list do not reach this clip; null
        // becomes an empty list.
        this.pointList = pointList == null ? new ArrayList<>() : new ArrayList<>(pointList);
    }

    /**
     * Takes over the settings of another effect clip (not its range or SDK object).
     */
    public void copyData(MeicamTimelineVideoFxClip other) {
        // Settings with an SDK counterpart go through setters so that they reach this clip's SDK
        // effect; subType and indicate have none and are assigned directly.
        subType = other.subType;
        indicate = other.indicate;
        setIntensity(other.intensity);
        for (Map.Entry<String, Float> entry : other.floatParams.entrySet()) {
            setFloatVal(entry.getKey(), entry.getValue());
        }
        // Object parameters only enter the map and are not pushed to the SDK; the value objects
        // themselves are shared with the other clip.
        objectParams.putAll(other.objectParams);
        if (other.regionData != null) {
            // The region array is cloned so the two clips never share and mutate one array.
            setRegionData(other.regionData.clone());
        }
        setRegional(other.regional);
        setRegionalFeatherWidth(other.regionalFeatherWidth);
        updatePointList(other.pointList);
        setTrackIndex(other.getTrackIndex());
        setIndex(other.getIndex());
    }

    @Override
    void loadData() {
        super.loadData();
        // Replays through the setter so the SDK effect gets the kept intensity.
        setIntensity(intensity);
        for (Map.Entry<String, Float> entry : floatParams.entrySet()) {
            // Float parameters go straight to the SDK object, since re-putting them into
            // floatParams is not needed here.
            if (getObject() != null) {
                getObject().setFloatVal(entry.getKey(), entry.getValue());
            }
        }
        if (regionData != null) {
            setRegionData(regionData);
        }
        setRegional(regional);
        setRegionalFeatherWidth(regionalFeatherWidth);
    }

    /**
     * Reads range, layer and intensity back from the SDK effect.
     */
    public void recoverFromTimelineData(NvsTimelineVideoFx timelineVideoFx) {
        if (timelineVideoFx == null) {
            return;
        }
        // Fields are assigned directly rather than through the setters, so nothing is pushed back
        // to the SDK effect just read. Float parameters and region are not read back.
        setObject(timelineVideoFx);
        inPoint = timelineVideoFx.getInPoint();
        outPoint = timelineVideoFx.getOutPoint();
        zValue = timelineVideoFx.getZValue();
        intensity = timelineVideoFx.getFilterIntensity();
    }

    public LMeicamTimelineVideoFxClip parseToLocalData() {
        LMeicamTimelineVideoFxClip local = new LMeicamTimelineVideoFxClip();
        setCommonData(local);
        local.setClipType(clipType);
        local.setSubType(subType);
        local.setDesc(desc);
        local.setIndicate(indicate);
        local.setIntensity(intensity);
        local.setRegionData(regionData);
        local.setRegional(regional);
        local.setRegionalFeatherWidth(regionalFeatherWidth);
        // The map is copied so later edits do not change the saved record; objectParams and
        // pointList are not written to it.
        local.setFloatParams(new HashMap<>(floatParams));
        return local;
    }
}
