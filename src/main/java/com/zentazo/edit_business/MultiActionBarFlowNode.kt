/*
 * Runs the editor's bottom action bar as a flow node: it inflates its layout into a container and
 * shows function items in a wrapping flexbox list. A sub event manager carries bus events, and it
 * runs only while the view is attached. A state machine records the current navigation level, and
 * its listener shows or hides the back icon. Tapping an item either opens its children or
 * publishes a click event. The next step is gated by checkNextCondition, which prompts the user
 * and then starts the door_next scene; the scene callback sets the flag and calls onNodeSuccess.
 * attachHostArea must run before onBackPressed, and onChildFlowNode must run before any view or
 * event work.
 */
package com.zentazo.edit_business

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.veltatix.base.utils.ToastUtils
import com.veltatix.base.utils.YOneLogger
import com.veltatix.engine.bean.MeicamCaptionClip
import com.zentazo.edit_business.base.AbsYOneFlowNode
import com.zentazo.edit_business.base.IFlowNode.IFlowNodeBoard
import com.zentazo.edit_business.base.IFlowNode.IFlowNodeHost
import com.zentazo.edit_business.base.YoneProcessorGroup
import com.zentazo.edit_business.gxcore.ConcreteSubscriber
import com.zentazo.edit_business.gxcore.DefaultEventHandler
import com.zentazo.edit_business.gxcore.GXEvent
import com.zentazo.edit_business.gxcore.GXMainEventManager
import com.zentazo.edit_business.gxcore.GXSubEventManager
import com.zentazo.edit_business.gxmachine.GXStateMachine
import com.zentazo.edit_business.interfaces.IAddDoorModeSceneCallback
import com.zentazo.edit_business.nav.BaseFuncListAdapter
import com.zentazo.edit_business.nav.FuncItem
import com.zentazo.edit_business.nav.FunctionListAdapter
import com.zentazo.edit_business.nav.IFuncItemClick
import com.zentazo.edit_business.util.BuilderDataHelper
import com.zentazo.edit_business.util.BusinessEventConstants
import com.zentazo.edit_business.util.applyTxtStyle
import com.zentazo.edit_platform.YOneTransferCore
import com.zentazo.edit_platform.YoneEditorContext
import com.zentazo.lib_base.eventBus.YOneEventMsgEvent
import com.zentazo.lib_base.eventBus.YOnePostResultDlg
import com.zentazo.lib_base.eventBus.YoneEventTipDialogVO
import com.zentazo.lib_base.view.DialogPoolHelper
import com.zentazo.lib_base.view.VideoDeduplicationProgressBar

import org.greenrobot.eventbus.EventBus

class MultiActionBarFlowNode(event: GXMainEventManager) : AbsYOneFlowNode(), IFlowNodeBoard {

    companion object {
        /**
         * Used as the event source for the hot-news forward and as the owner key when storing the
         * dedup tip progress.
         */
        const val TAG = "MultiActionBarFlowNode"
    }

    override fun logicNodeName(): String {
        // Serves as the subscriber's name and the source of most published events; it is empty
        // only if the class has no simple name.
        return MultiActionBarFlowNode::class.simpleName ?: ""
    }

    /**
     * Target name used to forward the captions-sticky event after a caption confirm scene
     * succeeds.
     */
    private val Constants_MAIN_BORARD = "editor-main-border"

    /**
     * Built on the main event manager passed to the constructor; it is started in onChildFlowNode
     * and on attach, and stopped on detach.
     */
    val subEventManager = GXSubEventManager(event)

    /**
     * Listens to five event names. Panel-close arrives as a broadcast, and the rest arrive as
     * direct events.
     */
    private val mEventSubscriber = object : ConcreteSubscriber(logicNodeName()) {
        override fun getSubscribedEvents(): MutableList<String> {
            return arrayListOf(
                "event_close_bottom_panel",
                "event_captions_confirm",
                "event_do_set_txt_style",
                "event_do_set_captions_style",
                "event_update_dup_tip_progress"
            )
        }

        override fun onBroadcastEvent(event: GXEvent) {
            super.onBroadcastEvent(event)
            if (event.name == "event_close_bottom_panel") {
                // Closing the bottom panel clears the navigation level and reloads the top-level
                // items.
                stateMachine.setData(BusinessEventConstants.bottom_nav_level, null, true)
                configFuncItems()
            }
        }

        override fun onEvent(event: GXEvent) {
            super.onEvent(event)
            when (event.name) {
                "event_captions_confirm" -> {
                    getModeDoor()?.modeHandle(BusinessEventConstants.door_caption_confirm, null)
                }

                "event_do_set_txt_style",
                "event_do_set_captions_style"
                -> {
                    // Only map payloads are unpacked: "param_01" is the caption clip and
                    // "param_02" the text style. Either may be null and is passed on as is, while
                    // a value of another type throws ClassCastException.
                    if (event.data!= null && event.data is Map<*, *>){
                        val param = event.data as Map<*, *>
                        var captionClip = param.get("param_01") as MeicamCaptionClip?
                        var txtStyle = param.get("param_02") as YOneTransferCore.YOneTxtStyle?
                        mEditorContext.applyTxtStyle(
                            captionClip,
                            txtStyle
                        )
                    }
                }

                "event_update_dup_tip_progress" -> {
                    // vddProgressBar is set only in the modes checked in initView, so in other
                    // modes this refresh does nothing.
                    vddProgressBar?.setProgress(mEditorContext.getDupTipProgress())
                }
            }
        }
    }

    /**
     * Holds bottom_nav_level: null means the top-level list is showing, and a FuncItem means that
     * item is the current selection.
     */
    val stateMachine = GXStateMachine()
    private var mHost: IFlowNodeHost? = null
    private var mHostArea: ViewGroup? = null
    /**
     * Becomes true only when the door_next scene succeeds, and is reset to false by either button
     * of the confirm dialog.
     */
    private var isNextCondition = false

    private var recyclerView: RecyclerView? = null
    private var backIconLayout: View? = null
    private var vddProgressBar: VideoDeduplicationProgressBar? = null //ai去重顶部进度条
    private var funcListAdapter: BaseFuncListAdapter<*>? = null

    /**
     * Records the tapped item as the navigation level, which updates the back icon, and publishes
     * a preview reset. If the item has children, for example three, the list is replaced by those
     * three and no click event is sent. Otherwise event_funcItem_click is published.
     */
    private val funcItemClick = object : IFuncItemClick {
        override fun onItemClick(funcItem: FuncItem, postion: Int) {
            YOneLogger.e("---actionBar-----funcItem:${funcItem.title}-----postion:${postion}")
            stateMachine.setData(BusinessEventConstants.bottom_nav_level, funcItem, true)
            mEventSubscriber.publishEvent(GXEvent("event_funcItem_preview_state_reset", funcItem, logicNodeName()))
            if (funcItem.getChildList().size > 0) {
                funcListAdapter?.setList(funcItem.getChildList())
            } else {
                mEventSubscriber.publishEvent(GXEvent("event_funcItem_click", funcItem, logicNodeName()))
            }
        }
    }

    /**
     * Order matters. The container is cleared, the view is inflated without attaching and then
     * added, and the subscriber is registered before the manager starts. initView runs last, once
     * the events are wired.
     */
    override fun onChildFlowNode(result: Bundle?, mNodeContainer: ViewGroup) {
        mNodeContainer.removeAllViews()
        val view = LayoutInflater.from(mNodeContainer.context)
            .inflate(getViewLayoutId(), mNodeContainer, false)
        mNodeContainer.addView(view)
        subEventManager.subscribe(mEventSubscriber)
        // On door_caption_confirm success it forwards captions-sticky to the main border. On
        // door_next success it may switch the hot-news video, then sets the flag and completes the
        // node. Every success dismisses the loading dialog, while a failure only shows the extra
        // text in a long toast.
        setModeSceneCallback(object : IAddDoorModeSceneCallback {
            override fun onModeSceneSuccess(
                nodeStr: String?,
                sceneName: String,
                group: YoneProcessorGroup
            ) {
                if (sceneName == BusinessEventConstants.door_caption_confirm) {
                    mEventSubscriber.forwardEvent(
                        GXEvent(
                            "event_captions_sticky",
                            null,
                            logicNodeName()
                        ), Constants_MAIN_BORARD, DefaultEventHandler()
                    )
                }
                if (sceneName == BusinessEventConstants.door_next) {
                    // In hot-news mode the preview is told to change video before the node
                    // completes.
                    if (mEditorContext.checkCurrentEditor(YoneEditorContext.EditorMode.mode_hot_news)) {
                        mEventSubscriber.forwardEvent(
                            GXEvent(
                                "even_hot_news_change_video",
                                null,
                                TAG
                            ), "preview_main_view", DefaultEventHandler()
                        )
                    }
                    // Set before onNodeSuccess so that any later checkNextCondition call returns
                    // true without prompting again.
                    isNextCondition = true
                    onNodeSuccess()
                }
                DialogPoolHelper.dismissLoadingDialog()
            }

            override fun onModeSceneFailed(
                sceneName: String,
                group: YoneProcessorGroup,
                extra: String?
            ) {
                ToastUtils.showLong(extra)
            }
        })
        // The listener reports only later attach and detach changes, so the explicit start below
        // covers a view that was already attached by addView.
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                subEventManager.start()
            }

            override fun onViewDetachedFromWindow(v: View) {
                subEventManager.stop()
            }
        })
        subEventManager.start()
        initView(view)
    }

    private fun initView(view: View) {
        // Subscribed before configFuncItems so that its setData reaches machineNotify and sets the
        // back icon state.
        stateMachine.subscribe(machineNotify)

        recyclerView = view.findViewById<RecyclerView?>(R.id.func_list)
        backIconLayout = view.findViewById<View?>(R.id.iv_back_container)

        // Only these modes show the dedup progress bar and its top image, and only then is
        // vddProgressBar non-null.
        if (mEditorContext.checkCurrentEditor(
                YoneEditorContext.EditorMode.mode_explain,
                YoneEditorContext.EditorMode.mode_create,
                YoneEditorContext.EditorMode.mode_choose_wisely_will,
                YoneEditorContext.EditorMode.type_auto_mux,
                YoneEditorContext.EditorMode.type_default
            )
        ) {
            vddProgressBar =
                view.findViewById<VideoDeduplicationProgressBar>(R.id.vddProgressBar)
            val ivProgressTop = view.findViewById<ImageView>(R.id.ivProgressTop)

            vddProgressBar?.visibility = View.VISIBLE
            ivProgressTop?.visibility = View.VISIBLE

            // Computes and stores the progress first, so the following read shows the fresh value.
            doSettingDupTipProgress()
            vddProgressBar?.setProgress(mEditorContext.getDupTipProgress())
        }

        recyclerView?.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        // The layout must contain func_list, since the context is read with !!.
        val context = recyclerView!!.context
        val flexboxLayoutManager = FlexboxLayoutManager(context)
        flexboxLayoutManager.flexDirection = FlexDirection.ROW
        // Items run in rows that wrap, with equal space around each item in a row.
        flexboxLayoutManager.justifyContent = JustifyContent.SPACE_AROUND
        recyclerView?.layoutManager = flexboxLayoutManager
        // The adapter is created once and kept across repeated initView calls.
        if (funcListAdapter == null) {
            funcListAdapter = FunctionListAdapter()
        }
        // The back icon starts hidden at the top level. A tap returns to the top-level list only
        // when a level is set.
        backIconLayout?.apply {
            this.visibility =
                if (stateMachine.queryData(BusinessEventConstants.bottom_nav_level) == null) View.GONE else View.VISIBLE
            this.setOnClickListener {
                if (stateMachine.queryData(BusinessEventConstants.bottom_nav_level) != null) {
                    configFuncItems()
                }
                YOneLogger.e("---actionBar-----back--")
            }
        }
        // The click handler is attached before configFuncItems fills the list.
        recyclerView?.adapter = funcListAdapter?.apply {
            this.funcItemClick = this@MultiActionBarFlowNode.funcItemClick
        }
        configFuncItems()
        // In these four modes the first item is tapped automatically. type_default shows the
        // progress bar but is not in this list.
        if (mEditorContext.checkCurrentEditor(YoneEditorContext.EditorMode.type_auto_mux)
            || mEditorContext.checkCurrentEditor(YoneEditorContext.EditorMode.mode_create)
            || mEditorContext.checkCurrentEditor(YoneEditorContext.EditorMode.mode_explain)
            || mEditorContext.checkCurrentEditor(YoneEditorContext.EditorMode.mode_choose_wisely_will)
        ) {
            // Posted 100 ms later so the list has a chance to lay out; if position 0 has no view
            // yet, no click happens.
            recyclerView?.postDelayed(Runnable {
                mEventSubscriber.publishEvent(
                    GXEvent(
                        "event_funcItem_init_click",
                        null,
                        logicNodeName()
                    )
                )
                // Simulates a tap on the first item's view; what that triggers depends on how the
                // adapter wires clicks.
                flexboxLayoutManager.findViewByPosition(0)?.performClick()
                // Only create and choose_wisely_will modes also ask for the initial AI texts.
                if (mEditorContext.checkCurrentEditor(YoneEditorContext.EditorMode.mode_create,YoneEditorContext.EditorMode.mode_choose_wisely_will)) {
                    mEventSubscriber.publishEvent(
                        GXEvent(
                            "event_do_init_type_create_ai_texts",
                            null,
                            logicNodeName()
                        )
                    )
                }
            }, 100)
        }
    }

    /**
     * Loads the top-level items built from the editor context and clears the level with
     * notification, which hides the back icon through machineNotify.
     */
    private fun configFuncItems() {
        funcListAdapter?.setList(BuilderDataHelper.configFuncItems(mEditorContext))
        stateMachine.setData(BusinessEventConstants.bottom_nav_level, null, true)
    }

    private fun getViewLayoutId(): Int {
        return R.layout.yone_bottom_multi_action_bar
    }

    /**
     * Has two gates. In a non-default mode with no sign caption track (index below 0), it shows a
     * tip and returns the current flag. Otherwise, while the flag is false, it shows a confirm
     * dialog and returns false. Example: on the first call in mode_create with track index 2, the
     * dialog appears and false is returned; confirming starts door_next, whose success sets the
     * flag and calls onNodeSuccess.
     */
    override fun checkNextCondition(): Boolean {
        if(!mEditorContext.checkCurrentEditor(YoneEditorContext.EditorMode.type_default) && mEditorContext.getSupply().getSignCaptionTrackIndex() < 0){
            EventBus.getDefault().post(
                YOneEventMsgEvent.buildTextBtn(
                    "添加字幕后进行下一步操作", "系统提示",
                    YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM,
                    object : YOnePostResultDlg.YoneTipDialogClickListener {
                        override fun onLeftClick(dialog: Dialog) {
                            dialog.dismiss()
                        }

                        override fun onRightClick(dialog: Dialog) {
                            dialog.dismiss()
                        }
                    })
            )
            // Stays false unless door_next has already succeeded.
            return isNextCondition
        }
        if (!isNextCondition) {
            EventBus.getDefault().post(
                YOneEventMsgEvent.buildTextBtnWithLeftBtn(
                    "确认后下一步将无法进行修改", "系统提示", "取消",
                    YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM,
                    object : YOnePostResultDlg.YoneTipDialogClickListener {
                        override fun onLeftClick(dialog: Dialog) {
                            isNextCondition = false
                            dialog.dismiss()
                        }

                        override fun onRightClick(dialog: Dialog) {
                            isNextCondition = false
                            // Starts the door_next scene; advancing happens later in
                            // onModeSceneSuccess, not through this method's return value.
                            getModeDoor()?.modeHandle(BusinessEventConstants.door_next, null)
                            dialog.dismiss()
                        }
                    })
            )
        }
        return isNextCondition
    }

    override fun onBackPressed(backBundle: Bundle): Boolean {
        // attachHostArea must have run first, since the host is read with !!. When the host does
        // not handle back, FlowNodeMode 1 is written into the bundle for the caller.
        val backHandle = mHost!!.doBackPressed(backBundle)
        if (!backHandle) {
            backBundle.putInt("FlowNodeMode", 1)
        }
        return backHandle
    }

    override fun attachHostArea(hostArea: ViewGroup?, nodeHost: IFlowNodeHost) {
        // Stored here and returned unchanged by onAttachArea and getAttachHost.
        mHostArea = hostArea
        mHost = nodeHost
    }

    override fun getAttachHost(): IFlowNodeHost? {
        return mHost
    }

    override fun onAttachArea(): ViewGroup? {
        return mHostArea
    }

    /**
     * Ignores the passed map and re-reads the level. The icon is hidden when the level is null, or
     * when the item has no children and no parent_2. For example, zero children with parent_2 set
     * gives VISIBLE, and two children gives VISIBLE. Any non-null level must be a FuncItem with
     * non-null children, since the size is read with !!.
     */
    private val machineNotify = object : GXStateMachine.IGXStateChangeListener {
        override fun onDataChanged(data: Map<String, Any?>) {
            backIconLayout?.apply {
                this.visibility =
                    if (stateMachine.queryData(BusinessEventConstants.bottom_nav_level) == null ||
                        (stateMachine.queryData(BusinessEventConstants.bottom_nav_level) as? FuncItem)?.children?.size!! <= 0 &&
                        (stateMachine.queryData(BusinessEventConstants.bottom_nav_level) as? FuncItem)?.parent_2 == null
                    ) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * Repeats the mode check from initView, so it can be called on its own.
     */
    private fun doSettingDupTipProgress() {
        if (!mEditorContext.checkCurrentEditor(
                YoneEditorContext.EditorMode.mode_explain,
                YoneEditorContext.EditorMode.mode_choose_wisely_will,
                YoneEditorContext.EditorMode.mode_create,
                YoneEditorContext.EditorMode.type_auto_mux,
                YoneEditorContext.EditorMode.type_default
            )
        ) {
            return
        }
        // Counts how many of the seven aiOptConfig switches equal 1.
        var aiDupTipCount = 0
        if (mEditorContext.aiOptConfig.filter == 1) {
            aiDupTipCount += 1
        }
        if (mEditorContext.aiOptConfig.speed == 1) {
            aiDupTipCount += 1
        }
        if (mEditorContext.aiOptConfig.frame == 1) {
            aiDupTipCount += 1
        }
        if (mEditorContext.aiOptConfig.mirror == 1) {
            aiDupTipCount += 1
        }
        if (mEditorContext.aiOptConfig.sweep == 1) {
            aiDupTipCount += 1
        }
        if (mEditorContext.aiOptConfig.scale == 1) {
            aiDupTipCount += 1
        }
        if (mEditorContext.aiOptConfig.translate == 1) {
            aiDupTipCount += 1
        }
        // Each switch adds 5, so the stored progress ranges from 0 to 35; for example, filter,
        // speed and mirror on gives 3 * 5 = 15.
        mEditorContext.setDupTipProgress(TAG, aiDupTipCount * 5)
    }

}
