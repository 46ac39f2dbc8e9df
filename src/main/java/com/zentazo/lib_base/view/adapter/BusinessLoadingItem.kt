/*
 * Holds one loading step's label, progress, completion target and index text.
 */
package com.zentazo.lib_base.view.adapter

data class BusinessLoadingItem(
    var text: String,
    var progress: Int = 0,
    val targetProgress: Int = 100,
    var isInProgress: Boolean = false,
    var progressIndex: String = ""
)
