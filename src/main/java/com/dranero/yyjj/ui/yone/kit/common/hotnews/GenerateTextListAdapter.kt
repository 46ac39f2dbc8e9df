/*
 * Lists titles with a rank badge and keeps one chosen row, remembered in currentPosition, where -1
 * means none. convert sizes and colors each title from that index. A click rebinds the previously
 * chosen row, stores the new index, reports it through onItemClickCallback and highlights the
 * clicked title. getCurrentText returns the item at the stored index.
 */
package com.dranero.yyjj.ui.yone.kit.common.hotnews

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dranero.yyjj.R
import com.dranero.yyjj.state.OnSafeClickListener
import com.veltatix.third.adpater.BaseQuickAdapter
import com.veltatix.third.adpater.BaseViewHolder
import com.zentazo.lib_base.utils.setTextSizeSp

/**
 * AI片头列表item
 */
class GenerateTextListAdapter : BaseQuickAdapter<HotNewsVO, BaseViewHolder>(R.layout.yone_gener_text_list_item) {

    private var currentPosition = -1

    var onItemClickCallback : ((position:Int) -> Unit)? = null

    override fun convert(helper: BaseViewHolder, item: HotNewsVO?) {
        val container = helper.getView<ConstraintLayout>(R.id.clView)
        val ivImg = helper.getView<TextView>(R.id.ivImg)
        val tvItem = helper.getView<TextView>(R.id.tvItem)
        // 序号背景宽高为6dp
        val badgeSizeDp = 6
        // Converts the 6dp badge size to pixels with the screen density: at density 3.0 this is
        // 18px, truncated by toInt.
        val badgeSizePx = (badgeSizeDp * helper.itemView.context.resources.displayMetrics.density).toInt()
        // Rows 0, 1 and 2 each get their own badge drawable; all later rows share one.
        when(helper.adapterPosition){
            0-> {
                ivImg.setBackgroundResource(R.drawable.icon_gen_first_iterm_bt)
            }
            1-> {
                ivImg.setBackgroundResource(R.drawable.icon_gen_second_item_bt)
            }
            2-> {
                ivImg.setBackgroundResource(R.drawable.icon_gent_third_item_bt)
            }
            else->{
                ivImg.setBackgroundResource(R.drawable.icon_gen_normal_item_bt)
            }
        }
        val layoutParams = ivImg.layoutParams
        layoutParams.width = badgeSizePx
        layoutParams.height = badgeSizePx
        ivImg.layoutParams = layoutParams

        // A null item shows an empty title instead of failing.
        tvItem.text = item?.title ?: ""


        // Before the first click no style is set here, so titles keep their layout defaults.
        if (currentPosition != -1) {
            if (currentPosition == helper.adapterPosition) {
                tvItem.setTextSizeSp(17f)
                tvItem.setTextColor(Color.parseColor("#75F0FF"))
            } else {
                tvItem.setTextSizeSp(15f)
                tvItem.setTextColor(Color.parseColor("#BFBFBF"))
            }
        }

        helper.itemView.setOnClickListener(object : OnSafeClickListener(){
            override fun onSafeClick(v: View) {

                if (currentPosition != -1) {
                    if (currentPosition != helper.adapterPosition) {
                        tvItem.setTextSizeSp(15f)
                        tvItem.setTextColor(Color.parseColor("#BFBFBF"))
                        // Rebinding the old row makes convert draw it in the 15sp normal style,
                        // since currentPosition will point elsewhere.
                        notifyItemChanged(currentPosition)
                    }
                }
                // The index is stored before the callback runs, so a listener calling
                // getCurrentText already gets the new item.
                currentPosition = helper.adapterPosition

                onItemClickCallback?.invoke(helper.adapterPosition)

                if (currentPosition == helper.adapterPosition) {
                    tvItem.setTextSizeSp(17f)
                    tvItem.setTextColor(Color.parseColor("#75F0FF"))
                }

            }
        })

    }

    fun getCurrentText(): HotNewsVO? {

        // With no row chosen, null is returned instead of passing -1 to getItem.
        if (currentPosition == -1) {
            return null
        }
        return getItem(currentPosition)

    }

}
