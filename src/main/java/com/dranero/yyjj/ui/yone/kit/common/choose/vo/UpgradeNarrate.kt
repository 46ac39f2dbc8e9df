package com.dranero.yyjj.ui.yone.kit.common.choose.vo

/**
 * One narrate span of the upgraded intelligence narration (times in ms), its whole text and its
 * sentences.
 */
data class UpgradeNarrate(
    var startTime: Long = 0L,
    var endTime: Long = 0L,
    var text: String = "",
    var sentenceInfoList: List<SentenceInfo> = emptyList()
) {
    data class SentenceInfo(
        var sentence: String = "",
        var startTime: Long = 0L,
        var endTime: Long = 0L
    )
}
