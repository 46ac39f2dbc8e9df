/*
 * Builds a bottom panel that shows stickers as swipeable pages inside a flow-node container, with
 * a page indicator that follows the swipes. The host calls attachHostArea, which stores the host
 * area and registers a child channel with the host. onChildFlowNode then clears the given
 * container, inflates the layout into it and calls initView. initView splits the sticker list into
 * pages of eight, hands them to StickerPageAdapter on a ViewPager2, sizes the indicator to the
 * page count and forwards pager events to it. The channel's notifyNodeBundle body is empty, so
 * nothing received through it changes this panel.
 */
package com.dranero.yyjj.ui.yone.kit.common.editor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import com.dranero.yyjj.R
import com.dranero.yyjj.ui.sub.adapter.StickerPageAdapter
import com.dranero.yyjj.ui.yone.home.vo.StickerVO
import com.veltatix.base.utils.YOneLogger
import com.zentazo.edit_business.base.AbsYOneFlowNode
import com.zentazo.edit_business.base.IFlowNode
import com.zentazo.edit_business.base.INodeHelper
import com.zhpan.indicator.IndicatorView

class YOneBottomStickerListView: AbsYOneFlowNode(), IFlowNode.IFlowNodeBoard {

    companion object{
        /**
         * Also returned by logicNodeName, so this string is the name the node reports to the flow
         * framework.
         */
        val TAG = "bottom-stick-list-view"
    }

    private var contentView: View?=null

    private var mHost: IFlowNode.IFlowNodeHost? =null
    private var mHostArea: ViewGroup? = null

    private var mNodeContainer: ViewGroup? = null

    /**
     * Registered with the host in attachHostArea; only the host side can make use of it, because
     * the override below ignores its extras.
     */
    private val childNodeChannel = object : INodeHelper.AbsChildNodeChannel(){

        override fun notifyNodeBundle(extras: MutableMap<Int, *>) {
            //开放子父结点传值通道
        }
    }

    private var viewPager: ViewPager2? = null
    private var indicatorView: IndicatorView? = null

    override fun logicNodeName(): String = TAG

    private fun getViewLayoutId() = R.layout.yone_view_bottom_sticker_list_view

    /**
     * Rebuilds the panel on every call, so views from an earlier call are dropped rather than
     * stacked. A null container passes the first safe call but throws at the !! on inflation.
     */
    override fun onChildFlowNode(result: Bundle?, mNodeContainer: ViewGroup?) {
        YOneLogger.e("-----apply---openFlowNode---mBottomContainer:${mNodeContainer?.hashCode() ?: 0}")
        mNodeContainer?.removeAllViews()
        this.mNodeContainer = mNodeContainer
        // Passing the container as parent with attachToRoot false gives the root view layout
        // params from the container, while the addView on the next line does the attaching.
        contentView = LayoutInflater.from(mNodeContainer!!.context).inflate(getViewLayoutId(),mNodeContainer,false)
        mNodeContainer.addView(contentView)
        initView()
    }

    /**
     * A null nodeHost throws at the !! below, so the host must pass itself when attaching this
     * board.
     */
    override fun attachHostArea(hostArea: ViewGroup?, nodeHost: IFlowNode.IFlowNodeHost?) {
        this.mHostArea = hostArea
        this.mHost = nodeHost
        this.mHost!!.attachNodeChannel(childNodeChannel)
    }

    override fun getAttachHost(): IFlowNode.IFlowNodeHost? = mHost

    override fun onAttachArea(): ViewGroup? = mHostArea

    private fun initView(){
        viewPager = contentView?.findViewById(R.id.viewPager)
        indicatorView = contentView?.findViewById(R.id.indicatorView)
        //--------期待替换真实数据--------//
        val stickerList = listOf(StickerVO("http://g.hiphotos.baidu.com/image/pic/item/6d81800a19d8bc3e770bd00d868ba61ea9d345f2.jpg"),
            StickerVO("http://g.hiphotos.baidu.com/image/pic/item/6d81800a19d8bc3e770bd00d868ba61ea9d345f2.jpg"),
            StickerVO("http://g.hiphotos.baidu.com/image/pic/item/6d81800a19d8bc3e770bd00d868ba61ea9d345f2.jpg"),
            StickerVO("http://g.hiphotos.baidu.com/image/pic/item/6d81800a19d8bc3e770bd00d868ba61ea9d345f2.jpg"),
            StickerVO("http://g.hiphotos.baidu.com/image/pic/item/6d81800a19d8bc3e770bd00d868ba61ea9d345f2.jpg"),
            StickerVO("http://g.hiphotos.baidu.com/image/pic/item/6d81800a19d8bc3e770bd00d868ba61ea9d345f2.jpg"),
            StickerVO("http://g.hiphotos.baidu.com/image/pic/item/6d81800a19d8bc3e770bd00d868ba61ea9d345f2.jpg"),
            StickerVO("http://g.hiphotos.baidu.com/image/pic/item/6d81800a19d8bc3e770bd00d868ba61ea9d345f2.jpg"),
            StickerVO("http://g.hiphotos.baidu.com/image/pic/item/6d81800a19d8bc3e770bd00d868ba61ea9d345f2.jpg"),
            StickerVO("http://g.hiphotos.baidu.com/image/pic/item/6d81800a19d8bc3e770bd00d868ba61ea9d345f2.jpg"),
            StickerVO("http://g.hiphotos.baidu.com/image/pic/item/6d81800a19d8bc3e770bd00d868ba61ea9d345f2.jpg"),
            StickerVO("http://g.hiphotos.baidu.com/image/pic/item/6d81800a19d8bc3e770bd00d868ba61ea9d345f2.jpg"),
            StickerVO("http://g.hiphotos.baidu.com/image/pic/item/6d81800a19d8bc3e770bd00d868ba61ea9d345f2.jpg"),
            StickerVO("http://g.hiphotos.baidu.com/image/pic/item/6d81800a19d8bc3e770bd00d868ba61ea9d345f2.jpg"),
            StickerVO("http://g.hiphotos.baidu.com/image/pic/item/6d81800a19d8bc3e770bd00d868ba61ea9d345f2.jpg"),
            StickerVO("http://g.hiphotos.baidu.com/image/pic/item/6d81800a19d8bc3e770bd00d868ba61ea9d345f2.jpg"),
            StickerVO("http://g.hiphotos.baidu.com/image/pic/item/6d81800a19d8bc3e770bd00d868ba61ea9d345f2.jpg"),
            StickerVO("http://g.hiphotos.baidu.com/image/pic/item/6d81800a19d8bc3e770bd00d868ba61ea9d345f2.jpg"),
            StickerVO("http://g.hiphotos.baidu.com/image/pic/item/6d81800a19d8bc3e770bd00d868ba61ea9d345f2.jpg"),
            StickerVO("http://g.hiphotos.baidu.com/image/pic/item/6d81800a19d8bc3e770bd00d868ba61ea9d345f2.jpg"),
            StickerVO("http://g.hiphotos.baidu.com/image/pic/item/6d81800a19d8bc3e770bd00d868ba61ea9d345f2.jpg"),
            StickerVO("http://g.hiphotos.baidu.com/image/pic/item/6d81800a19d8bc3e770bd00d868ba61ea9d345f2.jpg"),
            StickerVO("http://g.hiphotos.baidu.com/image/pic/item/6d81800a19d8bc3e770bd00d868ba61ea9d345f2.jpg")).chunked(8)
        // stickerList is a list of pages: chunked(8) splits the 23 entries into pages of 8, 8 and
        // 7, so the adapter's itemCount is 3.
        val adapter = StickerPageAdapter(stickerList)
        viewPager?.adapter = adapter
        indicatorView?.let {
            it.setSliderColor(it.resources.getColor(R.color.c_3), it.resources.getColor(R.color.f4))
            it.setSliderWidth(30f)
            it.setSliderHeight(30f)
            it.setSlideMode(3)
            it.setIndicatorStyle(0)
            it.setPageSize(viewPager!!.adapter!!.itemCount)
            it.notifyDataChanged()
        }
        // The pager and indicator are not linked in any other way here, so this callback forwards
        // scroll offsets to move the slider during a drag and the selected position when a page
        // settles.
        viewPager!!.registerOnPageChangeCallback(object:ViewPager2.OnPageChangeCallback(){
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                indicatorView?.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                indicatorView?.onPageSelected(position)
            }
        })
         //--------期待替换真实数据--------//
    }



}
