/*
 * Drives a grid of media items for multi-selection, where data[0] is drawn as an add tile and each
 * other row shows its path with a toggleable badge. Selection lives in saveClickView, keyed by
 * list position. bind draws the badge from that map, and the click handler adds or removes the
 * row's entry, while position 0 is only forwarded to onItemClickCallback. setNewData and the
 * collection addData pre-select what they load. Both then call notifyDataSetChanged so every row
 * is redrawn from the map, and getSaveMediaList collects the selected values.
 */
package com.dranero.yyjj.ui.yone.kit.common.hotnews

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.dranero.yyjj.R
import com.dranero.yyjj.state.OnSafeClickListener
import com.dranero.yyjj.ui.yone.kit.common.guide.util.dpToPx
import com.dranero.yyjj.ui.yone.util.MediaUtils.MediaVO
import com.dranero.yyjj.ui.yone.view.RoundImageView

/**
 * 剪辑图片列表
 */
class GenerateImgListAdapter : RecyclerView.Adapter<GenerateImgListAdapter.GenerateViewHolder>() {
    // 数据源
    val data: MutableList<MediaVO> = mutableListOf()

    // 保存点击过的item  key：位置  value：点击过的item
    val saveClickView: MutableMap<Int, MediaVO> = mutableMapOf()
    // item点击事件
    var onItemClickCallback: ((position : Int) ->Unit)? = null

    /**
     * Both steps crop to the center, so every image fills its rounded frame.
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

    /**
     * Inflates with attachToRoot false so RecyclerView can attach the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenerateViewHolder {

        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.yone_gener_img_list_item, parent, false)
        return GenerateViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: GenerateViewHolder, position: Int) {
        holder.bind(data[position],position)
    }

    inner class GenerateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivBg: RoundImageView = itemView.findViewById(R.id.ivBg)
        val ivSelBtn = itemView.findViewById<ImageView>(R.id.ivSelBtn)
        fun bind(item: MediaVO,position:Int) {
            // Row 0 ignores item.path and shows the add image with no badge and square corners;
            // other rows get 12dp corners and their own path.
            val imgUrl = when (position) {
                0 -> {
                    ivSelBtn.visibility=View.GONE
                    ivBg.setCornerRadius(0.dpToPx().toFloat())
                    R.mipmap.icon_generate_add_img_bg
                }
                else -> {
                    ivSelBtn.visibility=View.VISIBLE
                    ivBg.setCornerRadius(12.dpToPx().toFloat())
                    item.path
                }
            }

            Glide.with(ivBg.context)
                .asBitmap()
                .apply(requestOptions)
                .load(imgUrl)
                .into(ivBg)

            // Set on every bind because a recycled holder still shows the previous row's badge.
            if (saveClickView.containsKey(position)) {
                ivSelBtn.setBackgroundResource(R.mipmap.icon_gener_img_sel_ed_bg)
            } else {
                ivSelBtn.setBackgroundResource(R.mipmap.icon_gener_img_sel_un_bg)
            }

            // The position captured here is the one from this bind; data changes go through
            // notifyDataSetChanged, which rebinds rows and refreshes it.
            itemView.setOnClickListener(object :OnSafeClickListener(){
                override fun onSafeClick(v: View) {

                    if (position == 0){
                        onItemClickCallback?.invoke(position)
                    }else{
                        // Each row toggles on its own, with no single-selection rule, so any
                        // number of positions can be selected at once.
                        if (saveClickView.containsKey(position)) {
                            // 取消点击状态
                            saveClickView.remove(position)
                            ivSelBtn.setBackgroundResource(R.mipmap.icon_gener_img_sel_un_bg)
                        } else {
                            // 设置选中状态
                            ivSelBtn.setBackgroundResource(R.mipmap.icon_gener_img_sel_ed_bg)
                            saveClickView[position] = item
                        }
                    }


                }
            })

        }
    }

    // 获取保存好的Item
    fun getSaveMediaList(): List<MediaVO> {

        // Values follow the map's insertion order rather than list position, so a row toggled off
        // and on again moves to the end.
        val newMediaList = mutableListOf<MediaVO>()
        for ((_, mediaVO) in saveClickView) {
            newMediaList.add(mediaVO)
        }
        return newMediaList

    }

    // 设置新的数据源
    fun setNewData(newData: MutableList<MediaVO>) {
        // Everything loaded except index 0 starts selected: a list of four items gives keys 1, 2
        // and 3.
        saveClickView.clear()
        newData.forEachIndexed { index, mediaVO ->
            if (index != 0){
                saveClickView[index] = mediaVO
            }
        }
        data.clear()
        data.addAll(newData)
        notifyDataSetChanged()
    }

    // 添加新的数据源
    fun addData(newData: Collection<MediaVO>) {
        // Keys continue from the current size: with four items loaded, two new ones are stored
        // under 4 and 5.
        val i = if (data.isNotEmpty()) data.size else 0
        newData.withIndex().forEach { (index, mediaVO) ->
            saveClickView[index+i] = mediaVO
        }
        data.addAll(newData)
        notifyDataSetChanged()
    }
    /**
     * The single item is appended without a map entry, so it shows as unselected.
     */
    fun addData(newData: MediaVO) {
        data.add(newData)
        notifyDataSetChanged()
    }
}
