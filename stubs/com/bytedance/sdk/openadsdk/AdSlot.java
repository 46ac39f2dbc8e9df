// Plain stand-in for a Pangle ad request description; the values are only kept.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

public class AdSlot {

    private final String codeId;
    private final int orientation;
    private final MediationAdSlot mediationAdSlot;

    /**
     * No getter reads these values back in this stub, unlike the SDK's AdSlot, which exposes them,
     * for example through getCodeId.
     */
    private AdSlot(Builder b) {
        codeId = b.codeId;
        orientation = b.orientation;
        mediationAdSlot = b.mediationAdSlot;
    }

    public static class Builder {
        private String codeId;
        private int orientation;
        private MediationAdSlot mediationAdSlot;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        /** 1 vertical, 2 horizontal. */
        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setMediationAdSlot(MediationAdSlot mediationAdSlot) {
            this.mediationAdSlot = mediationAdSlot;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
