/*
 * Shows a frame-picking strip for the current timeline's first video track and reports where the
 * user has scrolled as a timeline time. The node captures the engine's timeline when it is
 * constructed. onChildFlowNode inflates the layout into the given container and binds the strip.
 * After that, each scroll offset is converted and passed to whatever listener is set at that
 * moment. The bottom tip setting must be made before the node is opened.
 */
package com.dranero.yyjj.ui.yone.kit.common.editor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dranero.yyjj.R
import com.veltatix.base.utils.YOneLogger
import com.veltatix.engine.EditorEngine
import com.veltatix.engine.bean.MeicamTimeline
import com.veltatix.player.view.TimelineFrameSelectView
import com.zentazo.edit_business.base.AbsYOneFlowNode
import com.zentazo.edit_business.base.IFlowNode
import com.zentazo.edit_business.base.INodeHelper

class YOneCoverEditSelectFrame: AbsYOneFlowNode(),IFlowNode.IFlowNodeBoard {
    companion object{
        const val TAG = "track-main-cover-edit-select-frame"
    }

    private var mNodeContainer: ViewGroup? = null
    private var contentView: View? = null
    private var mHost: IFlowNode.IFlowNodeHost? = null
    private var mHostArea: ViewGroup? = null
    private var mTimelineView: TimelineFrameSelectView? = null
    //数据及状态相关
    private var mTimeline: MeicamTimeline? = null

    private var myBottomTip:TextView?=null

    // 底部提示是否显示，方便其他界面的对底部提示进行控制
    private var bottomTipIsShow: Boolean = true

    //监听
    private var mOnTimelineScrollListener: OnTimelineScrollListener? = null



    init {
        // The timeline is read only once, here, so this node does not see a timeline the engine
        // switches to later.
        mTimeline = EditorEngine.getInstance().currentTimeline
    }
    override fun logicNodeName(): String =TAG

    override fun onChildFlowNode(result: Bundle?, mBottomContainer: ViewGroup?) {
        YOneLogger.e("-----apply---openFlowNode---mBottomContainer:${mBottomContainer?.hashCode() ?: 0}")
        this.mNodeContainer = mBottomContainer
        contentView = LayoutInflater.from(mBottomContainer!!.context).inflate(getViewLayoutId(), mBottomContainer, false)
        // The container's existing children are kept, and the inflated view is appended after
        // them.
        mBottomContainer.addView(contentView)
        initView()
    }

    override fun attachHostArea(hostArea: ViewGroup?, nodeHost: IFlowNode.IFlowNodeHost?) {
        this.mHostArea = hostArea
        this.mHost = nodeHost
        nodeHost?.attachNodeChannel(childNodeChannel)
    }
    override fun getAttachHost(): IFlowNode.IFlowNodeHost? {
        return mHost
    }
    override fun onAttachArea(): ViewGroup? {
        return mHostArea
    }


    private val childNodeChannel = ChildNodeChannel()

    private class ChildNodeChannel : INodeHelper.AbsChildNodeChannel() {
        override fun notifyNodeBundle(extras: Map<Int, Any?>?) {
        }
    }

    private fun getViewLayoutId(): Int {
        return R.layout.fragment_cover_edit_select_frame
    }

    interface OnTimelineScrollListener {
        /**
         * 监听时间轴的滑动，返回滑动到的时间点
         */
        fun onScrollChanged(point: Long)
    }

    private fun initView() {
        mTimelineView = contentView?.findViewById(R.id.frame_select_view)
        // Requires that the engine had a current timeline at construction and that the layout
        // contains the strip view; otherwise the !! throws.
        mTimelineView!!.setTrackData(mTimeline!!.getVideoTrack(0))
        mTimelineView!!.setOnScrollListener { scrollX, _ ->
            mOnTimelineScrollListener?.onScrollChanged(mTimelineView!!.getScrollTimeInTimeline(scrollX))
        }
        myBottomTip=contentView?.findViewById(R.id.tv_bottom_tip)
        myBottomTip?.visibility=if(bottomTipIsShow)View.VISIBLE else View.GONE
    }

    fun setOnTimelineScrollListener(listener: OnTimelineScrollListener?) {
        mOnTimelineScrollListener = listener
    }

    fun setBottomTipShow(isShow: Boolean) {
        // The value is only stored. initView is the only place it is applied, so calling this
        // after the node is opened does not change the visible tip.
        bottomTipIsShow = isShow
    }

    fun smoothScrollTo(duration: Long) {
        // Does nothing until the node has been opened, because the strip view is null before then.
        mTimelineView?.smoothScrollTo(duration)
    }
}
