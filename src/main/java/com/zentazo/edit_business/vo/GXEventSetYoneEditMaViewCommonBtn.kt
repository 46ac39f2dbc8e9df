/*
 * Data class carrying an Int res and an isShow flag, compared by value.
 */
package com.zentazo.edit_business.vo

data class GXEventSetYoneEditMaViewCommonBtn(
    val res: Int,
    val isShow: Boolean
)
