/*
 * Receives taps on a function-list row, with its item and position.
 */
package com.zentazo.edit_business.nav

interface IFuncItemClick {
    fun onItemClick(funcItem: FuncItem, position: Int)
}
