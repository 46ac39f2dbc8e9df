package com.veltatix.engine.asset.bean;

import com.veltatix.engine.bean.BaseInfo;

/**
 * An effect material: a built-in effect name or an installed package id.
 */
public class AssetInfo extends BaseInfo {
    private String effectId;

    public String getEffectId() {
        return effectId;
    }

    public void setEffectId(String effectId) {
        this.effectId = effectId;
    }
}
