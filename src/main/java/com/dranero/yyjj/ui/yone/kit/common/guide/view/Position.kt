package com.dranero.yyjj.ui.yone.kit.common.guide.view

/**
 * Side of the last guide icon on which addTipImageView places a tip.
 */
enum class Position {
    TOP,
    BOTTOM,
    LEFT,
    RIGHT
}
