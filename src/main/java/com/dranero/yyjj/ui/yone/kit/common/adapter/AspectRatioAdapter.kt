/*
 * Shows aspect ratio choices in a RecyclerView, keeps one row selected, and reports each change of
 * selection to the constructor callback. A row click or either setSelectItem overload ends in the
 * index-based setSelectItem. That method stores selectedPosition, rebinds the old and new rows so
 * bind can set their selected state, then calls the callback. Options must be supplied through
 * updateOptions first, because an empty list rejects every index.
 */
package com.dranero.yyjj.ui.yone.kit.common.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.dranero.yyjj.R
import com.veltatix.base.utils.YOneLogger

import java.util.ArrayList

class AspectRatioAdapter(
    private val onOptionSelected: (Int) -> Unit
) : RecyclerView.Adapter<AspectRatioAdapter.ViewHolder>() {

    private var options: List<AspectRatioOption> = ArrayList()
    /**
     * -1 means nothing is selected. It is the start value and the value after updateOptions, and
     * the index setter never stores it.
     */
    private var selectedPosition: Int = -1

    fun setSelectItem(position: Int) {
        // Out-of-range indices are ignored silently, e.g. position 6 when there are six options.
        if (position < 0 || position >= options.size) return
        
        // Choosing the current row again does nothing, so the callback fires only on a real
        // change.
        if (selectedPosition != position) {
            val previousSelected = selectedPosition
            selectedPosition = position
            if (previousSelected >= 0) {
                notifyItemChanged(previousSelected)
            }
            notifyItemChanged(position)
            onOptionSelected(position)
        }
    }

    fun updateOptions(newOptions: List<AspectRatioOption>) {
        options = newOptions
        // The callback is not told that the selection was cleared.
        selectedPosition = -1
        notifyDataSetChanged()
    }

    fun setSelectItem(item: AspectRatioOption) {
        // indexOf uses data-class equality, so a different instance with equal label, image, type
        // and isSelected matches, while a differing isSelected misses.
        val index = options.indexOf(item)
        if (index != -1) {
            setSelectItem(index)
        } else {
            YOneLogger.w("AspectRatioAdapter", "Item not found in the options list")
        }
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside options.
     */
    fun getItem(index: Int) = options[index]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_aspect_ratio, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = options[position]
        holder.bind(item, position)
    }

    override fun getItemCount(): Int {
        return options.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imageView: ImageView = itemView.findViewById(R.id.imageView)
        private val textView: TextView = itemView.findViewById(R.id.textView)
        private val ctlBroand: ConstraintLayout = itemView.findViewById(R.id.ctlBroand)

        fun bind(option: AspectRatioOption, position: Int) {
            imageView.setImageResource(option.imageResId)
            textView.text = option.label
            // Reads the adapter's selectedPosition, which is why setSelectItem rebinds both the
            // old and the new row.
            ctlBroand.isSelected = position == selectedPosition
            itemView.setOnClickListener {
                setSelectItem(position)
            }
        }
    }

    companion object {
        /**
         * Lets Java call it as a static method. Each call builds a new mutable list.
         */
        @JvmStatic
        fun getAspectRatioList(): MutableList<AspectRatioOption> = mutableListOf(
            AspectRatioOption("原始", R.mipmap.icon_aspect_origin, 0),
            AspectRatioOption("9 : 16", R.mipmap.icon_aspect_9_16, 4),
            AspectRatioOption("16 : 9", R.mipmap.icon_aspect_16_9, 1),
            AspectRatioOption("1 : 1", R.mipmap.icon_aspect_1_1, 2),
            AspectRatioOption("3 : 4", R.mipmap.icon_aspect_3_4, 16),
            AspectRatioOption("4 : 3", R.mipmap.icon_aspect_4_3, 8)
        )
    }
}
