/*
 * Translates editor modes between integer type codes and EditorMode values, and gives their
 * display names. One table feeds both lookups, with the reverse map derived from it; the name
 * functions keep their own lists.
 */
package com.zentazo.edit_platform.util

import com.zentazo.edit_platform.YoneEditorContext.EditorMode

/**
 * 类型与模式的映射与工具函数
 */
object ModeConverter {

    private val typeToModeMap: Map<Int, EditorMode> = mapOf(
        3 to EditorMode.mode_create,
        1 to EditorMode.mode_explain,
        2 to EditorMode.mode_mux,
        4 to EditorMode.type_auto_ex,
        0 to EditorMode.type_default,
        5 to EditorMode.type_auto_mux,
        6 to EditorMode.type_plus_video,
        7 to EditorMode.mode_mix_mux,
        8 to EditorMode.mode_choose_wisely_will,
        10 to EditorMode.mode_hot_news
    )

    /**
     * Every mode in the table is distinct, so inverting loses no entry; for example, mode_mux maps
     * back to 2.
     */
    private val modeToTypeMap: Map<EditorMode, Int> = typeToModeMap.entries.associate { it.value to it.key }

    @JvmStatic
    fun getModeByType(type: Int): EditorMode? {
        // Unknown codes such as 9 return null.
        return typeToModeMap[type] ?: if (type == 1) EditorMode.null_type else null
    }

    @JvmStatic
    fun getTypeByMode(mode: EditorMode): Int {
        // Modes absent from the table, such as null_type, give -1.
        return modeToTypeMap[mode] ?: -1
    }

    @JvmStatic
    fun getModeName(type: Int): String {
        return when (type) {
            1 -> "解说二创"
            2 -> "混剪二创"
            3 -> "智能短剧解说"
            0 -> "深度去重"
            5 -> "自动识别解说"
            4 -> "逐帧去重"
            8 -> "进阶版智能短剧解说"
            6 -> "视频拼接"
            7 -> "高燃混剪"
            10 -> "热点资讯"
            else -> ""
        }
    }

    @JvmStatic
    fun getModeName(mode: EditorMode): String {
        return when (mode) {
            EditorMode.mode_create -> "智能短剧解说"
            EditorMode.mode_explain -> "解说二创"
            EditorMode.mode_mux -> "混剪二创"
            EditorMode.type_auto_ex -> "逐帧去重"
            EditorMode.type_default -> "深度去重"
            EditorMode.type_auto_mux -> "自动标记"
            EditorMode.mode_choose_wisely_will -> "进阶版智能短剧解说"
            EditorMode.type_plus_video -> "视频拼接"
            EditorMode.mode_mix_mux -> "高燃混剪"
            EditorMode.mode_hot_news -> "热点资讯"
            else -> ""
            }
    }
}
