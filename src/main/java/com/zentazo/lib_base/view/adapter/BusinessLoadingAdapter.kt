/*
 * Shows a list of loading steps in a RecyclerView, where each row has a label, a percent or a
 * completion icon, and an optional index text. Callers load steps with setData and then push
 * progress through updateProgress. That method only lets progress rise, and it passes the
 * in-progress flag to the next row once a step reaches its target. Binding reads each
 * BusinessLoadingItem and also rewrites its isInProgress flag from progress versus targetProgress,
 * so the flag follows whatever was last drawn.
 */
package com.zentazo.lib_base.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.veltatix.base.R

class BusinessLoadingAdapter(private val context: Context) : RecyclerView.Adapter<BusinessLoadingAdapter.ProgressViewHolder>() {
    /**
     * Binding and the update methods change these item objects in place, so the items keep their
     * state between calls.
     */
    private var items: MutableList<BusinessLoadingItem> = mutableListOf()

    inner class ProgressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvText: TextView = itemView.findViewById(R.id.tvText)
        val tvProgress: TextView = itemView.findViewById(R.id.tvProgress)
        val ivComplete: ImageView = itemView.findViewById(R.id.ivComplete)
        val tvProgressIndex: TextView = itemView.findViewById(R.id.tvProgressIndex)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgressViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.business_loading_adapter_item, parent, false)
        return ProgressViewHolder(view)
    }

    override fun onBindViewHolder(holder: ProgressViewHolder, position: Int) {
        // The position comes from RecyclerView and is expected to be below getItemCount.
        val item = items[position]

        // 設置文字
        holder.tvText.text = item.text

        // 根據進度狀態設置顯示
        when {
            // 進度完成
            item.progress >= item.targetProgress -> {
                holder.tvProgress.visibility = View.GONE
                holder.ivComplete.visibility = View.VISIBLE
                // Binding itself clears the flag for a finished row, whatever value an update
                // method set before.
                item.isInProgress = false
            }
            // 進行中
            else -> {
                holder.tvProgress.visibility = View.VISIBLE
                holder.ivComplete.visibility = View.GONE
                holder.tvProgress.text = "${item.progress}%"
                // Any row below its target is marked in progress when drawn, so after a full
                // refresh every unfinished row carries the flag.
                item.isInProgress = true
            }
        }

        // 設置文字顏色
        val textColor = when {
            // With the default target of 100, a row at 40 becomes white. A row at 0 keeps the
            // default color even when it is the current step, and a finished row at 100 also keeps
            // the default color.
            item.isInProgress && item.progress > 0 && item.progress < 100 
                -> context.getColor(R.color.white) // 進行中
            else -> context.getColor(R.color.color_business_loading_text_default) // 其他
        }

        holder.tvText.setTextColor(textColor)
        holder.tvProgress.setTextColor(textColor)

        // If progressIndex is empty, the view is cleared, so a reused row shows no index of
        // another item.
        if (item.progressIndex.isNotEmpty()) {
            holder.tvProgressIndex.text = item.progressIndex
        } else {
            holder.tvProgressIndex.text = ""
        }
    }

    override fun getItemCount(): Int = items.size

    // 更新進度的方法
    fun updateProgress(position: Int, newProgress: Int) {
        // An out-of-range position is ignored with no error.
        if (position >= 0 && position < items.size) {
            val item = items[position]

            // 檢查新進度是否小於當前進度，如果是則不更新
            if (newProgress < item.progress) {
                return
            }

            // Progress is not capped, so a value such as 120 is stored as is and the row shows as
            // complete.
            item.progress = newProgress

            // 當進度達到目標時，更新狀態
            if (newProgress >= item.targetProgress) {
                item.isInProgress = false
                // 檢查是否有下一個項目，如果有則設置其為進行中
                if (position + 1 < items.size) {
                    // For example, with target 100, once item 0 reaches 100, item 1 becomes the
                    // current step. Its text stays in the default color until its own progress
                    // rises above 0.
                    items[position + 1].isInProgress = true
                    notifyItemChanged(position + 1)
                }
            } else {
                item.isInProgress = true
            }
            // Redraws every row, so each flag and color is computed again from the stored
            // progress.
            notifyDataSetChanged()
        }
    }

    fun updateTargetText(position: Int, newText: String) {
        if (position >= 0 && position < items.size) {
            val item = items[position]
            
            // An empty string clears the index view on the next bind.
            item.progressIndex = newText
            notifyItemChanged(position)
        }
    }

    // 設置新的項目列表
    fun setData(newItems: List<BusinessLoadingItem>) {
        // The passed items are reset in place, so any progress they carried in is lost.
        items.clear()
        items.addAll(newItems)

        // 重置所有項目的進度
        items.forEach {
            it.isInProgress = false
            it.progress = 0
        }

        // 只有第一個項目設置為進行中
        if (items.isNotEmpty()) {
            items[0].isInProgress = true
        }
        notifyDataSetChanged()
    }

    // 重置所有進度
    fun resetProgress() {
        // Unlike setData, no row is marked as the current step here.
        items.forEach { item ->
            item.progress = 0
            item.isInProgress = false
        }
        notifyDataSetChanged()
    }

    // 更新指定位置的項目
    fun updateItem(position: Int, newItem: BusinessLoadingItem) {
        if (position >= 0 && position < items.size) {
            // The new item is drawn with its own progress and flag, without any reset.
            items[position] = newItem
            notifyItemChanged(position)
        }
    }

    // 添加多個項目
    fun addItems(newItems: List<BusinessLoadingItem>) {
        // Appended items keep the progress they were given, unlike with setData.
        val startPos = items.size
        items.addAll(newItems)
        notifyItemRangeInserted(startPos, newItems.size)
    }

    // 移除指定位置的項目
    fun removeItem(position: Int) {
        if (position >= 0 && position < items.size) {
            items.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    // 獲取指定位置的項目進度
    fun getItemProgress(position: Int): Int {
        // An out-of-range position returns 0, the same value as a step that has not started.
        return if (position >= 0 && position < items.size) {
            items[position].progress
        } else {
            0
        }
    }
}
