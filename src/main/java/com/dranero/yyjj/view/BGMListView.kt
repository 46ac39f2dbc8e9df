/*
 * Vertical view with a horizontally scrolling strip of category tags above a RecyclerView of
 * background-music rows. setData() rebuilds both parts. Tapping a tag highlights it, notifies the
 * listener and swaps the list to that tag's bgmList. The adapter keeps play-button states keyed by
 * tag index and then row, so switching back to a tag restores its saved states. Play clicks are
 * forwarded to the OnItemClickListener, and saveBGMButtonStatus with isNotify refreshes a single
 * row through a payload bind.
 */
package com.dranero.yyjj.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dranero.yyjj.R
import com.dranero.yyjj.ui.yone.kit.common.guide.util.dpToPx
import com.dranero.yyjj.ui.yone.view.BGMButton
import com.dranero.yyjj.ui.yone.view.ButtonState
import com.dranero.yyjj.state.OnSafeClickListener
import com.dranero.yyjj.utils.download.entity.BGMResource
import com.dranero.yyjj.utils.download.entity.BGMWrapEntity
import com.veltatix.base.utils.YOneLogger

/**
 * No children exist until setData() runs, so until then the view is empty and the adapter is not
 * assigned.
 */
class BGMListView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private var mOnItemClickListener: OnItemClickListener? = null
    /**
     * Assigned in initView. getTargetBGMButtonState reads it without an isInitialized check, so
     * that call needs setData() to have run first.
     */
    private lateinit var bgmAdapter: BgmAdapter
    private var tagDataList: List<BGMWrapEntity> = emptyList()
    private var bgmRecyclerView: RecyclerView? = null
    /**
     * -1 means no tag is selected. The value is also the outer key of the adapter's per-tag state
     * map.
     */
    private var selectedTagPosition = -1
    private lateinit var horizontalScrollView: HorizontalScrollView
    private lateinit var childHorizontalLinearLayout: LinearLayout

    interface OnItemClickListener {
        fun onItemClick(bgmResource: BGMResource?, position: Int)
        fun onTagClick()
    }

    init {
        orientation = VERTICAL
    }

    /**
     * Builds the tag strip and the list from tagDataList, after setData() has removed the old
     * children. Tag cells are added in the same order as tagDataList, and both notifyTagChanges
     * and updateSelectedTag rely on that order.
     */
    private fun initView(context: Context) {
        horizontalScrollView = HorizontalScrollView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT, dpToPx(100)
            )
        }
        childHorizontalLinearLayout = LinearLayout(context).apply {
            orientation = HORIZONTAL
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
            )
        }
        horizontalScrollView.addView(childHorizontalLinearLayout)

        // One fixed 78x36dp cell per tag. The click handler captures the tag's index, not the
        // entity.
        tagDataList.forEachIndexed { index, tagData ->
            val itemContainer = LinearLayout(context).apply {
                orientation = VERTICAL
                layoutParams = LayoutParams(
                    dpToPx(78), dpToPx(36)
                )
            }

            val tagTextView = TextView(context).apply {
                text = tagData.tag
                setPadding(0, dpToPx(4), 0, dpToPx(4))
                layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
                )
                gravity = Gravity.CENTER
                textSize = 12f
                setTextColor(Color.parseColor("#888888"))
                setBackgroundResource(0)
                setLineSpacing(-3f, 1f)
                (layoutParams as LayoutParams).topMargin = dpToPx(5)
            }

            itemContainer.addView(tagTextView)

            itemContainer.setOnClickListener {
                updateSelectedTag(index)
            }
            childHorizontalLinearLayout.addView(itemContainer)
        }

        // This addView overload applies new layout params, so the strip is laid out as
        // MATCH_PARENT by WRAP_CONTENT, not at the 100dp height set when it was created.
        addView(horizontalScrollView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        // The adapter first holds the first tag's unfiltered list, and updateSelectedTag(0) below
        // replaces it with the filtered one.
        bgmAdapter = BgmAdapter(tagDataList) { bgmResource, playButton, position ->
            onPlayButtonClick(bgmResource, playButton, position)
        }
        bgmRecyclerView = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = bgmAdapter
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT, 0
            ).apply {
                // Zero height with weight 1 lets the list fill whatever space is left below the
                // tag strip.
                weight = 1f
            }
        }
        addView(bgmRecyclerView)

        // Selecting tag 0 also calls onTagClick, so every non-empty setData() notifies the
        // listener as if a tag was tapped.
        if (tagDataList.isNotEmpty()) {
            updateSelectedTag(0)
        }
    }

    /**
     * The button is only logged here, and this method leaves its state unchanged.
     */
    private fun onPlayButtonClick(
        bgmResource: BGMResource, playButton: BGMButton, position: Int
    ) {
        mOnItemClickListener?.onItemClick(bgmResource, position)
        YOneLogger.e("Playing: ${bgmResource.bgmName}, Button: $playButton, Position: $position")
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.mOnItemClickListener = listener
    }

    /**
     * Stores the state for row index under the currently selected tag. With isNotify, payload 1
     * triggers the partial bind, which resets only the button and leaves the name and VIP icon
     * alone. Without it, the state shows on the next full bind.
     */
    fun saveBGMButtonStatus(state: ButtonState, index: Int, isNotify: Boolean = false) {
        // The adapter only exists after setData() has built the views
        if (::bgmAdapter.isInitialized) {
            bgmAdapter.saveBGMButtonStatus(state, index)
            if (isNotify) {
                bgmAdapter.notifyItemChanged(index, 1)
            }
        }
    }

    /**
     * Returns null when that row is not in the current layout, for example when it is scrolled
     * off, because only laid-out holders are found.
     */
    fun getTargetIndexBGMButtonView(index: Int): BGMButton? {
        val viewHolder = bgmRecyclerView?.findViewHolderForAdapterPosition(index)
        return viewHolder?.itemView?.findViewById(R.id.ibt_play)
    }

    fun getTargetBGMButtonState(index: Int): ButtonState? {
        return bgmAdapter.getTargetBGMButtonStatus(index)
    }

    /**
     * A new adapter is created in initView, so button states saved for the previous data are
     * discarded.
     */
    fun setData(data: List<BGMWrapEntity>) {
        tagDataList = data
        selectedTagPosition = -1
        removeAllViews()
        initView(this.context)
    }

    /**
     * selectedTagPosition must change before the list rebinds, because the bind reads button
     * states keyed by it. position must be a valid index into tagDataList.
     */
    private fun updateSelectedTag(position: Int) {
        mOnItemClickListener?.onTagClick()
        selectedTagPosition = position
        notifyTagChanges()
        bgmAdapter.updateBgmList(tagDataList[position].bgmList)
    }

    /**
     * Walks the cells by child index and expects the strip → container → TextView nesting built in
     * initView; the casts throw if that nesting differs. Example: with 3 tags and selected 1, cell
     * 1 gets the highlight background and white text, and cells 0 and 2 get grey text with no
     * background.
     */
    private fun notifyTagChanges() {
        if (!::horizontalScrollView.isInitialized) {
            return
        }
        if (horizontalScrollView.childCount == 0) {
            return
        }
        val childLayout = horizontalScrollView.getChildAt(0) as LinearLayout
        for (i in 0..<childLayout.childCount) {
            val itemLayout = childLayout.getChildAt(i) as LinearLayout
            val tagTextView = itemLayout.getChildAt(0) as TextView

            if (i == selectedTagPosition) {
                tagTextView.setBackgroundResource(R.mipmap.icon_bgm_item_light_bg)
                tagTextView.setTextColor(Color.WHITE)
            } else {
                tagTextView.setBackgroundResource(0)
                tagTextView.setTextColor(Color.parseColor("#888888"))
            }
        }
    }

    /**
     * data only seeds the list with the first tag's entries.
     */
    inner class BgmAdapter(
        data: List<BGMWrapEntity>, private val onPlayClick: (BGMResource, BGMButton, Int) -> Unit
    ) : RecyclerView.Adapter<BgmAdapter.BgmViewHolder>() {
        private var currentBgmList: List<BGMResource> = emptyList()
        /**
         * The outer key is the tag index and the inner key is the row in that tag's filtered list;
         * for example, {0: {2: LOADING}} stores row 2 of tag 0.
         */
        private val stateHashMap: MutableMap<Int, MutableMap<Int, ButtonState>> = linkedMapOf()

        /**
         * Set to the row of the most recent play click.
         */
        var currentClickPosition: Int = 0

        init {
            if (data.isNotEmpty()) {
                currentBgmList = data[0].bgmList
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BgmViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.yone_item_music, parent, false)
            return BgmViewHolder(view)
        }

        /**
         * A non-empty payload list marks a partial update from saveBGMButtonStatus: only the
         * button state is reapplied, and it falls back to PREVIEW when none is stored.
         */
        public override fun onBindViewHolder(
            holder: BgmViewHolder, position: Int, payloads: MutableList<Any>
        ) {
            if (payloads.isNotEmpty()) {
                val list: MutableMap<Int, ButtonState>? =
                    stateHashMap.get(selectedTagPosition)
                val state: ButtonState? = list?.get(holder.bindingAdapterPosition)

                holder.playButton.setButtonState(state ?: ButtonState.PREVIEW)
            } else {
                this.onBindViewHolder(holder, position)
            }
        }

        override fun onBindViewHolder(holder: BgmViewHolder, position: Int) {
            val currentBGM = currentBgmList[position]
            holder.musicNameTextView.text = currentBGM.bgmName

            // bgmType 1 shows the VIP tag, and any other value hides it.
            if (currentBGM.bgmType == 1) {
                holder.vipTagImageView.visibility = VISIBLE
            } else {
                holder.vipTagImageView.visibility = GONE
            }

            // Rows with no saved state under the current tag show PREVIEW.
            val targetBGMStatus = this.getTargetBGMButtonStatus(holder.bindingAdapterPosition)
            holder.playButton.setButtonState(targetBGMStatus ?: ButtonState.PREVIEW)

            // The position is read when the click happens, not at bind time, so a row that moved
            // reports where it is now.
            holder.playButton.setOnClickListener(object : OnSafeClickListener() {
                override fun onSafeClick(v: View) {
                    this@BgmAdapter.currentClickPosition = holder.bindingAdapterPosition
                    onPlayClick(currentBGM, holder.playButton, holder.bindingAdapterPosition)
                }
            })
        }

        override fun getItemCount(): Int {
            return currentBgmList.size
        }

        /**
         * Drops entries whose bgmUrl is null or empty, so row positions and state-map keys index
         * the filtered list, not the tag's raw bgmList.
         */
        fun updateBgmList(bgmResourceList: List<BGMResource>) {
            this.currentBgmList = bgmResourceList.filter {
                !it.bgmUrl.isNullOrEmpty()
            }
            notifyDataSetChanged()
        }

        fun saveBGMButtonStatus(state: ButtonState, index: Int) {
            var statusList: MutableMap<Int, ButtonState>? =
                stateHashMap.get(selectedTagPosition)
            if (statusList == null) {
                // The inner map is created the first time a state is saved under a given tag.
                statusList = LinkedHashMap()
                stateHashMap.put(selectedTagPosition, statusList)
            }
            // Removing before putting moves the key to the end of the LinkedHashMap's insertion
            // order; the stored value is the same either way.
            statusList.remove(index)
            statusList.put(index, state)
            YOneLogger.e("stateHashMap --> " + stateHashMap.size)
        }

        /**
         * Returns null when no state has been saved for this row under the current tag.
         */
        fun getTargetBGMButtonStatus(index: Int): ButtonState? {
            val list: MutableMap<Int, ButtonState>? =
                stateHashMap.get(selectedTagPosition)
            return list?.get(index)
        }

        inner class BgmViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val musicNameTextView: TextView = view.findViewById(R.id.tv_music_name)
            val vipTagImageView: ImageView = view.findViewById(R.id.ivVipTag)
            val playButton: BGMButton = view.findViewById(R.id.ibt_play)
        }
    }
}
