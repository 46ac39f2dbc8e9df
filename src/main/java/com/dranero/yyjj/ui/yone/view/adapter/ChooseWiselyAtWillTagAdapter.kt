/*
 * Shows a list of text tags in a RecyclerView, each row a text button with a left icon shown for
 * error items and a right icon for selected items. One clicked row is tracked at a time: each tap
 * moves the item's isClick flag and the clickPosition index together, and on bind the highlighted
 * background follows isClick. setAutoMuxTags replaces the contents and recomputes the clicked
 * index from the new items. Each tap reports the tapped position to the constructor's callback.
 */
package com.dranero.yyjj.ui.yone.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dranero.yyjj.R

class ChooseWiselyAtWillTagAdapter(private val tags: MutableList<ChooseWiselyAtWillTagItem>, private val clickListener: (Int)-> Unit):
    RecyclerView.Adapter<ChooseWiselyAtWillTagAdapter.TagViewHolder>() {


    fun setAutoMuxTags(newTags: MutableList<ChooseWiselyAtWillTagItem>) {
        // The copy is taken first so that passing this adapter's own list, as returned by
        // getDatas, is not emptied by clear.
        val copy = newTags.toList()
        tags.clear()
        tags.addAll(copy)
        // When no item is flagged, indexOfFirst gives -1, which is coerced to 0, so the first row
        // counts as clicked.
        clickPosition = tags.indexOfFirst { it.isClick }.coerceAtLeast(0)
        notifyDataSetChanged()
    }

    /**
     *  记录当前点击的按钮位置，默认点击的第一个
     */
    private var clickPosition = 0

    fun getTargetTag(index: Int): ChooseWiselyAtWillTagItem {
        return tags[index]
    }

    /**
     * Returns the live backing list, so edits made through it show only after a notify call.
     */
    fun getDatas(): MutableList<ChooseWiselyAtWillTagItem> {
        return tags
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.choose_wisely_will_adapter_item, parent, false)
        return TagViewHolder(view)
    }

    override fun onBindViewHolder(holder: TagViewHolder, position: Int, payloads: MutableList<Any>) {
        // The default super implementation delegates to the two-argument bind, so a full bind
        // always runs first.
        super.onBindViewHolder(holder, position, payloads)
        if (payloads.isEmpty()) {
            val item = tags[holder.bindingAdapterPosition]
            if (item.isError) {
                holder.ivLeftIcon.visibility = View.VISIBLE
            }else{
                holder.ivLeftIcon.visibility = View.GONE
            }
            if (item.isHasSelected) {
                holder.ivRightIcon.visibility = View.VISIBLE
            }else{
                holder.ivRightIcon.visibility = View.GONE
            }
        } else {
            onBindViewHolder(holder, position)
        }
    }

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        val item = tags[holder.bindingAdapterPosition]
        with(holder.button) {
            text = item.text
            setOnClickListener {
                // 把上个点击位置设置成默认
                tags[clickPosition].isClick = false
                item.isClick = true
                notifyItemChanged(clickPosition)
                // 设置更新点击item
                setBackgroundResource(R.mipmap.icon_auto_mux_tag_view_light)
                clickPosition = holder.bindingAdapterPosition
                clickListener.invoke(holder.bindingAdapterPosition)
            }
        }
        if (item.isClick){
            holder.button.setBackgroundResource(R.mipmap.icon_auto_mux_tag_view_light)
        }else{
            holder.button.setBackgroundResource(R.mipmap.icon_auto_mux_tag_view_default)
        }
        if (item.isError) {
            holder.ivLeftIcon.visibility = View.VISIBLE
        }else{
            holder.ivLeftIcon.visibility = View.GONE
        }
        if (item.isHasSelected) {
            holder.ivRightIcon.visibility = View.VISIBLE
        }else{
            holder.ivRightIcon.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return tags.size
    }

    class TagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val button: TextView = itemView.findViewById(R.id.tvItem)
        val ivLeftIcon: ImageView = itemView.findViewById(R.id.ivLeftIcon)
        val ivRightIcon: ImageView = itemView.findViewById(R.id.ivRightIcon)
    }
}
