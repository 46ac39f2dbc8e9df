package com.dranero.yyjj.scene;

/**
 * Result of the scene logic: the global config JSON and the scene list JSON.
 */
public class VideoSceneResultPo {

    private String globleConfig;
    private String scene;

    public String getGlobleConfig() {
        return globleConfig;
    }

    public void setGlobleConfig(String globleConfig) {
        this.globleConfig = globleConfig;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }
}
