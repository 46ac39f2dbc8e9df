/*
 * Inflates yone_bottom_holder_func_item for every row without attaching it to the parent, and
 * hands each FuncItem to ItemViewHolder.bindData for drawing.
 */
package com.zentazo.edit_business.nav

import android.view.LayoutInflater
import android.view.ViewGroup
import com.zentazo.edit_business.R

class FunctionListAdapter : BaseFuncListAdapter<ItemViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.yone_bottom_holder_func_item, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindData(position: Int, holder: ItemViewHolder, functionItem: FuncItem) {
        holder.bindData(functionItem)
    }

}
