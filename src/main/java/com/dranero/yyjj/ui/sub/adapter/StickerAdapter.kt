/*
 * Shows a fixed list of StickerVO items, with one ImageView per item. Each holder inflates
 * adapter_sticker_item_view and looks up the ImageView once. Binding only starts a Glide load of
 * imgUrl into that view. Because Glide replaces any earlier request on the same target, a recycled
 * holder does not keep its old image load.
 */
package com.dranero.yyjj.ui.sub.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dranero.yyjj.R
import com.dranero.yyjj.ui.yone.home.vo.StickerVO

class StickerAdapter(private val stickerList: List<StickerVO>) : RecyclerView.Adapter<StickerAdapter.StickerViewHolder>() {

    class StickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The item layout must contain ivImage, because a missing view fails this non-null
         * property.
         */
        val ivImage: ImageView = itemView.findViewById(R.id.ivImage)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_sticker_item_view, parent, false)
        return StickerViewHolder(view)
    }

    override fun onBindViewHolder(holder: StickerViewHolder, position: Int) {
        val vo = stickerList[position]
        Glide.with(holder.itemView.context)
            .load(vo.imgUrl)
            .into(holder.ivImage)
    }

    override fun getItemCount(): Int = stickerList.size
}
