/*
 * Holds a grid entry's fixed icon and pointName plus the single action picked by the constructor
 * used; callers read the getters to find which action is set.
 */
package com.dranero.yyjj.ui.yone.vo;

import com.dranero.yyjj.ui.yone.home.dialog.Home2SelectDialog;

/**
 * One entry of the home tab grid. It opens a jump url, a function type (>= 0) or a select dialog;
 * whichever is not given stays empty, -1 or null. tipRes 0 means no tip badge.
 */
public class Home2Item {
    private final int iconRes;
    private int tipRes;
    private String jumpUrl;
    /**
     * -1 marks that no function type is set; only the constructors taking funType change it.
     */
    private int funType = -1;
    private Home2SelectDialog.SelectType homeSelect;
    private final String pointName;

    /**
     * Url entry with a tip badge; funType stays -1 and homeSelect stays null.
     */
    public Home2Item(int iconRes, int tipRes, String jumpUrl, String pointName) {
        this.iconRes = iconRes;
        this.tipRes = tipRes;
        this.jumpUrl = jumpUrl;
        this.pointName = pointName;
    }

    /**
     * Function entry with a tip badge; jumpUrl and homeSelect stay null.
     */
    public Home2Item(int iconRes, int tipRes, int funType, String pointName) {
        this.iconRes = iconRes;
        this.tipRes = tipRes;
        this.funType = funType;
        this.pointName = pointName;
    }

    /**
     * Url entry without a tip: tipRes stays 0.
     */
    public Home2Item(int iconRes, String jumpUrl, String pointName) {
        this.iconRes = iconRes;
        this.jumpUrl = jumpUrl;
        this.pointName = pointName;
    }

    /**
     * Function entry without a tip; only the int type of the second argument tells it apart from
     * the url constructor.
     */
    public Home2Item(int iconRes, int funType, String pointName) {
        this.iconRes = iconRes;
        this.funType = funType;
        this.pointName = pointName;
    }

    /**
     * Dialog entry: tipRes stays 0, jumpUrl stays null and funType stays -1.
     */
    public Home2Item(int iconRes, Home2SelectDialog.SelectType homeSelect, String pointName) {
        this.iconRes = iconRes;
        this.homeSelect = homeSelect;
        this.pointName = pointName;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTipRes() {
        return tipRes;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public int getFunType() {
        return funType;
    }

    public Home2SelectDialog.SelectType getHomeSelect() {
        return homeSelect;
    }

    public String getPointName() {
        return pointName;
    }
}
