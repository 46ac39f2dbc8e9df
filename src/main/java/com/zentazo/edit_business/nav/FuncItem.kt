/*
 * Describes one entry of a function menu tree, with an optional icon resource and title, and can
 * only be created through Builder. build attaches the given children to the new item and points
 * each child's parent back at it. setChildList later replaces the children, while editModeList is
 * a separate list that addToEditModeList only appends to.
 */
package com.zentazo.edit_business.nav

import android.content.res.Resources
import com.veltatix.base.utils.Utils

/**
 * [FuncItem] 功能欄目數據
 */
class FuncItem private constructor(
    private val mBuilder: Builder,
) : FuncTreeNode() {

    // 圖標
    var icon: Int? = mBuilder.icon

    // 标题
    var title: String? = mBuilder.title
    
    /**设置孩子列表*/
    fun setChildList(funcItemList: List<FuncItem>) {
        if (children.isNotEmpty()) {
            children.clear()
        }
        children.addAll(funcItemList)
    }

    fun addToEditModeList(items: ArrayList<FuncItem>){
        editModeList.addAll(items)
    }

    /**孩子列表*/
    fun getChildList(): java.util.ArrayList<FuncItem> {
        return children as java.util.ArrayList<FuncItem>
    }
    /**编辑模式列表*/
    val editModeList: MutableList<FuncItem> = ArrayList<FuncItem>()
    /**父*/
    override fun getParent(): FuncItem? {
        // Narrows the base parent to FuncItem and yields null when the parent is of another type.
        return super.getParent() as? FuncItem
    }

    /**
     * 建造者
     */
    class Builder {
        var title: String? = null
        var icon: Int? = null
        var children: List<FuncItem>? = null

        fun title(title: String?) = apply { this.title = title }
        /**
         * Resolves the string through the application resources; if no context is available, the
         * title becomes null.
         */
        fun title(titleRes: Int): Builder = apply {
            val resources: Resources? =
                Utils.getApp().applicationContext?.resources
            this.title = resources?.getString(titleRes)
        }

        fun icon(icon: Int) = apply { this.icon = icon }
        fun children(children: List<FuncItem>) = apply { this.children = children }

        fun build(): FuncItem {
            return FuncItem(this).apply {
                this@Builder.children?.let {
                    addChildList(it)
                    for(funcItem in it){
                        funcItem.parent = this
                    }
                }
            }
        }
    }
}
