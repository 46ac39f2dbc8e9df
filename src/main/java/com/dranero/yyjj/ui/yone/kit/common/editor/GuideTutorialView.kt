/*
 * A draggable floating guide button is inflated into a host ViewGroup. After a drag it snaps to
 * the nearer side edge. A tap sends it back to its recorded home spot and opens or closes a panel
 * of tutorial buttons, and picking one shows a video container that plays that entry's link.
 * attachView must run first, because every other member works on the views that initView finds and
 * wires. setGuideButtonList fills both the config list and the panel. setCurrentNodeType turns the
 * current flow node into an index in that list through a per-mode table, or hides the host.
 * isShow, initX and initY are shared by the touch and click handlers.
 */
package com.dranero.yyjj.ui.yone.kit.common.editor

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import com.dranero.yyjj.R
import com.dranero.yyjj.state.OnSafeClickListener
import com.dranero.yyjj.ui.yone.home.vo.GuideTutorialConfigVo
import com.dranero.yyjj.ui.yone.kit.auto_mux_edit.MaterialAutoSignListFlowNode
import com.dranero.yyjj.ui.yone.kit.common.guide.util.startLoopingScaleObjectAnimator
import com.dranero.yyjj.ui.yone.kit.common.guide.util.stopLoopingScaleAnimator
import com.dranero.yyjj.ui.yone.view.GuideTutorialButtonView
import com.dranero.yyjj.ui.yone.view.GuideTutorialVideoView
import com.dranero.yyjj.utils.point.PointUtils
import com.zentazo.edit_business.base.IFlowNode
import com.zentazo.edit_business.base.YoneFlowLineGroup
import com.zentazo.edit_platform.util.ModeConverter
import kotlin.math.abs

/**
 * Extends View, but the UI it drives is the inflated contentView placed in the host. Its context
 * must be an Activity, because initView casts it to read the display size.
 */
class GuideTutorialView(context: Context) : View(context) {

    private fun getViewLayoutId(): Int {
        return R.layout.yone_view_guide_tutorial
    }

    /**
     * Stays null until attachView inflates the layout. The initView lookups then return null, and
     * the null-safe calls skip their work.
     */
    private var contentView: View? = null

    var mGuideTutorialButtonView: GuideTutorialButtonView? = null
    private var mContainerGuideButton: FrameLayout? = null
    private var mGuideTutorialVideoView: GuideTutorialVideoView? = null
    private var mContainerGuideVideo: FrameLayout? = null

    private var mParentViewGroup: ViewGroup? = null

    /**
     * Own copy of the configs. The values in the node action maps index into it, so the list order
     * must match those indexes and each index used must be below its size.
     */
    private val mGuideButtonList: MutableList<GuideTutorialConfigVo> = mutableListOf()
    /**
     * Last type given to setCurrentNodeType, kept even for unknown types. It is used only in the
     * reported behavior string.
     */
    private var mCurrentTypeMode = 0

    /**
     * Inflates with attachToRoot false and then adds the view explicitly. initView must come after
     * this so its findViewById calls see the inflated tree.
     */
    fun attachView(parentViewGroup: ViewGroup) {
        mParentViewGroup = parentViewGroup
        contentView =
            LayoutInflater.from(parentViewGroup.context).inflate(getViewLayoutId(), parentViewGroup, false)
        contentView?.let {
            parentViewGroup.addView(it)
        }

        initView()
    }

    /**
     * Home position of the guide button, captured on its first visible layout. A tap animates the
     * button back here before the panel opens. Both values stay 0 until that capture.
     */
    var initX: Float = 0.0f
    var initY: Float = 0.0f
    /**
     * True while the tutorial panel is open. It is set only after the return animation ends, and
     * cleared by a tap or by the first real drag movement.
     */
    var isShow: Boolean = false

    private fun initView() {
        val guideButton = contentView?.findViewById<ImageView>(R.id.guideButton)
        mContainerGuideButton = contentView?.findViewById(R.id.containerGuideButton)
        mContainerGuideVideo = contentView?.findViewById(R.id.containerGuideVideo)

        mGuideTutorialButtonView = GuideTutorialButtonView(context)
        mContainerGuideButton?.addView(mGuideTutorialButtonView)

        guideButton?.apply {
            setOnTouchListener(object : View.OnTouchListener {
                private var dX = 0f
                private var dY = 0f
                private var startX = 0f
                private var startY = 0f
                private var isDragging = false
                private var isSnapping = false
                private var parentWidth = 0
                private var parentHeight = 0
                // Raw pixels of movement on either axis before a gesture counts as a drag. For
                // example, moving 6 px right and 8 px down stays a tap, though the button still
                // follows the finger.
                private val dragThreshold = 10 // 滑动阈值

                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    if (v == null || event == null) return false
                    val parent = v.parent as? ViewGroup ?: return false

                    // Parent size is cached on the first touch that sees a nonzero size and is
                    // kept for later gestures.
                    if (parentWidth == 0 || parentHeight == 0) {
                        parentWidth = parent.width
                        parentHeight = parent.height
                    }

                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            // Offset between the finger and the view's top-left corner, so the
                            // grab point stays under the finger while moving.
                            dX = event.rawX - v.x
                            dY = event.rawY - v.y
                            startX = event.rawX
                            startY = event.rawY
                            if (isSnapping) {
                                isSnapping = false
                                v.animate().cancel()
                                startLoopingScaleObjectAnimator(this@apply)
                            }
                            // Reset on each new press so a tap after an earlier drag still counts
                            // as a click.
                            isDragging = false
                            return true
                        }

                        MotionEvent.ACTION_MOVE -> {
                            if (abs(event.rawX - startX) > dragThreshold || abs(event.rawY - startY) > dragThreshold) {
                                if (!isDragging) {
                                    isDragging = true
                                    //在拖动的时候，先不开启动画，或关闭动画
                                    stopLoopingScaleAnimator(this@apply)
                                }
                                // Closes an open panel once the movement passes the threshold, so
                                // the panel is not left open while the button moves.
                                if (isShow){
                                    isShow = false
                                    mGuideTutorialButtonView?.close()
                                }
                            }
                            // Keeps the button inside the parent. With a parent width of 1080 and
                            // a view width of 120, x is held to 0..960.
                            val newX = (event.rawX - dX).coerceIn(0f, (parentWidth - v.width).toFloat())
                            val newY = (event.rawY - dY).coerceIn(0f, (parentHeight - v.height).toFloat())
                            v.x = newX
                            v.y = newY
                            return true
                        }

                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            if (isDragging) {
                                // 是拖动，执行吸附
                                val centerX = v.x + v.width / 2
                                val targetX = if (centerX < parentWidth / 2) {
                                    0f
                                } else {
                                    (parentWidth - v.width).toFloat()
                                }
                                // Set before the animation starts so the end action can tell a
                                // finished snap from one cancelled by a new ACTION_DOWN.
                                isSnapping = true
                                v.animate().x(targetX).setDuration(300).withEndAction() {
                                    // If a new touch starts before the 300 ms snap ends, the
                                    // snap is cancelled and ACTION_DOWN restarts the scale
                                    // animation instead.
                                    if (isSnapping) {
                                        isSnapping = false
                                        startLoopingScaleObjectAnimator(this@apply)
                                    }
                                }.start()

                            } else if (event.action == MotionEvent.ACTION_UP) {
                                // 是点击
                                v.performClick()
                            }
                            // ACTION_CANCEL without a drag does nothing, so only a completed
                            // ACTION_UP counts as a tap.
                            return true
                        }
                    }
                    // Other actions are consumed without snapping.
                    return true
                }
            })
        }
        guideButton?.apply {
            // Reached through performClick from the touch handler, because the touch listener
            // consumes every event.
            setOnClickListener(object : OnSafeClickListener() {
                override fun onSafeClick(v: View) {


                    if (isShow){
                        isShow = false
                        mGuideTutorialButtonView?.close()
                    }else{
                        // The button first animates back to its home spot. The panel opens and
                        // isShow becomes true only when that 300 ms animation ends.
                        this@apply.animate()
                            .x(initX)
                            .y(initY)
                            .setDuration(300)
                            .withEndAction {
                                isShow = true
                                mGuideTutorialButtonView?.show()
                                // A reporting failure is printed and swallowed, and by then the
                                // panel is already shown.
                                try {
                                    doReportEventData("GuideBtnStart",
                                        "${ModeConverter.getModeName(mCurrentTypeMode)}-${"教学引导按钮点击"}")
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }
                            .start()
                    }
                }
            })
        }
        guideButton?.apply {
            // Removes itself only once the button is shown. The home spot therefore comes from the
            // first visible layout, before any drag moves the button.
            viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (this@apply.isShown) {
                        initX = this@apply.x
                        initY = this@apply.y
                        this@apply.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    }
                }
            })
        }
        guideButton?.apply {
            // Starts the idle scale loop. A drag stops it, and either a finished snap or a new
            // press on a moving button restarts it.
            startLoopingScaleObjectAnimator(this)
        }

        mGuideTutorialVideoView = GuideTutorialVideoView(context)
        mContainerGuideVideo?.addView(mGuideTutorialVideoView)
        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        // The video is sized to two thirds of the display. For example, 1080x2400 gives 720x1600.
        val screenWidth = (displayMetrics.widthPixels * 2) / 3
        val screenHeight = (displayMetrics.heightPixels * 2) / 3

        mGuideTutorialVideoView?.setVideoSize(screenWidth, screenHeight)
        // The player's close callback and a tap on the container both hide the video container.
        // Neither is needed for the other.
        mGuideTutorialVideoView?.setPlayerListener(object : GuideTutorialVideoView.GuideTutorialPlayerCallback {
            override fun close() {
                mContainerGuideVideo?.visibility = GONE
            }
        })
        mContainerGuideVideo?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                mContainerGuideVideo?.visibility = GONE
            }
        })
    }

    /*************************************
     * 对外方法
     ************************************/
    fun setGuideButtonList(guideButtonList: MutableList<GuideTutorialConfigVo>) {
        // Replaces the whole list rather than appending, so indexes from the action maps refer to
        // the newest list.
        mGuideButtonList.clear()
        mGuideButtonList.addAll(guideButtonList)

        guideButtonList.forEach {
            // Only names found in imgResMap get a panel button, and the found id is written back
            // onto the config object. Panel buttons follow list order with the unmatched names
            // skipped.
            if (imgResMap.containsKey(it.name)) {
                it.imgRes = imgResMap[it.name] ?: -1
                if (it.imgRes > 0) {
                    // Posted so addButton runs later on the UI thread through the panel view's
                    // queue. The click callback then shows the container and plays that entry's
                    // link.
                    mGuideTutorialButtonView?.post {
                        mGuideTutorialButtonView?.addButton(it.imgRes) {
                            mContainerGuideVideo?.visibility = VISIBLE
                            mGuideTutorialVideoView?.setMediaItem(it.link)
                        }
                    }
                }

            }
        }
    }

    /***************************************************
     * 内部方法
     ***************************************************/
    private fun doActionClick(index: Int) {
        // Makes the host visible again, which handleFlowNode may have hidden. It then asks the
        // panel to select the index and supplies a callback that plays the same index's link and
        // reports the click.
        mParentViewGroup?.visibility = VISIBLE
        mGuideTutorialButtonView?.setCurrentNodeType(index) {
            mContainerGuideVideo?.visibility = VISIBLE
            mGuideTutorialVideoView?.setMediaItem(mGuideButtonList[index].link)
            try {
                doReportEventData("GuideBtnClick",
                    "${ModeConverter.getModeName(mCurrentTypeMode)}-${mGuideButtonList[index].name}-按钮点击")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun handleFlowNode(flowNode: IFlowNode, actionMap: Map<String, Int>) {
        // Looks up by the node's logic name. A node with no entry hides the whole host instead of
        // leaving a stale selection visible.
        val action = actionMap.get(flowNode.logicNodeName())
        if (action != null) {
            doActionClick(action)
        } else {
            mParentViewGroup?.visibility = View.GONE
        }
    }

    fun setCurrentNodeType(flowNode: IFlowNode, type: Int) {
        mCurrentTypeMode = type
        // Type 1 uses the ex-mode table, 3 the create table, 5 the auto-mux table, and 0, 7 and 8
        // the default table. For example, type 5 with MultiActionBarFlowNode selects index 1. Any
        // other type changes nothing but the stored mode.
        if (1 == type) {
            handleFlowNode(flowNode, exModeNodeActionMap)
        } else if (3 == type) {
            handleFlowNode(flowNode, createNodeActionMap)
        } else if (5 == type) {
            handleFlowNode(flowNode, autoMuxNodeActionMap)
        } else if (0 == type) {
            handleFlowNode(flowNode, defaultNodeActionMap)
        } else if (type == 7) {
            handleFlowNode(flowNode, defaultNodeActionMap)
        } else if (8 == type) {
            handleFlowNode(flowNode, defaultNodeActionMap)
        }
    }

    /**
     * Values in each table are indexes into mGuideButtonList and the panel's buttons. Each table
     * lists its nodes in the order their guide entries are expected in the config list.
     */
    private val defaultNodeActionMap = mapOf(
        Pair("MultiActionBarFlowNode", 0),
        Pair("speaker-bottom", 1),
    )
    private val autoMuxNodeActionMap = mapOf(
        Pair(MaterialAutoSignListFlowNode.TAG, 0),
        Pair("MultiActionBarFlowNode", 1),
        Pair("speaker-bottom", 2),
    )
    private val createNodeActionMap = mapOf(
        Pair("MaterialRoleConfigFlowNode", 0),
        Pair("MultiActionBarFlowNode", 1),
        Pair("speaker-bottom", 2),
    )
    private val exModeNodeActionMap = mapOf(
        Pair("bottom-node-slice-bottom", 0),
        Pair("MultiActionBarFlowNode", 1),
        Pair("speaker-bottom", 2),
    )

    /**
     * Keys must equal the config entries' name values exactly. Entries whose names are missing
     * here get no button and keep their existing imgRes.
     */
    private val imgResMap = mapOf(
        Pair("字幕编辑", R.mipmap.icon_guide_tutorial_text_editor),
        Pair("编辑打码", R.mipmap.icon_guide_tutorial_text_mark),
        Pair("识别解说", R.mipmap.icon_guide_tutorial_auto_point),
        Pair("添加画中画", R.mipmap.icon_guide_tutorial_add_pip),
        Pair("选择音色", R.mipmap.icon_guide_tutorial_add_voice),
        Pair("添加片段", R.mipmap.icon_guide_tutorial_add_text_clip),
        Pair("添加角色名称", R.mipmap.icon_guide_tutorial_add_role),
    )

    private fun doReportEventData(event: String, behavior: String){
        // Sends the event through the editor context held by the YoneFlowLineGroup singleton.
        PointUtils.send(YoneFlowLineGroup.getInstance().editorContext, event, behavior)
    }
}
