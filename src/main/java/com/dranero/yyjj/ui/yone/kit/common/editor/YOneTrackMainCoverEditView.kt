/*
 * Shows a two-tab cover editor inside a bottom container, with an embedded VideoFragment as the
 * preview. The user picks the cover either from a frame of the current timeline or from an
 * imported image. When the node opens it remembers the current timeline as the source. A separate
 * single-clip cover timeline is built on demand, and tab switches, reset and close swap the
 * engine's current timeline between the two. Frames are grabbed asynchronously, and the engine
 * callback writes each one to a PNG in the cache directory. The resulting path, plus an optional
 * transform, is sent to the "track-main-cover-clip-replace" node through the shared child channel,
 * which also receives crop results that trigger a rebuild of the cover clip.
 */
package com.dranero.yyjj.ui.yone.kit.common.editor

import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.get
import androidx.fragment.app.Fragment
import com.dranero.yyjj.R
import com.dranero.yyjj.state.OnSafeClickListener
import com.dranero.yyjj.ui.yone.kit.common.guide.util.GuideViewHelper
import com.dranero.yyjj.ui.yone.kit.common.util.YOneCoverTool
import com.google.android.material.tabs.TabLayout
import com.meicam.sdk.NvsRational
import com.meicam.sdk.NvsStreamingContext
import com.veltatix.base.utils.ImageUtils
import com.veltatix.base.utils.ThreadUtils
import com.veltatix.base.utils.ToastUtils
import com.veltatix.base.utils.YOneLogger
import com.veltatix.base.utils.Utils
import com.veltatix.engine.EditorEngine
import com.veltatix.engine.EngineCallbackManager
import com.veltatix.engine.bean.MeicamTimeline
import com.veltatix.engine.bean.MeicamVideoClip
import com.veltatix.engine.bean.MeicamVideoTrack
import com.veltatix.engine.observer.EngineCallbackObserver
import com.veltatix.player.fragment.VideoFragment
import com.veltatix.player.view.bean.TransformData
import com.zentazo.edit_business.base.AbsYOneFlowNode
import com.zentazo.edit_business.base.IFlowNode.IFlowNodeBoard
import com.zentazo.edit_business.base.IFlowNode.IFlowNodeHost
import com.zentazo.edit_business.base.INodeHelper
import com.zentazo.edit_business.base.INodeHelper.NodeHelperEvent.helper_event_close_video_cover
import com.zentazo.edit_business.base.INodeHelper.NodeHelperEvent.helper_event_create_local_image_video_cover
import com.zentazo.edit_business.base.INodeHelper.NodeHelperEvent.helper_event_create_rect_image_video_cover
import com.zentazo.edit_business.base.INodeHelper.NodeHelperEvent.helper_event_guide_common_next
import com.zentazo.edit_business.base.INodeHelper.NodeHelperEvent.helper_event_notify_thumb_cover
import com.zentazo.lib_base.view.DialogPoolHelper
import java.io.File

/**
 * Flow node and board for cover editing. attachHostArea must run before onChildFlowNode, because
 * initVideoFragment casts the stored host to Fragment and uses its activity to embed the preview.
 */
class YOneTrackMainCoverEditView : AbsYOneFlowNode(), IFlowNodeBoard {

    /**
     * Returned as the sender name when the guide-advance event is sent after teardown.
     */
    override fun logicNodeName(): String {
        return TAG
    }

    companion object {
        const val TAG = "track-main-cover-edit"

        /**
         * Mode values for mEditMode; the save button sets EDIT_MODE_SAVE_COVER just before
         * requesting a frame grab.
         */
        const val EDIT_MODE_GET_COVER = 1
        const val EDIT_MODE_SAVE_COVER = 2
    }

    /**
     * Starts at 0, meaning neither mode has been set yet.
     */
    private var mEditMode = 0

    /**
     * Layout inflated in onChildFlowNode and added to mNodeContainer; its detachment from the
     * window drives the teardown wired in initView.
     */
    private var contentView: View? = null
    /**
     * Container passed to onChildFlowNode; closeView empties and hides it.
     */
    private var mNodeContainer: ViewGroup? = null
    private var mHostArea: ViewGroup? = null
    private var mHost: IFlowNodeHost? = null
    private var mIvBackPressed: ImageView? = null
    private var tvReset: TextView? = null
    private var tvSave: TextView? = null

    /**
     * Timeline that was current when the node opened; close, reset, teardown and the frame tab all
     * restore it as the engine's current timeline.
     */
    var mSourceEditTimeline: MeicamTimeline? = null

    /**
     * Single-clip timeline that holds the cover image; null until doCreateCoverFrame creates it,
     * and set back to null by reset and by teardown.
     */
    var mCoverTimeline: MeicamTimeline? = null

    /**
     * Holds the frame-select node at child index 0 and the import node at index 1, an order fixed
     * by the open order in initCaptionFragment; tab switching toggles visibility by these indices.
     */
    private var editActionFrameLayout: ViewGroup? = null
    /**
     * Hosts the image-select node, which is opened when the second tab is pressed.
     */
    private var coverSelectImageFrameLayout: ViewGroup? = null

    var mVideoFragment: VideoFragment? = null
    private var yOneCoverEditSelectFrame: YOneCoverEditSelectFrame? = null
    private var yOneCoverEditSelectImage: YOneCoverEditSelectImage? = null
    private var yOneCoverImportEdit: YOneCoverImportEdit? = null

    var mTabLayout: TabLayout? = null

    /**
     * Crop transform received through the child channel. It is forwarded as "params1" and applied
     * as the cut effect; when it is null, a transform is computed from the clip's own size
     * instead.
     */
    var transformData: TransformData? = null
    /**
     * Image path received as "params2" of a crop event.
     */
    var coverImgLocalPath: String? = null

    private fun getViewLayoutId(): Int {
        return R.layout.yone_track_main_cover_edit
    }

    /**
     * Replaces whatever the container held with this node's layout, captures the source timeline,
     * then builds the UI.
     */
    override fun onChildFlowNode(result: Bundle?, mBottomContainer: ViewGroup?) {
        YOneLogger.e("-----apply---openFlowNode---mBottomContainer:" + (mBottomContainer?.hashCode() ?: 0))
        mBottomContainer?.removeAllViews()
        mNodeContainer = mBottomContainer
        contentView =
            LayoutInflater.from(mBottomContainer!!.context).inflate(getViewLayoutId(), mBottomContainer, false)
        mBottomContainer.addView(contentView)
        // Captured before initView, because initView may switch the engine to the cover timeline.
        mSourceEditTimeline = mEditorContext.editorEngine.currentTimeline
        initView()
    }

    /**
     * Attaching the channel lets the host deliver events from other nodes to notifyNodeBundle in
     * childNodeChannel.
     */
    override fun attachHostArea(hostArea: ViewGroup?, nodeHost: IFlowNodeHost?) {
        mHostArea = hostArea
        mHost = nodeHost
        nodeHost?.attachNodeChannel(childNodeChannel)
    }

    override fun getAttachHost(): IFlowNodeHost? {
        return mHost
    }

    override fun onAttachArea(): ViewGroup? {
        return mHostArea
    }

    /**
     * Wires teardown, resumes any held cover timeline, binds the buttons, then opens the child
     * nodes, the preview and the listeners in that order; initListener needs the tabs built by
     * initCaptionFragment and the fragment created by initVideoFragment.
     */
    private fun initView() {
        contentView?.also {
            // When the layout is attached, teardown is deferred until it detaches, which happens
            // when closeView empties the container; the listener removes itself so the teardown
            // runs once.
            if (it.isAttachedToWindow) {
                it.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View?) {
                    }

                    override fun onViewDetachedFromWindow(v: View?) {
                        it.removeOnAttachStateChangeListener(this)
                        // Stops grabbed frames from reaching this instance once its view is gone.
                        EngineCallbackManager.get()
                            .unregisterCallbackObserver(imageGrabbedArrived)
                        mCoverTimeline = null
                        // Both the context's engine and the EditorEngine singleton are set, so
                        // each one points back at the source timeline.
                        mEditorContext.editorEngine.setCurrentTimeline(mSourceEditTimeline)
                        EditorEngine.getInstance().setCurrentTimeline(mSourceEditTimeline)

                        closeView()
                        // While the guide is active, detachment also advances it to the next step.
                        if (GuideViewHelper.isOpenGuideTech(mEditorContext)) {
                            valueMap.clear()
                            valueMap[helper_event_guide_common_next] = true
                            childNodeChannel.sendNodeBundle(valueMap, logicNodeName())
                        }
                    }
                })
            } else {
                // If the layout is not attached at this point, the same teardown runs at once
                // instead of waiting for detachment.
                EngineCallbackManager.get()
                    .unregisterCallbackObserver(imageGrabbedArrived)
                mCoverTimeline = null
                mEditorContext.editorEngine.setCurrentTimeline(mSourceEditTimeline)
                EditorEngine.getInstance().setCurrentTimeline(mSourceEditTimeline)
                closeView()
                if (GuideViewHelper.isOpenGuideTech(mEditorContext)) {
                    valueMap.clear()
                    valueMap[helper_event_guide_common_next] = true
                    childNodeChannel.sendNodeBundle(valueMap, logicNodeName())
                }
            }
        }
        // If a cover timeline is still held, the preview starts on it rather than on the source.
        mCoverTimeline?.also {
            mEditorContext.editorEngine.setCurrentTimeline(it)
            EditorEngine.getInstance().setCurrentTimeline(it)
        }
        mTabLayout = contentView?.findViewById(R.id.tab_layout)

        mIvBackPressed = contentView?.findViewById(R.id.iv_back_pressed)
        tvReset = contentView?.findViewById(R.id.tv_reset)
        tvSave = contentView?.findViewById(R.id.tv_save)
        editActionFrameLayout = contentView?.findViewById(R.id.editActionFrameLayout)
        coverSelectImageFrameLayout = contentView?.findViewById(R.id.coverSelectImageFrameLayout)
        mIvBackPressed?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                closeView()
            }
        })
        tvReset?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                resetTimeline()
            }
        })
        tvSave?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                // Without tabs there is no selected source to save, so the editor just closes.
                if (null == mTabLayout) {
                    closeView()
                    return
                }
                // On the frame tab, a frame is grabbed at the playhead. The bitmap arrives later
                // in imageGrabbedArrived, which builds the cover, closes the view and dismisses
                // the loading dialog shown here.
                if (mTabLayout!!.selectedTabPosition == 0) {
                    DialogPoolHelper.showLoadingDialog()
                    val curTimeline = mEditorContext.editorEngine.currentTimeline
                    val pos = mEditorContext.coreTimeLine.currentPosition
                    mEditMode = EDIT_MODE_SAVE_COVER
                    // The rational and the last argument are passed as given; the crop path in
                    // childNodeChannel uses 1/1 instead.
                    curTimeline.grabImageFromTimelineAsync(
                        NvsStreamingContext.getInstance(),
                        pos,
                        NvsRational(1, 3),
                        0
                    )
                    // Playback is stopped right after the grab request is made.
                    mEditorContext.editorEngine.stop()
                } else {
                    // On the image tab, the cover was already produced by the crop flow, so only
                    // the stored transform and cover path are forwarded, followed by a thumbnail
                    // notice.
                    valueMap.clear()
                    paramsMap.clear()
                    if (transformData != null) {
                        paramsMap["params1"] = transformData!!
                    }
                    paramsMap["params2"] = mEditorContext.transferCore.coverPath
                    valueMap[helper_event_create_local_image_video_cover] = paramsMap
                    // closeView sends its own close event between this send and the thumbnail
                    // notice below.
                    childNodeChannel.sendNodeBundle(valueMap, "track-main-cover-clip-replace")
                    closeView()
                    valueMap.clear()
                    paramsMap.clear()
                    // The thumbnail notice carries the map just emptied by clear.
                    valueMap[helper_event_notify_thumb_cover] = paramsMap
                    childNodeChannel.sendNodeBundle(valueMap, "track-main-cover-clip-replace")
                }
            }
        })
        initCaptionFragment()
        initVideoFragment()
        initListener()
    }

    private fun initCaptionFragment() {
        // Child nodes are created once and reused whenever the editor is opened again.
        if (yOneCoverEditSelectFrame == null) {
            yOneCoverEditSelectFrame = YOneCoverEditSelectFrame()
        }
        yOneCoverEditSelectFrame?.also {
            it.setOnTimelineScrollListener(object :
                YOneCoverEditSelectFrame.OnTimelineScrollListener {
                // The frame strip's scroll value is passed straight through as the preview's seek
                // position.
                override fun onScrollChanged(scrollX: Long) {
                    mVideoFragment?.seekTimeline(scrollX, 2)
                }
            })
            it.attachEditContext(mEditorContext)
            it.attachHostArea(
                editActionFrameLayout, mHost
            )
            // Opened first, so this node's view becomes child 0 of editActionFrameLayout.
            it.openFlowNode(Bundle(), editActionFrameLayout)
        }

        if (yOneCoverImportEdit == null) {
            yOneCoverImportEdit = YOneCoverImportEdit()
        }
        yOneCoverImportEdit?.also {
            it.attachEditContext(mEditorContext)
            it.attachHostArea(
                editActionFrameLayout, mHost
            )
            // Opened second, so its view is child 1.
            it.openFlowNode(Bundle(), editActionFrameLayout)
            // The import node also gets the frame layout where the image picker is shown.
            it.setCoverFrameLayout(coverSelectImageFrameLayout)
        }
        // The editor starts on the frame tab, so the import view at index 1 is hidden.
        editActionFrameLayout?.get(1)?.visibility = View.GONE

        // onTabSelected compares tab text against the first title, so renaming a tab means
        // changing both places.
        val tabList = mutableListOf("视频帧", "相册导入")
        // Clearing first keeps a reopened editor from stacking duplicate tabs.
        mTabLayout!!.removeAllTabs()
        for (tab in tabList) {
            mTabLayout!!.addTab(mTabLayout!!.newTab().setText(tab))
        }
    }

    /**
     * 嵌入播放Fragment
     */
    private fun initVideoFragment() {
        // Uses the activity's fragment manager, so the preview container id must be found in the
        // activity's view hierarchy; a host that is not a Fragment throws ClassCastException here.
        val fragment = mHost as Fragment
        val childFragmentManager = fragment.activity?.supportFragmentManager
        // The argument 2 is passed as given, and the same value is used in every seekTimeline call
        // in this class.
        mVideoFragment = VideoFragment.create(2)
        childFragmentManager?.beginTransaction()
            ?.add(R.id.edit_preview_view_cover, mVideoFragment as Fragment)
            ?.commitAllowingStateLoss()
        childFragmentManager?.beginTransaction()?.show(mVideoFragment as Fragment)
        // Once the fragment reports its lifecycle, it clears any effect-edit mode, reloads the
        // current timeline and then seeks to 0 after a 300 ms delay.
        mVideoFragment!!.setLifeCycleListener {
            mVideoFragment!!.resetFxEditMode()
            mVideoFragment?.notifyTimelineChanged()
            ThreadUtils.runOnUiThreadDelayed({
                mVideoFragment?.seekTimeline(0, 2)
            }, 300)
        }
    }

    /**
     * 移除播放Fragment
     */
    private fun removeVideoFragment() {
        // The field is nulled afterwards, so a second close does not try to remove the fragment
        // again.
        if (mVideoFragment != null) {
            val fragment = mHost as Fragment
            val childFragmentManager = fragment.activity?.supportFragmentManager
            childFragmentManager?.beginTransaction()?.remove(mVideoFragment as Fragment)
                ?.commitAllowingStateLoss()
            mVideoFragment = null
        }
    }


    private fun initListener() {
        // Pressing the second tab opens the image-select node and returns true. Because the press
        // is consumed, the tap does not go on to select the tab by a click; tab 1 is selected
        // later, from notifyNodeBundle, when a crop result arrives.
        mTabLayout!!.getTabAt(1)?.view?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (null == event) {
                    return false;
                }
                if (event.action == MotionEvent.ACTION_DOWN) {
                    coverSelectImageFrameLayout?.visibility = View.VISIBLE
                    if (yOneCoverEditSelectImage == null) {
                        yOneCoverEditSelectImage = YOneCoverEditSelectImage()
                    }
                    yOneCoverEditSelectImage?.also {
                        it.attachEditContext(mEditorContext)
                        it.attachHostArea(
                            coverSelectImageFrameLayout, mHost
                        )
                        // Every press re-attaches and reopens the node with a fresh Bundle.
                        it.openFlowNode(Bundle(), coverSelectImageFrameLayout)

                    }
                    return true
                }
                return false
            }
        })
        mTabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Index 1 is the import view and index 0 the frame selector, matching the open
                // order in initCaptionFragment.
                var contentView1 = editActionFrameLayout?.get(1)
                var contentView2 = editActionFrameLayout?.get(0)

                if (tab.text == "视频帧") {
                    contentView1?.visibility = View.GONE
                    contentView2?.visibility = View.VISIBLE
                } else {
                    contentView1?.visibility = View.VISIBLE
                    contentView2?.visibility = View.GONE
                }
                // The tab position decides which timeline the preview shows; this is a no-op while
                // no cover timeline exists.
                swapTimeline(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
        // Tapping outside the transform box, or on the live window, clears the transform effect
        // and hides the box.
        mVideoFragment?.setTouchEventListener(object : VideoFragment.TouchEventListener() {

            override fun onClickBoxOutside(editMode: Int) {
                clickOutSide()
            }

            override fun onClickBox(index: Int, editMode: Int) {

            }

            override fun onDoubleClickBox(index: Int, editMode: Int) {

            }

            override fun onTouchBoxUp(localPts: PointF?, editMode: Int, isEdited: Boolean) {
                super.onTouchBoxUp(localPts, editMode, isEdited)

            }

            override fun onLiveWindowClick(editMode: Int) {
                clickOutSide()
            }
        })
        // Registered on every initView, and removed in teardown or when a frame arrives after
        // mTabLayout is gone.
        EngineCallbackManager.get().registerCallbackObserver(imageGrabbedArrived)
    }

    /**
     * Receives bitmaps requested by grabImageFromTimelineAsync, both from the save button and from
     * the crop flow in childNodeChannel. It decides which case applies by the tab that is selected
     * when the bitmap arrives.
     */
    val imageGrabbedArrived = object : EngineCallbackObserver() {
        override fun onImageGrabbedArrived(bitmap: Bitmap, timestamp: Long) {
            super.onImageGrabbedArrived(bitmap, timestamp)
            try {
                // Without tabs the editor has no UI left to update, so the observer unregisters
                // itself.
                if (null == mTabLayout) {
                    EngineCallbackManager.get()
                        .unregisterCallbackObserver(this)
                } else {
                    // Directory setup runs on the IO pool. Each file is named by the current
                    // millisecond, for example cacheDir/cover/1700000000000.png.
                    ThreadUtils.getIoPool().execute {
                        val coverImageDir =
                            Utils.getApp().cacheDir.absolutePath + File.separator + "cover" + File.separator
                        val filePath = coverImageDir + System.currentTimeMillis() + ".png"
                        val mCoverFile = File(filePath)
                        if (mCoverFile.exists()) {
                            mCoverFile.delete()
                        }
                        mCoverFile.parentFile?.mkdirs()

                        // Saving the bitmap and every editor and UI update after it run on the UI
                        // thread.
                        ThreadUtils.runOnUiThread {
                            ImageUtils.save(
                                bitmap,
                                mCoverFile,
                                Bitmap.CompressFormat.PNG
                            )
                            mEditorContext.transferCore.coverPath =
                                mCoverFile.absolutePath
                            // Frame-tab case: a cover clip is built from the PNG with a computed
                            // transform, the path and any stored transform are forwarded, and the
                            // editor closes.
                            if (mTabLayout?.selectedTabPosition == 0) {
                                val absolutePath = mCoverFile.absolutePath
                                doCreateCoverFrame(absolutePath, null)
                                valueMap.clear()
                                paramsMap.clear()
                                if (transformData != null) {
                                    paramsMap["params1"] = transformData!!
                                }
                                paramsMap["params2"] = mCoverFile.absolutePath
                                valueMap[helper_event_create_local_image_video_cover] =
                                    paramsMap
                                childNodeChannel.sendNodeBundle(
                                    valueMap, "track-main-cover-clip-replace"
                                )
                                closeView()
                                valueMap.clear()
                                paramsMap.clear()
                                valueMap[helper_event_notify_thumb_cover] = paramsMap
                                childNodeChannel.sendNodeBundle(
                                    valueMap, "track-main-cover-clip-replace"
                                )
                            } else {
                                valueMap.clear()
                                paramsMap.clear()
                                paramsMap["params2"] = mCoverFile.absolutePath
                                valueMap[helper_event_create_local_image_video_cover] =
                                    paramsMap
                                childNodeChannel.sendNodeBundle(
                                    valueMap, "track-main-cover-clip-replace"
                                )
                                mEditorContext.transferCore.coverPath =
                                    mCoverFile.absolutePath
                                // An existing cover clip is simply pointed at the new file;
                                // otherwise a clip is built in the cover timeline much as
                                // doCreateCoverFrame does.
                                if (mEditorContext.coverVideoClip != null) {
                                    mEditorContext.coverVideoClip.filePath =
                                        mCoverFile.absolutePath
                                } else {
                                    val videoResolution = mEditorContext.editorEngine.videoResolution
                                    var track: MeicamVideoTrack? =
                                        mCoverTimeline!!.getVideoTrack(0)
                                    if (track == null) {
                                        track = mCoverTimeline!!.appendVideoTrack()
                                    }
                                    var clip: MeicamVideoClip? = null
                                    if (track != null) {
                                        // Clearing slot 0 before appending keeps the track to a
                                        // single clip.
                                        track.removeVideoClip(0, false)
                                        clip = track.appendVideoClip(
                                            mCoverFile.absolutePath,
                                            0,
                                            100 * 1000
                                        )
                                        if (clip != null) {
                                            clip.volume = 0f
                                        }
                                    }

                                    if (clip != null) {
                                        // With no crop transform, the transform is derived from
                                        // the image's pixel size and the clip's rect.
                                        if (transformData == null) {
                                            val clipPixelSize =
                                                YOneCoverTool.getClipPixelSize(
                                                    clip.filePath,
                                                    mEditorContext.editorEngine.streamingContext
                                                )
                                            val localTransformData =
                                                YOneCoverTool.calculateTransForm(
                                                    clip,
                                                    clipPixelSize,
                                                    clip.rectWidth, clip.rectHeight
                                                )
                                            YOneCoverTool.addCutEffect(
                                                clip,
                                                localTransformData,
                                                videoResolution
                                            )
                                        } else {
                                            YOneCoverTool.addCutEffect(
                                                clip,
                                                transformData!!,
                                                videoResolution
                                            )
                                        }
                                    }
                                    if (clip != null) {
                                        mEditorContext.coverVideoClip = clip
                                    }
                                }

                                // Shows the updated cover timeline in the preview.
                                mEditorContext.editorEngine.setCurrentTimeline((mCoverTimeline))
                                mVideoFragment?.notifyTimelineChanged()
                            }
                            // Dismisses the loading dialog shown by the save button or by the crop
                            // flow.
                            DialogPoolHelper.dismissLoadingDialog()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                DialogPoolHelper.dismissLoadingDialog()
                ToastUtils.showLong("状态异常请重试")
            }
        }

        // The observer reports itself as active in every case.
        override fun isActive(): Boolean {
            return true
        }
    }

    /**
     * Builds or rebuilds the cover timeline from an image path, applies a cut effect and publishes
     * the result to the editor context. With a null transform, the transform is computed from the
     * image; otherwise the given one is applied.
     */
    internal fun doCreateCoverFrame(path: String, transformDataArg: TransformData?) {
        val videoResolution = mEditorContext.editorEngine.videoResolution
        // The cover timeline is created lazily at the project's video resolution; when it already
        // exists, only its first clip is cleared.
        if (mCoverTimeline == null) {
            mCoverTimeline = EditorEngine.getInstance().createSingleClipTimelineExt(videoResolution)
        } else {
            val videoTrack = mCoverTimeline!!.getVideoTrack(0)
            videoTrack?.removeVideoClip(0, false)
        }

        // Creation can fail and return null, in which case the dialog is dismissed and the user is
        // told to retry.
        if (null == mCoverTimeline) {
            DialogPoolHelper.dismissLoadingDialog()
            ToastUtils.showLong("状态错误请重试")
            return
        }
        var videoTrack = mCoverTimeline!!.getVideoTrack(0)
        if (videoTrack == null) {
            videoTrack = mCoverTimeline!!.appendVideoTrack()
        }

        var clip: MeicamVideoClip? = null
        if (videoTrack != null) {
            videoTrack.removeVideoClip(0, false)
            // Appends the image at position 0 with a length of 10 * 1000 in the engine's time
            // units.
            clip = videoTrack.appendVideoClip(path, 0, 10 * 1000)
            if (clip != null) {
                // The cover clip is muted.
                clip.volume = 0f
            }
        }
        if (clip != null) {
            if (transformDataArg == null) {
                val clipPixelSize =
                    YOneCoverTool.getClipPixelSize(
                        clip.filePath,
                        mEditorContext.editorEngine.streamingContext
                    )
                val localTransformData = YOneCoverTool.calculateTransForm(
                    clip,
                    clipPixelSize,
                    clip.rectWidth,
                    clip.rectHeight
                )
                YOneCoverTool.addCutEffect(clip, localTransformData, videoResolution)
            } else {
                YOneCoverTool.addCutEffect(clip, transformDataArg, videoResolution)
            }
        }
        // Path and clip are stored in the shared editor context, where other nodes and
        // imageGrabbedArrived read them.
        mEditorContext.transferCore.coverPath  = path;
        mEditorContext.coverVideoClip = clip;
        // The preview switches only on the image tab; on the frame tab the source timeline stays
        // in view.
        if (mTabLayout?.selectedTabPosition == 1) {
            mEditorContext.editorEngine.setCurrentTimeline(mCoverTimeline)
            mVideoFragment?.notifyTimelineChanged()
        }
    }

    /**
     * Drops the active transform effect and hides the selection box in the preview.
     */
    private fun clickOutSide() {
        mVideoFragment?.updateTransformFx(null)
        mVideoFragment?.hideOperationBox()
    }

    /**
     * Removes the preview, restores the source timeline, announces the close under TAG, then
     * empties and hides the container. Emptying the container detaches contentView, which fires
     * the teardown set up in initView. Exceptions are printed and swallowed.
     */
    internal fun closeView() {
        try {
            removeVideoFragment()
            mEditorContext.editorEngine.setCurrentTimeline(mSourceEditTimeline)
            EditorEngine.getInstance().setCurrentTimeline(mSourceEditTimeline)

            valueMap.clear();
            valueMap[helper_event_close_video_cover] = 0
            childNodeChannel.sendNodeBundle(valueMap, TAG)
            mNodeContainer?.removeAllViews()
            mNodeContainer?.visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Shows the cover timeline for tab 1 and the source timeline for any other position, then
     * refreshes the preview.
     */
    fun swapTimeline(tabPos: Int) {
        if (mCoverTimeline == null) {
            return
        }
        if (tabPos == 1) {
            mEditorContext.editorEngine.setCurrentTimeline(mCoverTimeline)
            EditorEngine.getInstance().setCurrentTimeline(mCoverTimeline)
        } else {
            mEditorContext.editorEngine.setCurrentTimeline(mSourceEditTimeline)
            EditorEngine.getInstance().setCurrentTimeline(mSourceEditTimeline)
        }
        mVideoFragment?.notifyTimelineChanged()
    }

    /**
     * Scratch maps shared by every send in this class; each sender clears them before filling, and
     * the same instances are passed to sendNodeBundle.
     */
    val valueMap: MutableMap<Int, Any> = mutableMapOf()
    val paramsMap: MutableMap<String, Any?> = mutableMapOf()

    /**
     * Discards the cover: the path becomes empty and the cover timeline and clip are dropped. The
     * source timeline is restored, and a thumbnail refresh is requested with "param_01" set to
     * "1".
     */
    fun resetTimeline() {
        mEditorContext.transferCore.coverPath = ""
        mCoverTimeline = null
        mEditorContext.coverVideoClip = null
        mEditorContext.editorEngine.setCurrentTimeline(mSourceEditTimeline)
        EditorEngine.getInstance().setCurrentTimeline(mSourceEditTimeline)
        mVideoFragment?.notifyTimelineChanged()

        valueMap.clear();
        paramsMap.clear();
        paramsMap["param_01"] = "1"
        valueMap[helper_event_notify_thumb_cover] = paramsMap
        childNodeChannel.sendNodeBundle(valueMap, "track-main-cover-clip-replace")
        ToastUtils.showLong("已重置")
    }


    /**
     * Channel attached to the host in attachHostArea. Only the rect-image event is handled; all
     * other keys are ignored.
     */
    val childNodeChannel = object : INodeHelper.AbsChildNodeChannel(){
        override fun notifyNodeBundle(params: MutableMap<Int, Any>) {
            if (params.containsKey(helper_event_create_rect_image_video_cover)) {
                val elementParams =
                    params[helper_event_create_rect_image_video_cover] as? HashMap<*, *>
                // The event acts only when "params2" is present; a missing or non-TransformData
                // "params1" leaves transformData null.
                if (elementParams?.containsKey("params2") == true) {
                    transformData = elementParams["params1"] as? TransformData;
                    coverImgLocalPath = elementParams["params2"] as String?;
                    run {
                        // On the UI thread, tab 1 is selected first, so that doCreateCoverFrame
                        // switches the preview to the cover timeline. Frame 0 of the cover
                        // timeline is then grabbed, and the result lands in imageGrabbedArrived
                        // with tab 1 selected.
                        ThreadUtils.runOnUiThread {
                            mTabLayout?.selectTab(mTabLayout?.getTabAt(1));
                            DialogPoolHelper.showLoadingDialog()
                            doCreateCoverFrame(coverImgLocalPath!!, transformData)
                            mCoverTimeline?.grabImageFromTimelineAsync(
                                NvsStreamingContext.getInstance(),
                                0,
                                NvsRational(1, 1),
                                0)
                            mEditorContext.editorEngine.stop()
                            // Dismissed right after the request; imageGrabbedArrived dismisses it
                            // again when the frame arrives.
                            DialogPoolHelper.dismissLoadingDialog()
                        }
                    }
                }
            }
        }

    }
}
