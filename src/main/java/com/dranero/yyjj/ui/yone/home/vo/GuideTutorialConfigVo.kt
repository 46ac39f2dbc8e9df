package com.dranero.yyjj.ui.yone.home.vo

/**
 * A tutorial button of the editor: its name, the video link it plays and the button image
 * (looked up from the name; -1 when unknown).
 */
data class GuideTutorialConfigVo(
    var name: String = "",
    var link: String = "",
    var imgRes: Int = -1
)
