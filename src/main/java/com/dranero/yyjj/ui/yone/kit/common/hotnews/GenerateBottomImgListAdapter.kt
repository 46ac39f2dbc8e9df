/*
 * Binds a strip of media thumbnails in which position 0 is a fixed add tile and every later row
 * shows its item's image with a selection badge. convert draws each row from saveClickView and
 * installs a click handler. On position 0 the handler only reports through onItemClickCallback.
 * Otherwise it moves a single selection: a click on a new row drops the entry stored under
 * currentPosition and rebinds that row, while a repeat click toggles the same row.
 * getSaveMediaList then reads the chosen items out of the map.
 */
package com.dranero.yyjj.ui.yone.kit.common.hotnews

import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.dranero.yyjj.R
import com.dranero.yyjj.state.OnSafeClickListener
import com.dranero.yyjj.ui.yone.kit.common.guide.util.dpToPx
import com.dranero.yyjj.ui.yone.util.MediaUtils.MediaVO
import com.dranero.yyjj.ui.yone.view.RoundImageView
import com.veltatix.third.adpater.BaseQuickAdapter
import com.veltatix.third.adpater.BaseViewHolder

class GenerateBottomImgListAdapter : BaseQuickAdapter<MediaVO, BaseViewHolder>(R.layout.yone_generate_bottom_img_list_item){
    var currentPosition = 0 //当前选中item
    // 保存点击过的item  key：位置  value：点击过的item
    val saveClickView: MutableMap<Int, MediaVO> = mutableMapOf()
    // item点击事件
    var onItemClickCallback: ((position : Int) ->Unit)? = null

    /**
     * Both applied options crop to the center, so each thumbnail fills its rounded view whatever
     * its aspect ratio.
     */
    private val requestOptions: RequestOptions = RequestOptions()
        .apply(RequestOptions.centerCropTransform())
        .apply(
            RequestOptions().transform(
                MultiTransformation(
                    CenterCrop(),
                )
            )
        )

    override fun convert(helper: BaseViewHolder, item: MediaVO?) {
        val ivBg = helper.getView<RoundImageView>(R.id.ivBg)
        val ivSelBtn = helper.getView<View>(R.id.ivSelBtn)
        // Row 0 gets no badge and square corners; other rows get 10dp corners and a badge whose
        // icon depends only on whether saveClickView holds their position.
        when (helper.adapterPosition) {
            0 -> {
                ivSelBtn.visibility=View.GONE
                ivBg.setCornerRadius(0.dpToPx().toFloat())
            }
            else -> {
                ivBg.setCornerRadius(10.dpToPx().toFloat())
                ivSelBtn.visibility=View.VISIBLE
                if (saveClickView.containsKey(helper.adapterPosition)) {
                    ivSelBtn.setBackgroundResource(R.mipmap.icon_gener_img_sel_ed_bg)
                } else {
                    ivSelBtn.setBackgroundResource(R.mipmap.icon_gener_img_sel_un_bg)
                }
            }
        }

        // Glide receives a drawable resource id for row 0 and the item's path otherwise, so item
        // is only dereferenced off row 0.
        val imgUrl = when (helper.adapterPosition) {
            0 -> R.mipmap.icon_botton_list_itm_add
            else -> item!!.path
        }
        Glide.with(ivBg.context)
            .asBitmap()
            .apply(requestOptions)
            .load(imgUrl)
            .into(ivBg)

        // adapterPosition is read when the click happens, not when the row is bound, so the
        // handler follows the row if it has moved.
        helper.itemView.setOnClickListener(object :OnSafeClickListener(){
            override fun onSafeClick(v: View) {
                if (helper.adapterPosition == 0){
                    //第一个item点击事件
                    onItemClickCallback?.invoke(helper.adapterPosition)
                }else{
                    // Because currentPosition starts at 0, the first click on any photo row takes
                    // the else branch: removing key 0 finds nothing, and row 0 is only rebound.
                    if (currentPosition == helper.adapterPosition){
                        if (saveClickView.containsKey(helper.adapterPosition)) {
                            // 取消点击状态
                            saveClickView.remove(helper.adapterPosition)
                            // The badge is changed directly for immediate feedback; a later rebind
                            // draws the same state from the map.
                            ivSelBtn.setBackgroundResource(R.mipmap.icon_gener_img_sel_un_bg)
                        } else {
                            // 设置选中状态
                            ivSelBtn.setBackgroundResource(R.mipmap.icon_gener_img_sel_ed_bg)
                            saveClickView[helper.adapterPosition] = item!!
                        }
                    }else{
                        // 取消之前item选中状态
                        saveClickView.remove(currentPosition)
                        // Rebinding the old row lets convert redraw its badge as unselected now
                        // that its key is gone.
                        notifyItemChanged(currentPosition)
                        // 设置选中状态
                        ivSelBtn.setBackgroundResource(R.mipmap.icon_gener_img_sel_ed_bg)
                        saveClickView[helper.adapterPosition] = item!!
                    }
                    //更新被选中的项
                    currentPosition = helper.adapterPosition
                }
            }
        })
    }

    /**
     * Clicks alone leave at most one entry in the map, so this yields zero or one item from them;
     * values come out in the map's insertion order.
     */
    fun getSaveMediaList(): List<MediaVO> {
        val newMediaList = mutableListOf<MediaVO>()
        for ((_, mediaVO) in saveClickView) {
            newMediaList.add(mediaVO)
        }
        return newMediaList
    }
}
