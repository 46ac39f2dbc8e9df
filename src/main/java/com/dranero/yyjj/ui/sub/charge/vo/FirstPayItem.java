/*
 * Holds one reward line of the first-purchase offer: an icon reference and its text, both Strings
 * stored and returned as set.
 */
package com.dranero.yyjj.ui.sub.charge.vo;

/**
 * One reward line of the first-purchase offer.
 */
public class FirstPayItem {

    private String icon;
    private String content;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
