/*
 * Pages flow node boards in a ViewPager. Each page adds its board's onAttachArea view to the
 * container when created and removes it when destroyed.
 */
package com.dranero.yyjj.ui.yone.kit.common.adapter

import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.zentazo.edit_business.base.IFlowNode

class YOneCoverAdapter(
    private val flowNodeBoard: List<IFlowNode.IFlowNodeBoard>
) : PagerAdapter() {

    override fun getCount(): Int = flowNodeBoard.size

    override fun destroyItem(container: ViewGroup, position: Int, node: Any) {
        container.removeView(node as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        flowNodeBoard[position].onAttachArea()?.apply {
            container.addView(this)
            // the page view is the key matched by isViewFromObject and removed in destroyItem
            return this
        }
        // If onAttachArea gives null, no view is added and the container itself becomes the page
        // object.
        return container
    }

    override fun isViewFromObject(view: View, node: Any): Boolean = view === node
}
