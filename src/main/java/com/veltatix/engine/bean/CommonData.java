package com.veltatix.engine.bean;

/**
 * Shared value conversions.
 */
public class CommonData {
    /**
     * Volume slider value (0..100) to engine gain: 50 is the original loudness (gain 1), 100
     * doubles it.
     */
    public static float getVolumnSize(int sliderValue) {
        int value = Math.max(0, Math.min(100, sliderValue));
        return value / 50f;
    }
}
