/*
 * Runs a page step where the user picks dialogue lines, grouped into numbered segments, to
 * generate a narration. loadData regroups the AI text slices by segment index, builds one tab per
 * segment and shows the first segment's lines; if there are no lines yet, it asks the mode door to
 * fetch them with door_init, and the scene callback set in openFlowNode reloads once they arrive.
 * Checkbox clicks set a line's roleType to 1 or 0 and re-check the current segment's runs of
 * consecutive selections against minDialogNum. When the preview confirm event comes through
 * helperCore, checkAllCellStatus checks every segment against the run-length and total-duration
 * rules. It then either shows an error dialog naming the failing segments or completes the node.
 * attachMainEventCore must be called before the view is created, or initView has no sub event
 * manager to start or subscribe to.
 */
package com.dranero.yyjj.ui.yone.kit.common.choose

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dranero.yyjj.R
import com.dranero.yyjj.config.UserConfig
import com.dranero.yyjj.ui.yone.kit.common.adapter.ChooseWiselyWillTextAdapter
import com.dranero.yyjj.ui.yone.kit.common.editor.YoneEditMainView
import com.dranero.yyjj.ui.yone.kit.create_edit.RoleConfigNodeHelper
import com.dranero.yyjj.ui.yone.kit.dialog.EditTextDialog
import com.dranero.yyjj.ui.yone.view.ChooseWiselyAtWillTagListView
import com.dranero.yyjj.ui.yone.view.CustomDialog
import com.dranero.yyjj.ui.yone.view.adapter.ChooseWiselyAtWillTagItem
import com.dranero.yyjj.utils.ToastUtils
import com.dranero.yyjj.utils.point.PointUtils
import com.veltatix.base.utils.ThreadUtils
import com.veltatix.base.utils.millisecondsToSeconds
import com.veltatix.base.utils.toIntCeil
import com.veltatix.base.utils.YOneLogger
import com.zentazo.edit_business.base.AbsPageFlowNode
import com.zentazo.edit_business.base.INodeHelper
import com.zentazo.edit_business.base.YoneProcessorGroup
import com.zentazo.edit_business.gxcore.ConcreteSubscriber
import com.zentazo.edit_business.gxcore.DefaultEventHandler
import com.zentazo.edit_business.gxcore.GXEvent
import com.zentazo.edit_business.gxcore.GXMainEventManager
import com.zentazo.edit_business.gxcore.GXSubEventManager
import com.zentazo.edit_business.interfaces.IAddDoorModeSceneCallback
import com.zentazo.edit_business.util.BusinessEventConstants
import com.zentazo.edit_business.vo.GXEventSetYoneEditMaViewCommonBtn
import com.zentazo.edit_platform.YOneTransferCore.YOneAITextDesc
import com.zentazo.edit_platform.YOneTransferCore.YOneSliceSign.YOneAIText
import com.zentazo.lib_base.eventBus.YOneEventMsgEvent
import com.zentazo.lib_base.eventBus.YOnePostResultDlg.YoneTipDialogClickListener
import com.zentazo.lib_base.eventBus.YoneEventTipDialogVO.EventTipConstant
import com.zentazo.lib_base.utils.MMKVManager
import com.zentazo.lib_base.utils.toChineseNumber
import com.zentazo.lib_base.view.DialogPoolHelper

import java.util.Locale

import org.greenrobot.eventbus.EventBus

/**
 * Fragment-backed flow node. listValue is the single source that the tabs, the adapter and both
 * checks read.
 */
class ChooseWiselyAtWillListFlowNode() : AbsPageFlowNode() {
    private var nodeHelper: RoleConfigNodeHelper? =null
    private var configSignAdapter: ChooseWiselyWillTextAdapter? = null
    private var mPreviewGroup: ViewGroup? = null
    private var mRvEditList: RecyclerView? = null
    /**
     * Maps a segment key to that segment's lines, in key order. A tag's position is used directly
     * as a key, so keys are expected to run 0, 1, 2 and so on in tag order.
     */
    private var listValue: Map<Int, List<YOneAITextDesc>>? = null
    private var mIvSelectAll: ImageView? = null
    private var subEventManager: GXSubEventManager? = null
    private var mEditMainView: YoneEditMainView? = null
    /**
     * Set to true only by the door_next success callback; checkNextCondition returns it.
     */
    private var isNextCondition = false
    private var mTvEditTipText: TextView? = null
    private var mAutoMuxTagView: ChooseWiselyAtWillTagListView? = null
    /**
     * Key of the segment whose lines the adapter currently shows.
     */
    private var currentTagIndex = 0
    /**
     * For each segment, whether every line was selected at the last checkbox click; onTagClicked
     * uses it to restore the select-all state. loadData resets every entry to false.
     */
    private val clickTagStatusMap = mutableMapOf<Int, Boolean>()

    /**
     * Also used as the back stack entry name and the subscriber name; same string as TAG.
     */
    override fun logicNodeName() = "sb-auto-sign-list-flow-node"

    override fun childViewCreated(view: View, savedInstanceState: Bundle?) {
        // The loading dialog is dismissed in loadData when lines already exist; otherwise the mode
        // scene callbacks dismiss it after door_init.
        DialogPoolHelper.showLoadingDialog()
        // initView must run first, since it creates the adapter and the tag view that loadData
        // fills.
        initView(view)
        loadData()
    }

    //拦截 掉 activity 的返回
    override fun onBackPressed(backBundle: Bundle?): Boolean {
        // Returning true keeps the activity from handling back. Playback is paused, and
        // bundle_extra is set to 1 in the caller's bundle if one was passed.
        mEditorContext.pausePlay()
        backBundle?.run {
            backBundle.putInt("bundle_extra", 1)
        }
        return true
    }


    /**
     * 打开当前节点的 节点容器
     * @param result Bundle?
     * @param mNodeContainer ViewGroup?
     */
    override fun openFlowNode(result: Bundle?, mNodeContainer: ViewGroup?) {
        super.openFlowNode(result, mNodeContainer)
        // A null result posts only an error dialog; the fragment is then never attached.
        if (result != null) {
            setModeSceneCallback(object : IAddDoorModeSceneCallback {
                override fun onModeSceneSuccess(
                    nodeStr: String?,
                    sceneName: String,
                    status: YoneProcessorGroup
                ) {
                    // door_next success marks the step as passable and completes the node with an
                    // empty bundle.
                    if (sceneName == BusinessEventConstants.door_next) {
                        isNextCondition = true
                        val bundle = Bundle()
                        onNodeSuccess(bundle)
                    }
                    // The heard lines are in: loadData shows their segment tabs and the first
                    // segment's lines.
                    if (sceneName == BusinessEventConstants.door_init) {
                        loadData()
                    }
                    DialogPoolHelper.dismissLoadingDialog()
                }

                override fun onModeSceneFailed(
                    sceneName: String,
                    group: YoneProcessorGroup,
                    extra: String?
                ) {
                    // Any failure text is toasted first. The scene name then picks which confirm
                    // dialog follows, and other scenes get only the toast.
                    if (!TextUtils.isEmpty(extra)) {
                        ToastUtils.show(extra)
                    }
                    if (sceneName == BusinessEventConstants.door_init) {
                        EventBus.getDefault().post(
                            YOneEventMsgEvent.buildTextBtn(
                                "文本获取失败,请重新获取",
                                "系统提示",
                                EventTipConstant.TIPTXT_CONFIRM,
                                InitFailedListener()
                            )
                        )
                    }
                    if (sceneName == BusinessEventConstants.door_upload_retry) {
                        EventBus.getDefault().post(
                            YOneEventMsgEvent.buildTextBtn(
                                "文本获取失败,请重新上传",
                                "系统提示",
                                EventTipConstant.TIPTXT_CONFIRM,
                                UploadRetryListener()
                            )
                        )
                    }
                    DialogPoolHelper.dismissLoadingDialog()
                }
            })
            // Assumes the line group's owner is a FragmentActivity; the cast throws otherwise.
            val mSupportFragmentManager: FragmentManager =
                (mLineGroup.attachOwner as FragmentActivity).supportFragmentManager
            val fragmentTransaction: FragmentTransaction =
                mSupportFragmentManager.beginTransaction()
            // Throws if mNodeContainer is null. The back stack entry is named by logicNodeName(),
            // and commitAllowingStateLoss commits even after state has been saved.
            fragmentTransaction.replace(mNodeContainer!!.id, this)
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            fragmentTransaction.addToBackStack(logicNodeName())
            fragmentTransaction.commitAllowingStateLoss()
        } else {
            EventBus.getDefault().post(
                YOneEventMsgEvent.buildTextBtn(
                    "视频路径异常，请退出重新操作",
                    "error",
                    EventTipConstant.TIPTXT_CONFIRM,
                    OpenFlowNodeListener()
                )
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // nodeHelper is built here, before the view exists, because initView and helperCore
        // dereference it with !!.
        if (nodeHelper ==null){
            nodeHelper = RoleConfigNodeHelper(mEditorContext,helperCore)
        }
    }




    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.yone_choose_wisely_wil_config_material,
            container,
            false
        )
    }

    private fun loadData() {
        // Slices from all AI texts are flattened and regrouped by logicChooseCellIndex, so one
        // segment may mix slices of several AI texts.
        val aiTextsList =mEditorContext.sliceSign.aiTextsList

        val dataList = aiTextsList.flatMap { aiText ->
            aiText.textSlices
        }
        // Example: slices a, b, c with indexes 1, 0, 1 give {0=[b], 1=[a, c]}, with keys in
        // ascending order because of toSortedMap.
        listValue = dataList.groupBy { aItem ->
            aItem.logicChooseCellIndex
        }.toSortedMap()

        val tabCheckStatusMap = mutableMapOf<Int, Boolean>()
        val tagItemList = mutableListOf<ChooseWiselyAtWillTagItem>()

        listValue?.forEach { (index, items) ->
            val roleHasSelected = items.any {
                it.autoMuxBean?.roleType == 1
            }
            // The tab label is the segment key plus one, in Chinese number form, so key 0 is
            // labeled with the Chinese form of 1.
            tagItemList.add(ChooseWiselyAtWillTagItem("片段${index.plus(1).toChineseNumber()}"))

            // A tab shows as selected when at least one of its lines has roleType 1.
            tabCheckStatusMap[index] = roleHasSelected
            clickTagStatusMap[index] = false
        }
        // The first tag starts selected, and so does currentTagIndex, also on a reload.
        tagItemList.firstOrNull()?.isClick = true
        currentTagIndex = 0

        mAutoMuxTagView?.setTags(tagItemList)
        tabCheckStatusMap.forEach { (index, roleHasSelected) ->
            mAutoMuxTagView?.setTagHasSelectedStatus(index, roleHasSelected)
        }

        // Only the first AI text's slices are checked for presence. When present, stale
        // illegal-text entries are cleared and the list shows listValue[0], configured with that
        // first AI text.
        if (aiTextsList.isNotEmpty() && aiTextsList[0].textSlices.isNotEmpty()) {
            mEditorContext.sliceSign.illegalTextDesc.clear()
            configSignAdapter?.configAIText(aiTextsList[0])
            configSignAdapter?.setNewData(listValue!![0])
            DialogPoolHelper.dismissLoadingDialog()
        } else {
            // No lines yet, so they are requested through door_init. The request builder passes
            // the source video path only to ChooseWiselyAtWillProcessor; other classes get null.
            // Success calls loadData again from the scene callback.
            getModeDoor()?.modeHandleByCondition(BusinessEventConstants.door_init, {
                val request = HashMap<String, Any>()
                if (it == ChooseWiselyAtWillProcessor::class.java) {
                    request["param_01"] = mEditorContext.sourceEditorSource.path
                    request
                } else {
                    null
                }
            }) { map, confirm ->
                // The points dialog needs the video duration.
                map["param_01"] = mEditorContext.coreTimeLine.duration
                // The confirm callback is invoked with an empty completion lambda.
                confirm?.invoke(map) {}
            }
        }
    }

    private fun initView(view: View) {
        // Does nothing unless attachMainEventCore ran before the view was created.
        subEventManager?.start()
        mPreviewGroup = view.findViewById(R.id.preview_live_window)
        mRvEditList = view.findViewById(R.id.rv_edit_txt)
        mIvSelectAll = view.findViewById(R.id.iv_select_bg)
        mTvEditTipText = view.findViewById(R.id.tv_edit_tip_text)
        mAutoMuxTagView = view.findViewById(R.id.autoMuxTagView)
        mRvEditList?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        configSignAdapter = ChooseWiselyWillTextAdapter(mEditorContext)

        mAutoMuxTagView?.setOnTagClickListener(object : ChooseWiselyAtWillTagListView.OnTagClickListener {
            override fun onTagClicked(position: Int) {
                // Re-clicking the open tab does nothing, so the list and the select-all state stay
                // as they are.
                if (currentTagIndex == position) {
                    return
                }
                currentTagIndex = position
                // The tab's lines and the AI text they belong to come first: new data turns
                // select-all off, so a restored select-all follows it.
                val listData = listValue!![position]
                // The AI text whose slices contain all of the tab's lines becomes the adapter's AI
                // text. An empty segment matches the first AI text, and when nothing matches,
                // configAIText is not called.
                mEditorContext.sliceSign.aiTextsList.firstOrNull { it.textSlices.containsAll(listData.orEmpty()) }
                    ?.let { configSignAdapter?.configAIText(it) }
                configSignAdapter?.setNewData(listData)
                val wasFullySelected = clickTagStatusMap[currentTagIndex]
                // Only a stored true restores full selection: the tag status, the focus icon and
                // selectAllData. A missing or false entry recomputes the tag from the lines and
                // shows the normal icon.
                if (wasFullySelected != null && wasFullySelected) {
                    mAutoMuxTagView?.setTagHasSelectedStatus(currentTagIndex, true)
                    mIvSelectAll?.setBackgroundResource(R.drawable.yone_icon_select_focus)
                    configSignAdapter?.selectAllData()
                } else {
                    val roleHasSelected = listValue?.get(currentTagIndex)?.any {
                        it.autoMuxBean?.roleType == 1
                    } ?: false
                    mAutoMuxTagView?.setTagHasSelectedStatus(currentTagIndex, roleHasSelected)
                    mIvSelectAll?.setBackgroundResource(R.drawable.yone_icon_select_normal)
                }
            }
        })

        mRvEditList?.addItemDecoration(CellItemDecoration())
        mRvEditList?.adapter = configSignAdapter
        configSignAdapter?.setAutoSignClickListener(object : ChooseWiselyWillTextAdapter.IAutoSignClickListener {
            var mTextDialog: EditTextDialog? = null

            //勾选框点击事件
            override fun onCheckClick(yOneAIText: YOneAIText, pressed: Boolean, item: YOneAITextDesc?, size: Int) {
                // Throws if item is null. The AI text's auto-mux list and the line's roleType
                // change together; roleType 1 is what every check in this class reads.
                if (pressed) {
                    yOneAIText.addAutoMux(item)
                    item!!.autoMuxBean.roleType = 1
                } else {
                    yOneAIText.removeAutoMux(item)
                    item!!.autoMuxBean.roleType = 0
                }

                val listData: List<YOneAITextDesc>? =
                    listValue?.get(currentTagIndex)
                // An absent or empty segment counts as not fully selected.
                var fullSelected = if (listData != null) {
                    if (listData.isEmpty()) {
                        false
                    } else {
                        listData.all { it.autoMuxBean.roleType == 1 }
                    }
                } else {
                    false
                }

                // This handler only ever sets the normal icon; it never sets the focus icon.
                if (!fullSelected) { // 判断是否全选
                    mIvSelectAll?.setBackgroundResource(R.drawable.yone_icon_select_normal)
                }

                val roleHasSelected = listData?.any {
                    it.autoMuxBean?.roleType == 1
                } ?: false
                mAutoMuxTagView?.setTagHasSelectedStatus(currentTagIndex, roleHasSelected)
                // Stored for onTagClicked. A full selection clears the tag's error flag without
                // running checkSelectedCell; anything less runs the run-length check.
                clickTagStatusMap[currentTagIndex] = fullSelected
                if (fullSelected) {
                    mAutoMuxTagView?.setTagErrorStatus(currentTagIndex, false)
                } else {
                    checkSelectedCell()
                }
            }

            //文本内容点击事件
            override fun onContentClick(position: Int, item: YOneAITextDesc?) {
                mRvEditList?.context?.run {
                    // One dialog is created per listener and reused. Each open sets a fresh
                    // callback bound to this position and item.
                    if (mTextDialog == null) {
                        mTextDialog = EditTextDialog(this)
                    }
                    mTextDialog?.setTextTipInfoCallBack {
                        // Empty text is ignored. Otherwise the line's edit text is replaced and
                        // only that row is rebound.
                        if (!TextUtils.isEmpty(it)) {
                            item?.setSliceEditText(it)
                            configSignAdapter?.notifyItemChanged(position)
                        }
                    }
                    mTextDialog?.setPreText(mEditorContext, item)
                    mTextDialog?.show()
                }

            }

        })

        // The preview view is attached into preview_live_window, and its node core is added to
        // nodeHelper so that helperCore's dispatches reach it.
        mEditMainView = YoneEditMainView(mEditorContext)
        val iNodeCore = mEditMainView!!.attachView(
            mPreviewGroup,
            activity as LifecycleOwner?,
            childFragmentManager
        )
        nodeHelper!!.addChildChannel(iNodeCore)
        mEditMainView?.run {
            // The preview view's subscriber is registered only if subEventManager exists.
            subEventManager?.subscribe(this.eventSubscribe())
        }
        // Asks the preview main view to show its common button with the tip icon; mEventSubscriber
        // handles the matching click event.
        mEventSubscriber.forwardEvent(
            GXEvent(
                "even_yone_edit_main_view_common_btn_set",
                GXEventSetYoneEditMaViewCommonBtn(R.mipmap.icon_choose_wisely_tip_bg, true),
                logicNodeName()
            )
            , "preview_main_view", DefaultEventHandler()
        )
        showChooseVideoTipDialog()
    }

    /**
     * Every helper event is first passed to nodeHelper's child channels. Only a map holding
     * helper_event_engine_preview_confirm also runs the full check, which may complete this node.
     */
    private val helperCore = INodeHelper.INodeCore { any ->
        nodeHelper!!.dispatchChildChannel(nodeHelper, any)
        if (any.containsKey(INodeHelper.NodeHelperEvent.helper_event_engine_preview_confirm)) {
            checkAllCellStatus()
        }
    }


    override fun onResume() {
        super.onResume()

        // Seeks the engine to the timeline's current position whenever the page resumes.
        mEditorContext.editorEngine.seekTimeline(mEditorContext.coreTimeLine.currentPosition, 0)
    }



    override fun checkNextCondition(): Boolean {
        // The first call only posts a confirm dialog and returns false. Confirming reports the
        // event and starts door_next, whose success callback sets isNextCondition and completes
        // the node.
        if (!isNextCondition) {
            EventBus.getDefault().post(
                YOneEventMsgEvent.buildTextBtnWithLeftBtn(
                    "请确认你选择的对话内容,确认无误后将生成对应的解说.确认后不可修改",
                    "系统提示",
                    "取消",
                    EventTipConstant.TIPTXT_CONFIRM, object : YoneTipDialogClickListener {
                        override fun onLeftClick(dialog: Dialog) {
                            dialog.dismiss()
                        }

                        override fun onRightClick(dialog: Dialog) {
                            dialog.dismiss()
                            doReportEventData("Choose_Wisely_Confirm_Dialog", "确认解说弹窗确认点击按钮")
                            getModeDoor().modeHandle(BusinessEventConstants.door_next, null)
                        }
                    })
            )
        }
        return isNextCondition
    }


    private fun showChooseVideoTipDialog() {
        // The key holds the editor mode name in lower case, so the tip is tracked per mode; a
        // stored true suppresses the dialog.
        val locale = mEditorContext.editorMode.name.lowercase(Locale.getDefault())
        val showBoxTip = MMKVManager.getBoolean("dialog_choose_box_tip_$locale", false)
        if (showBoxTip) {
            return
        }
        context?.let {
            CustomDialog.showCustomDialog(it, locale)
        }
    }

    private fun doReportEventData(eventId: String?, lable: String?) {
        PointUtils.send(mEditorContext, eventId, lable)
    }

    private fun checkSelectedCell() {
        // Both sets are rebuilt on every call, for the current segment only.
        val indexFailureList = mutableSetOf<Int>()
        val indexAddList = mutableSetOf<Int>()
        indexFailureList.clear()
        indexAddList.clear()
        val listData = listValue?.get(currentTagIndex)
        if (listData != null) {
            var k = 0
            var start = -1
            // k counts the current run of selected lines and start is its first index. An
            // unselected line closes the run, using its own index as the exclusive end. Example
            // with minDialogNum 3: roleTypes 1,1,0,1,1,1 give failures {0,1} and added {3,4,5}.
            listData.forEachIndexed { index, s ->
                if (s.autoMuxBean.roleType == 1) {
                    if (k == 0) {
                        start = index
                    }
                    k += 1
                } else {
                    if (k > 0) {
                        recordIndexes(indexFailureList, indexAddList, start, index, k)
                    }
                    k = 0
                    start = -1
                }
            }
            // A run that reaches the last line is closed with end equal to size.
            if (k > 0) {
                recordIndexes(indexFailureList, indexAddList, start, listData.size, k)
            }
        }
        mAutoMuxTagView?.setTagErrorStatus(currentTagIndex, indexFailureList.isNotEmpty())
        // With no short run, the error marks on selected lines are cleared and the list is
        // refreshed. On failure the marks are left unchanged.
        if (indexFailureList.isEmpty()) {
            listValue?.get(currentTagIndex)?.let { yOneAITexts ->
                val result = yOneAITexts.filter {
                    it.autoMuxBean.roleType == 1 && it.isLogicIsErrorStatus
                }
                result.forEach {
                    it.isLogicIsErrorStatus = false
                }
            }
            configSignAdapter?.notifyDataChange()
        }
        YOneLogger.e("ChooseWiselyAtWillListFlowNode --> Failure indexes: $indexFailureList")
        YOneLogger.e("ChooseWiselyAtWillListFlowNode --> Added indexes: $indexAddList")
    }

    private fun recordIndexes(
        indexFailureList: MutableSet<Int>,
        indexAddList: MutableSet<Int>,
        startIndex: Int,
        endIndex: Int,
        count: Int
    ) {
        // endIndex is exclusive, so count equals endIndex minus startIndex. A run exactly
        // minDialogNum long passes.
        if (count >= UserConfig.getInstance().config.dialogRule.minDialogNum) {
            for (i in startIndex until endIndex) {
                indexAddList.add(i)
            }
        } else {
            for (i in startIndex until endIndex) {
                indexFailureList.add(i)
            }
        }
    }

    /**
     * Both are rebuilt on every checkAllCellStatus call: the failed segment keys, and each failed
     * key mapped to true.
     */
    private val fragmentList = mutableListOf<Int>()
    private val isIntercept = mutableMapOf<Int, Boolean>()
    private fun checkAllCellStatus() {
        fragmentList.clear()
        isIntercept.clear()
        // Maps a segment key to its groups of selected lines. A segment with no selected line and
        // no closing line gets no entry, so it raises no error.
        val indexFailureDeque = mutableMapOf<Int, MutableList<MutableList<YOneAITextDesc>>>()
        listValue?.forEach { (index, yOneAITexts) ->
            var itemList = mutableListOf<YOneAITextDesc>()
            // Selected lines go into the open group. An unselected line whose logicChooseStatus is
            // 1 or 2 and whose logicChooseType is 1 closes the group, even an empty one. Other
            // unselected lines do not split the group. A group is stored when it is closed or when
            // it is still open at the end of the segment.
            yOneAITexts.forEachIndexed { textIndex, yOneAITextDesc ->
                if (yOneAITextDesc.autoMuxBean.roleType == 1) {
                    itemList.add(yOneAITextDesc)
                    if (textIndex == yOneAITexts.size - 1) {
                        // The open group is stored here when the last line is selected; the check
                        // after the loop then skips it.
                        indexFailureDeque.getOrPut(index) { mutableListOf() }.add(itemList)
                    }
                } else if (yOneAITextDesc.logicChooseStatus == 1 || yOneAITextDesc.logicChooseStatus == 2) {
                    if (yOneAITextDesc.logicChooseType == 1) {
                        indexFailureDeque.getOrPut(index) { mutableListOf() }.add(itemList)
                        itemList = mutableListOf()
                    }
                }
            }
            if (itemList.isNotEmpty() && yOneAITexts.last().autoMuxBean.roleType != 1) {
                indexFailureDeque.getOrPut(index) { mutableListOf() }.add(itemList)
            }
        }
        indexFailureDeque.forEach { (index, lists) ->
            var isIntercept = false
            lists.forEach { child ->
                if (child.isNotEmpty()) {
                    // Any non-empty group shorter than minDialogNum fails the whole segment. Empty
                    // groups left by a closing line are ignored.
                    if (child.size < UserConfig.getInstance().config.dialogRule.minDialogNum) {
                        isIntercept = true
                    }
                }
            }
            if (isIntercept) {
                if (!fragmentList.contains(index)) {
                    fragmentList.add(index)
                }
                this.isIntercept[index] = true
            } else {
                // 0 stays only when no duration was added, and the time rule is then skipped.
                var totalSeconds: Long = 0
                // Sums end_time minus start_time over the selected lines of all groups. The sum is
                // converted with millisecondsToSeconds and toIntCeil before it is compared with
                // minTotalDialogTime.
                lists.forEach { child ->
                    if (child.isNotEmpty()) {
                        child.forEach { item ->
                            if (item.autoMuxBean.roleType == 1) {
                                totalSeconds += item.end_time - item.start_time
                            }
                        }
                    }
                }
                if (lists.isNotEmpty() && totalSeconds != 0L) {
                    if (totalSeconds.millisecondsToSeconds().toIntCeil() < UserConfig.getInstance().config.dialogRule.minTotalDialogTime) {
                        if (!fragmentList.contains(index)) {
                            fragmentList.add(index)
                        }
                        this.isIntercept[index] = true
                    }
                }
            }
        }
        YOneLogger.e("ChooseWiselyAtWillListFlowNode --> isIntercept:$isIntercept  fragmentList$fragmentList")
        // Here isIntercept is the map field again, holding only true values.
        if (isIntercept.isNotEmpty()) {
            isIntercept.forEach { (index, error) ->
                mAutoMuxTagView?.setTagErrorStatus(index, error)
            }
            val builder = StringBuilder()
            // Failing keys are sorted, shown one-based in Chinese form and joined with commas.
            fragmentList.sortBy { it }
            fragmentList.forEachIndexed { index, errorIndex ->
                if (index == 0) {
                    builder.append("片段" + errorIndex.plus(1).toChineseNumber())
                } else {
                    builder.append(",片段" + errorIndex.plus(1).toChineseNumber())
                }
            }
            showErrorDialog(builder)
        } else {
            // Success path: the list refresh runs 200 ms later on the UI thread, error marks on
            // all tags are cleared and the common button is hidden with icon 0. The node then
            // completes and its processor group is cleared.
            ThreadUtils.runOnUiThreadDelayed({
                configSignAdapter?.notifyDataChange()
            }, 200)
            mAutoMuxTagView?.resetTagErrorStatus()
            mEventSubscriber.forwardEvent(
                GXEvent(
                    "even_yone_edit_main_view_common_btn_set",
                    GXEventSetYoneEditMaViewCommonBtn(0, false),
                    logicNodeName()
                )
                , TAG, DefaultEventHandler()
            )
            onNodeSuccess(Bundle());
            clearProcessorGroup()
        }
    }

    /**
     * Wraps every occurrence of textToColor in an HTML font tag. showErrorDialog passes the whole
     * rule text, so all of it gets the color.
     */
    private fun getColoredText(
        fullText: String,
        textToColor: String,
        colorHex: String
    ): String {
        return fullText.replace(
            textToColor,
            "<font color='$colorHex'>$textToColor</font>"
        )
    }

    /**
     * This and the three listeners below only dismiss on the right button; the left button does
     * nothing.
     */
    private class ErrorDialogListener : YoneTipDialogClickListener {
        override fun onLeftClick(dialog: Dialog) {}
        override fun onRightClick(dialog: Dialog) {
            dialog.dismiss()
        }
    }

    private class InitFailedListener : YoneTipDialogClickListener {
        override fun onLeftClick(dialog: Dialog) {}
        override fun onRightClick(dialog: Dialog) {
            dialog.dismiss()
        }
    }

    private class UploadRetryListener : YoneTipDialogClickListener {
        override fun onLeftClick(dialog: Dialog) {}
        override fun onRightClick(dialog: Dialog) {
            dialog.dismiss()
        }
    }

    private class OpenFlowNodeListener : YoneTipDialogClickListener {
        override fun onLeftClick(dialog: Dialog) {}
        override fun onRightClick(dialog: Dialog) {
            dialog.dismiss()
        }
    }

    /**
     * Adds no offsets or drawing, because none of the base ItemDecoration methods are overridden.
     */
    private class CellItemDecoration : RecyclerView.ItemDecoration()

    /**
     * Created with the node and registered by attachMainEventCore. It is also the sender for
     * forwardEvent in initView and checkAllCellStatus.
     */
    private val mEventSubscriber = object : ConcreteSubscriber(logicNodeName()) {
        override fun getSubscribedEvents(): List<String> {
            return object : ArrayList<String>() {
                init {
                    add("even_yone_edit_main_view_common_btn_click")
                }
            }
        }

        override fun onEvent(event: GXEvent) {
            super.onEvent(event)
            // A click on the common button opens CustomDialog with an empty name and false, while
            // the first-open tip passes the mode name instead.
            if (event.name == "even_yone_edit_main_view_common_btn_click") {
                context?.let {
                    CustomDialog.showCustomDialog(it, "", false)
                }
            }
        }
    }

    fun attachMainEventCore(gxMainEventCore: GXMainEventManager?) {
        // Throws on a null manager. Must be called before the view is created, because initView
        // starts this manager and subscribes the preview view to it.
        subEventManager = GXSubEventManager(gxMainEventCore!!)
        subEventManager!!.subscribe(mEventSubscriber)
    }

    private fun showErrorDialog(builder: StringBuilder) {
        // The rule text reads the current dialogRule values, so it shows the same limits the
        // checks just used. The failing-segment line is left out when the builder is empty.
        val ruler = "规则: <br>1、最少选中1个片段中的对话生成解说，选中片段数量不限（最少1个片段）；<br>2、选中的每个片段最少选择连续${
            UserConfig.getInstance().config.dialogRule.minDialogNum
        }句对话,且每个片段时长不短于${
            UserConfig.getInstance().config.dialogRule.minTotalDialogTime
        }s"
        val errorMessage =
            "您选择的对话片段部分不符合解说生成规则，请根据规则重新调整。${if (builder.isEmpty()) "" else "不符合片段如下:<br>$builder"}<br>${
                getColoredText(ruler, ruler, "#FF0000")
            }"
        EventBus.getDefault().post(
            YOneEventMsgEvent.buildTextBtn(
                errorMessage,
                "系统提示",
                EventTipConstant.TIPTXT_CONFIRM,
                ErrorDialogListener()
            )
        )
    }

    companion object {
        /**
         * Same value as logicNodeName(); checkAllCellStatus uses it as the forward target.
         */
        const val TAG = "sb-auto-sign-list-flow-node"
    }

}
