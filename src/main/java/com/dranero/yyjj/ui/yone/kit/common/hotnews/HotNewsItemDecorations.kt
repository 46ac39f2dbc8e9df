package com.dranero.yyjj.ui.yone.kit.common.hotnews

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Vertical gap of 10 dp between the hot news titles.
 */
class TextListItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val gap = (10 * view.resources.displayMetrics.density).toInt()
        val position = parent.getChildAdapterPosition(view)
        outRect.set(0, if (position > 0) gap else 0, 0, 0)
    }
}

/**
 * Horizontal gap of 8 dp between the pictures of the bottom strip.
 */
class BottomImgItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val gap = (8 * view.resources.displayMetrics.density).toInt()
        val position = parent.getChildAdapterPosition(view)
        outRect.set(if (position > 0) gap else 0, 0, 0, 0)
    }
}
