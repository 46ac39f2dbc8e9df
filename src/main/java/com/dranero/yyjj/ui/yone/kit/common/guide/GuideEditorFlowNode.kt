/*
 * Drives a step-by-step guide overlay on top of an editor screen: it inflates a layout holding a
 * mask view (mGuideMarkView), a hand-image layer and a dynamic image layer, then reacts to guide
 * events from the node host by highlighting views found next to its own container. The host must
 * call attachHostArea first, which registers childNodeChannel, and then onChildFlowNode, which
 * inflates and wires the views. After that, each event arriving in notifyNodeBundle picks a target
 * view, clears the mask, and after a delay calls setTargetView, which records guideCurrentType.
 * When the user taps, initView's listeners hide the mask, fire optional callbacks and call
 * doClick, which reports an analytics event for guideCurrentType and, for the clip-editor step,
 * sends helper_event_guide_common_next back out through the channel.
 */
package com.dranero.yyjj.ui.yone.kit.common.guide

import android.graphics.RectF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dranero.yyjj.R
import com.dranero.yyjj.state.OnSafeClickListener
import com.dranero.yyjj.ui.yone.kit.common.guide.util.GuideViewHelper
import com.dranero.yyjj.ui.yone.kit.common.guide.util.GuideViewHelper.checkCurrentIsShow
import com.dranero.yyjj.ui.yone.kit.common.guide.util.GuideViewHelper.isOpenGuideTech
import com.dranero.yyjj.ui.yone.kit.common.guide.util.addGuideImages
import com.dranero.yyjj.ui.yone.kit.common.guide.util.clearImageViewAnimation
import com.dranero.yyjj.ui.yone.kit.common.guide.util.dpToPx
import com.dranero.yyjj.ui.yone.kit.common.guide.view.GuideMarkView
import com.dranero.yyjj.ui.yone.kit.common.guide.view.GuideScene
import com.dranero.yyjj.ui.yone.kit.common.guide.view.ViewLocator
import com.dranero.yyjj.utils.point.PointUtils
import com.veltatix.base.utils.YOneLogger
import com.zentazo.edit_business.base.AbsYOneFlowNode
import com.zentazo.edit_business.base.IFlowNode
import com.zentazo.edit_business.base.INodeHelper
import com.zentazo.edit_business.base.INodeHelper.NodeHelperEvent

/**
 * A flow node that a host attaches to and feeds guide events through childNodeChannel. Every
 * public entry except the setters for callbacks and mIsRemoveGuideView does nothing when
 * isOpenGuideTech(mEditorContext) is false.
 */
class GuideEditorFlowNode : AbsYOneFlowNode(), Cloneable,
    IFlowNode.IFlowNodeBoard {
    private var multiRooView: ViewGroup? = null
    private var mGuideMarkView: GuideMarkView? = null // 蒙版容器(蒙版，手势)
    private var rootView: View? = null // 引导布局根视图
    private var guideHandLayout: FrameLayout? = null // 手势指示图
    private var guideDynamicLayout: FrameLayout? = null // 引导图片容器（动态）
    /**
     * Set to true by the add-pip, add-text and add-caption events. A click on the target area
     * hides the mask only while this is true, and that click resets it to false.
     */
    private var mGuideMarkIsOpen = false
    /**
     * Selects the tap mode. When true, a tap anywhere on the mask runs the onSafeClick path, and a
     * tap on the target area only hides the mask. When false, mask taps are ignored, and a
     * target-area tap runs the callbacks and doClick.
     */
    private var isClickTempClose = false

    private var mHostArea: ViewGroup? = null
    private var mHost: IFlowNode.IFlowNodeHost? = null

    private var mClickTargetViewArea: ClickTargetViewArea? = null
    private var mClickTargetViewAllArea: ClickTargetViewAllArea? = null

    /**
     * Read when the target area is clicked, to decide whether doRemoveAllView runs.
     * onViewDetachCall sets it to false.
     */
    private var mIsRemoveGuideView = true

    /**
     * Reused for each outgoing bundle. doClick clears it before filling it, so no entry from a
     * previous send travels along.
     */
    private val valueMap: MutableMap<Int, Any> = LinkedHashMap()

    /**
     * super.clone() copies the fields shallowly. The copy therefore holds the same
     * childNodeChannel, views and valueMap. Because that channel is an anonymous object bound to
     * this instance, its callbacks keep acting on the original node's fields.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Registered with the host in attachHostArea. Guide events arrive through it, and doClick
     * sends the next-step event out through it.
     */
    private val childNodeChannel = object : INodeHelper.AbsChildNodeChannel() {
        override fun initLogicChannnel() {
            super.initLogicChannnel()
        }

        // Checks every known key in a fixed order, so one bundle can trigger several steps. Any
        // early return inside a branch (a step already showing) skips all keys checked after it.
        // Each branch catches and logs its own exceptions, so a bad value only aborts that branch.
        override fun notifyNodeBundle(extras: Map<Int, Any>) {
            if (!isOpenGuideTech(mEditorContext)) {
                return
            }

            // Hides and empties the mask for any value under this key, including false.
            if (extras.containsKey(NodeHelperEvent.helper_event_guide_remove_view)) {
                try {
                    mGuideMarkView?.visibility = View.GONE
                    mGuideMarkView?.let {
                        clearImageViewAnimation(it)
                    }
                    mGuideMarkView?.removeAllViews()
                } catch (e : Exception) {
                    YOneLogger.e("GuideEditorFlowNode --> $e")
                }
            }

            // Most step keys follow one pattern. A true value shows and empties the mask, looks up
            // a target id inside parentContainer's parent, and marks it with a step type. A false
            // value hides and empties the mask.
            if (extras.containsKey(NodeHelperEvent.helper_event_guide_clip_editor)) {
                try {
                    // A missing or non-Boolean value makes this cast throw. The catch below logs
                    // the error and continues with the next key.
                    val b = extras[NodeHelperEvent.helper_event_guide_clip_editor] as Boolean
                    if (b) {
                        // This return leaves notifyNodeBundle entirely, not just this branch.
                        if (checkCurrentIsShow(GUIDE_CLIP_EDITOR)) {
                            return
                        }
                        mGuideMarkView?.visibility = View.VISIBLE
                        mGuideMarkView?.removeAllViews()
                        setIsClickTempClose(true)

                        // The lookup runs on parentContainer's parent, so it searches the sibling
                        // views next to this node's container. If onChildFlowNode has not run,
                        // this yields null and nothing is marked.
                        val multiEditorLayer =  (parentContainer?.parent as? ViewGroup)?.findViewById<ViewGroup>(R.id.fl_guide_multi_editor_layer)
                        multiEditorLayer?.let {
                            setTargetView(it, GUIDE_CLIP_EDITOR)
                        }
                    } else {
                        mGuideMarkView?.visibility = View.GONE
                        mGuideMarkView?.removeAllViews()
                    }
                } catch (e : Exception) {
                    YOneLogger.e("GuideEditorFlowNode --> $e")
                }
            }

            // The marking is deferred 500 ms. In that time doNextReportEvent still sees the
            // previous guideCurrentType. For example, coming from GUIDE_CLIP_EDITOR it reports
            // GuideClipEditorNext before the type becomes GUIDE_ADD_MARK.
            if (extras.containsKey(NodeHelperEvent.helper_event_guide_add_mark)) {
                try {
                    val b = extras[NodeHelperEvent.helper_event_guide_add_mark] as Boolean
                    if (b) {
                        if (checkCurrentIsShow(GUIDE_ADD_MARK)) {
                            return
                        }
                        mGuideMarkView?.visibility = View.VISIBLE
                        mGuideMarkView?.removeAllViews()

                        doNextReportEvent()

                        val markLayout =  (parentContainer?.parent as? ViewGroup)?.findViewById<View>(R.id.ll_left_area)
                        markLayout?.let {
                            // postDelayed is called on mGuideMarkView, so if the mask is null
                            // nothing is scheduled. The runnable calls setTargetView, which checks
                            // isOpenGuideTech and checkCurrentIsShow again at run time.
                            mGuideMarkView?.postDelayed({
                                setTargetView(it, GUIDE_ADD_MARK)
                            }, 500)
                        }
                    } else {
                        mGuideMarkView?.visibility = View.GONE
                        mGuideMarkView?.removeAllViews()
                    }
                } catch (e : Exception) {
                    YOneLogger.e("GuideEditorFlowNode --> $e")
                }
            }

            // Uses target-area tap mode. mGuideMarkIsOpen is set only when ll_left_area is found,
            // so the later target click can hide the mask.
            if (extras.containsKey(NodeHelperEvent.helper_event_guide_add_pip)) {
                try {
                    val b = extras[NodeHelperEvent.helper_event_guide_add_pip] as Boolean
                    if (b) {
                        if (checkCurrentIsShow(GUIDE_ADD_PIP)) {
                            return
                        }
                        mGuideMarkView?.visibility = View.VISIBLE
                        mGuideMarkView?.removeAllViews()

                        setIsClickTempClose(false)
                        val pipLayout =  (parentContainer?.parent as? ViewGroup)?.findViewById<View>(R.id.ll_left_area)
                        pipLayout?.let {
                            mGuideMarkIsOpen = true
                            mGuideMarkView?.postDelayed({
                                setTargetView(it, GUIDE_ADD_PIP)
                            }, 500)
                        }
                    } else {
                        mGuideMarkView?.visibility = View.GONE
                        mGuideMarkView?.removeAllViews()
                    }
                } catch (e : Exception) {
                    YOneLogger.e("GuideEditorFlowNode --> $e")
                }
            }

            // Switches to whole-mask tap mode once the target is found. That happens right away,
            // while the marking itself lands 500 ms later.
            if (extras.containsKey(NodeHelperEvent.helper_event_guide_add_pip_plane)) {
                try {
                    val b = extras[NodeHelperEvent.helper_event_guide_add_pip_plane] as Boolean
                    if (b) {
                        if (checkCurrentIsShow(GUIDE_ADD_PIP_SECOND)) {
                            return
                        }
                        mGuideMarkView?.visibility = View.VISIBLE
                        mGuideMarkView?.removeAllViews()

                        val pipLayoutPlane =  (parentContainer?.parent as? ViewGroup)?.findViewById<View>(R.id.llAddPipLayout)
                        pipLayoutPlane?.let {
                            mGuideMarkView?.postDelayed({
                                setTargetView(it, GUIDE_ADD_PIP_SECOND)
                            }, 500)

                            setIsClickTempClose(true)
                        }
                    } else {
                        mGuideMarkView?.visibility = View.GONE
                        mGuideMarkView?.removeAllViews()
                    }
                } catch (e : Exception) {
                    YOneLogger.e("GuideEditorFlowNode --> $e")
                }
            }

            // Same flow as add-pip, but it targets ll_right_area and sets mGuideMarkIsOpen before
            // the lookup, even when the view is missing.
            if (extras.containsKey(NodeHelperEvent.helper_event_guide_add_text)) {
                try {
                    val b = extras[NodeHelperEvent.helper_event_guide_add_text] as Boolean
                    if (b) {
                        if (checkCurrentIsShow(GUIDE_ADD_TEXT)) {
                            return
                        }
                        setIsClickTempClose(false)
                        mGuideMarkIsOpen = true
                        mGuideMarkView?.visibility = View.VISIBLE
                        mGuideMarkView?.removeAllViews()
                        val textLayout =  (parentContainer?.parent as? ViewGroup)?.findViewById<View>(R.id.ll_right_area)
                        textLayout?.let {
                            mGuideMarkView?.postDelayed({
                                setTargetView(it, GUIDE_ADD_TEXT)
                            }, 500)
                        }
                    } else {
                        mGuideMarkView?.visibility = View.GONE
                        mGuideMarkView?.removeAllViews()
                    }
                } catch (e : Exception) {
                    YOneLogger.e("GuideEditorFlowNode --> $e")
                }
            }

            // This branch has no else. A false value leaves the mask as it is.
            if (extras.containsKey(NodeHelperEvent.helper_event_guide_add_text_second)) {
                try {
                    val b = extras[NodeHelperEvent.helper_event_guide_add_text_second] as Boolean
                    if (b) {
                        if (checkCurrentIsShow(GUIDE_ADD_TEXT_SECOND)) {
                            return
                        }
                        mGuideMarkView?.visibility = View.VISIBLE
                        mGuideMarkView?.removeAllViews()

                        setIsClickTempClose(true)

                        val textLayoutPlane =  (parentContainer?.parent as? ViewGroup)?.findViewById<View>(R.id.txtStyleBottomPlane)
                        textLayoutPlane?.let {
                            mGuideMarkView?.postDelayed({
                                setTargetView(it, GUIDE_ADD_TEXT_SECOND)
                            }, 500)

                        }
                    }
                } catch (e : Exception) {
                    YOneLogger.e("GuideEditorFlowNode --> $e")
                }
            }

            // Targets ll_end_area in target-area tap mode. Like the text-second branch, a false
            // value does nothing.
            if (extras.containsKey(NodeHelperEvent.helper_event_guide_add_caption)) {
                try {
                    val b = extras[NodeHelperEvent.helper_event_guide_add_caption] as Boolean
                    if (b) {
                        if (checkCurrentIsShow(GUIDE_ADD_CAPTION)) {
                            return
                        }
                        setIsClickTempClose(false)
                        mGuideMarkIsOpen = true
                        mGuideMarkView?.visibility = View.VISIBLE
                        mGuideMarkView?.removeAllViews()

                        val captionLayout =  (parentContainer?.parent as? ViewGroup)?.findViewById<View>(R.id.ll_end_area)
                        captionLayout?.let {
                            mGuideMarkView?.postDelayed({
                                setTargetView(it, GUIDE_ADD_CAPTION)
                            }, 500)
                        }
                    }
                } catch (e : Exception) {
                    YOneLogger.e("GuideEditorFlowNode --> $e")
                }
            }

            // Uses a 300 ms delay instead of 500.
            if (extras.containsKey(NodeHelperEvent.helper_event_guide_add_caption_second)) {
                try {
                    val b = extras[NodeHelperEvent.helper_event_guide_add_caption_second] as Boolean
                    if (b) {
                        if (checkCurrentIsShow(GUIDE_ADD_CAPTION_SECOND)) {
                            return
                        }
                        mGuideMarkView?.visibility = View.VISIBLE
                        mGuideMarkView?.removeAllViews()

                        setIsClickTempClose(true)

                        val captionLayoutPlane =  (parentContainer?.parent as? ViewGroup)?.findViewById<View>(R.id.txtStyleBottomPlane)
                        captionLayoutPlane?.let {
                            mGuideMarkView?.postDelayed({
                                // setTargetEmptyView runs first with the same type. The following
                                // setTargetView call depends on checkCurrentIsShow still returning
                                // false after that first call.
                                setTargetEmptyView(it, GUIDE_ADD_CAPTION_SECOND)
                                setTargetView(it, GUIDE_ADD_CAPTION_SECOND)
                            }, 300)

                        }
                    }
                } catch (e : Exception) {
                    YOneLogger.e("GuideEditorFlowNode --> $e")
                }
            }

            // Only a Boolean true counts here. Any other value, including null, takes the else
            // branch. True switches from the mask to the hand layer and redraws the click image at
            // tv_edit_confirm.
            if (extras.containsKey(NodeHelperEvent.helper_event_guide_common_next)) {
                try {
                    val b = extras[NodeHelperEvent.helper_event_guide_common_next]
                    if (b is Boolean && b) {
                        guideHandLayout?.visibility = View.VISIBLE
                        mGuideMarkView?.visibility = View.GONE
                        guideDynamicLayout?.visibility = View.GONE
                        guideHandLayout?.let {
                            clearImageViewAnimation(it)
                        }
                        guideHandLayout?.removeAllViews()

                        // removeAllViews has just emptied guideHandLayout, so this count is 0 and
                        // the image is always added. A null layout makes the !! throw, which the
                        // catch logs.
                        val childCount = guideHandLayout!!.childCount
                        if (childCount <= 0) {
                            val combinationButton = (parentContainer?.parent as? ViewGroup)?.findViewById<View>(R.id.tv_edit_confirm)
                            combinationButton?.let {
                                val coordinates = ViewLocator.getCoordinates(it)
                                val x = coordinates.first.toFloat()
                                val y = coordinates.second.toFloat()

                                // The pair from ViewLocator.getCoordinates is used as the left and
                                // top edges, and the view's width and height complete the rect.
                                val targetRect = RectF(x, y, x + it.width, y + it.height)
                                guideHandLayout.addGuideImages(targetRect, R.mipmap.icon_guide_click_bg, GuideScene.BOTTOM_RIGHT)
                            }
                        }
                    } else {
                        // A non-true value reports the next-step event for the current
                        // guideCurrentType before hiding the hand layer.
                        doNextReportEvent()
                        guideHandLayout?.visibility = View.GONE
                    }
                } catch (e : Exception) {
                    YOneLogger.e("GuideEditorFlowNode --> $e")
                }
            }

            // Shows only the dynamic layer and redraws the click image at fl_confirm_group. Both
            // the mask and the hand layer are hidden, so no tap modes apply to this hint.
            if (extras.containsKey(NodeHelperEvent.helper_event_guide_role_bgm_hand)) {
                try {
                    val b = extras[NodeHelperEvent.helper_event_guide_role_bgm_hand] as Boolean
                    if (b) {
                        mGuideMarkView?.visibility = View.GONE
                        guideHandLayout?.visibility = View.GONE
                        guideDynamicLayout?.visibility = View.VISIBLE
                        guideDynamicLayout?.let {
                            clearImageViewAnimation(it)
                        }
                        guideDynamicLayout?.removeAllViews()

                        val combinationButton = (parentContainer?.parent as? ViewGroup)?.findViewById<View>(R.id.fl_confirm_group)
                        combinationButton?.let {
                            val coordinates = ViewLocator.getCoordinates(it)
                            val x = coordinates.first.toFloat()
                            val y = coordinates.second.toFloat()

                            val targetRect = RectF(x, y, x + it.width, y + it.height)
                            // Raises the bottom edge by 35.dpToPx(). For example, if that gives
                            // 105 px, a button spanning 1000..1150 produces a rect spanning
                            // 1000..1045.
                            val targetRect2 = RectF(targetRect.left, targetRect.top, targetRect.right, targetRect.bottom - 35.dpToPx())
                            guideDynamicLayout.addGuideImages(targetRect2, R.mipmap.icon_guide_click_bg, GuideScene.BOTTOM_CENTER, 0f)
                        }
                    } else {
                        mGuideMarkView?.visibility = View.GONE
                        guideHandLayout?.visibility = View.GONE
                        guideDynamicLayout?.visibility = View.GONE
                        guideDynamicLayout?.let {
                            clearImageViewAnimation(it)
                        }
                        guideDynamicLayout?.removeAllViews()
                    }
                } catch (e : Exception) {
                    YOneLogger.e("GuideEditorFlowNode --> $e")
                }
            }

            // Presence of the key alone sends the report. Its value is never read.
            if (extras.containsKey(NodeHelperEvent.helper_event_guide_role_bgm_hand_click)) {
                doReportEventData("GuideAddRoleBGMNext", "新手引导-背景音乐面板-点击确认按钮")
            }

            // Makes guideDynamicLayout visible and empties guideBgmLayout. After 500 ms it marks
            // guideBgmLayout as GUIDE_ADD_ROLE_BGM, and setTargetView then also shows the mask.
            if (extras.containsKey(NodeHelperEvent.helper_event_guide_role_bgm)) {
                try {
                    val b = extras[NodeHelperEvent.helper_event_guide_role_bgm] as Boolean
                    if (b) {
                        setIsClickTempClose(true)
                        guideDynamicLayout?.visibility = View.VISIBLE
                        val combinationButton = (parentContainer?.parent as? ViewGroup)?.findViewById<ViewGroup>(R.id.guideBgmLayout)
                        combinationButton?.removeAllViews()
                        combinationButton?.let {
                            guideDynamicLayout?.postDelayed({
                                setTargetView(combinationButton, GUIDE_ADD_ROLE_BGM)
                            }, 500)

                        }
                    } else {
                        guideDynamicLayout?.visibility = View.GONE
                    }
                } catch (e : Exception) {
                    YOneLogger.e("GuideEditorFlowNode --> $e")
                }
            }

            // Presence of the key is enough, with no Boolean check. LLMiddleLayout is marked 500
            // ms after the mask is cleared.
            if (extras.containsKey(NodeHelperEvent.helper_event_guide_role_bgm_change)) {
                try {
                    if (checkCurrentIsShow(GUIDE_CHANGE_ROLE_BGM_VOLUME)) {
                        return
                    }
                    mGuideMarkView?.visibility = View.VISIBLE
                    mGuideMarkView?.removeAllViews()

                    val combinationButton = (parentContainer?.parent as? ViewGroup)?.findViewById<View>(R.id.LLMiddleLayout)
                    combinationButton?.let {
                        mGuideMarkView?.postDelayed({
                            setTargetView(it, GUIDE_CHANGE_ROLE_BGM_VOLUME)
                        }, 500)

                    }
                } catch (e : Exception) {
                    YOneLogger.e("GuideEditorFlowNode --> $e")
                }
            }
        }
    }

    /**
     * Maps the step that is ending to its "next" report. Types not listed, such as
     * GUIDE_MATERIAL_SELECTED or GUIDE_ADD_ROLE_BGM, send nothing. The pip, text and caption steps
     * all share GuidePipTextCaptionNext.
     */
    private fun doNextReportEvent() {
        when (guideCurrentType) {
            GUIDE_ADD_MARK -> {
                doReportEventData("GuideAddMarkNext", "新手引导-新增打码-点击下一步按钮")
            }
            GUIDE_ADD_PIP -> {
                doReportEventData("GuidePipTextCaptionNext", "新手引导-添加画中画,文本,字幕-点击下一步按钮")
            }
            GUIDE_CLIP_EDITOR -> {
                doReportEventData("GuideClipEditorNext", "新手引导-解说片段-点击下一步按钮")
            }

            GUIDE_ADD_TEXT, GUIDE_ADD_TEXT_SECOND -> {
                doReportEventData("GuidePipTextCaptionNext", "新手引导-添加画中画,文本,字幕-点击下一步按钮")
            }

            GUIDE_ADD_CAPTION, GUIDE_ADD_CAPTION_SECOND -> {
                doReportEventData("GuidePipTextCaptionNext", "新手引导-添加画中画,文本,字幕-点击下一步按钮")
            }

            GUIDE_CHANGE_ROLE_BGM_VOLUME -> {
                doReportEventData("GuideChangeRoleGMVolumeNext", "新手引导-音量调整,封面-点击下一步按钮")
            }
        }
    }

    override fun logicNodeName(): String {
        return TAG
    }

    private fun getViewLayoutId(): Int {
        return R.layout.yone_guide_edit_flow_node
    }

    /**
     * The only place, together with setTargetEmptyView, where guideCurrentType changes. The type
     * is recorded only when checkCurrentIsShow(type) is false, and in that case the mask is shown
     * before GuideViewHelper draws the target.
     */
    fun setTargetView(view: View, type: Int) {
        if (!isOpenGuideTech(mEditorContext)) {
            return
        }
        if (!checkCurrentIsShow(type)) {
            guideCurrentType = type
            mGuideMarkView?.visibility = View.VISIBLE
            GuideViewHelper.doSetTargetView(view, type, mGuideMarkView)
        }
    }

    /**
     * Same gating and type bookkeeping as setTargetView, but it delegates to doSetTargetEmptyView,
     * which is not given the type.
     */
    fun setTargetEmptyView(view: View, type: Int) {
        if (!isOpenGuideTech(mEditorContext)) {
            return
        }
        if (!checkCurrentIsShow(type)) {
            guideCurrentType = type
            mGuideMarkView?.visibility = View.VISIBLE
            GuideViewHelper.doSetTargetEmptyView(view, mGuideMarkView)
        }
    }

    /**
     * Keeps the local flag and the mask's own copy in step. When the guide is off, neither
     * changes, so the flag keeps its last value.
     */
    fun setIsClickTempClose(isClick: Boolean) {
        if (!isOpenGuideTech(mEditorContext)) {
            return
        }
        this.isClickTempClose = isClick
        mGuideMarkView?.setIsClickTempClose(isClick)
    }

    /**
     * Only shows the mask. It doesn't reset guideCurrentType or the tap mode.
     */
    fun setGuideIntiStatus() {
        if (!isOpenGuideTech(mEditorContext)) {
            return
        }
        mGuideMarkView?.visibility = View.VISIBLE
    }

    /**
     * Clears the container first, so repeated calls don't stack layouts. The layout is inflated
     * without attaching, then added, and initView must run after addView because it looks ids up
     * in rootView.
     */
    override fun onChildFlowNode(result: Bundle?, mNodeContainer: ViewGroup?) {
        if (!isOpenGuideTech(mEditorContext)) {
            return
        }
        YOneLogger.e("-----apply---openFlowNode---mBottomContainer:${mNodeContainer?.hashCode() ?: 0}")
        // parentContainer, set on the next line, is the anchor for every target lookup in
        // notifyNodeBundle.
        multiRooView = mNodeContainer?.parent as? ViewGroup
        parentContainer = mNodeContainer
        mNodeContainer?.removeAllViews()
        rootView =
            mNodeContainer?.let { parent -> LayoutInflater.from(parent.context).inflate(getViewLayoutId(), parent, false) }
        mNodeContainer?.addView(rootView)
        initView()
    }

    private var parentContainer: ViewGroup? = null
    /**
     * Must run before any event can arrive. A null nodeHost throws at the !! below.
     */
    override fun attachHostArea(hostArea: ViewGroup?, nodeHost: IFlowNode.IFlowNodeHost?) {
        mHostArea = hostArea
        mHost = nodeHost
        nodeHost!!.attachNodeChannel(childNodeChannel)
    }

    override fun getAttachHost(): IFlowNode.IFlowNodeHost? {
        return mHost
    }

    override fun onAttachArea(): ViewGroup? {
        return mHostArea
    }

    /**
     * Fetches the three layers from the inflated layout and installs the two tap handlers that end
     * a step. If rootView is null, all three stay null and the handlers are never set.
     */
    private fun initView() {
        guideHandLayout = rootView?.findViewById(R.id.guideNotCompulsion)
        guideDynamicLayout = rootView?.findViewById(R.id.guideDynamicLayout)
        mGuideMarkView = rootView?.findViewById(R.id.guideFrameLayout)
        mGuideMarkView?.rippleRadius = 1f
        // Target-area handler. In whole-mask mode it only hides the mask. Otherwise it hides the
        // mask if mGuideMarkIsOpen, forces target-area mode, then calls mClickTargetViewArea
        // before doClick, so the report reflects the step that was showing.
        mGuideMarkView?.setClickTargetViewArea {
            if (mIsRemoveGuideView) {
                mGuideMarkView?.doRemoveAllView()
            }
            if (isClickTempClose) {
                mGuideMarkView?.visibility = View.GONE
            } else {
                if (mGuideMarkIsOpen) {
                    mGuideMarkIsOpen = false
                    mGuideMarkView?.visibility = View.GONE
                }
                setIsClickTempClose(false)
                mClickTargetViewArea?.doClickTargetViewArea()
                doClick()
            }
        }

        // Whole-mask handler. It acts only in whole-mask mode, then restores target-area mode,
        // hides and clears the mask, reports through doClick, and finally calls the all-area
        // callback.
        mGuideMarkView?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(view: View) {
                if (!isClickTempClose) {
                    return
                }
                setIsClickTempClose(false)
                mGuideMarkView?.visibility = View.GONE
                mGuideMarkView?.doRemoveAllView()
                doClick()
                mClickTargetViewAllArea?.doClickTargetViewAllArea()
            }
        })
    }

    /**
     * Controls whether a target-area click also calls doRemoveAllView on the mask.
     */
    fun setIsRemoveGuideView(isRemove: Boolean) {
        this.mIsRemoveGuideView = isRemove
    }

    fun setClickTargetViewArea(callBack: ClickTargetViewArea?) {
        this.mClickTargetViewArea = callBack
    }

    fun setClickTargetViewAllArea(callBack: ClickTargetViewAllArea?) {
        this.mClickTargetViewAllArea = callBack
    }

    /**
     * Drops both callbacks so later clicks can't reach the caller. Setting mIsRemoveGuideView to
     * false makes later target-area clicks leave the mask's children in place.
     */
    override fun onViewDetachCall() {
        super.onViewDetachCall()
        mGuideMarkView?.doRemoveAllView()
        mClickTargetViewArea = null
        mClickTargetViewAllArea = null
        mIsRemoveGuideView = false
    }

    /**
     * Called on a target-area click in target-area mode, just before doClick.
     */
    interface ClickTargetViewArea {
        fun doClickTargetViewArea()
    }
    /**
     * Called last on a whole-mask tap in whole-mask mode.
     */
    interface ClickTargetViewAllArea {
        fun doClickTargetViewAllArea()
    }

    /**
     * Reports the tap on the current step. guideCurrentType starts at 0, so a tap before any
     * setTargetView reports GUIDE_MATERIAL_SELECTED. GUIDE_ADD_ROLE_BGM_HAND reuses the
     * GuideAddTextPlane event name.
     */
    private fun doClick() {
        when(guideCurrentType) {
            GUIDE_CLIP_EDITOR -> {
                // 通知其他节点进入下一步引导
                valueMap.clear()
                // Only the clip-editor step pushes the common-next event to other nodes, with this
                // node's TAG as the sender.
                valueMap[NodeHelperEvent.helper_event_guide_common_next] = true
                childNodeChannel.sendNodeBundle(valueMap, TAG)
                doReportEventData("GuideClipEditor", "新手引导-解说片段-点击屏幕区域")
            }
            GUIDE_ROLE_CAPTION_GAIN -> {
                doReportEventData("GuideRoleCaptionGain", "新手引导-智能转换-点击智能转换按钮")
            }

            GUIDE_ROLE_CAPTION_GAIN_EMPTY -> {
                doReportEventData("GuideRoleCaptionGain", "新手引导-智能转换-点击保存按钮")
            }

            GUIDE_MATERIAL_SELECTED -> {
                doReportEventData("GuideMaterialSelect", "新手引导-视频列表-点击引导视频")
            }

            GUIDE_ADD_MARK -> {
                doReportEventData("GuideAddMark", "新手引导-新增打码-点击屏幕区域")
            }

            GUIDE_ADD_TEXT -> {
                doReportEventData("GuideAddText", "新手引导-文本-点击面板按钮")
            }

            GUIDE_ADD_TEXT_SECOND -> {
                doReportEventData("GuideAddTextPlane", "新手引导-文本-点击面板区域按钮")
            }

            GUIDE_ADD_CAPTION -> {
                doReportEventData("GuideAddCaption", "新手引导-字幕-点击底部按钮")
            }

            GUIDE_ADD_CAPTION_SECOND -> {
                doReportEventData("GuideAddCaptionPlane", "新手引导-字幕-点击面板区域按钮")
            }

            GUIDE_MATERIAL_PREVIEW -> {
                doReportEventData("GuideMaterialPerView", "新手引导-视频去重弹窗引导-点击确认按钮")
            }

            GUIDE_AUTO_SIGN_LIST -> {
                doReportEventData("GuideAutoSignList", "新手引导-自动解说文案识别-点击确认按钮")
            }

            GUIDE_ADD_PIP -> {
                doReportEventData("GuideAddPip", "新手引导-画中画-点击底部按钮")
            }

            GUIDE_ADD_PIP_SECOND -> {
                doReportEventData("GuideAddPipPlane", "新手引导-画中画-点击面板按钮")
            }

            GUIDE_ADD_ROLE_BGM -> {
                doReportEventData("GuideAddRoleBGM", "新手引导-背景音乐弹窗-点击面板区域按钮")
            }

            GUIDE_ADD_ROLE_BGM_HAND -> {
                doReportEventData("GuideAddTextPlane", "新手引导-文本-点击面板区域按钮")
            }

            GUIDE_CHANGE_ROLE_BGM_VOLUME -> {
                doReportEventData("GuideChangeRoleGMVolume", "新手引导-音量调整-点击底部按钮")
            }

            GUIDE_EXPORT_PREVIEW -> {
                doReportEventData("GuideExportPreview", "新手引导-导出-点击导出按钮")
            }

            GUIDE_MATERIAL_SELECTED_EMPTY -> {
                doReportEventData("GuideMaterialSelectConfirm", "新手引导-视频列表-点击底部确认按钮")
            }
        }
    }

    /**
     * Holds one of the companion's step constants. It starts at 0, which equals
     * GUIDE_MATERIAL_SELECTED.
     */
    private var guideCurrentType = 0
    private fun doReportEventData(event: String, behavior: String) {
        PointUtils.send(mEditorContext, event, behavior)
    }

    /**
     * The step ids stored in guideCurrentType and passed to checkCurrentIsShow and
     * GuideViewHelper. Ids such as GUIDE_MATERIAL_SELECTED, GUIDE_ROLE_CAPTION_GAIN or
     * GUIDE_EXPORT_PREVIEW are never set by notifyNodeBundle, so they reach guideCurrentType only
     * through outside calls to setTargetView or setTargetEmptyView.
     */
    companion object {
        const val TAG = "guide-editor-node"
        const val GUIDE_MATERIAL_SELECTED = 0 // 视频列表-引导视频
        const val GUIDE_MATERIAL_PREVIEW = 1 // 引导视频去重弹窗-确认按钮
        const val GUIDE_AUTO_SIGN_LIST = 2 // 自动解说文案识别-确认按钮
        const val GUIDE_ROLE_CAPTION_GAIN = 3 // 智能转换-转换按钮
        const val GUIDE_CLIP_EDITOR = 4 // 解说片段-画面区域-点击屏幕区域
        const val GUIDE_CLIP_EDITOR_NEXT = 5
        const val GUIDE_ADD_MARK = 6 // 新增打码
        const val GUIDE_ADD_PIP = 7 // 画中画-底部按钮
        const val GUIDE_ADD_PIP_SECOND = 8 // 点击面板
        const val GUIDE_ADD_TEXT = 9 // 文本-面板按钮
        const val GUIDE_ADD_TEXT_SECOND = 10 // 文本-面板区域
        const val GUIDE_ADD_CAPTION = 11 // 字幕-底部按钮
        const val GUIDE_ADD_CAPTION_SECOND = 12 // 点击面板
        const val GUIDE_ADD_ROLE_BGM = 13 // 背景音乐弹窗
        const val GUIDE_ADD_ROLE_BGM_HAND = 14 // 点击面板
        const val GUIDE_CHANGE_ROLE_BGM_VOLUME = 15
        const val GUIDE_EXPORT_PREVIEW = 16
        const val GUIDE_MATERIAL_SELECTED_EMPTY = 17
        const val GUIDE_ROLE_CAPTION_GAIN_EMPTY = 18
    }
}
