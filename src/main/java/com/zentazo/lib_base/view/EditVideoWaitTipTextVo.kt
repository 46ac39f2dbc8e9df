package com.zentazo.lib_base.view

/**
 * One wait tip of GET /homepage/text/weight: the text and its weight in the random pick.
 */
data class EditVideoWaitTipTextVo(
    var text: String = "",
    var weight: Double = 0.0
)
