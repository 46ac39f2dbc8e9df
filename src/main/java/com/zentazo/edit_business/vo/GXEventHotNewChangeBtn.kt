/*
 * Data class carrying an Int res and an isClick flag, compared by value.
 */
package com.zentazo.edit_business.vo

data class GXEventHotNewChangeBtn(
    val res: Int,
    val isClick: Boolean
)
