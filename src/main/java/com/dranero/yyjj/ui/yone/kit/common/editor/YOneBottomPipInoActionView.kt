/*
 * Runs the bottom picture-in-picture panel of the editor: it inflates its layout into a container
 * the host hands over, drives the opacity of the current overlay clip from a seek bar, and adds or
 * removes overlay clips on the timeline. The current overlay is located through the transfer
 * core's pip info, a two-element array of track index and clip index, which handlePip writes and
 * handleRemovePip clears. Messages go out through childNodeChannel using the shared valueMap, and
 * media chosen elsewhere comes back through the same channel's notifyNodeBundle into handlePip.
 * attachHostArea must run before the add button is used, since the host is dereferenced with !!.
 */
package com.dranero.yyjj.ui.yone.kit.common.editor

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar

import androidx.core.view.doOnDetach
import androidx.fragment.app.FragmentActivity

import com.dranero.yyjj.R
import com.dranero.yyjj.ui.yone.util.MediaUtils
import com.dranero.yyjj.utils.ToastUtils
import com.dranero.yyjj.utils.point.PointUtils
import com.veltatix.base.bean.MediaData
import com.veltatix.base.utils.YOneLogger
import com.veltatix.engine.bean.MeicamVideoClip
import com.veltatix.engine.command.TimelineCommand
import com.veltatix.engine.command.VideoClipCommand
import com.veltatix.engine.command.VideoFxCommand
import com.veltatix.engine.command.VideoTrackCommand
import com.veltatix.myvideo.view.MYSeekBarTextView
import com.veltatix.third.adpater.util.OnYoneSafeClickListener
import com.zentazo.edit_business.base.AbsYOneFlowNode
import com.zentazo.edit_business.base.IFlowNode
import com.zentazo.edit_business.base.INodeHelper
import com.zentazo.edit_business.base.INodeHelper.NodeHelperEvent.helper_event_float_layer_clear
import com.zentazo.edit_business.base.INodeHelper.NodeHelperEvent.helper_event_guide_add_pip
import com.zentazo.edit_business.base.INodeHelper.NodeHelperEvent.helper_event_guide_add_pip_plane
import com.zentazo.edit_business.base.INodeHelper.NodeHelperEvent.helper_event_guide_add_text
import com.zentazo.edit_business.base.INodeHelper.NodeHelperEvent.helper_event_media_add_pip
import com.zentazo.edit_business.base.INodeHelper.NodeHelperEvent.helper_event_media_rm_pip
import com.zentazo.edit_business.base.INodeHelper.NodeHelperEvent.helper_event_media_select_pip
import com.zentazo.edit_business.base.INodeHelper.NodeHelperEvent.helper_event_other_open_mode
import com.zentazo.edit_business.gxcore.ConcreteSubscriber
import com.zentazo.edit_business.gxcore.DefaultEventHandler
import com.zentazo.edit_business.gxcore.GXEvent
import com.zentazo.edit_business.gxcore.GXSubscriber
import com.zentazo.edit_platform.YoneEditorContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * flowMode is passed along in every open-mode message, and logicName builds this node's channel
 * name.
 */
class YOneBottomPipInoActionView(flowMode: Int, logicName: String) : AbsYOneFlowNode(), IFlowNode.IFlowNodeBoard {

    companion object {
        /**
         * Used as the target name for the detach message and as the owner key for the
         * duplicate-tip progress entry.
         */
        const val TAG: String = "pip-action-panel"
    }

    private var llRemovePipLayout: LinearLayout? = null
    private var mllAddPipLayout: LinearLayout? = null
    private var mHost: IFlowNode.IFlowNodeHost? = null
    private var mHostArea: ViewGroup? = null
    private var mMYSeekBarTextView: MYSeekBarTextView? = null
    private var ivBottomConfirm: ImageView? = null
    val flowMode: Int
    val logicName: String
    /**
     * Scratch map reused for every outgoing message; it is cleared before each send so that a
     * message carries only the key set just before it.
     */
    internal val valueMap: MutableMap<Int, Any> = mutableMapOf()
    private var contentView: View? = null
    private var mNodeContainer: ViewGroup? = null
    private var mSelectView: YOneSelectorView? = null
    /**
     * One entry is appended per accepted addPipVideoClipAll call; the seek bar writes opacity into
     * the last entry and a manual removal drops the last entry.
     */
    private val mMediaDataList = mutableListOf<MediaData>()
    /**
     * Main-thread scope with a SupervisorJob, so one failing launch does not cancel the others;
     * exceptions are only logged.
     */
    val coroutineJob = CoroutineScope(Dispatchers.Main + SupervisorJob() + CoroutineExceptionHandler { _, exception ->
        YOneLogger.e("UiTaskExecutor --> execute --> 协程异常: $exception")
    })

    override fun logicNodeName(): String {
        // For example, logicName "pip" yields "bottom-node-pip".
        return "bottom-node-$logicName"
    }

    init {
        this.flowMode = flowMode
        this.logicName = logicName
    }

    /**
     * The container must be non-null. The layout is inflated with attachToRoot false and added
     * explicitly after the old views are cleared, so this panel replaces whatever the container
     * showed.
     */
    override fun onChildFlowNode(result: Bundle?, mBottomContainer: ViewGroup?) {
        YOneLogger.e("-----apply---openFlowNode---mBottomContainer:" + mBottomContainer.hashCode())
        mBottomContainer?.removeAllViews()
        this.mNodeContainer = mBottomContainer
        val inflate = LayoutInflater.from(mBottomContainer!!.context)
            .inflate(getViewLayoutId(), mBottomContainer, false)
        contentView = inflate
        mBottomContainer.addView(inflate)
        initView()
    }

    private fun initView() {
        contentView?.let {
            // Fires when the panel leaves the window, for instance after the back button empties
            // the container, and sends the add-text guide flag to TAG.
            it.doOnDetach {
                valueMap.clear()
                valueMap[helper_event_guide_add_text] = true
                childNodeChannel.sendNodeBundle(valueMap, TAG)
            }
        }
        mMYSeekBarTextView = contentView?.findViewById(R.id.sbProgress)
        ivBottomConfirm = contentView?.findViewById(R.id.iv_bottom_confirm)
        mllAddPipLayout = contentView?.findViewById(R.id.llAddPipLayout)
        llRemovePipLayout = contentView?.findViewById(R.id.llRemovePipLayout)
        contentView?.findViewById<ImageView>(R.id.iv_bottom_func_back)?.setOnClickListener(object : OnYoneSafeClickListener() {
            override fun onSafeClick(v: View?) {
                mNodeContainer?.removeAllViews()
            }
        })
        mMYSeekBarTextView?.progress = 0
        // Labels the thumb as a percentage; 40 shows "40%".
        mMYSeekBarTextView?.setIntToTextFunction { i -> "$i%" }
        mMYSeekBarTextView?.setOnSeekBarChangeListener(object : MYSeekBarTextView.OnSeekBarListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Pip info is read on every change, so the slider always targets whichever clip is
                // currently recorded.
                val pipInfo = mEditorContext.transferCore.getPipIno()
                if (pipInfo != null) {
                    // A negative track or clip index means no overlay is selected, so the change
                    // is ignored.
                    if (pipInfo[0] < 0 || pipInfo[1] < 0) {
                        return
                    }
                    val videoClip: MeicamVideoClip? = mEditorContext.editorEngine.currentTimeline.getVideoTrack(pipInfo[0])
                        .getVideoClip(pipInfo[1])
                    if (videoClip != null) {
                        val mediaData = mMediaDataList.last()
                        // Progress 75 becomes opacity 0.75. It is also stored on the media data,
                        // so a later re-add through addPipVideoClipAll applies the same value.
                        val opacity = progress.toFloat() / 100
                        mediaData.opacity = opacity
                        mEditorContext.editorEngine.changeOpacity(videoClip, opacity)
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(i: Int, json: String?) {}
        })
        val pipIno = mEditorContext.transferCore.getPipIno()
        // Initial sync from the existing clip: opacity 0.5 puts the slider at 50.
        if (pipIno != null && pipIno[0] >= 0 && pipIno[1] >= 0) {
            val videoClip = mEditorContext.editorEngine.currentTimeline.getVideoTrack(pipIno[0])
                .getVideoClip(pipIno[1])
            videoClip?.let {
                mMYSeekBarTextView?.progress = (it.opacity * 100).toInt()
            }
        }
        mllAddPipLayout?.setOnClickListener(object : OnYoneSafeClickListener() {
            override fun onSafeClick(v: View?) {
                // Once three overlays are counted, a toast is shown instead of opening the
                // selector.
                if (mEditorContext.transferCore.getPipSize() >= 3) {
                    ToastUtils.show("最多添加3个")
                } else {
                    doReportEventData("Pip_Add_Btn_Click", "添加画中画按钮点击")
                    // The selector is created on the first click and reused afterwards.
                    if (mSelectView == null) {
                        mSelectView = YOneSelectorView()
                    }
                    valueMap.clear()
                    valueMap[helper_event_other_open_mode] = flowMode
                    childNodeChannel.sendNodeBundle(valueMap, logicNodeName())
                    // The selector mounts into the same node container, and the channel it returns
                    // is registered with the host.
                    val mainThreadChildNode = mSelectView!!.attachView(
                        mEditorContext,
                        mNodeContainer,
                        mNodeContainer!!.context as FragmentActivity
                    )
                    mHost!!.attachNodeChannel(mainThreadChildNode)
                    valueMap.clear()
                    valueMap[helper_event_guide_add_pip] = false
                    childNodeChannel.sendNodeBundle(valueMap, "watermark-bottom")
                }
            }
        })

        llRemovePipLayout?.setOnClickListener(object : OnYoneSafeClickListener() {
            override fun onSafeClick(v: View?) {
                doReportEventData("Pip_Remove_Btn_Click", "删除画中画按钮点击")
                handleRemovePip(true)
            }
        })

        // On opening, the panel announces flowMode and then the pip-plane guide flag as two
        // separate messages, because the map is cleared between them.
        valueMap.clear()
        valueMap[helper_event_other_open_mode] = flowMode
        childNodeChannel.sendNodeBundle(valueMap, logicNodeName())
        valueMap.clear()
        valueMap[helper_event_guide_add_pip_plane] = true
        childNodeChannel.sendNodeBundle(valueMap, logicNodeName())
    }


    /**
     * nodeHost must be non-null; registering childNodeChannel here is what lets this node send and
     * receive bundles.
     */
    override fun attachHostArea(hostArea: ViewGroup?, nodeHost: IFlowNode.IFlowNodeHost?) {
        this.mHostArea = hostArea
        mHost = nodeHost
        mHost!!.attachNodeChannel(childNodeChannel)
    }

    override fun getAttachHost(): IFlowNode.IFlowNodeHost? {
        return mHost
    }

    override fun onAttachArea(): ViewGroup? {
        return mHostArea
    }

    /**
     * Adds the chosen media at time 0 and records its track and clip index, plus its path, so that
     * the seek bar, removal and restorePip can find it. The clip is then muted, and a
     * duplicate-tip progress of 15 is registered under TAG before an update event is forwarded.
     */
    fun handlePip(result: MediaData?) {
        addPipVideoClipAll(result, 0)?.let { videoClip ->
            YOneLogger.e("添加的画中画 duration " + result?.duration.toString())
            mEditorContext.transferCore.setPipIno(
                intArrayOf(
                    videoClip.trackIndex,
                    videoClip.index
                )
            )
            mEditorContext.transferCore.setPipPath(videoClip.filePath)
            coroutineJob.launch(Dispatchers.Main) {
                VideoClipCommand.setVolume(videoClip, 0f, false)
            }
            mEditorContext.setDupTipProgress(TAG, 15)
            mEventSubscriber.forwardEvent(
                GXEvent("event_update_dup_tip_progress", null, "edit-caption-view"),
                "MultiActionBarFlowNode", DefaultEventHandler())
        }
    }

    /**
     * Null media or an empty path returns null and leaves the list untouched. Otherwise the media
     * is listed before the engine adds the clip, so it is listed even if the add returns null.
     */
    private fun addPipVideoClipAll(mediaData: MediaData?, inPoint: Long): MeicamVideoClip? {
        if (mediaData == null) {
            return null
        }
        if (TextUtils.isEmpty(mediaData.path)) {
            return null
        }
        mMediaDataList.add(mediaData)
        val videoClip = mEditorContext.editorEngine.getVideoClip(0, 0)
        val endPoint = inPoint + mEditorContext.editorEngine.getFileDuration(mediaData)
        // The end is clamped to the first main clip's outPoint. With an outPoint of 10 s, a 15 s
        // file ends at 10 s, while a 6 s file ends at 6 s.
        val duration = if (endPoint <= videoClip.outPoint) endPoint else videoClip.outPoint
        // The engine chooses a track index for the range; if that track does not exist, a new
        // video track is appended.
        val index: Int = mEditorContext.editorEngine.getPipTrackIndex(inPoint, duration)
        var stretchAudioVideoTrack = mEditorContext.editorEngine.getVideoTrack(index)
        stretchAudioVideoTrack = stretchAudioVideoTrack
            ?: TimelineCommand.appendVideoTrack(mEditorContext.editorEngine.currentTimeline)
        val pipClip = mEditorContext.editorEngine.addVideoClipWithMax(
            stretchAudioVideoTrack,
            inPoint, mediaData,
            mEditorContext.editorEngine.currentTimeline.duration
        )
        if (pipClip != null) {
            // The clip's property effect is scaled to 0.8 on both axes, so the overlay sits
            // smaller than the frame.
            val videoFx = VideoClipCommand.findPropertyVideoFx(pipClip)
            if (videoFx != null) {
                VideoFxCommand.setFloatVal(videoFx, "Scale X", 0.8f)
                VideoFxCommand.setFloatVal(videoFx, "Scale Y", 0.8f)
            }
            // Any applied theme, meaning one with a non-empty package id, is removed from the
            // timeline when an overlay is added.
            if (mEditorContext.editorEngine.currentTimeline.meicamTheme != null && !TextUtils.isEmpty(
                    mEditorContext.editorEngine.currentTimeline.meicamTheme.themePackageId
                )
            ) {
                mEditorContext.editorEngine.currentTimeline.removeTheme()
            }
            // Subscribers are told about the new clip, and then the stored opacity is applied to
            // it.
            valueMap.clear()
            valueMap[helper_event_media_add_pip] = pipClip
            childNodeChannel.sendNodeBundle(valueMap, logicNodeName())
            mEditorContext.editorEngine.changeOpacity(pipClip, mediaData.opacity)
        }
        return pipClip
    }


    /**
     * This acts only on a two-element pip info whose track is not -1. isHandRemove true also pops
     * the last listed media; false keeps the list as it is.
     */
    fun handleRemovePip(isHandRemove: Boolean) {
        val pipIno = mEditorContext.transferCore.getPipIno()
        if (pipIno != null && pipIno.size == 2 && pipIno[0] != -1) {
            coroutineJob.launch(Dispatchers.Main) {
                val videoTrack = mEditorContext.editorEngine.currentTimeline.getVideoTrack(pipIno[0])
                val removedClip: MeicamVideoClip? = videoTrack?.let {
                    VideoTrackCommand.removeVideoClipWidthSpace(it, pipIno[1])
                }
                if (removedClip != null) {
                    // A track emptied by the removal is dropped from the timeline.
                    if (videoTrack != null && videoTrack.clipCount == 0) {
                        TimelineCommand.removeVideoTrack(
                            mEditorContext.editorEngine.currentTimeline,
                            videoTrack.index
                        )
                    }
                }
                if (isHandRemove) {
                    mMediaDataList.removeAt(mMediaDataList.lastIndex)
                }
                // Clearing the pip info makes the seek bar ignore changes until another overlay is
                // recorded.
                mEditorContext.transferCore.removePipIno()
                valueMap.clear()
                valueMap[helper_event_media_rm_pip] = helper_event_media_rm_pip
                childNodeChannel.sendNodeBundle(valueMap, logicNodeName())
                // Withdraws the progress of 15 that handlePip registered under TAG.
                mEditorContext.removeTargetDupTipProgress(TAG, 15)
                mEventSubscriber.forwardEvent(
                    GXEvent("event_update_dup_tip_progress", null, "edit-caption-view"),
                    "MultiActionBarFlowNode",
                    DefaultEventHandler())
            }
        }
    }


    /**
     * Pip info and path are read from the passed context, while the clip is added through this
     * node's own context. The media carries only the path, so its opacity is the MediaData
     * default.
     */
    fun restorePip(mEditorContext: YoneEditorContext, mActivity: ViewGroup) {
        val pipIno = mEditorContext.transferCore.getPipIno()
        val pipPath = mEditorContext.transferCore.getPipPath()
        val mediaData = MediaData()
        mediaData.path = pipPath
        if (pipIno == null || pipIno.size != 2 || pipIno[0] == -1) {
            return
        }
        val pipClip = addPipVideoClipAll(mediaData, 0)
        if (pipClip == null) return
        // Muting is posted 50 ms later on the given view rather than done at once.
        mActivity.postDelayed({ VideoClipCommand.setVolume(pipClip, 0f, false) }, 50)
    }

    private fun doReportEventData(event: String, behavior: String) {
        PointUtils.send(mEditorContext, event, behavior)
    }

    /**
     * Subscribes to no events; it is used only to forward the duplicate-tip update to
     * "MultiActionBarFlowNode".
     */
    private val mEventSubscriber: GXSubscriber = object : ConcreteSubscriber("edit-caption-view") {
        val mapValue = hashMapOf<String, Any>()
        override fun getSubscribedEvents(): List<String> {
            return mutableListOf()
        }

        override fun onEvent(event: GXEvent) {
            super.onEvent(event)
        }
    }

    fun eventSubscribe(): GXSubscriber {
        return mEventSubscriber
    }

    private fun getViewLayoutId(): Int {
        return R.layout.yone_view_bottom_pip_action_planel
    }

    /**
     * Handles bundles arriving for this node.
     */
    internal val childNodeChannel: INodeHelper.IChildNodeChannel = object : INodeHelper.AbsChildNodeChannel() {

        override fun initLogicChannnel() {
            super.initLogicChannnel()
        }

        override fun notifyNodeBundle(extras: Map<Int, Any>) {
            // A float-layer-clear message carrying a MediaVO sets the slider to 3.
            if (extras.containsKey(helper_event_float_layer_clear)) {
                val result = extras[helper_event_float_layer_clear]
                if (result != null) {
                    if (result is MediaUtils.MediaVO) {
                        mMYSeekBarTextView?.progress = 3
                    }
                }
            }
            // A pip selection carrying a MediaVO is converted and added through handlePip.
            if (extras.containsKey(helper_event_media_select_pip)) {
                extras[helper_event_media_select_pip].let { result ->
                    if (result is MediaUtils.MediaVO) {
                        handlePip(result.transferVO())
                    }
                }
            }
        }
    }

}
