/*
 * Defines analytics event ID strings, each spelled the same as its constant's name.
 * PointUtils.send takes an ID like these as its eventId.
 */
package com.dranero.yyjj.utils.point;

public class PointConstant {

    /**
     * 推广首页列表
     */
    public static final String PromotionItemClick = "PromotionItemClick";

    /**
     * 点击首页
     */
    public static final String HomePlayletItemClick = "HomePlayletItemClick";


    /**
     * The string, not the Java name, is the ID the event is recorded under, so renaming a constant
     * must leave its value as it is.
     */
    public static final String PromotionPlayletBtn = "PromotionPlayletBtn";
    public static final String LookMoreNews = "LookMoreNews";
    public static final String LookMoreBoom = "LookMoreBoom";
    public static final String MainIconClick = "MainIconClick";
    public static final String PromotionBtn = "PromotionBtn";
    public static final String HomeTab = "HomeTab";
    public static final String MineTabClick = "MineTabClick";
    public static final String PromotionSearch = "PromotionSearch";
    public static final String HomeTabClick = "HomeTabClick";
}
