// Plain stand-in for the GroMore part of an ad request; the values are only kept.
package com.bytedance.sdk.openadsdk.mediation.ad;

import java.util.HashMap;
import java.util.Map;

public class MediationAdSlot {

    private final boolean muted;
    private final Map<String, Object> extraObjects;

    private MediationAdSlot(Builder b) {
        muted = b.muted;
        // Neither muted nor the extra objects can be read back in this stub, unlike the SDK's
        // MediationAdSlot.
        extraObjects = new HashMap<>(b.extraObjects);
    }

    public static class Builder {
        private boolean muted;
        private final Map<String, Object> extraObjects = new HashMap<>();

        public Builder setMuted(boolean muted) {
            this.muted = muted;
            return this;
        }

        public Builder setExtraObject(String key, Object value) {
            extraObjects.put(key, value);
            return this;
        }

        public MediationAdSlot build() {
            return new MediationAdSlot(this);
        }
    }
}
