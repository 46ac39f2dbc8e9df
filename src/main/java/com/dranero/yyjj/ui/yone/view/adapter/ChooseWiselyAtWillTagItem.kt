/*
 * Mutable tag row: a label with error, selected and clicked flags.
 */
package com.dranero.yyjj.ui.yone.view.adapter

data class ChooseWiselyAtWillTagItem(var text: String, var isHasSelected: Boolean = false, var isError: Boolean = false, var isClick: Boolean = false)
