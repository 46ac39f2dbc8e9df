/*
 * Holds subtitle character limits as four public int fields, filled from an external API response.
 */
package com.zentazo.edit_platform.vo;

/**
 * 外部api调用是返回字符限制集合
 */
public class ResSubtitleCharLimitVo {

    /**
     * 字幕最多字符限制
     */
    public int charLimitMax;


    /**
     * 字幕最少字符限制
     */
    public int charLimitMin;

    /**
     * 最大可容纳字符数
     */
    public int maxExceedChar;

    /**
     * 最大可减少字符数
     */
    public int maxReduceChar;


    /**
     * Prints only the two limit fields, not maxExceedChar or maxReduceChar.
     */
    @Override
    public String toString() {
        return "ResSubtitleCharLimitVo{" +
                "charLimitMax=" + charLimitMax +
                ", charLimitMin=" + charLimitMin +
                '}';
    }
}
