/*
 * Builds the bottom panel for multi-segment video editing, with split, delete and restore buttons
 * whose clicks are sent as events to the host node. The layout is inflated either by
 * onChildFlowNode into a flow-node container, or by attachView into a given parent that then gets
 * the channel back. On each click the shared valueMap is cleared and filled with one event key,
 * and the event is sent through childNodeChannel. The delete and restore buttons are then restyled
 * from YOnePlusVideoHelper flags, and a second event asks for the thumbnails to be refreshed.
 * attachHostArea connects the same channel to the host, so host wiring and button events share one
 * path.
 */
package com.dranero.yyjj.ui.yone.kit.common.editor

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dranero.yyjj.R
import com.dranero.yyjj.state.OnSafeClickListener
import com.zentazo.edit_business.base.AbsYOneFlowNode
import com.zentazo.edit_business.base.IFlowNode
import com.zentazo.edit_business.base.INodeHelper
import com.dranero.yyjj.ui.yone.util.YOnePlusVideoHelper
import com.veltatix.base.utils.YOneLogger
import com.zentazo.edit_platform.YoneEditorContext

import java.util.HashMap

/**
 * 多段视频底部面板View
 * 操作：分割，删除，恢复
 */
class YonePlusVideoBottomView : AbsYOneFlowNode(), IFlowNode.IFlowNodeBoard {

    /**
     * Filled by initView from contentView; they stay null until a layout has been inflated, which
     * is why every use goes through ?. calls.
     */
    private var tvPartition: TextView? = null
    private var tvDelete: TextView? = null
    private var tvRecover: TextView? = null

    /**
     * Set together with mHost by attachHostArea and returned unchanged by onAttachArea and
     * getAttachHost.
     */
    private var mHostArea: ViewGroup? = null
    private var mHost: IFlowNode.IFlowNodeHost? = null
    private var contentView: View? = null

    override fun logicNodeName(): String = "yone_plus_video_bottom_view"

    override fun onChildFlowNode(result: Bundle?, mNodeContainer: ViewGroup?) {
        YOneLogger.e("-----apply---openFlowNode---${logicNodeName()}---mBottomContainer:${mNodeContainer?.hashCode() ?: 0}")
        // A null container is only logged, so contentView and the buttons keep whatever they held
        // before.
        if (mNodeContainer != null) {
            mNodeContainer.removeAllViews()
            // Inflating with attachToRoot false and then calling addView gives the root layout
            // params from the container while leaving this code to control when it is added.
            contentView = LayoutInflater.from(mNodeContainer.context).inflate(getViewLayoutId(), mNodeContainer, false)
            mNodeContainer.addView(contentView)
            initView()
        }
    }

    override fun attachHostArea(hostArea: ViewGroup?, nodeHost: IFlowNode.IFlowNodeHost?) {
        mHostArea = hostArea
        mHost = nodeHost
        nodeHost?.attachNodeChannel(childNodeChannel)
    }

    override fun getAttachHost(): IFlowNode.IFlowNodeHost? {
        return mHost
    }

    override fun onAttachArea(): ViewGroup? {
        return mHostArea
    }

    override fun onBackPressed(backBundle: Bundle?): Boolean {
        // Always reports true, whatever backBundle holds.
        return true
    }

    private fun getViewLayoutId(): Int {
        return R.layout.yone_node_plush_video_bottom
    }

    /**
     * Unlike onChildFlowNode, this keeps the parent's existing children and adds the panel beside
     * them.
     */
    fun attachView(mEditorContext: YoneEditorContext, parentViewGroup: ViewGroup): INodeHelper.IChildNodeChannel{
        this.mEditorContext = mEditorContext
        contentView = LayoutInflater.from(parentViewGroup.context).inflate(getViewLayoutId(), parentViewGroup,false)
        parentViewGroup.addView(contentView)
        initView()
        return childNodeChannel
    }

    private fun initView() {
        contentView?.let{
            // A view not yet in a window triggers restore at once; an attached view restores
            // later, once it leaves the window.
            if(!it.isAttachedToWindow){
                YOnePlusVideoHelper.restore()
            }else{
                it.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener{
                    override fun onViewAttachedToWindow(v: View?) {
                    }

                    override fun onViewDetachedFromWindow(v: View?) {
                        // The listener unregisters itself first, so restore runs once for that
                        // detach.
                        it.removeOnAttachStateChangeListener(this)
                        YOnePlusVideoHelper.restore()
                    }
                })
            }
        }
        tvPartition = contentView?.findViewById(R.id.tvPartition)
        tvDelete = contentView?.findViewById(R.id.tvDelete)
        tvRecover = contentView?.findViewById(R.id.tvRecover)
        // Delete starts disabled and grey, while restore keeps whatever look the layout defines
        // until the first click.
        changeBtnDelete(false)
        tvPartition?.setOnClickListener(object : OnSafeClickListener(){
            override fun onSafeClick(v: View?) {
                // valueMap is shared by all three buttons, so it is cleared first to make the sent
                // bundle carry only this one event key.
                valueMap.clear()
                valueMap[INodeHelper.NodeHelperEvent.helper_event_plus_video_partition] = ""
                childNodeChannel.sendNodeBundle(valueMap, logicNodeName())
                // The helper flags are read right after the split event is sent, so the buttons
                // show the helper state as it stands at that moment.
                changeBtnDelete(YOnePlusVideoHelper.isEnableDeleteAction)
                changeBtnRecover(YOnePlusVideoHelper.isEnableRecover)
                //更新缩略图
                valueMap.clear()
                // This second send uses the same cleared map, so it carries only the thumbnail
                // event.
                valueMap[INodeHelper.NodeHelperEvent.helper_event_plus_video_recover_thumb] = ""
                childNodeChannel.sendNodeBundle(valueMap, logicNodeName())
            }
        })
        tvDelete?.setOnClickListener(object : OnSafeClickListener(){
            override fun onSafeClick(v: View?) {
                valueMap.clear()
                valueMap[INodeHelper.NodeHelperEvent.helper_event_plus_video_delete] = ""
                childNodeChannel.sendNodeBundle(valueMap, logicNodeName())
                // Both buttons are updated here from the helper state after the delete.
                changeBtnDelete(YOnePlusVideoHelper.isEnableDeleteAction)
                changeBtnRecover(YOnePlusVideoHelper.isEnableRecover)
                //更新缩略图
                valueMap.clear()
                valueMap[INodeHelper.NodeHelperEvent.helper_event_plus_video_recover_thumb] = ""
                childNodeChannel.sendNodeBundle(valueMap, logicNodeName())
            }
        })
        tvRecover?.setOnClickListener(object : OnSafeClickListener(){
            override fun onSafeClick(v: View?) {
                valueMap.clear()
                valueMap[INodeHelper.NodeHelperEvent.helper_event_plus_video_recover] = ""
                childNodeChannel.sendNodeBundle(valueMap, logicNodeName())
                // Restore refreshes its own button before delete; the end state is the same as in
                // the other two handlers.
                changeBtnRecover(YOnePlusVideoHelper.isEnableRecover)
                changeBtnDelete(YOnePlusVideoHelper.isEnableDeleteAction)
                //更新缩略图
                valueMap.clear()
                valueMap[INodeHelper.NodeHelperEvent.helper_event_plus_video_recover_thumb] = ""
                childNodeChannel.sendNodeBundle(valueMap, logicNodeName())
            }
        })
    }

    /**删除按钮是否可用*/
    private fun changeBtnDelete(isLight: Boolean){
        // true gives white text, the normal icon and an enabled view; false gives grey #666666
        // text, the grey icon and a disabled view, which does not fire its click listener.
        if (isLight) {
            tvDelete?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.icon_delete_btn, 0, 0)
            tvDelete?.setTextColor(Color.WHITE)
        } else {
            tvDelete?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.icon_delete_btn_gray, 0, 0)
            tvDelete?.setTextColor(Color.parseColor("#666666"))
        }
        tvDelete?.isEnabled = isLight
    }

    /**恢复按钮是否可用*/
    private fun changeBtnRecover(isLight: Boolean){
        if (isLight) {
            tvRecover?.setTextColor(Color.WHITE)
            tvRecover?.setCompoundDrawablesRelativeWithIntrinsicBounds(0,R.mipmap.icon_recover,0,0)
        } else {
            tvRecover?.setCompoundDrawablesRelativeWithIntrinsicBounds(0,R.mipmap.icon_recover_btn_gray,0,0)
            tvRecover?.setTextColor(Color.parseColor("#666666"))
        }
        tvRecover?.isEnabled = isLight
    }

    /**
     * Keys are NodeHelperEvent ints; every value sent here is an empty string, so only the key
     * carries meaning.
     */
    private val valueMap:MutableMap<Int, Any> = HashMap()
    /**
     * notifyNodeBundle has an empty body, so bundles coming back to this node are ignored.
     */
    private val childNodeChannel= object : INodeHelper.AbsChildNodeChannel() {
        override fun initLogicChannnel() {
            super.initLogicChannnel()
        }
        override fun notifyNodeBundle(extras: Map<Int, Any>) {
        }
    }

}
