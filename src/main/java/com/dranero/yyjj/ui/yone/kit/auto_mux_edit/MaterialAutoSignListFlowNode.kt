/*
 * Shows the source video's AI-recognized text slices in a list, where the user ticks which slices
 * become commentary (roleType 1 versus 0), edits their wording and then confirms. The slices come
 * from the cached sliceSign.aiTextsList when its first entry already has slices; otherwise
 * loadData runs the door_init scene, and the callback registered in openFlowNode fills the adapter
 * when that scene succeeds. openFlowNode must receive a non-null bundle, because only then are the
 * callback registered and the fragment added. After that, onCreate builds nodeHelper and
 * childViewCreated shows the loading dialog, builds the views and loads the data. Confirmation
 * goes through checkNextCondition's dialog until door_next succeeds, or through the preview's
 * confirm event handled by helperCore.
 */
package com.dranero.yyjj.ui.yone.kit.auto_mux_edit

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dranero.yyjj.R
import com.dranero.yyjj.ui.yone.kit.auto_mux_edit.processor.AutoMuxProcessor
import com.dranero.yyjj.ui.yone.kit.common.editor.YoneEditMainView
import com.dranero.yyjj.ui.yone.kit.common.guide.GuideEditorFlowNode
import com.dranero.yyjj.ui.yone.kit.common.guide.util.GuideViewHelper
import com.dranero.yyjj.ui.yone.kit.create_edit.RoleConfigNodeHelper
import com.dranero.yyjj.ui.yone.kit.dialog.EditTextDialog
import com.dranero.yyjj.utils.ToastUtils
import com.dranero.yyjj.utils.point.PointUtils
import com.zentazo.edit_business.base.AbsPageFlowNode
import com.zentazo.edit_business.base.IFlowNode
import com.zentazo.edit_business.base.INodeHelper
import com.zentazo.edit_business.base.YoneProcessorGroup
import com.zentazo.edit_business.interfaces.IAddDoorModeSceneCallback
import com.zentazo.edit_business.util.BusinessEventConstants
import com.zentazo.edit_platform.YOneTransferCore
import com.zentazo.lib_base.eventBus.YOneEventMsgEvent
import com.zentazo.lib_base.eventBus.YoneEventTipDialogVO
import com.zentazo.lib_base.view.DialogPoolHelper

import org.greenrobot.eventbus.EventBus

/**
 *说明：智能识别文案编辑节点
 *
 */
class MaterialAutoSignListFlowNode : AbsPageFlowNode() {

    /**
     * Built in initView and fed with the first aiTexts entry's textSlices. Its selectAll,
     * unselectItem and itemCount drive the select-all icon and the checks in checkNextCondition.
     */
    private var configSignAdapter: AutoSignTextAdapter? = null
    private var mRvEditList: RecyclerView? = null
    private var mSelectAll: ViewGroup? = null
    private var mIvSelectAll: ImageView? = null
    private var mIvConfirm: ImageView? = null
    private var mBgConfirm: TextView? = null
    private var mllSwitch: ViewGroup? = null
    private var mTvSwitch: TextView? = null
    private var mTvEditTipText: TextView? = null
    private var mPreviewGroup: ViewGroup? = null
    private var guideAutoSignList: ViewGroup? = null  // AI文案教学引导入口区

    private var mEditMainView: YoneEditMainView? = null
    /**
     * Created in onCreate. helperCore dereferences it with !!, so helper events must not arrive
     * before onCreate has run.
     */
    private var nodeHelper: RoleConfigNodeHelper? = null
    /**
     * Every bundle is first forwarded to the child channels, including the preview channel added
     * in initView. Only a bundle that carries the preview-confirm key also completes this node.
     */
    private val helperCore: INodeHelper.INodeCore = INodeHelper.INodeCore { bundle ->
        nodeHelper!!.dispatchChildChannel(nodeHelper, bundle)
        // 监听预览回传的确认事件
        if (bundle.containsKey(INodeHelper.NodeHelperEvent.helper_event_engine_preview_confirm)) {
            // The node reports success before clearing the processor group.
            onNodeSuccess(Bundle())
            clearProcessorGroup()
        }
    }
    /**
     * Set only by a successful door_next scene. checkNextCondition returns this value and shows
     * its confirm dialog only while it is false.
     */
    var isNextCondition = false
    /**
     * Reused for each bundle sent to a child channel and cleared before each send, so keys from an
     * earlier send do not leak in.
     */
    private val valueMap = hashMapOf<Int, Any>()
    /**
     * Created once and reused, so recreating the view attaches the same guide node again.
     */
    private var mGuideEditorFlowNode: GuideEditorFlowNode? = null

    override fun openFlowNode(result: Bundle?, mNodeContainer: ViewGroup) {
        super.openFlowNode(result, mNodeContainer)
        if (result != null) {
            // Registered before the fragment transaction is committed. Scene results triggered
            // later from loadData therefore reach this callback.
            setModeSceneCallback(object : IAddDoorModeSceneCallback {
                override fun onModeSceneSuccess(
                    nodeStr: String?,
                    sceneName: String,
                    status: YoneProcessorGroup
                ) {
                    // Setting the flag first makes the checkNextCondition call that follows
                    // onNodeSuccess return true instead of showing the confirm dialog again.
                    if (sceneName == BusinessEventConstants.door_next) {
                        isNextCondition = true
                        val bundle = Bundle()
                        onNodeSuccess(bundle)
                    }
                    // Both the first fetch and the upload retry fill the list from the first
                    // aiTexts entry. Unlike the cached path in loadData, this does not require
                    // that entry to have any slices.
                    if (sceneName == BusinessEventConstants.door_init || sceneName == BusinessEventConstants.door_upload_retry) {
                        val aiTextsList = mEditorContext.sliceSign.aiTextsList
                        if (aiTextsList != null && aiTextsList.size > 0) {
                            //清空非法文案数据
                            mEditorContext.sliceSign.illegalTextDesc.clear()
                            mEditorContext.saveDraft()
                            mEditorContext.supply.autoCaptionSign = mEditorContext.sliceSign
                            configSignAdapter?.configAIText(aiTextsList[0])
                            configSignAdapter?.setNewData(aiTextsList[0].textSlices)
                        }
                    }
                    // Closes the loading dialog opened in childViewCreated for every successful
                    // scene, including scenes that change nothing here.
                    DialogPoolHelper.dismissLoadingDialog()
                }

                override fun onModeSceneFailed(
                    sceneName: String,
                    group: YoneProcessorGroup,
                    extra: String?
                ) {
                    // A failure message is shown as a toast only when it is non-empty; every
                    // failure still closes the loading dialog below.
                    if (!TextUtils.isEmpty(extra)) {
                        ToastUtils.show(extra)
                    }
                    // Only door_init and door_upload_retry get a tip dialog, each with its own
                    // listener. Other failing scenes end with just the optional toast.
                    if (sceneName == BusinessEventConstants.door_init) {
                        EventBus.getDefault().post(
                            YOneEventMsgEvent.buildTextBtn(
                                "文本获取失败,请重新获取", "系统提示", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM,
                                TextFetchFailedListener(this@MaterialAutoSignListFlowNode)
                            )
                        )
                    }
                    if (sceneName == BusinessEventConstants.door_upload_retry) {
                        EventBus.getDefault().post(
                            YOneEventMsgEvent.buildTextBtn(
                                "文本获取失败,请重新上传", "系统提示", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM,
                                UploadRetryFailedListener(this@MaterialAutoSignListFlowNode)
                            )
                        )
                    }
                    DialogPoolHelper.dismissLoadingDialog()
                }

            })
            // This cast throws if the attach owner is not a FragmentActivity.
            val supportFragmentManager =
                (mLineGroup.attachOwner as FragmentActivity).supportFragmentManager
            supportFragmentManager.beginTransaction().apply {
                // Puts this node into the given container and pushes a back-stack entry named by
                // logicNodeName, which is TAG. The commit allows state loss, so it is not rejected
                // after the activity has saved its state.
                replace(mNodeContainer.id, this@MaterialAutoSignListFlowNode)
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                addToBackStack(logicNodeName())
                commitAllowingStateLoss()
            }
        } else {
            // Without a result bundle, no scene callback is registered and the fragment is never
            // shown; only the error dialog with its close listener is posted.
            EventBus.getDefault().post(
                YOneEventMsgEvent.buildTextBtn(
                    "视频路径异常，请退出重新操作", "error", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM,
                    NoVideoCloseListener())
            )

        }
    }

    override fun doBackPressed(backBundle: Bundle?): Boolean {
        // Back handling from the flow goes through the same path as onBackPressed.
        return onBackPressed(backBundle)
    }

    override fun onBackPressed(backBundle: Bundle?): Boolean {
        // Back only pauses playback. The method always returns true, whatever the bundle.
        mEditorContext.pausePlay()
        return true
    }

    override fun logicNodeName(): String {
        return TAG
    }

    companion object {
        @JvmField
        var TAG: String = "auto-sign-material-source"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The null check keeps one helper, and the child channels already added to it, if onCreate
        // runs again on the same instance.
        if (nodeHelper == null) {
            nodeHelper = RoleConfigNodeHelper(mEditorContext, helperCore)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout is not attached here; the fragment framework attaches the returned view.
        return inflater.inflate(R.layout.yone_frag_auto_mux_config_material, container, false)
    }

    override fun childViewCreated(view: View, savedInstanceState: Bundle?) {
        // Opened before loadData. It is closed either on loadData's cached path or in the scene
        // callbacks.
        DialogPoolHelper.showLoadingDialog()
        initView(view)
        loadData()
    }

    private fun loadData() {
        // 获取用户修改的多角色文案缓存
        val aiTextsList = mEditorContext.sliceSign.aiTextsList
        // The cached draft is reused only when its first entry has at least one slice; otherwise
        // the texts are fetched again through door_init.
        if (aiTextsList != null && aiTextsList.size > 0 && aiTextsList[0].textSlices.size > 0) {
            //清空非法文案数据
            mEditorContext.sliceSign.illegalTextDesc.clear()
            mEditorContext.saveDraft()
            mEditorContext.supply.autoCaptionSign = mEditorContext.sliceSign
            configSignAdapter?.configAIText(aiTextsList[0])
            configSignAdapter?.setNewData(aiTextsList[0].textSlices)
            DialogPoolHelper.dismissLoadingDialog()
        } else {
            // sceneHandle supplies per-processor parameters: AutoMuxProcessor gets a map whose
            // param_01 is the source path, and every other processor gets null.
            modeDoor?.modeHandleByCondition(BusinessEventConstants.door_init, sceneHandle = {
                when (it) {
                    AutoMuxProcessor::class.java -> {
                        hashMapOf<String, Any>().apply {
                            clear()
                            put("param_01", mEditorContext.sourceEditorSource.path)
                        }
                    }
                    else -> {
                        null
                    }
                }
            }, condition = { map, confirm ->
                // The points dialog needs the video duration.
                map["param_01"] = mEditorContext.coreTimeLine.duration
                confirm?.invoke(map) {}
            })
        }
    }

    private fun initView(view: View) {
        mPreviewGroup = view.findViewById(R.id.preview_live_window)
        mRvEditList = view.findViewById(R.id.rv_edit_txt)
        mSelectAll = view.findViewById(R.id.ll_select)
        mIvSelectAll = view.findViewById(R.id.iv_select_bg)
        mIvConfirm = view.findViewById(R.id.iv_selected_confirm)
        mBgConfirm = view.findViewById(R.id.tv_selected_confirm)
        mllSwitch = view.findViewById(R.id.ll_switch)
        mTvSwitch = view.findViewById(R.id.iv_switch)
        mTvEditTipText = view.findViewById(R.id.tv_edit_tip_text)
        guideAutoSignList = view.findViewById(R.id.guideAutoSignList) // AI文案教学引导入口区

        // A vertical, non-reversed list with one row per text slice.
        mRvEditList?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        configSignAdapter = AutoSignTextAdapter(mEditorContext)

        mBgConfirm?.let {
            it.setOnClickListener {
                // The event is reported before onNodeSuccess is called. This button completes the
                // node directly, without the checkNextCondition dialog.
                doReportEventData("intelligent_recognition_confirm_click", "确认解说按钮点击")
                onNodeSuccess(Bundle())
            }
        }
        // 当前卡片设置引导
        if (mGuideEditorFlowNode == null) {
            mGuideEditorFlowNode = GuideEditorFlowNode()
        }
        mGuideEditorFlowNode!!.attachEditContext(mEditorContext)
        mGuideEditorFlowNode!!.attachHostArea(
            guideAutoSignList,
            this@MaterialAutoSignListFlowNode
        )
        // The guide is opened inside guideAutoSignList with an empty bundle; checkNextCondition
        // later empties that area.
        mGuideEditorFlowNode!!.openFlowNode(Bundle(), guideAutoSignList)
        mGuideEditorFlowNode!!.setGuideIntiStatus()
        mGuideEditorFlowNode!!.setIsClickTempClose(true)
        // 延迟设置引导目标视图
        guideAutoSignList?.postDelayed({
            // Runs 500 ms later to point the guide at the confirm text. mBgConfirm!! throws if
            // that view was not found in the layout.
            mGuideEditorFlowNode!!.setTargetView(
                mBgConfirm!!,
                2
            )
        }, 500)

        // In guide-tech mode the switch is ignored with a toast. Otherwise the select-all icon is
        // reset, the list is swapped for the tip text and, 200 ms later, the first entry switches
        // focus and the list is refreshed.
        mllSwitch?.setOnClickListener {
            if (GuideViewHelper.isOpenGuideTech(mEditorContext)) {
                com.veltatix.base.utils.ToastUtils.showLong("教学视频已默认勾选解说对话无需修改")
                return@setOnClickListener
            }

            mIvSelectAll?.setBackgroundResource(R.drawable.yone_icon_select_normal)
            mRvEditList?.visibility = View.GONE
            mTvEditTipText?.visibility = View.VISIBLE

            mPreviewGroup?.postDelayed({
                // The list is made visible again only when autoCaptionSign is set; if it is null,
                // the list stays hidden and the tip text stays shown.
                if (mEditorContext.supply.autoCaptionSign != null) {
                    val aiTextsList = mEditorContext.supply.autoCaptionSign.aiTextsList
                    if (aiTextsList != null && aiTextsList.size > 0) {
                        aiTextsList[0].switchFocusAutoMux()
                        configSignAdapter?.setNewData(aiTextsList[0].textSlices)
                    }
                    mRvEditList?.visibility = View.VISIBLE
                    mTvEditTipText?.visibility = View.GONE
                }
            }, 200)
        }
        // 切换按钮点击，仅对非教学视频有效
        mTvSwitch?.setOnClickListener {
            if (GuideViewHelper.isOpenGuideTech(mEditorContext)) {
                com.veltatix.base.utils.ToastUtils.showLong("教学视频已默认勾选解说对话无需修改")
                return@setOnClickListener
            }
            mIvSelectAll?.setBackgroundResource(R.drawable.yone_icon_select_normal)
            mRvEditList?.visibility = View.GONE
            mTvEditTipText?.visibility = View.VISIBLE

            // Same delayed refresh as the ll_switch handler, so the row and the text both switch
            // the same way.
            mPreviewGroup?.postDelayed({
                if (mEditorContext.supply.autoCaptionSign != null) {
                    val aiTextsList = mEditorContext.supply.autoCaptionSign.aiTextsList
                    if (aiTextsList != null && aiTextsList.size > 0) {
                        aiTextsList[0].switchFocusAutoMux()
                        configSignAdapter?.setNewData(aiTextsList[0].textSlices)
                    }
                    mRvEditList?.visibility = View.VISIBLE
                    mTvEditTipText?.visibility = View.GONE
                }
            }, 200)
        }
        // The spacing decoration is added before the adapter is attached.
        mRvEditList?.addItemDecoration(TextRowSpacingDecoration())
        mRvEditList?.adapter = configSignAdapter

        configSignAdapter?.setAutoSignClickListener(object : AutoSignTextAdapter.IAutoSignClickListener {
            // One dialog per listener is reused across row taps.
            var mTextDialog: EditTextDialog? = null
            override fun onCheckClick(
                yOneAIText: YOneTransferCore.YOneSliceSign.YOneAIText,
                pressed: Boolean,
                item: YOneTransferCore.YOneAITextDesc?,
                size: Int
            ) {
                // 教学视频屏蔽角色功能
                if (GuideViewHelper.isOpenGuideTech(mEditorContext)) {
                    com.veltatix.base.utils.ToastUtils.showLong("教学视频已默认勾选解说对话无需修改")
                    return
                }

                // Ticking adds the slice to autoMuxContainer and marks it roleType 1; unticking
                // removes it and sets 0. item!! throws if the adapter passes null.
                if (pressed) {
                    yOneAIText.addAutoMux(item)
                    item!!.autoMuxBean.roleType = 1
                } else {
                    yOneAIText.removeAutoMux(item)
                    item!!.autoMuxBean.roleType = 0
                }
                // The select-all icon turns on only when size is 0 and either the adapter reports
                // selectAll > 0 or every row is in autoMuxContainer. For example, with 4 rows and
                // all 4 in the container, it is focused.
                if (size == 0 && (configSignAdapter!!.selectAll > 0 || yOneAIText.autoMuxContainer.size == configSignAdapter!!.itemCount)) {
                    mIvSelectAll?.setBackgroundResource(R.drawable.yone_icon_select_focus)
                } else {
                    mIvSelectAll?.setBackgroundResource(R.drawable.yone_icon_select_normal)
                }
            }

            override fun onContentClick(position: Int, item: YOneTransferCore.YOneAITextDesc?) {
                // 教学视频屏蔽角色功能
                if (GuideViewHelper.isOpenGuideTech(mEditorContext)) {
                    com.veltatix.base.utils.ToastUtils.showLong("教学视频已默认勾选解说对话无需修改")
                    return
                }

                val context = mRvEditList?.context ?: return
                val that = this@MaterialAutoSignListFlowNode
                if (mTextDialog == null) {
                    mTextDialog = EditTextDialog(context)
                }
                // The callback is set again on each tap, so the reused dialog writes to this tap's
                // item and refreshes this row. Empty input leaves the text unchanged.
                mTextDialog?.setTextTipInfoCallBack { text ->
                    if (!TextUtils.isEmpty(text)) {
                        item?.sliceEditText = text
                        configSignAdapter?.notifyItemChanged(position)
                    }
                }
                mTextDialog?.setPreText(that.mEditorContext, item)
                mTextDialog?.show()
            }
        })
        mSelectAll?.setOnClickListener {
            // 教学视频屏蔽角色功能
            if (GuideViewHelper.isOpenGuideTech(mEditorContext)) {
                com.veltatix.base.utils.ToastUtils.showLong("教学视频已默认勾选解说对话无需修改")
                return@setOnClickListener
            }

            // Select-all acts only while the list is shown, not while the tip text covers it. The
            // icon follows whether selectAllData returned a positive count.
            if (mRvEditList?.visibility == View.VISIBLE) {
                if (configSignAdapter != null && configSignAdapter!!.selectAllData() > 0) {
                    mIvSelectAll?.setBackgroundResource(R.drawable.yone_icon_select_focus)
                } else {
                    mIvSelectAll?.setBackgroundResource(R.drawable.yone_icon_select_normal)
                }
            }
        }

        //设置文本多面板
        mEditMainView = YoneEditMainView(mEditorContext)
        // Preview panel hosted in mPreviewGroup, tied to the activity's lifecycle and this
        // fragment's child fragment manager.
        val channel = mEditMainView!!.attachView(
            mPreviewGroup,
            activity as LifecycleOwner?,
            childFragmentManager
        )
        // Adding the channel lets helperCore's dispatchChildChannel reach the preview.
        nodeHelper!!.addChildChannel(channel)

        //通知底部切片面板隐藏下一步
        mSelectAll!!.postDelayed({
            valueMap.clear()
            valueMap[INodeHelper.NodeHelperEvent.helper_event_slice_hide_next] = true
            channel.sendNodeBundle(valueMap, "bottom-node-slice-bottom")
        }, 300L)

    }

    /**
     * 恢复时重新定位到当前播放位置
     */
    override fun onResume() {
        super.onResume()
        with(mEditorContext) {
            // Seeks to the timeline's current position, with 0 as the second argument.
            editorEngine.seekTimeline(
                coreTimeLine.currentPosition,
                0
            )
        }
    }

    /**
     * This node keeps no child channels of its own; the preview channel is routed through
     * nodeHelper instead.
     */
    override fun attachNodeChannel(childNodeChannel: INodeHelper.IChildNodeChannel) {
    }

    override fun detachNodeChannel(childNodeChannel: INodeHelper.IChildNodeChannel) {
    }

    /**
     * No child area is used.
     */
    override fun childNodeArea(nFlowNode: IFlowNode.IFlowNodeBoard) {
    }

    /**
     * Returns true only after the door_next scene has succeeded. Until then it posts a confirm
     * dialog and returns false, and ConfirmSelectionListener decides the next step.
     */
    override fun checkNextCondition(): Boolean {
        if (!isNextCondition) {
            // isOk starts true only when the adapter's selectAll is positive. isAllThrough records
            // whether any slice was forced to roleType 1 below.
            var isOk: Boolean = configSignAdapter != null && configSignAdapter!!.selectAll > 0
            var isAllThrough = false
            if (isOk) {
                val txtList = configSignAdapter?.unselectItem
                if (txtList != null) {
                    // unselectItem holds row indexes as strings. For example, with 3 slices and
                    // ["1"], the roles become 1, 0, 1, isAllThrough becomes true and isOk becomes
                    // false.
                    if (txtList.size > 0) {
                        isOk = false
                        var index = 0
                        val textSlices =
                            mEditorContext.supply.autoCaptionSign.aiTextsList[0].textSlices
                        for (desc in textSlices) {
                            if (txtList.contains(index.toString())) {
                                desc.autoMuxBean.roleType = 0;
                            } else {
                                isAllThrough = true
                                desc.autoMuxBean.roleType = 1;
                            }
                            index++
                        }
                    } else {
                        // With nothing unselected, every slice becomes roleType 1. isAllThrough
                        // stays false when there are no slices.
                        val textSlices =
                            mEditorContext.supply.autoCaptionSign.aiTextsList[0].textSlices
                        for (desc in textSlices) {
                            isAllThrough = true
                            desc.autoMuxBean.roleType = 1;
                        }
                    }
                }
            }
            var hasSelected = false
            // If no slice was forced on, the existing roleType values decide whether anything is
            // selected. This covers the case where select-all is off and rows were ticked one by
            // one.
            if (!isAllThrough) {
                // An absent caption sign or an empty aiTexts list gives an empty list here, so
                // hasSelected stays false.
                val textSlices = mEditorContext.supply.autoCaptionSign?.aiTextsList?.firstOrNull()?.textSlices.orEmpty()
                for (desc in textSlices) {
                    if (desc.autoMuxBean.roleType == 1) {
                        hasSelected = true
                    }
                }
            } else {
                hasSelected = isAllThrough
            }
            // The guide area is emptied before the confirm or warning dialog is posted.
            guideAutoSignList?.removeAllViews()
            EventBus.getDefault().post(
                YOneEventMsgEvent.buildTextBtnWithLeftBtn(
                    if (hasSelected) "确认解说后，后续将无法进行修改" else "您未选择任何片段，请检查"
                    , "系统提示",
                    "取消", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM,
                    ConfirmSelectionListener(hasSelected, this, isOk)
                )
            )
        }
        // Stays false until door_next succeeds, so the dialog's listener decides whether the flow
        // moves on.
        return isNextCondition
    }

    private fun doReportEventData(eventCode: String, behaviorDesc: String) {
        // Sends the event code and description together with the editor context.
        PointUtils.send(mEditorContext, eventCode, behaviorDesc)
    }

}
