/*
 * Builds and runs an editing step that previews a timeline in a live window and lets the user pick
 * an aspect ratio and an export resolution before moving on. onChildFlowNode inflates the layout
 * into the container it is given, and initView binds the views, wires the click and seek-bar
 * listeners, and finally calls loadData to connect the timeline to the preview. The aspect-ratio
 * list and the option list share one backing list, so a click position indexes both. Preview
 * looping runs through eventCallback, which is registered in loadData and dropped in
 * onViewDetachCall.
 */
package com.dranero.yyjj.ui.yone.kit.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dranero.yyjj.R
import com.dranero.yyjj.state.OnSafeClickListener
import com.dranero.yyjj.ui.yone.kit.common.adapter.AspectRatioAdapter
import com.dranero.yyjj.ui.yone.kit.common.adapter.AspectRatioOption
import com.meicam.sdk.NvsLiveWindowExt
import com.meicam.sdk.NvsStreamingContext
import com.veltatix.base.utils.ThreadUtils
import com.veltatix.base.utils.YOneLogger
import com.veltatix.engine.bean.MeicamVideoTrack
import com.zentazo.edit_business.base.AbsYOneFlowNode
import com.zentazo.edit_business.base.IFlowNode
import com.zentazo.edit_platform.YoneEditorContext
import com.zentazo.lib_base.view.DialogPoolHelper
import com.zentazo.lib_base.view.FixedPositionSeekBar

//逐帧节点
class FrameByFrameDupFlowNode: AbsYOneFlowNode() , Cloneable, IFlowNode.IFlowNodeBoard {

    private var rootView: View? = null
    private var parentContainer: ViewGroup? = null
    private var mPreviewLiveWindow: NvsLiveWindowExt? = null

    private var resolutionIsShow = false
    private var rvVideoRatio: RecyclerView ?= null
    private var mPreviewBtn: View? = null
    private var tvExportBtn: TextView? = null
    private var exportMultiBar: FixedPositionSeekBar? = null
    private var clResolution: ConstraintLayout? = null
    private var resolutionLayout: ConstraintLayout? = null
    private var ivUnfold: ImageView? = null
    private var tvResolution: TextView? = null

    companion object {
        const val TAG  = "frame-by-frame-flow-node"
    }

    /**
     * Object.clone makes a shallow copy, so a clone shares this node's view and list references.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * The node's logical name is its TAG constant.
     */
    override fun logicNodeName(): String {
        return TAG
    }

    /**
     * Any views already in the container are removed, so only this node's layout is left in it;
     * with a null container, rootView stays unset and initView's lookups all return null.
     */
    override fun onChildFlowNode(result: Bundle?, mNodeContainer: ViewGroup?) {
        YOneLogger.e("-----apply---openFlowNode---mBottomContainer:"+mNodeContainer.hashCode())
        parentContainer = mNodeContainer
        mNodeContainer?.removeAllViews()
        if (mNodeContainer != null) {
            rootView = LayoutInflater.from(mNodeContainer.context).inflate(getViewLayoutId(), mNodeContainer, false)
        }
        mNodeContainer?.addView(rootView)
        initView()
    }

    private fun getViewLayoutId(): Int {
        return R.layout.yone_frame_by_frame_flow_node
    }

    private fun initView() {
        mPreviewLiveWindow = rootView?.findViewById(R.id.preview_live_window)
        // 1: preserve aspect fit
        mPreviewLiveWindow?.setFillMode(1)
        rvVideoRatio = rootView?.findViewById(R.id.rvVideoRatio)
        mPreviewBtn = rootView?.findViewById(R.id.tv_preview_btn)
        tvExportBtn = rootView?.findViewById(R.id.tv_export_btn)
        exportMultiBar = rootView?.findViewById(R.id.exportMultiBar)
        clResolution = rootView?.findViewById(R.id.clResolution)
        resolutionLayout = rootView?.findViewById(R.id.resolutionLayout)
        ivUnfold = rootView?.findViewById(R.id.ivUnfold)
        tvResolution = rootView?.findViewById(R.id.tvResolution)

        // The seek bar gets four labels and starts at target position 2, the third label in the
        // list.
        exportMultiBar?.setPositions(mutableListOf("480p", "720p", "1080p", "2k"))
        exportMultiBar?.setTargetPosition(2)
        exportMultiBar?.setOnProgressChangedListener(object : FixedPositionSeekBar.OnProgressChangedListener {
            override fun onProgressChanged(label: String, resolution: Pair<Int, Int>) {
                //此为设置导出分辨率
                mEditorContext.transferCore.setResolution(resolution.second)
                tvResolution?.text=label
            }
        })

        //分辨率展开
        clResolution?.setOnClickListener{
            // The branch reads the old flag before it flips: from false, the panel is shown with
            // the down icon, and the next click hides it with the top icon.
            resolutionLayout?.visibility = if(resolutionIsShow) View.GONE else View.VISIBLE
            ivUnfold?.setBackgroundResource(if(resolutionIsShow) com.veltatix.base.R.mipmap.icon_resolution_top else com.veltatix.base.R.mipmap.icon_resolution_down)
            resolutionIsShow = !resolutionIsShow
        }

        mPreviewBtn?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(view: View) {
                // The button hides while the full timeline plays from 0 to its duration; an
                // aspect-ratio click shows it again.
                mPreviewBtn?.visibility = View.GONE
                mEditorContext.editorEngine.playBackTimeline(0, mEditorContext.coreTimeLine.duration)
            }
        })

        // 节点操作
        tvExportBtn?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(view: View?) {
                // 3: engine is playing back
                if (NvsStreamingContext.getInstance().getStreamingEngineState() == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
                    mEditorContext.editorEngine.stop()
                }
                onNodeSuccess()
            }
        })

        // The adapter is built and attached on the UI thread, after a hop queued from the IO pool,
        // so the list fills after initView returns. rvVideoRatio!! throws if the view was not
        // found.
        ThreadUtils.getIoPool().execute(Runnable {
            ThreadUtils.runOnUiThread(Runnable {
                val adapter = getAspectRatioAdapter()
                rvVideoRatio?.adapter= adapter
                rvVideoRatio?.layoutManager=LinearLayoutManager(rvVideoRatio!!.context, LinearLayoutManager.HORIZONTAL, false)
            })
        })
        // Each clip on video track 0 gets its background updated before the timeline is connected.
        val videoTrack: MeicamVideoTrack = mEditorContext.coreTimeLine.getVideoTrack(0)
        for (index in 0 until videoTrack.clipCount) {
            val clip = videoTrack.getVideoClip(index)
            mEditorContext.editorEngine.updateBlurAndColorBackground(clip, "500", 2)
        }
        DialogPoolHelper.dismissLoadingDialog()
        loadData()
    }
    private fun loadData() {
        // If connecting fails, no callback is registered and no seek happens. If it succeeds, the
        // seek to 0 runs even when clip (0, 0) is missing.
        if (mEditorContext.editorEngine.connectTimeline(mEditorContext.coreTimeLine, mPreviewLiveWindow)) {
            if (mEditorContext.editorEngine.getVideoClip(0, 0) != null) {
                mEditorContext.addPlayerCallBack(eventCallback)
            } else {
                YOneLogger.e("----main clip gain eror------------")
            }
            //跳转到最开始
            mEditorContext.editorEngine.seekTimeline(0, 0)
        }
    }

    /**
     * Leaving the node drops its looping preview callback, which loadData registers again when the
     * node opens anew.
     */
    override fun onViewDetachCall() {
        super.onViewDetachCall()
        mEditorContext.removePlayerCallBack(eventCallback)
    }

    /**
     * Each call clears and refills aspectRatioOptionList, so click positions always index the
     * latest options, and the first item starts selected.
     */
    private fun getAspectRatioAdapter(): AspectRatioAdapter {
        //RecycleView和Adapter创建
        val adapter = AspectRatioAdapter { position: Int? ->
            val option = aspectRatioOptionList[position!!]
            // Selection is toggled on the stored option, not made exclusive. The ratio change then
            // resets the preview to the start.
            option.isSelected = !option.isSelected
            mEditorContext.editorEngine.changeRatio(option.type)
            mEditorContext.editorEngine.seekTimeline(0, 0)
            mPreviewBtn?.visibility = View.VISIBLE
        }
        //设置数据，更新视图UI
        val aspectRatioList = AspectRatioAdapter.getAspectRatioList()
        aspectRatioOptionList.clear()
        aspectRatioOptionList.addAll(aspectRatioList)
        adapter.updateOptions(aspectRatioList)
        adapter.setSelectItem(0)
        return adapter
    }


    /**
     * Mirrors the adapter's options so the click lambda can look up an option by position.
     */
    private val aspectRatioOptionList: MutableList<AspectRatioOption> = ArrayList()
    private val eventCallback: YoneEditorContext.IEngineEventCallback = object : YoneEditorContext.IEngineEventCallback {
        override fun onVideoProgress(curTime: Long, totalTime: Long) {
            // Playback restarts when less than 50000 time units remain; with totalTime 10,000,000
            // and curTime 9,960,000, 40,000 remain, so the timeline plays again from 0.
            if (totalTime - curTime < 50000) {
                mEditorContext.editorEngine.playBackTimeline(0, mEditorContext.coreTimeLine.duration)
            }
        }

        override fun onVideoChangeState(state: Int) {}
        override fun onVideoStop() {}
    }

}
