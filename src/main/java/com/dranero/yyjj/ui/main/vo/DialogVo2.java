/*
 * Carries two strings, a popup image URL and a jump link, with plain getters and setters and no
 * logic of its own.
 */
package com.dranero.yyjj.ui.main.vo;

public class DialogVo2 {
    /**
     * 弹窗图片链接
     */
    private String popupsUrl;
    /**
     * 跳转链接
     */
    private String jumpUrl;

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getPopupsUrl() {
        return popupsUrl;
    }

    public void setPopupsUrl(String popupsUrl) {
        this.popupsUrl = popupsUrl;
    }
}
