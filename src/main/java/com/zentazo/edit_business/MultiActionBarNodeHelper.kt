/*
 * Exposes a read-only LiveData view of a private MutableLiveData carrying an Int paired with a
 * FuncItem.
 */
package com.zentazo.edit_business

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.zentazo.edit_business.nav.FuncItem

class MultiActionBarNodeHelper {

    private val _expendChildListState = MutableLiveData<Pair<Int, FuncItem>>()
    val expendChildListState: LiveData<Pair<Int, FuncItem>> =
        _expendChildListState

}
