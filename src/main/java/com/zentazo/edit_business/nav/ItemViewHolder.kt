/*
 * Holds the text and image views of one function-list row and shows only the parts that a FuncItem
 * provides.
 */
package com.zentazo.edit_business.nav

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentazo.edit_business.R

class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val textView: TextView
    private val imageView: ImageView

    init {
        textView = view.findViewById(R.id.tv_function_item)
        imageView = view.findViewById(R.id.iv_function_item)
    }

    fun bindData(functionItem: FuncItem) {
        // A null title or icon hides its view with GONE, so the row gives up that space.
        // Visibility is set again on every bind because recycled holders keep the state of earlier
        // items.
        if (null != functionItem.title) {
            textView.text = functionItem.title
            textView.visibility = View.VISIBLE
        } else {
            textView.visibility = View.GONE
        }
        if (null != functionItem.icon) {
            imageView.setImageResource(functionItem.icon!!)
            imageView.visibility = View.VISIBLE
        } else {
            imageView.visibility = View.GONE
        }
    }
}
