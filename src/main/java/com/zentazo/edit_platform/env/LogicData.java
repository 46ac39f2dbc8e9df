package com.zentazo.edit_platform.env;

/**
 * Description: 逻辑静态数据
 */
public class LogicData {

    /**
     * 字幕模式
     */
    public static final String LOGIC_CAPTION = "caption";
    /**
     * 自动字幕
     */
    public static final String LOGIC_AUTO_CAPTION = "auto-caption";
}
