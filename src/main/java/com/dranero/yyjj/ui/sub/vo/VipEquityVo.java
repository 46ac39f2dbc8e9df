/*
 * Holds one VIP privilege: a name and an icon reference. VipTabAdapter shows the name and loads
 * the icon with Glide.
 */
package com.dranero.yyjj.ui.sub.vo;

/**
 * One privilege of a VIP level.
 */
public class VipEquityVo {

    private String name;
    private String iconUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
