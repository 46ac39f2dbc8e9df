package com.dranero.yyjj.ui.yone.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing for left-aligned wrapping tags: each item gets [space] px to its right and below it,
 * so a lone item in a row stays at the left edge.
 */
class SingleItemLeftAlignDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, space, space)
    }
}
