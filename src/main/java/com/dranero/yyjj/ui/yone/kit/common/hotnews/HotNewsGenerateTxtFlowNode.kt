/*
 * Lets the user pick a hot-news title from a server list and confirm a point charge, which has the
 * server generate copy for that title. The user then edits that copy, attaches up to 10 images and
 * hands both to the mode door for the next scene. currentMode decides which of two layouts
 * switchViewPlane shows: 0 is the title list, 1 is the editable text with the image strip. When
 * the view is created, the state is restored from transferCore.hotNewsVO if there is one;
 * otherwise loadData fetches defaults. The taskId from the first generation is required by every
 * regenerate call. When the door reports success, updateDraftData saves title, text, retry count
 * and taskId before the preview is notified.
 */
package com.dranero.yyjj.ui.yone.kit.common.hotnews

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson2.JSONObject
import com.dranero.yyjj.R
import com.dranero.yyjj.config.UserConfig
import com.dranero.yyjj.net.RetrofitRequest
import com.dranero.yyjj.net.config.Subscriber
import com.dranero.yyjj.state.OnSafeClickListener
import com.dranero.yyjj.ui.yone.util.MediaUtils
import com.dranero.yyjj.utils.ToastUtils
import com.veltatix.base.utils.ThreadUtils
import com.veltatix.base.utils.YOneLogger
import com.zentazo.edit_business.base.AbsPageFlowNode
import com.zentazo.edit_business.base.IFlowNode
import com.zentazo.edit_business.base.YoneProcessorGroup
import com.zentazo.edit_business.gxcore.DefaultEventHandler
import com.zentazo.edit_business.gxcore.GXEvent
import com.zentazo.edit_business.gxcore.GXMainEventManager
import com.zentazo.edit_business.gxcore.GXSubEventManager
import com.zentazo.edit_business.gxcore.GXSubscriber
import com.zentazo.edit_business.interfaces.IAddDoorModeSceneCallback
import com.zentazo.edit_business.util.BusinessEventConstants
import com.zentazo.edit_business.vo.GXEventHotNewChangeBtn
import com.zentazo.lib_base.eventBus.YOneEventMsgEvent
import com.zentazo.lib_base.eventBus.YOnePostResultDlg
import com.zentazo.lib_base.eventBus.YoneEventTipDialogVO
import com.zentazo.lib_base.view.DialogPoolHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import java.util.HashMap

/**
 * Implements IFlowNodeHost so the image picker can be attached with this node as its host in
 * attachHostArea.
 */
class HotNewsGenerateTxtFlowNode : AbsPageFlowNode(), IFlowNode.IFlowNodeHost {
    companion object {
        /**
         * Also returned by logicNodeName, so it is the source name on every GXEvent this node
         * publishes, the name given to its event subscriber, and the log prefix.
         */
        const val TAG = "hot-news-generate-txt-flow-node"
    }

    /**
     * Seeds the retry count from user config and shows it on the regenerate label, then fires
     * three independent GET requests. Only the hot-news list result is consumed here; the two
     * voice-actor config results go to their own subscriber classes.
     */
    private fun loadData() {
        hotNewsRepeatNum = UserConfig.getInstance().config.hotNewsRepeatNum
        ivReloadText?.text = "重新生成($hotNewsRepeatNum)"
        doGetHotsNewsList()
        RetrofitRequest.sendGetRequest("/voice/actor/config", null,
            VoiceActorConfigSubscriber())
        RetrofitRequest.sendGetRequest("/voice/actor/azure/config", null,
            AzureActorConfigSubscriber())
    }

    /**
     * Stays null until attachMainEventCore runs; in that case the start() call in openFlowNode is
     * skipped.
     */
    private var subEventManager: GXSubEventManager? = null

    /**
     * Remaining regenerations. It comes from config on a fresh open, is 2 when restoring a
     * transferCore without draftUid, or is the saved repeatCount clamped to 0. Each successful
     * regenerate decrements it, and the regenerate button refuses at 0 or below.
     */
    var hotNewsRepeatNum = 0
    /**
     * Empty until the first generation succeeds or a draft restores it; regenerate refuses while
     * it is empty and sends it as the request body.
     */
    var taskId = ""

    /**
     * 控制显示在渲染层还是数据选择层。
     * 0：选择数据
     * 1：生成的文案渲染
     */
    var currentMode = 0
    private var ivTopTipBg: ImageView? = null
    private var ivBackBtn: ConstraintLayout? = null
    private var tvTitle: TextView? = null
    private var rvTextListView: RecyclerView? = null
    private var firstLayout: ConstraintLayout? = null
    private var ivGenerateBtn: ImageView? = null
    private var ivGoMakeBtn: ImageView? = null
    private var ivReloadText: TextView? = null
    private var tvBottomNumTip: TextView? = null
    /**
     * Set from the chosen title when generation starts, or restored from the draft; saved to the
     * draft and later published wrapped in 《》 as caption text.
     */
    private var currentTitle: String? = ""

    /**
     * Binds every view and builds both adapters and all listeners; it must run before
     * switchViewPlane or any network callback, since those write to the bound views.
     */
    private fun initView(view: View) {
        coverSelectImageFrameLayout = view.findViewById(R.id.coverSelectImageFrameLayout)
        YoneSpeakerWithBgViewLayout = view.findViewById(R.id.YoneSpeakerWithBgViewLayout)

        ivBackBtn = view.findViewById(R.id.ivBackBtn)
        tvTitle = view.findViewById(R.id.tvTitle)
        ivTopTipBg = view.findViewById(R.id.ivTopTipBg)
        rvTextListView = view.findViewById(R.id.rvTextListView)
        firstLayout = view.findViewById(R.id.first_layout)
        ivGenerateBtn = view.findViewById(R.id.ivGenerateBtn)
        ivGoMakeBtn = view.findViewById(R.id.ivGoMakeBtn)
        ivReloadText = view.findViewById(R.id.ivReloadText)
        tvBottomNumTip = view.findViewById(R.id.tvBottomNumTip)
        secondLayout = view.findViewById(R.id.secondLayout)
        rvBottomHorImgList = view.findViewById(R.id.rvBottomHorImgList)
        edTextView = view.findViewById(R.id.edTextView)

        ivTopTipBg?.visibility = View.VISIBLE

        // The item click only logs; the generate button reads the selection through getCurrentText
        // instead.
        mGenerateTextListAdapter = GenerateTextListAdapter().apply {
            onItemClickCallback = { index ->
                YOneLogger.e("$TAG --> 当前点击的位置: $index")
            }
        }
        rvTextListView!!.adapter = mGenerateTextListAdapter
        rvTextListView!!.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.VERTICAL, false)
        rvTextListView!!.addItemDecoration(TextListItemDecoration())

        // The picker is created once and reused on later view creations; its callback replaces the
        // bottom image list with the media the user picked.
        if (yOneCoverEditSelectImage == null) {
            yOneCoverEditSelectImage = YOneSelectImageView()
            yOneCoverEditSelectImage?.setMultipleMode(true)
            yOneCoverEditSelectImage?.onItemClickCallback = {
                mGenerateImgListAdapter?.setNewData(it.toMutableList())
            }
        }
        // The all-zero MediaVO added first acts as the add button. Clicking an item opens the
        // picker over coverSelectImageFrameLayout, preselected with the adapter's current data and
        // sharing the editor context.
        mGenerateImgListAdapter = GenerateImgListAdapter().apply {
            //把添加按钮放进去
            addData(MediaUtils.MediaVO(0, 0, "", "", 0L, 0L, "", false))
            onItemClickCallback = {
                coverSelectImageFrameLayout?.visibility = View.VISIBLE
                yOneCoverEditSelectImage?.let { mediaLayout ->
                    mediaLayout.setSelectedMediaList(mGenerateImgListAdapter!!.data)
                    mediaLayout.attachEditContext(mEditorContext)
                    mediaLayout.attachHostArea(coverSelectImageFrameLayout, this@HotNewsGenerateTxtFlowNode)
                    mediaLayout.openFlowNode(Bundle(), coverSelectImageFrameLayout)
                }
            }
        }
        edTextView?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Only displays the count: 120 characters show "120/800". Input is not capped here;
            // the 50–800 limits are checked when the make button is clicked.
            override fun afterTextChanged(s: Editable?) {
                val currentCount = s?.length ?: 0
                tvBottomNumTip?.text = "$currentCount/$maxTextCount"
            }
        })
        rvBottomHorImgList?.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
        rvBottomHorImgList?.adapter = mGenerateImgListAdapter
        rvBottomHorImgList!!.addItemDecoration(BottomImgItemDecoration())

        ivBackBtn?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View?) {
                activity?.onBackPressed()
            }
        })
        // A title must be selected before the point-confirmation dialog is shown.
        ivGenerateBtn?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View?) {
                val vo = mGenerateTextListAdapter?.getCurrentText()
                if (vo == null) {
                    ToastUtils.show("需要选择生成的热点标题")
                    return
                }
                doGetVerFunc(vo)
            }
        })
        // Checks run in order: at least one image, at most 10 images, non-empty text, no more than
        // 800 characters, at least 50 characters. For example, 30 characters with 3 images stops
        // with the minimum-length toast. Only input that passes all checks reaches doGenerate.
        ivGoMakeBtn?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View?) {
                val interMediaList = mGenerateImgListAdapter?.getSaveMediaList() ?: arrayListOf()
                if (interMediaList.isEmpty()) {
                    ToastUtils.show("请选择需要生成的图片")
                    return
                }
                if (interMediaList.size > 10) {
                    ToastUtils.show("最多可选10张图片")
                    return
                }
                if (edTextView == null || edTextView?.text.isNullOrEmpty() || edTextView?.length() == 0) {
                    ToastUtils.show("请选择需要生成的文案")
                    return
                }
                if (edTextView!!.length() > maxTextCount) {
                    ToastUtils.show("字数最多${maxTextCount}字")
                    return
                }
                if (edTextView!!.length() < minTextCount) {
                    ToastUtils.show("字数最少${minTextCount}字")
                    return
                }
                doGenerate(interMediaList)
            }
        })
        // Needs both a remaining retry and a taskId. The loading dialog shown here is dismissed by
        // the callbacks in doGenerateRep.
        ivReloadText?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View?) {
                if (hotNewsRepeatNum <= 0) {
                    ToastUtils.show("重试次数已耗尽")
                    return
                }
                if (taskId.isEmpty()) {
                    ToastUtils.show("重试次数已耗尽")
                    return
                }
                DialogPoolHelper.setTitleTip("生成文案")
                DialogPoolHelper.showLoadingDialog()
                doGenerateRep()
            }
        })

    }

    private var secondLayout: ConstraintLayout? = null
    private var rvBottomHorImgList: RecyclerView? = null
    var edTextView: EditText? = null
    private var YoneSpeakerWithBgViewLayout: ViewGroup? = null
    private var yOneCoverEditSelectImage: YOneSelectImageView? = null
    private var coverSelectImageFrameLayout: ViewGroup? = null

    private var mGenerateImgListAdapter: GenerateImgListAdapter? = null
    private var mGenerateTextListAdapter: GenerateTextListAdapter? = null

    /**
     * Mode 0 shows the title list and top tip and hides the title. Any other value shows the edit
     * layout under a fixed title and resets the counter to "0/800". When text is set right after
     * this, the text watcher overwrites that counter with the real length.
     */
    fun switchViewPlane() {
        if (currentMode == 0) {
            firstLayout?.visibility = View.VISIBLE
            ivTopTipBg?.visibility = View.VISIBLE
            secondLayout?.visibility = View.GONE
            tvTitle?.visibility = View.GONE
        } else {
            tvTitle?.text = "生成文案"
            tvTitle?.visibility = View.VISIBLE
            firstLayout?.visibility = View.GONE
            secondLayout?.visibility = View.VISIBLE
            ivTopTipBg?.visibility = View.GONE
            tvBottomNumTip?.text = "0/$maxTextCount"
        }
    }

    /**
     * 提示扣除点数，确认后生成热点文案
     */
    private fun doGetVerFunc(curr: HotNewsVO) {
        // A configured point cost of zero or less stops here without a dialog. Otherwise a
        // confirmation is posted through EventBus: the right button shows loading and starts
        // generation, and the left button only closes the dialog.
        val hotNewsPoint = UserConfig.getInstance().config.hotNewsPoint
        if (hotNewsPoint <= 0) {
            ToastUtils.show("检查配置是否出错")
            return
        }
        val listener =
            object : YOnePostResultDlg.YoneTipDialogClickListener {
                override fun onLeftClick(dlg: Dialog) {
                    dlg.dismiss()

                }

                override fun onRightClick(dlg: Dialog) {
                    DialogPoolHelper.setTitleTip("生成文案")
                    DialogPoolHelper.showLoadingDialog()
                    doGenerateNHotNews(curr)
                    dlg.dismiss()
                }
            }
        val eventMsgEvent: YOneEventMsgEvent = YOneEventMsgEvent.buildTextBtnWithLeftBtn(
            "热点新闻每次固定扣除${hotNewsPoint}点",
            "系统提示",
            "取消",
            YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM,
            listener)
        EventBus.getDefault().post(eventMsgEvent)
    }

    /**
     * In mode 0 the activity finishes and false is returned. In mode 1 true is always returned. If
     * there is no transferCore, exit_extra is set and a confirmation is posted whose confirm
     * button finishes the activity 200 ms after closing the dialog.
     */
    override fun onBackPressed(backBundle: Bundle?): Boolean {
        if (currentMode == 0) {
            activity?.finish()
            return false
        } else {
            if (mEditorContext.transferCore == null) {
                //MARK: 表示已经回去了.
                backBundle?.putBoolean("exit_extra", true)
                val listener =
                    object : YOnePostResultDlg.YoneTipDialogClickListener {
                        override fun onLeftClick(dlg: Dialog) {
                            dlg.dismiss()
                        }

                        override fun onRightClick(dlg: Dialog) {
                            dlg.dismiss()
                            ivBackBtn?.postDelayed({
                                activity?.finish()
                            }, 200)
                        }
                    }
                val eventMsgEvent: YOneEventMsgEvent = YOneEventMsgEvent.buildTextBtnWithLeftBtn(
                    "未能找到用于存储的图片或文本，可能无法存储当前的操作",
                    "系统通知",
                    "取消",
                    YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM,
                    listener)
                EventBus.getDefault().post(eventMsgEvent)
            }
            return true
        }
    }

    /**
     * Shows loading and asks the mode door to advance to door_next. If there is no door, loading
     * is dismissed at once; otherwise the scene callbacks registered in openFlowNode dismiss it.
     */
    private fun doGenerate(interMediaList: List<MediaUtils.MediaVO>) {
        DialogPoolHelper.showLoadingDialog()
        val doorInterface = getModeDoor()
        if (doorInterface == null) {
            DialogPoolHelper.dismissLoadingDialog()
        }
        doorInterface?.modeHandle(BusinessEventConstants.door_next) {
            val params = HashMap<String, Any>()
            // Parameters are supplied only when GenerateTextProcessor asks: the text goes under
            // param_01 and the image list under param_02. Every other processor gets null.
            if (it == GenerateTextProcessor::class.java) {
                params.clear()
                params["param_01"] = edTextView?.text.toString()
                params["param_02"] = interMediaList
                return@modeHandle params
            }
            return@modeHandle null
        }
    }

    /**
     * Puts this fragment into the given container, so mNodeContainer must be non-null and the
     * owner must be a FragmentActivity, or the !! or the cast throws. The scene callback
     * registered here drives the door_next outcome.
     */
    override fun openFlowNode(result: Bundle?, mNodeContainer: ViewGroup?) {
        super.openFlowNode(result, mNodeContainer)
        val activity = mLineGroup.attachOwner
        val fragmentManager = (activity as FragmentActivity).supportFragmentManager
        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(mNodeContainer!!.id, this)
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        fragmentTransaction.commitAllowingStateLoss()
        setModeSceneCallback(object : IAddDoorModeSceneCallback {
            override fun onModeSceneSuccess(
                nodeStr: String?,
                sceneName: String,
                status: YoneProcessorGroup,
            ) {
                //MARK：表示转场龙头拿到了数据.
                if (sceneName == BusinessEventConstants.door_next) {
                    // The draft is saved before onNodeSuccess, so the next node sees the current
                    // title, text and retry count.
                    updateDraftData()
                    mEditorContext.transferCore.setAspect(4)
                    onNodeSuccess(Bundle())
                    val gxHandler = this@HotNewsGenerateTxtFlowNode
                    // The three events go out 300 ms later: a thumbnail refresh, a gray
                    // video-button change forwarded to preview_main_view, and the caption. A title
                    // of X is published as "《X》". Loading is dismissed right away without waiting
                    // for them.
                    ThreadUtils.runOnUiThreadDelayed({
                        gxHandler.mEventSubscriber.publishEvent(
                            GXEvent(
                                "even_refresh_thumblist",
                                false,
                                logicNodeName()))
                        //MARK: 修改 视频按钮
                        gxHandler.mEventSubscriber.forwardEvent(
                            GXEvent(
                                "even_hot_news_change_video",
                                GXEventHotNewChangeBtn(
                                    R.mipmap.icon_hot_news_video_gray,
                                    false),
                                gxHandler.logicNodeName()),
                            "preview_main_view",
                            DefaultEventHandler())
                        //MARK: 设置标题
                        gxHandler.mEventSubscriber.publishEvent(
                            GXEvent(
                                "even_add_caption_text",
                                "《$currentTitle》",
                                logicNodeName())
                        )
                    }, 300)
                    DialogPoolHelper.dismissLoadingDialog()
                }
            }

            override fun onModeSceneFailed(
                sceneName: String,
                group: YoneProcessorGroup,
                extra: String?,
            ) {
                // Only a door_next failure dismisses loading; other scenes leave it to their own
                // handlers.
                if (sceneName == BusinessEventConstants.door_next) {
                    DialogPoolHelper.dismissLoadingDialog()
                }
            }
        })
        subEventManager?.start()
    }

    /**
     * MARK:正式生成之前需要补充数据到草稿箱。
     */
    fun updateDraftData() {
        // Does nothing without a transferCore. Otherwise it creates the platform HotNewsVO (a
        // different type from this package's HotNewsVO used for list items) or updates the
        // existing one with the same four fields, then saves the draft.
        if (mEditorContext.transferCore == null) {
            return
        }
        if (mEditorContext.transferCore.hotNewsVO == null) {
            mEditorContext.transferCore.hotNewsVO = com.zentazo.edit_platform.vo.HotNewsVO().apply {
                title = currentTitle
                hotNewsDrafts = edTextView?.text.toString()
                // A negative retry count is stored as 0; for example, -1 is saved as 0.
                if (hotNewsRepeatNum < 0) {
                    repeatCount = 0
                } else {
                    repeatCount = hotNewsRepeatNum
                }
                taskId = this@HotNewsGenerateTxtFlowNode.taskId
            }
        } else {
            with(mEditorContext.transferCore.hotNewsVO) {
                title = currentTitle
                hotNewsDrafts = edTextView?.text.toString()
                if (hotNewsRepeatNum < 0) {
                    repeatCount = 0
                } else {
                    repeatCount = hotNewsRepeatNum
                }
                taskId = this@HotNewsGenerateTxtFlowNode.taskId
            }
        }
        mEditorContext.syscSaveDraft()
    }

    override fun logicNodeName(): String {
        return TAG
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.yone_hot_news_generate_txt_flow_node, container, false)
    }

    override fun childViewCreated(view: View, savedInstanceState: Bundle?) {
        initView(view)
        // The restore path opens straight into edit mode with the saved text trimmed. Without
        // draftUid the retries reset to 2; with one, the saved repeatCount is used, with -1
        // becoming 0.
        if (mEditorContext.transferCore != null && mEditorContext.transferCore.hotNewsVO != null) {
            currentMode = 1
            switchViewPlane()
            edTextView?.setText(mEditorContext.transferCore.hotNewsVO.hotNewsDrafts.trim())
            if (TextUtils.isEmpty(mEditorContext.transferCore.draftUid)) {
                hotNewsRepeatNum = 2
            } else {
                hotNewsRepeatNum = mEditorContext.transferCore.hotNewsVO.repeatCount
                if (hotNewsRepeatNum < 0) {
                    hotNewsRepeatNum = 0
                }
            }
            currentTitle = mEditorContext.transferCore.hotNewsVO.title
            ivReloadText?.text = "重新生成($hotNewsRepeatNum)"
            taskId = mEditorContext.transferCore.hotNewsVO.taskId
        } else {
            //MARK: 加载默认数据
            loadData()
        }
    }

    /**
     * Both limits are fixed getters shared by the counter text, the toasts and the length checks.
     */
    val maxTextCount
        get() = 800
    private val minTextCount
        get() = 50

    /**
     * Built when the node is constructed, under the TAG name; it receives events only after
     * attachMainEventCore subscribes it.
     */
    private val mEventSubscriber: GXSubscriber = HotNewsEventSubscriber(logicNodeName())
    /**
     * Requires a non-null manager because of the !!; call it before openFlowNode so that start()
     * has a manager to run.
     */
    fun attachMainEventCore(gxMainEventCore: GXMainEventManager?) {
        subEventManager = GXSubEventManager(gxMainEventCore!!)
        subEventManager?.subscribe(mEventSubscriber)
    }

    /**
     * Network callbacks switch to the main thread through this scope. SupervisorJob keeps one
     * failed launch from cancelling the others, and cancelling in onDestroy drops any UI update
     * still pending.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    /**
     * 从服务端获取热点标题数据
     */
    private fun doGetHotsNewsList() {
        // A null or empty list is ignored and the adapter keeps its current data; failures only
        // run the base handling.
        RetrofitRequest.sendGetRequest("/hot/news/list/info",
            null,
            object: Subscriber<List<HotNewsVO>>() {
                override fun onResult(hotNewsList: List<HotNewsVO>?) {
                    if (hotNewsList.isNullOrEmpty()) {
                        return
                    }
                    mGenerateTextListAdapter?.setNewData(hotNewsList)
                }

                override fun onAfterFailure(resultCode: Int, msg: String?) {
                    super.onAfterFailure(resultCode, msg)
                }
            })
    }

    /**
     * 调用服务端接口实现生成热点文案的接口
     */
    private fun doGenerateNHotNews(curr: HotNewsVO) {
        // The title is recorded before the request, so it is set even if generation fails.
        currentTitle = curr.title
        val params = JSONObject()
        params["id"] = curr.id
        params["title"] = curr.title
        RetrofitRequest.sendPostRequest("/hot/news/product/content",
            params,
            object : Subscriber<HotNewsGenerateVO>() {
                override fun onResult(tokenVo: HotNewsGenerateVO) {
                    // Success runs on the main scope: loading is dismissed, the taskId is kept for
                    // regeneration, the page switches to edit mode and the text is filled, which
                    // also updates the counter.
                    scope.launch {
                        DialogPoolHelper.dismissLoadingDialog()
                        taskId = tokenVo.taskId
                        currentMode = 1
                        switchViewPlane()
                        edTextView?.setText(tokenVo.content)
                    }
                }

                // Failure shows the server message and dismisses loading directly, without going
                // through the scope.
                override fun onAfterFailure(resultCode: Int, msg: String) {
                    super.onAfterFailure(resultCode, msg)
                    ToastUtils.show(msg)
                    DialogPoolHelper.dismissLoadingDialog()
                }
            })
    }

    /**
     * 重新生成热点文案
     */
    private fun doGenerateRep() {
        val params = JSONObject()
        params["taskId"] = taskId
        RetrofitRequest.sendPostRequest("/hot/news/repeat/content",
            params,
            object : Subscriber<HotNewsGenerateVO>() {

                // The counter drops only on success: with 2 left, the label becomes "重新生成(1)" and
                // the text is replaced with the new content.
                override fun onResult(tokenVo: HotNewsGenerateVO) {
                    scope.launch {
                        DialogPoolHelper.dismissLoadingDialog()
                        hotNewsRepeatNum--
                        ivReloadText?.text = "重新生成($hotNewsRepeatNum)"
                        edTextView?.setText(tokenVo.content)
                    }
                }

                // Both the error-response path and the transport-failure path dismiss the loading
                // dialog shown by the regenerate button.
                override fun onAfterFailure(resultCode: Int, msg: String) {
                    super.onAfterFailure(resultCode, msg)
                    scope.launch {
                        DialogPoolHelper.dismissLoadingDialog()
                        ToastUtils.show(msg)
                    }
                }

                override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                    super.onFailure(call, t)
                    DialogPoolHelper.dismissLoadingDialog()
                }
            })
    }
}
