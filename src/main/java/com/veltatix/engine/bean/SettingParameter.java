package com.veltatix.engine.bean;

import java.io.Serializable;

/**
 * Saved editor settings (stored as JSON by PreferencesManager).
 */
public class SettingParameter implements Serializable {
    /**
     * Export resolution grade: 1 = 480p, 2 = 720p, 3 = 1080p.
     */
    private int compileResolution = 2;

    public int getCompileResolution() {
        return compileResolution;
    }

    public void setCompileResolution(int compileResolution) {
        this.compileResolution = compileResolution;
    }
}
