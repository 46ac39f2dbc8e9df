/*
 * Anchor points for guide icons around a highlight; ALL has no placement.
 */
package com.dranero.yyjj.ui.yone.kit.common.guide.view

enum class GuideScene {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
    TOP_CENTER,
    BOTTOM_CENTER,
    ALL
}
