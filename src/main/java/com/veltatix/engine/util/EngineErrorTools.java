/*
 * Three static lookup tables map integer codes to message text: compile errors, hardware errors
 * and engine states. A code missing from a table yields null from get.
 */
package com.veltatix.engine.util;

import java.util.HashMap;

/**
 * 类描述 引擎的错误码对照表
 */
public class EngineErrorTools {

    public static final HashMap<Integer, String> CompileErrorMsg = new HashMap<Integer, String>() {{
        put(0, "无错误");
        put(1, "取消编译");
        put(2, "视频编码器设置错误");
        put(3, "视频编码错误");
        put(4, "视频解码错误");
        put(5, "复用错误");
    }};

    /**
     * Codes here start at 0 with the encoder-setting error, so the same number means a different
     * error than in the compile table.
     */
    public static final HashMap<Integer, String> HardwareErrorMsg = new HashMap<Integer, String>() {{
        put(0, "流媒体引擎硬件错误类型视频编码器设置错误");
        put(1, "流媒体引擎硬件错误类型视频编码错误");
        put(2, "流媒体引擎硬件错误类型视频解码器设置错误");
        put(3, "流媒体引擎硬件错误类型视频解码错误");
    }};

    public static final HashMap<Integer, String> EngineHasMap = new HashMap<Integer, String>() {{
        put(5, "生成文件");
        put(4, "定位");
        put(3, "播放");
        put(0, "引擎停止");
        put(1, "采集预览");
        put(2, "拍摄录制");
    }};
}
