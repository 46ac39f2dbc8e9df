/*
 * Shows a preview page that puts a single-track copy of the editor's timeline in place of the
 * current one, plays it in a VideoFragment and restores the original on close. onChildFlowNode
 * inflates the layout, wires the buttons and the player callback, then initPreviewTimeLine builds
 * the preview timeline, fills the thumbnail strip and adds the video fragment. Player progress
 * moves the strip and the time text, while user scrolls of the strip seek the player. closeView
 * undoes this: it stops playback, unregisters the callback, removes the fragment and views,
 * restores the original timeline and publishes a refresh event. attachHostArea must run first,
 * because initVideoFragment casts the host to a Fragment.
 */
package com.dranero.yyjj.ui.yone.kit.common.mixmux

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.dranero.yyjj.R
import com.dranero.yyjj.state.OnSafeClickListener
import com.dranero.yyjj.ui.yone.kit.common.mixmux.helper.copyVideoClipToTargetVideoTrack
import com.dranero.yyjj.ui.yone.kit.common.mixmux.helper.doConversionITrackClipTimeAlignment
import com.dranero.yyjj.ui.yone.kit.common.mixmux.helper.durationToLength
import com.dranero.yyjj.ui.yone.kit.common.mixmux.helper.getMainTrackFilterThumbnailList
import com.meicam.sdk.NvsStreamingContext
import com.veltatix.base.utils.FormatUtils
import com.veltatix.base.utils.LogUtils
import com.veltatix.base.utils.ThreadUtils
import com.veltatix.engine.EditorEngine
import com.veltatix.engine.bean.MeicamTimeline
import com.veltatix.myvideo.ui.bean.ITrackClip
import com.veltatix.myvideo.ui.trackview.impl.OperationListener
import com.veltatix.myvideo.view.MYEditorTimeLine
import com.veltatix.player.fragment.VideoFragment
import com.zentazo.edit_business.base.AbsYOneFlowNode
import com.zentazo.edit_business.base.IFlowNode
import com.zentazo.edit_business.gxcore.ConcreteSubscriber
import com.zentazo.edit_business.gxcore.GXEvent
import com.zentazo.edit_business.gxcore.GXSubEventManager
import com.zentazo.edit_business.gxcore.GXSubscriber
import com.zentazo.edit_platform.YoneEditorContext
import com.zentazo.lib_base.view.DialogPoolHelper

class YOneMixMuxPreviewPageView : AbsYOneFlowNode(), IFlowNode.IFlowNodeBoard {
    /**
     * Main-track thumbnail clips shown in the strip. The list is cleared at the start of each
     * preview build and again on close, so clips never pile up from earlier builds.
     */
    private val mITrackClipList: MutableList<ITrackClip> = ArrayList()

    private var rootView: View? = null

    private var parentContainer: ViewGroup? = null

    private var subEventManager: GXSubEventManager? = null

    /**
     * Timeline that was current before the preview opened. closeView puts it back, and
     * initPreviewTimeLine copies its clips with a non-null assertion.
     */
    private var mOriginTimeline: MeicamTimeline? = null
    private var mPreviewTimeLine: MeicamTimeline? = null
    private var mVideoFragment: VideoFragment? = null
    private var mIconPlay: ImageView? = null
    private var tvVideoProgress: TextView? = null
    private var mEditorTrackTimeLine: MYEditorTimeLine?=null

    private fun getViewLayoutId(): Int {
        return R.layout.yone_mix_mux_preview_page_layout
    }

    override fun onChildFlowNode(result: Bundle?, mNodeContainer: ViewGroup?) {
        mNodeContainer?.removeAllViews()
        parentContainer = mNodeContainer
        // Inflated with attachToRoot false and added explicitly below, so the container's layout
        // params apply without double attachment.
        rootView = mNodeContainer?.let {
            LayoutInflater.from(it.context).inflate(getViewLayoutId(), it, false)
        }
        mNodeContainer?.addView(rootView)
        subEventManager?.start()
        // Must be read before initPreviewTimeLine calls setCurrentTimeline, or the original would
        // be lost and the preview would copy from itself.
        mOriginTimeline = mEditorContext.editorEngine.currentTimeline
        mIconPlay = rootView?.findViewById(R.id.ivPlayerBtn)
        tvVideoProgress = rootView?.findViewById(R.id.tvVideoProgress)
        mEditorTrackTimeLine = rootView?.findViewById(R.id.edit_timeline)
        rootView?.findViewById<TextView>(R.id.tvBackBtn)?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(view: View?) {
                closeView()
            }
        })
        // Registered here and removed in closeView. Without it, the progress text, play icon and
        // strip scroll would never update.
        mEditorContext?.addPlayerCallBack(eventCallback)
        mIconPlay?.setOnClickListener(object : OnSafeClickListener(){
            override fun onSafeClick(view: View?) {
                // Toggles playback: stops when the engine is playing, otherwise plays from the
                // current position to the end of the core timeline.
                if (NvsStreamingContext.getInstance().streamingEngineState == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
                    mVideoFragment?.stopEngine()
                } else {
                    mVideoFragment?.playVideo(
                        mEditorContext.coreTimeLine.currentPosition,
                        mEditorContext.coreTimeLine.duration,
                        0
                    )
                }
            }

        })
        initPreviewTimeLine()
    }

    private fun initPreviewTimeLine() {
        // The loading dialog covers the synchronous build below and is dismissed at the end of
        // this method.
        DialogPoolHelper.showLoadingDialog()
        mITrackClipList.clear()
        val mainTrackFilterThumbnailList = mEditorContext.getMainTrackFilterThumbnailList()
        mITrackClipList.addAll(mainTrackFilterThumbnailList)
        val resolution = mEditorContext.editorEngine.videoResolution

        mPreviewTimeLine = EditorEngine.getInstance().createSingleClipTimelineExt(resolution)
        // Uses track 0 of the new timeline and appends a video track only when none exists.
        var videoTrack = mPreviewTimeLine?.getVideoTrack(0)
        if (videoTrack==null){
            videoTrack = mPreviewTimeLine!!.appendVideoTrack()
        }
        if (videoTrack!=null){
            videoTrack.copyVideoClipToTargetVideoTrack(mOriginTimeline!!, mEditorContext)
        }
        // From here on the engine and player work on the preview timeline, so playback and seeks
        // do not touch the original.
        mEditorContext.editorEngine.setCurrentTimeline(mPreviewTimeLine)

        initEditorTrackTimeLine()
        initVideoFragment()
        DialogPoolHelper.dismissLoadingDialog()
    }

    private fun initVideoFragment() {
        // The host is cast to Fragment to reach its activity's fragment manager. A null activity
        // makes every transaction call below a no-op.
        val fragmentManager: FragmentManager? = (mHost as Fragment).activity?.supportFragmentManager
        mVideoFragment = VideoFragment.create(2)
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state, at the cost of not restoring it.
        fragmentManager?.beginTransaction()
            ?.add(R.id.mix_mux_preview_view_cover, mVideoFragment as Fragment)
            ?.commitAllowingStateLoss()
        fragmentManager?.beginTransaction()?.show(mVideoFragment as Fragment)
        // When the fragment's lifecycle callback fires, the timeline is refreshed at once and
        // again after 300 ms along with a seek to 0, so the first frame and captions show once the
        // view is ready.
        mVideoFragment!!.setLifeCycleListener {
            mVideoFragment!!.resetFxEditMode()
            mVideoFragment?.notifyTimelineChanged()
            ThreadUtils.runOnUiThreadDelayed({
                mVideoFragment?.notifyTimelineChanged()
                mVideoFragment?.seekTimeline(0, NvsStreamingContext.SEEK_FLAG_SHOW_CAPTION_POSTER)
            }, 300)
        }
        // Extra refresh 100 ms after the add, for the case where the lifecycle callback has not
        // yet fired.
        ThreadUtils.runOnUiThreadDelayed({
            mVideoFragment?.notifyTimelineChanged()
        }, 100)
    }

    private fun initEditorTrackTimeLine() {
        // The clips are converted by the alignment helper before being handed to the strip.
        val doConversionITrackClipTimeAlignment = mITrackClipList.doConversionITrackClipTimeAlignment()
        mEditorTrackTimeLine?.setMainTrackList(doConversionITrackClipTimeAlignment)
        mEditorTrackTimeLine?.setOperationListener(object :OperationListener{
            override fun onTimeScroll(newX: Long, scrolledByUser: Boolean, oldX: Int, newY: Int) {
                // Only user scrolls seek. onVideoProgress calls scrollTo on the strip, and seeking
                // on those programmatic scrolls would feed progress back into the player.
                if (scrolledByUser) {
                    // Playback is stopped before seeking, so the engine does not keep playing from
                    // the old position.
                    if (NvsStreamingContext.getInstance().streamingEngineState == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
                        mVideoFragment?.stopEngine()
                    }
                    mVideoFragment?.seekTimeline(
                        newX.toLong(),
                        NvsStreamingContext.SEEK_FLAG_SHOW_CAPTION_POSTER
                    )
                    // newX is a time in microseconds. The text shows that position against the
                    // full core-timeline duration, each formatted by microsecond2Time.
                    tvVideoProgress?.setText(
                        FormatUtils.microsecond2Time(newX)
                            .toString() + " / " + FormatUtils.microsecond2Time(mEditorContext.coreTimeLine.duration)
                    )
                }
            }

            override fun onSelectedChanged(selectedTrackClip: ITrackClip?) {
            }

            // Only logs the requested move and returns false. Clip order is not changed on this
            // page.
            override fun onThumbnailMove(fromIndex: Int, targetIndex: Int): Boolean {
                LogUtils.d("Move clip from=$fromIndex,to=$targetIndex")
                return false
            }

        })

    }

    /**
     * Engine events keep the controls in step with playback: progress updates the text and strip,
     * and a state change swaps the play/pause icon.
     */
    private val eventCallback = object :YoneEditorContext.IEngineEventCallback{
        override fun onVideoStop() {

        }

        override fun onVideoProgress(currentTime: Long, duration: Long) {
            tvVideoProgress?.setText(
                FormatUtils.microsecond2Time(currentTime)
                    .toString() + " / " + FormatUtils.microsecond2Time(duration)
            )
            // Scrolls the strip to the playing time. onTimeScroll ignores these scrolls because
            // they are not made by the user.
            mEditorTrackTimeLine?.scrollTo(currentTime)
        }

        override fun onVideoChangeState(currentEngineState: Int) {
            if (currentEngineState == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
                mIconPlay?.setBackgroundResource(R.mipmap.yone_icon_music_pause)
            } else {
                mIconPlay?.setBackgroundResource(R.mipmap.yone_icon_music_play)
            }
            // Refreshes the time text on every state change, so it is also right after a stop or a
            // seek.
            tvVideoProgress?.setText(
                FormatUtils.microsecond2Time(mEditorContext.coreTimeLine.currentPosition).toString() + " / " + FormatUtils.microsecond2Time(mEditorContext.coreTimeLine.duration)
            )
        }
    }

    private fun removeVideoFragment() {
        // The null check and the reset to null below make repeat calls do nothing.
        if (mVideoFragment!=null){
            val fragmentManager: FragmentManager? = (mHost as Fragment).activity?.supportFragmentManager
            val beginTransaction = fragmentManager?.beginTransaction()
            beginTransaction?.remove(mVideoFragment as Fragment)
            beginTransaction?.commitAllowingStateLoss()
            mVideoFragment = null
        }
    }

    private fun clickOutSide() {
        mVideoFragment?.updateTransformFx(null)
        mVideoFragment?.hideOperationBox()
    }

    private fun closeView() {
        // Any exception is only printed, and the teardown steps after the failing one are skipped.
        try {
            if (NvsStreamingContext.getInstance().streamingEngineState == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK){
                mVideoFragment?.stopEngine()
            }
            // Unregistered before the fragment is removed, so no progress callback touches views
            // that are being torn down.
            mEditorContext.removePlayerCallBack(eventCallback)
            subEventManager?.stop()
            mITrackClipList.clear()
            removeVideoFragment()
            parentContainer?.removeAllViews()
            // Restores the timeline captured in onChildFlowNode. The refresh event below lets
            // subscribers redraw against it.
            mEditorContext.editorEngine.currentTimeline= mOriginTimeline
            mEventSubscriber.publishEvent(GXEvent("event_refresh_time_line_time",null,logicNodeName()))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun logicNodeName(): String {
        return TAG
    }

    /**
     * Publishes under this node's TAG, which eventSubscribe exposes so others can subscribe.
     */
    private val mEventSubscriber = object : ConcreteSubscriber(logicNodeName()) {}

    private var mHostArea: ViewGroup? = null
    private var mHost: IFlowNode.IFlowNodeHost? = null

    /**
     * Stores the host area and host returned by the two getters below. mHost must be a Fragment
     * for initVideoFragment and removeVideoFragment.
     */
    override fun attachHostArea(hostArea: ViewGroup?, nodeHost: IFlowNode.IFlowNodeHost?) {
        mHostArea = hostArea
        mHost = nodeHost
    }

    override fun getAttachHost(): IFlowNode.IFlowNodeHost? = mHost

    override fun onAttachArea(): ViewGroup? = mHostArea
    fun eventSubscribe(): GXSubscriber {
        return mEventSubscriber
    }

    companion object {
        const val TAG = "yone-mix-mux-preview-page-view"
    }
}
