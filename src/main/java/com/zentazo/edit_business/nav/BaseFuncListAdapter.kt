/*
 * Binds a flat list of FuncItem entries into a RecyclerView and leaves view creation and per-row
 * drawing to subclasses through onBindData. setList replaces the whole list and refreshes every
 * row. Each bind then forces the item width and wires a click that reports the item and its
 * position to funcItemClick.
 */
package com.zentazo.edit_business.nav

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.app.hubert.guide.util.ScreenUtils
import com.veltatix.base.utils.Utils

abstract class BaseFuncListAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    private val funcList = ArrayList<FuncItem>()
    private var itemWidth: Int = ScreenUtils.dp2px(Utils.getApp(), 45)
    var funcItemClick: IFuncItemClick? = null
    fun getDataList(): List<FuncItem> {
        return funcList;
    }

    /**
     * 設置子數據列表 刷新adapter
     */
    fun setList(funcItemList: List<FuncItem>) {
        funcList.clear()
        funcList.addAll(funcItemList)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = funcList[position]
        onBindData(position, holder, item)
        // The width is set after onBindData, so it overrides any width the subclass set; a zero
        // width keeps the inflated layout width.
        if (itemWidth != 0) {
            val layoutParams: ViewGroup.LayoutParams = holder.itemView.layoutParams
            layoutParams.width = itemWidth
        }
        holder.itemView.setOnClickListener {
            funcItemClick?.onItemClick(item, position)
        }
    }

    override fun getItemCount() = funcList.size


    abstract fun onBindData(position: Int, holder: VH, funcItem: FuncItem)

}
