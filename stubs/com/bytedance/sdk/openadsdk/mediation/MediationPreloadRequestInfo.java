// Plain stand-in for a GroMore preload request: ad type, slot and the ad ids to preload; the values are only kept.
package com.bytedance.sdk.openadsdk.mediation;

import com.bytedance.sdk.openadsdk.AdSlot;

import java.util.ArrayList;
import java.util.List;

public class MediationPreloadRequestInfo implements IMediationPreloadRequestInfo {

    private final int adType;
    private final AdSlot adSlot;
    private final List<String> primeRitList;

    public MediationPreloadRequestInfo(int adType, AdSlot adSlot, List<String> primeRitList) {
        this.adType = adType;
        this.adSlot = adSlot;
        this.primeRitList = new ArrayList<>(primeRitList);
    }
}
