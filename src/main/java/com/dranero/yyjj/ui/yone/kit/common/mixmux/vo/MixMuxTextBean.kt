package com.dranero.yyjj.ui.yone.kit.common.mixmux.vo

/**
 * Montage narration answer: the narration lines (times in ms) and the uses left.
 */
class MixMuxTextBean {
    var montageNarrateInfo: List<NarrateInfo>? = null
    var surplusNum: Int = 0

    class NarrateInfo {
        var content: String? = null
        var startTime: Long? = null
        var endTime: Long? = null
    }
}
