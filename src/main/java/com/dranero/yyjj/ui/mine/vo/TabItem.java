package com.dranero.yyjj.ui.mine.vo;

/**
 * One entry of the mine page tab grid.
 */
public class TabItem {

    private int iconRes;
    private String title;

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
