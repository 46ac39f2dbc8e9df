/*
 * Renders font resources, marking VIP fonts and fonts still to download, and picks each row's
 * background from a per-position status. saveFontButtonStatus moves the active status from the
 * previous index to a new one. setCurrentItemProgress and removeItemProgress keep download
 * percentages that convert reads back. Both maps are keyed by adapter position, so their entries
 * stay with a position rather than with a font.
 */
package com.dranero.yyjj.ui.yone.kit.common.adapter

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.dranero.yyjj.R
import com.dranero.yyjj.utils.download.entity.FontResource
import com.veltatix.base.utils.ThreadUtils
import com.veltatix.third.adpater.BaseQuickAdapter
import com.veltatix.third.adpater.BaseViewHolder

import java.io.File
import java.util.LinkedHashMap

class FontAdapter :
    BaseQuickAdapter<FontResource, BaseViewHolder>(R.layout.yone_font_adapter_item) {

    /**
     * 当前选中项的索引
     */
    private var lastSelectedIndex = 0
    /**
     * A position missing from this map renders like DEFAULT through the else branch in convert.
     */
    private val stateHashMap = LinkedHashMap<Int, ItemStatus>()

    /**
     * 按位置记录下载进度
     */
    private val progressHashMap = LinkedHashMap<Int, Int>()

    /**
     * The last state passed to saveFontButtonStatus. It is readable from outside but set only
     * there.
     */
    var currentStatus = ItemStatus.DEFAULT
        private set

    /**
     * 保存点击状态
     */
    fun saveFontButtonStatus(state: ItemStatus, index: Int) {
        // The reset of the old index and the write of the new one run together in one block passed
        // to ThreadUtils.runOnUiThread.
        ThreadUtils.runOnUiThread {
            this.currentStatus = state
            // The old index is reset before the new state is written. So if index equals
            // lastSelectedIndex, e.g. 3 twice, row 3 still ends up holding the new state.
            stateHashMap[lastSelectedIndex] = ItemStatus.DEFAULT
            notifyItemChanged(lastSelectedIndex)
            // Removing first and then putting moves the key to the end of the LinkedHashMap's
            // insertion order.
            stateHashMap.remove(index)
            stateHashMap[index] = state
            lastSelectedIndex = index
            notifyItemChanged(index)
        }
    }

    /**
     * Returns null for a position that was never given a status.
     */
    fun getCurrentStatus(index: Int) = stateHashMap[index]

    fun getCurrentIndex() = lastSelectedIndex

    override fun convert(helper: BaseViewHolder, item: FontResource?) {
        val ivBackground = helper.getView<ImageView>(R.id.ivBackground)
        val ivForeground = helper.getView<ImageView>(R.id.ivForeground)
        val ivVipTag = helper.getView<ImageView>(R.id.ivVipTag)
        val ivDownloadTag = helper.getView<ImageView>(R.id.ivDownloadTag)
        val progressBar = helper.getView<ProgressBar>(R.id.progress_bar)
        val tvFontDefault = helper.getView<TextView>(R.id.tvFontDefault)
        item?.run {
            // id -1 marks the entry that shows tvFontDefault text instead of an icon. It never
            // gets the VIP tag.
            if (fontType == 1 && this.id != -1) {
                ivVipTag.visibility = View.VISIBLE
            } else {
                ivVipTag.visibility = View.GONE
            }
            // The download tag shows for a non-default font with no local path. It also shows for
            // any font whose stored path names a file that does not exist, including id -1.
            if ((this.localPath.isNullOrEmpty() && this.id != -1)) {
                ivDownloadTag.visibility = View.VISIBLE
            } else {
                if (this.localPath?.isNotEmpty() == true) {
                    if (!File(this.localPath!!).exists()) {
                        ivDownloadTag.visibility = View.VISIBLE
                    } else {
                        ivDownloadTag.visibility = View.GONE
                    }
                } else {
                    ivDownloadTag.visibility = View.GONE
                }
            }
            // The query string is dropped before loading, e.g. "a/b.png?t=1" loads "a/b.png".
            getBaseImageUrl(iconUrl)?.apply {
                if (isNotEmpty()) {
                    Glide.with(ivForeground)
                        .load(this)
                        .fitCenter()
                        .into(ivForeground)
                }
            }
            if (this.id == -1) {
                tvFontDefault.visibility = View.VISIBLE
                ivForeground.visibility = View.GONE
            } else {
                tvFontDefault.visibility = View.GONE
                ivForeground.visibility = View.VISIBLE
            }
        }
        // Status and progress are looked up by row position, not by the FontResource.
        when (stateHashMap[helper.adapterPosition]) {
            ItemStatus.SELECTED -> {
                progressBar.visibility = View.GONE
                ivBackground.setImageResource(R.mipmap.icon_font_item_light_bg)
            }

            ItemStatus.DOWNLOADING -> {
                progressBar.visibility = View.VISIBLE
                ivBackground.setImageResource(R.mipmap.icon_font_item_default_bg)
            }

            else -> {
                progressBar.visibility = View.GONE
                ivBackground.setImageResource(R.mipmap.icon_font_item_default_bg)
            }
        }
        // A position with no recorded progress shows 0.
        progressBar.progress = progressHashMap[helper.adapterPosition] ?: 0
    }

    private fun getBaseImageUrl(url: String?): String? {
        return if (!url.isNullOrEmpty()) {
            try {
                // substringBefore returns the whole string when there is no '?'.
                url.substringBefore("?")
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
    }

    fun setCurrentItemProgress(progress: Int, position: Int) {
        progressHashMap[position] = progress
        // Only this row is rebound. The bar is visible only while its status is DOWNLOADING.
        notifyItemChanged(position)
    }

    fun removeItemProgress(position: Int) {
        // This does not notify the adapter. The old value stays on screen until the row rebinds,
        // and then it reads 0.
        progressHashMap.remove(position)
    }
}
