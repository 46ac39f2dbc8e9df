/*
 * Wraps one SDK effect on a clip, keeping intensity and typed parameters in a map so they can be
 * copied, saved and restored with or without the SDK object. Each setter stores the value and then
 * forwards it when an SDK effect is attached, while getters read the map first. copyParamsTo moves
 * parameters to another effect, setCommonData writes them into a local record, and
 * recoverFromLocalData reads them back through the setters. The effect also owns the key-frame
 * processor it hands out.
 */
package com.veltatix.engine.bean;

import com.meicam.sdk.NvsVideoFx;
import com.veltatix.engine.interf.IKeyFrameProcessor;
import com.veltatix.engine.local.LMeicamVideoFx;

import java.util.HashMap;
import java.util.Map;

/**
 * A video effect on a clip. Values are kept here and mirrored to the SDK effect.
 */
public class MeicamVideoFx extends NvsObject<NvsVideoFx> implements IKeyFrameProcessor<NvsVideoFx> {
    /**
     * "builtin", "package", "rawBuiltin" ...
     */
    protected String type;
    protected String subType;
    protected String desc;
    protected String classType = "videoFx";
    protected float intensity = 1f;
    private int index;
    private long inPoint;
    private long outPoint;
    private String extraTag;
    /**
     * Values are Float, Boolean or String; setting a key again with another type keeps only the
     * last value.
     */
    private final Map<String, Object> params = new HashMap<>();
    /**
     * Each effect has its own processor, created along with it.
     */
    private final KeyFrameProcessor<NvsVideoFx> keyFrameProcessor = new KeyFrameProcessor<>();

    public MeicamVideoFx(NvsVideoFx nvsVideoFx, String type, String subType, String desc) {
        super(nvsVideoFx);
        this.type = type;
        this.subType = subType;
        this.desc = desc;
    }

    public String getType() {
        return type;
    }

    public String getSubType() {
        return subType;
    }

    public String getDesc() {
        return desc;
    }

    public String getClassType() {
        return classType;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getExtraTag() {
        return extraTag;
    }

    public void setExtraTag(String extraTag) {
        this.extraTag = extraTag;
    }

    public long getInPoint() {
        return inPoint;
    }

    public void setInPoint(long inPoint) {
        this.inPoint = inPoint;
    }

    public long getOutPoint() {
        return outPoint;
    }

    public void setOutPoint(long outPoint) {
        this.outPoint = outPoint;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
        NvsVideoFx fx = getObject();
        if (fx != null) {
            fx.setFilterIntensity(intensity);
        }
    }

    public void setFloatVal(String key, float value) {
        params.put(key, value);
        NvsVideoFx fx = getObject();
        if (fx != null) {
            fx.setFloatVal(key, value);
        }
    }

    /**
     * The value set before, else the SDK's value, else 0.
     */
    public float getFloatVal(String key) {
        Object value = params.get(key);
        // Only a Float counts, so a key last set as Boolean or String falls through to the SDK.
        // The SDK's value is narrowed to float.
        if (value instanceof Float) {
            return (Float) value;
        }
        NvsVideoFx fx = getObject();
        return fx == null ? 0f : (float) fx.getFloatVal(key);
    }

    /**
     * The value set before, else defaultValue.
     */
    public float getFloatVal(String key, float defaultValue) {
        Object value = params.get(key);
        // Unlike the one-argument form, this never queries the SDK.
        return value instanceof Float ? (Float) value : defaultValue;
    }

    public void setStringVal(String key, String value) {
        params.put(key, value);
        NvsVideoFx fx = getObject();
        if (fx != null) {
            fx.setStringVal(key, value);
        }
    }

    /**
     * Copies intensity and every parameter to another effect.
     */
    public void copyParamsTo(MeicamVideoFx target) {
        target.setIntensity(intensity);
        // Values go through the target's setters so its SDK effect receives them; types other than
        // Float, Boolean and String are skipped.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Float) {
                target.setFloatVal(entry.getKey(), (Float) value);
            } else if (value instanceof Boolean) {
                target.setBooleanVal(entry.getKey(), (Boolean) value);
            } else if (value instanceof String) {
                target.setStringVal(entry.getKey(), (String) value);
            }
        }
    }

    public void setBooleanVal(String key, boolean value) {
        params.put(key, value);
        NvsVideoFx fx = getObject();
        if (fx != null) {
            fx.setBooleanVal(key, value);
        }
    }

    public boolean getBooleanVal(String key) {
        Object value = params.get(key);
        // False when the key is unset or was last set to a non-Boolean.
        return value instanceof Boolean && (Boolean) value;
    }

    @Override
    public KeyFrameProcessor<NvsVideoFx> keyFrameProcessor() {
        return keyFrameProcessor;
    }

    public LMeicamVideoFx parseToLocalData() {
        LMeicamVideoFx local = new LMeicamVideoFx();
        // Only the fields written by setCommonData are saved.
        setCommonData(local);
        return local;
    }

    public void recoverFromLocalData(LMeicamVideoFx localVideoFx) {
        setIntensity(localVideoFx.getIntensity());
        for (Map.Entry<String, Object> entry : localVideoFx.getParams().entrySet()) {
            // Any Number, such as a Double from a loaded record, is converted to float and stored
            // as a Float.
            if (entry.getValue() instanceof Number) {
                setFloatVal(entry.getKey(), ((Number) entry.getValue()).floatValue());
            } else if (entry.getValue() instanceof Boolean) {
                setBooleanVal(entry.getKey(), (Boolean) entry.getValue());
            } else if (entry.getValue() instanceof String) {
                setStringVal(entry.getKey(), (String) entry.getValue());
            }
        }
    }

    protected void setCommonData(LMeicamVideoFx local) {
        local.setClassType(classType);
        local.setType(type);
        local.setSubType(subType);
        local.setDesc(desc);
        local.setIntensity(intensity);
        local.setIndex(index);
        // The map is copied so later edits do not change the saved record; its values are shared.
        local.setParams(new HashMap<>(params));
    }

    protected void setCommonRecoverData(LMeicamVideoFx local) {
        // Fields are assigned directly, so nothing reaches the SDK effect and the parameter map is
        // not restored here.
        type = local.getType();
        subType = local.getSubType();
        desc = local.getDesc();
        index = local.getIndex();
        intensity = local.getIntensity();
    }
}
