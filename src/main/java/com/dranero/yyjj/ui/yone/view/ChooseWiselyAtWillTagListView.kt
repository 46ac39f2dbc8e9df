/*
 * Shows a list of tag items in a RecyclerView whose flexbox layout wraps them onto several rows,
 * and a button switches the list between a collapsed height and its full height. setTags gives the
 * items to the adapter. After the view's next pass it measures the list with no size limits and
 * keeps that height as the collapsed height. toggleExpand and updateViewHeight then set the list's
 * height to either that stored value or WRAP_CONTENT. Error and selected flags are written onto
 * the adapter's items by index, and item clicks pass from the adapter through onTagClicked to the
 * one registered listener.
 */
package com.dranero.yyjj.ui.yone.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.dranero.yyjj.R
import com.dranero.yyjj.ui.yone.kit.common.guide.util.dpToPx
import com.dranero.yyjj.ui.yone.view.adapter.ChooseWiselyAtWillTagAdapter
import com.dranero.yyjj.ui.yone.view.adapter.ChooseWiselyAtWillTagItem
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

public class ChooseWiselyAtWillTagListView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    private lateinit var recyclerView: RecyclerView
    private lateinit var expandButton: ImageView
    /**
     * Starts false, so the list is collapsed until the expand button is pressed; only toggleExpand
     * changes it.
     */
    private var isExpanded = false
    /**
     * Collapsed height in pixels; it stays 0 until the post in setTags runs, so a height update
     * before then collapses the list to zero.
     */
    private var singleLineHeight = 0

    /**
     * Starts with an empty list; the lambda receives the clicked position and forwards it to
     * onTagClicked.
     */
    private val adapter = ChooseWiselyAtWillTagAdapter(arrayListOf()) {
        onTagClicked(it)
    }

    init {
        this.orientation = VERTICAL
        val view = LayoutInflater.from(context).inflate(
            R.layout.choose_wisely_wil_tag_view_layout, this, true
        )
        recyclerView = view.findViewById(R.id.recyclerView)
        expandButton = view.findViewById(R.id.expandButton)
        val layoutManager = FlexboxLayoutManager(context)
        layoutManager.flexWrap = FlexWrap.WRAP // 启用换行
        layoutManager.justifyContent = JustifyContent.FLEX_START // 内容左对齐
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter // 设置适配器
        recyclerView.addItemDecoration(SingleItemLeftAlignDecoration(14.dpToPx()))
        expandButton.setOnClickListener { toggleExpand() }

    }

    // 设置标签数据
    public fun setTags(tags: List<ChooseWiselyAtWillTagItem>) {
        adapter.setAutoMuxTags(tags.toMutableList())

        // Deferred with post so the measurement runs after the new items have been handed over;
        // updateViewHeight then applies the result at once.
        recyclerView.post {
            // 计算单行高度
            recyclerView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
            // Each setTags call overwrites this, so the collapsed height follows the latest data.
            singleLineHeight = recyclerView.measuredHeight
            updateViewHeight()
        }
    }

    /**
     * 设置对应索引的标签选中失败状态
     *
     * @param index
     */
    fun setTagErrorStatus(index: Int, isError: Boolean) {

        val tagItem = adapter.getTargetTag(index)
        // Notifies only when the flag actually changes, so repeating the same value causes no
        // rebind.
        if (tagItem.isError != isError) {
            tagItem.isError = isError
            // Passing 0 as a payload rebinds the item with a non-empty payload list instead of as
            // a full item change.
            adapter.notifyItemChanged(index, 0)
        }
    }

    /**
     * 重置标签选中失败状态
     *
     */
    fun resetTagErrorStatus() {
        // Clears every item's flag, then refreshes the whole list in one call instead of item by
        // item.
        adapter.getDatas().forEach { it.isError = false }
        adapter.notifyDataSetChanged()
    }

    /**
     * 获取对应索引的标签选中失败状态
     *
     * @param index
     */
    fun getTargetTagErrorStatus(index: Int): Boolean {
        return adapter.getTargetTag(index).isError
    }


    /**
     * 设置对应索引的标签选中状态
     *
     * @param index
     */
    fun setTagHasSelectedStatus(index: Int, isHas: Boolean) {
        // Indices at or past the item count are ignored; a negative index is not checked here.
        if (index >= adapter.itemCount) return

        adapter.getTargetTag(index).isHasSelected = isHas
        adapter.notifyItemChanged(index, 0)
    }

    /**
     * Each press flips the state, swaps the arrow image to match and then reapplies the height.
     */
    private fun toggleExpand() {
        isExpanded = !isExpanded
        if (isExpanded) {
            expandButton.setBackgroundResource(R.mipmap.icon_tag_expand_up_bg)
        } else {
            expandButton.setBackgroundResource(R.mipmap.icon_tag_expand_down_bg)
        }
        updateViewHeight()
    }

    private fun updateViewHeight() {
        val layoutParams = recyclerView.layoutParams
        // Expanded lets the list grow to all of its rows; collapsed pins it to the stored measured
        // height.
        layoutParams.height =
            if (isExpanded) ViewGroup.LayoutParams.WRAP_CONTENT else singleLineHeight
        recyclerView.layoutParams = layoutParams
    }


    /**
     * 标签点击的回调，给adapter中调用
     *
     */
    internal fun onTagClicked(position: Int) {
        // Does nothing when no listener has been set.
        onTagClickListener?.onTagClicked(position)
    }

    // 标签点击事件回调
    interface OnTagClickListener {
        fun onTagClicked(position: Int)
    }

    // 设置标签点击事件监听
    public fun setOnTagClickListener(listener: OnTagClickListener) {
        onTagClickListener = listener
    }

    /**
     * Only one listener is held, and each call to setOnTagClickListener replaces it.
     */
    private var onTagClickListener: OnTagClickListener? = null
}
