/*
 * A timeline-level video effect that labels itself "timelineVideoFx" and adds its in and out
 * points to the data MeicamVideoFx saves and restores.
 */
package com.veltatix.engine.bean;

import com.meicam.sdk.NvsVideoFx;
import com.veltatix.engine.local.LMeicamTimelineVideoFx;
import com.veltatix.engine.local.LMeicamVideoFx;

public class MeicamTimelineVideoFx extends MeicamVideoFx {

    public MeicamTimelineVideoFx(NvsVideoFx nvsVideoFx,String clipType,String fxType,String desc) {
        super(nvsVideoFx,clipType,fxType,desc);
        classType = "timelineVideoFx";
    }

    @Override
    public void setIntensity(float intensity) {
        // Only this object's field is updated; this override sends nothing to the engine effect.
        this.intensity = intensity;
    }

    @Override
    public LMeicamTimelineVideoFx parseToLocalData() {
        LMeicamTimelineVideoFx localTimelineVideoFx = new LMeicamTimelineVideoFx();
        setCommonData(localTimelineVideoFx);
        localTimelineVideoFx.setInPoint(getInPoint());
        localTimelineVideoFx.setOutPoint(getOutPoint());
        return localTimelineVideoFx;
    }

    @Override
    public void recoverFromLocalData(LMeicamVideoFx localVideoFx) {
        super.recoverFromLocalData(localVideoFx);
        setCommonRecoverData(localVideoFx);
        // The cast requires the saved object to be an LMeicamTimelineVideoFx, and any other
        // LMeicamVideoFx throws ClassCastException here.
        LMeicamTimelineVideoFx localTimelineVideoFx = (LMeicamTimelineVideoFx) localVideoFx;
        setInPoint(localTimelineVideoFx.getInPoint());
        setOutPoint(localTimelineVideoFx.getOutPoint());
    }
}
