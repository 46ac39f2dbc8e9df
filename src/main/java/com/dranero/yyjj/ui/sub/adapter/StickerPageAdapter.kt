/*
 * Pages stickers: each item of this adapter is a whole RecyclerView that shows one inner list in a
 * four-column grid through StickerAdapter.
 */
package com.dranero.yyjj.ui.sub.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dranero.yyjj.R
import com.dranero.yyjj.ui.yone.home.vo.StickerVO

class StickerPageAdapter(
    private val pages: List<List<StickerVO>>
) : RecyclerView.Adapter<StickerPageAdapter.PageViewHolder>() {

    class PageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The page layout's root must itself be a RecyclerView, or this cast throws.
         */
        val recyclerView: RecyclerView = itemView as RecyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_sticker_page_view, parent, false)
        return PageViewHolder(view)
    }

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        val list = pages[position]
        // A fresh manager and adapter on every bind replace the recycled page's previous content.
        // For example, 10 stickers fill rows of 4, 4 and 2.
        holder.recyclerView.layoutManager = GridLayoutManager(holder.recyclerView.context, 4)
        holder.recyclerView.adapter = StickerAdapter(list)
    }

    override fun getItemCount(): Int = pages.size
}
