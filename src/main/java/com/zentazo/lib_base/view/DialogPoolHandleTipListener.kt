/*
 * Single-method callback that hands a tip string to its implementer.
 */
package com.zentazo.lib_base.view

interface DialogPoolHandleTipListener {

    /**
     * 回调方法
     */
    fun handleTipCallback(tip: String)
}
