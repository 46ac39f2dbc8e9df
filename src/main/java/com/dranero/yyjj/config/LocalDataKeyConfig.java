package com.dranero.yyjj.config;

/**
 * Keys of values kept on the device (MMKVS.getMmkv()).
 */
public class LocalDataKeyConfig {
    /** Split interval of the automatic editor, ms. */
    public static final String MMKV_AUTO_EDITOR_MS = "mmkv_auto_editor_ms";
    public static final String MMKV_AUTO_EDITOR_SPEED_RANDOM = "mmkv_auto_editor_speed_random";
    /** Remaining uses of the speed-up. */
    public static final String MMKV_AUTO_EDITOR_SPEED_COUNT = "mmkv_auto_editor_speed_count";
    public static final String MMKV_AUTO_EDITOR_DEEP_DUP_COUNT = "mmkv_auto_editor_deep_dup_count";
    public static final String MMKV_AUTO_EDITOR_FRAME_EXTRACTION = "mmkv_auto_editor_frame_extraction";
    /** Whether the phone counts as high-end. */
    public static final String MMKV_PHONE_IS_HEIGHT = "mmkv_phone_is_height";
}
