/*
 * Holds the package id of an applied theme, fixed at creation, and a theme music volume that
 * starts at 1 and can be changed afterwards.
 */
package com.veltatix.engine.bean;

import java.io.Serializable;

/**
 * The theme applied to a timeline and its music volume.
 */
public class MeicamTheme implements Serializable {
    private final String themePackageId;
    private float themeVolume = 1f;

    public MeicamTheme(String themePackageId) {
        this.themePackageId = themePackageId;
    }

    public String getThemePackageId() {
        return themePackageId;
    }

    public float getThemeVolume() {
        return themeVolume;
    }

    public void setThemeVolume(float themeVolume) {
        this.themeVolume = themeVolume;
    }
}
