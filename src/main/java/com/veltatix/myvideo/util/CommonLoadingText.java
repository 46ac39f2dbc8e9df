/*
 * Holds loading-dialog texts as shared static strings, one per long-running step such as
 * deduplication, preview generation, voice synthesis, subtitle work and compositing. The fields
 * are public and not final, so any caller can read them and can also reassign them for the whole
 * process.
 */
package com.veltatix.myvideo.util;

/**
 * 公共加载显示时，需要显示的文本类
 */
public class CommonLoadingText {
    /**
     * 视频去重中，请稍候...
     */
    public static String VIDEO_DEDUPLICATION_PLEASE_WAIT = "视频去重中";

    /**
     * 正在生成预览视频，请稍候...
     */
    public static String GENERATING_PREVIEW_VIDEO_PLEASE_LATER = "正在生成预览视频";

    /**
     * 处理中
     */
    public static String NEXT_HANDLE_PLEASE_WAIT = "处理中";

    /**
     * 预处理中，请稍候...
     */
    public static String PREPROCESSING_PLEASE_WAIT = "预处理中";


    /**
     * 正在进行文本生成，请稍候...
     */
    public static String TEXT_GENERATION_IS_BEING_MADE_PLEASE_WAIT = "文本生成中";

    /**
     * 音色合成中，请稍候...
     */
    public static String SYNTHESIZING_PLEASE_WAIT = "音色合成中";

    /**
     * 智能语音转换中，请稍后...
     */
    public static String INTELLIGENT_VOICE_TRANSLATION_PLEASE_LATER = "智能语音转换中";

    /**
     * 去除全局字幕中，请稍后...
     */
    public static String REMOVE_GLOBAL_SUBTITLES_IN_A_LATER_TIME = "去除全局字幕中";

    /**
     * 字幕样式生成中，请稍后...
     */
    public static String SUBTITLE_STYLE_GENERATION_IS_BEING_MADE_LATER = "字幕样式生成中";

    /**
     * Loading text shown while fragments are being generated.
     */
    public static String FRAGMENT_GENERATION_PLEASE_WAIT = "片段生成中";

    /**
     * 视频合成中，请稍后...
     */
    public static String VIDEO_COMPOSITING_PLEASE_LATER = "视频合成中";


}
