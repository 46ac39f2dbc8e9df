/*
 * Shows one row per split video segment with its cover, a numbered tip image and a head and foot
 * counter, and collects each segment's start and end points from those counters. Each bound holder
 * is kept in a map keyed by adapter position. getSplitPointList later reads the counters through
 * that map and writes the values back into the data items, so rows must have been bound before it
 * is called.
 */
package com.dranero.yyjj.ui.yone.kit.common.mixmux.adapter

import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.dranero.yyjj.R
import com.dranero.yyjj.state.OnSafeClickListener
import com.dranero.yyjj.ui.sub.PreVideoActivity
import com.dranero.yyjj.ui.yone.view.OperationalCountersView
import com.veltatix.base.utils.secondsToMicroseconds
import com.veltatix.third.adpater.BaseQuickAdapter
import com.veltatix.third.adpater.BaseViewHolder
import com.zentazo.edit_platform.vo.VideoPlusSplitVO

class VideoPlusSpiltAdapter() : BaseQuickAdapter<VideoPlusSplitVO, BaseViewHolder>(R.layout.yone_plus_split_mux_item) {

    /**
     * Holders indexed by adapter position, written on every bind and read by getSplitPointList; a
     * rebind of a position replaces the stored holder.
     */
    private val viewHolderMap: SparseArray<BaseViewHolder> = SparseArray()

    /**
     * Cover images are center-cropped, both through the stock transform and a MultiTransformation
     * holding only CenterCrop.
     */
    private val requestOptions = RequestOptions().apply(RequestOptions.centerCropTransform()).apply(
        RequestOptions().transform(
            MultiTransformation(
                CenterCrop()
            )
        )
    )

    override fun convert(helper: BaseViewHolder, item: VideoPlusSplitVO?) {
        // Stored before anything else so the counters of this row can be read back later by
        // position.
        viewHolderMap.put(helper.adapterPosition, helper)
        val ivCover = helper.getView<ImageView>(R.id.ivVideoCover)
        val tvTipHead = helper.getView<TextView>(R.id.tvTipHead)
        val tvTipFoot = helper.getView<TextView>(R.id.tvTipFoot)
        val ocHead = helper.getView<OperationalCountersView>(R.id.ocHead)
        val ocFoot = helper.getView<OperationalCountersView>(R.id.ocFoot)
        val ivIndex = helper.getView<ImageView>(R.id.ivVideoIndex)


        // With a null item no cover request is made, so the ImageView keeps whatever it showed
        // before.
        item?.apply {
            Glide.with(ivCover.context)
                .asBitmap()
                .apply(requestOptions)
                .load(this.cover)
                .into(ivCover)
        }

        // The position used to pick the tip image is read once at bind time.
        val index = helper.adapterPosition
        // OnSafeClickListener wraps the click; the preview opens with the bound item's path, which
        // is null when the item is null.
        ivCover.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View?) {
                v?.let {
                    PreVideoActivity.open(it.context, item?.path)
                }
            }
        })

        // Position 0 shows the first tip image, 1 the second, and so on.
        ivIndex.setImageResource(getTipImg(index))

    }


    /**
     * 获取
     */
    fun getSplitPointList(): MutableList<VideoPlusSplitVO> {
        // Pairs each data item with the holder stored at the same index; with no stored holder,
        // both counter values reach secondsToMicroseconds as null.
        data.forEachIndexed { index, videoPlusSplitVO ->
            val holder = viewHolderMap[index]
            val startPoint = holder?.getView<OperationalCountersView>(R.id.ocHead)?.getCurrentNumber()?.toLong().secondsToMicroseconds()
            val endPoint = holder?.getView<OperationalCountersView>(R.id.ocFoot)?.getCurrentNumber()?.toLong().secondsToMicroseconds()
            videoPlusSplitVO.startPoint = startPoint
            videoPlusSplitVO.endPoint = endPoint
        }
        // The items are changed in place and the adapter's own list is returned, not a copy.
        return data
    }

    /**
     * Positions 0 to 9 map to ten distinct tip images; any other position, for example 12, falls
     * back to the first one.
     */
    private fun getTipImg(index: Int): Int {
        return when (index) {
            0 -> R.mipmap.yone_mix_mux_item_tip_one
            1 -> R.mipmap.yone_mix_mux_item_tip_two
            2 -> R.mipmap.yone_mix_mux_item_tip_three
            3 -> R.mipmap.yone_mix_mux_item_tip_four
            4 -> R.mipmap.yone_mix_mux_item_tip_five
            5 -> R.mipmap.yone_mix_mux_item_tip_six
            6 -> R.mipmap.yone_mix_mux_item_tip_seven
            7 -> R.mipmap.yone_mix_mux_item_tip_eight
            8 -> R.mipmap.yone_mix_mux_item_tip_nine
            9 -> R.mipmap.yone_mix_mux_item_tip_ten
            else -> R.mipmap.yone_mix_mux_item_tip_one
        }
    }

    /**
     * The body is empty, so nothing is done here when a holder is recycled.
     */
    override fun onViewRecycled(holder: BaseViewHolder) {

    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView reuses a holder
     * only for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

}
