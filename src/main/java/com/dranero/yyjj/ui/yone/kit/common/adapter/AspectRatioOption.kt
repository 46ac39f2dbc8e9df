/*
 * Holds one aspect ratio choice's label, icon resource, type and selection flag.
 */
package com.dranero.yyjj.ui.yone.kit.common.adapter

data class AspectRatioOption(
    val label: String,
    val imageResId: Int,
    val type: Int,
    var isSelected: Boolean = false,
)
