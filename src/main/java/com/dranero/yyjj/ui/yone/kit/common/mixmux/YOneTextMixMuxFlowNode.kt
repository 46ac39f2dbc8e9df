/*
 * Puts a text-mixing panel into the container it is given and links its buttons either to messages
 * for child nodes or to published GX events. Messages from children arrive on childNodeChannel,
 * which the host attaches in attachHostArea. Caption range updates are sent back out as common
 * range updates, and an add-text message runs the door_next mode. valueMap and mapValue are shared
 * scratch maps that are cleared before each send. checkNextCondition blocks the next step behind a
 * confirmation dialog, whose confirm button sets isNextCondition and calls onNodeSuccess.
 */
package com.dranero.yyjj.ui.yone.kit.common.mixmux

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.dranero.yyjj.R
import com.dranero.yyjj.state.OnSafeClickListener
import com.dranero.yyjj.ui.yone.kit.common.mixmux.processor.MixMuxUploadTextProcessor
import com.dranero.yyjj.utils.point.PointUtils
import com.veltatix.base.utils.YOneLogger
import com.veltatix.myvideo.ui.bean.BaseUIClip
import com.zentazo.edit_business.base.AbsYOneFlowNode
import com.zentazo.edit_business.base.IFlowNode.IFlowNodeHost
import com.zentazo.edit_business.base.INodeHelper
import com.zentazo.edit_business.base.YoneProcessorGroup
import com.zentazo.edit_business.gxcore.ConcreteSubscriber
import com.zentazo.edit_business.gxcore.GXEvent
import com.zentazo.edit_business.gxcore.GXMainEventManager
import com.zentazo.edit_business.gxcore.GXSubEventManager
import com.zentazo.edit_business.gxcore.GXSubscriber
import com.zentazo.edit_business.interfaces.IAddDoorModeSceneCallback
import com.zentazo.edit_business.util.BuilderDataHelper
import com.zentazo.edit_business.util.BusinessEventConstants
import com.zentazo.edit_platform.YoneEditorContext
import com.zentazo.lib_base.eventBus.YOneEventMsgEvent
import com.zentazo.lib_base.eventBus.YOnePostResultDlg
import com.zentazo.lib_base.eventBus.YoneEventTipDialogVO
import com.zentazo.lib_base.view.DialogPoolHelper
import org.greenrobot.eventbus.EventBus

/**
 * 一种文案生成，添加文案的FLowNode节点
 */
class YOneTextMixMuxFlowNode : AbsYOneFlowNode(), Cloneable {

    /**
     * Stays null until attachHostArea runs, and getAttachHost returns it as it is.
     */
    private var mHost: IFlowNodeHost? = null
    private var mHostArea: ViewGroup? = null
    /**
     * Only the dialog's confirm button sets this to true, and nothing in this class sets it back
     * to false. After it is true, checkNextCondition returns true without showing the dialog.
     */
    var isNextCondition = false

    //这里的isNextCondition主要是针对页面下一步的监听处理的，就是弹窗之后这个判断就true了，我就可以直接执行开门关门的业务了。


    //这里创建一个valueMap去承接FlowNode给到ChildNode的参数。
    private val valueMap = mutableMapOf<Int, Any>()

    //这里的mapValue主要是用于传递List Map集合的，同样是保存后传递给valueMap，继而传递出去
    private val mapValue = mutableMapOf<String, Any>()


    /**
     * super.clone() is Object's field-by-field copy, so a clone holds the same valueMap, mapValue,
     * channel and view references as this instance.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun logicNodeName(): String {
        return TAG
    }

    private var rootView: View? = null
    private var parentContainer: ViewGroup? = null

    //用于在FlowNode中接收后方Child节点传递的消息
    private val childNodeChannel =
        object : INodeHelper.AbsChildNodeChannel() {
            // One map is reused for every send, so it is cleared before it is filled each time.
            var paramMap = hashMapOf<String, Any?>()
            override fun notifyNodeBundle(extras: Map<Int, Any>) {
                // Only clips whose type is "caption" are passed on. A positive state becomes 1 and
                // any other state becomes 0, so state 5 sends 1 and state -2 or 0 sends 0. The
                // casts throw if the entries under "param01" or "param02" have other types.
                if (extras.containsKey(INodeHelper.NodeHelperEvent.helper_event_track_dispatch_range_update)) {
                    val map = (extras.get(INodeHelper.NodeHelperEvent.helper_event_track_dispatch_range_update)) as Map<String, Any>
                    val state = map["param01"] as Int
                    val clip = map["param02"] as BaseUIClip
                    if ("caption" == clip.type) {
                        if (state > 0) {
                            valueMap.clear()
                            paramMap.clear()
                            paramMap["param01"] = 1
                            paramMap["param02"] = clip
                            valueMap[INodeHelper.NodeHelperEvent.helper_event_track_common_range_update] = paramMap
                            sendNodeBundle(valueMap, TAG)
                        } else {
                            //state不大于0时，以0通知区间更新
                            valueMap.clear()
                            paramMap.clear()
                            paramMap["param01"] = 0
                            paramMap["param02"] = clip
                            valueMap[INodeHelper.NodeHelperEvent.helper_event_track_common_range_update] = paramMap
                            sendNodeBundle(valueMap, TAG)
                        }
                    }
                }
                // The lambda gives an empty map to MixMuxUploadTextProcessor and null to every
                // other processor class. If modeDoor is null, nothing runs.
                if (extras.containsKey(INodeHelper.NodeHelperEvent.helper_event_mix_mux_add_text)) {
                    modeDoor?.modeHandle(BusinessEventConstants.door_next) {
                        when (it) {
                            MixMuxUploadTextProcessor::class.java -> {
                                hashMapOf<String, Any>()
                            }
                            else -> {
                                null
                            }
                        }
                    }
                }
            }
        }

    //root View
    override fun onChildFlowNode(result: Bundle?, mNodeContainer: ViewGroup?) {
        YOneLogger.e("-----apply---openFlowNode---mBottomContainer:" + mNodeContainer.hashCode())
        parentContainer = mNodeContainer
        // Clearing the container first means repeated calls leave only one panel in it. The layout
        // is inflated without attaching and then added by hand.
        mNodeContainer?.removeAllViews()
        mNodeContainer?.let { rootView = LayoutInflater.from(it.context).inflate(getViewLayoutId(), it, false) }
        mNodeContainer?.addView(rootView)

        // 确定所用的文案区间
        rootView?.findViewById<LinearLayout>(R.id.LLMiddleLayout)?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                valueMap.clear()
                mapValue.clear()
                // These values go to children under the bottom-click event, and the child nodes
                // read them.
                mapValue["param_01"] = 3
                mapValue["param_02"] = 1
                valueMap[INodeHelper.NodeHelperEvent.helper_event_bottom_click] = mapValue
                childNodeChannel.sendNodeBundle(valueMap, logicNodeName())
            }
        })

        //封面编辑
        rootView?.findViewById<LinearLayout>(R.id.llCoverLayout)?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                // This event is published through mEventSubscriber, so it reaches listeners only
                // after attachMainEventCore has subscribed it.
                mEventSubscriber.publishEvent(GXEvent("even_mix_mux_cover_click", "编辑打码", logicNodeName()))
            }
        })
        rootView?.findViewById<LinearLayout>(R.id.LLAddMarkLayout)?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                mEventSubscriber.publishEvent(GXEvent("event_funcItem_click", BuilderDataHelper.createFuncItem("编辑打码",
                        com.zentazo.edit_business.R.mipmap.yone_edit_bottom_water_mark), logicNodeName()))
            }
        })
        // A door_init success only dismisses the loading dialog. A door_next success reports an
        // event and, for the processor named "mix-mux-upload-text", sends style-open-mode 0 to
        // children before dismissing the loading dialog. A failure only reports the event.
        setModeSceneCallback(object : IAddDoorModeSceneCallback {

            override fun onModeSceneSuccess(nodeStr: String?, sceneName: String, status: YoneProcessorGroup) {
                if (sceneName == BusinessEventConstants.door_init) {
                    DialogPoolHelper.dismissLoadingDialog()
                }
                if (sceneName == BusinessEventConstants.door_next) {
                    doReportEventData("MixMuxRemoteSuccess", "智能文本生成成功")
                    when (status.processor.processorName()) {
                        "mix-mux-upload-text" -> {
                            valueMap.clear()
                            valueMap[INodeHelper.NodeHelperEvent.helper_event_style_open_mode] = 0
                            childNodeChannel.sendNodeBundle(valueMap, TAG)
                            DialogPoolHelper.dismissLoadingDialog()
                        }
                    }
                }
            }

            override fun onModeSceneFailed(sceneName: String, group: YoneProcessorGroup, extra: String?) {
                if (sceneName == BusinessEventConstants.door_next) {
                    doReportEventData("MixMuxRemoteFail", "智能文本生成失败")
                }
            }
        })
        // After setup, this tells children to use change-mode 1 and publishes a preview-show event
        // with false.
        valueMap.clear()
        valueMap[INodeHelper.NodeHelperEvent.helper_event_mix_mux_change_mode] = 1
        childNodeChannel.sendNodeBundle(valueMap, TAG)
        mEventSubscriber.publishEvent(GXEvent("even_mix_mux_preview_show", false, TAG))
    }

    private fun getViewLayoutId(): Int {
        return R.layout.yone_text_mix_mux_plane
    }

    override fun attachHostArea(hostArea: ViewGroup?, nodeHost: IFlowNodeHost) {
        mHostArea = hostArea
        mHost = nodeHost
        mHost?.attachNodeChannel(childNodeChannel)
    }

    override fun getAttachHost(): IFlowNodeHost? {
        return mHost
    }

    override fun onAttachArea(): ViewGroup? {
        return mHostArea
    }

    /**
     * Always returns true, whatever backBundle holds.
     */
    override fun onBackPressed(backBundle: Bundle?): Boolean {
        return true
    }

    /**
     * 这个方法主要是确定当前文案添加的时候有没有添加文案，根据返回值做判定是否可以下一步.
     * [isNextCondition] 这里给出一个下一步的判定，用户通过弹窗的方式给这里赋值，如果true就是跳过当前判定。
     */
    override fun checkNextCondition(): Boolean {
        // The dialog is posted through EventBus, and this call returns false right away while it
        // is showing. The next step then happens through onNodeSuccess in the confirm handler, not
        // through this return value.
        if (!isNextCondition) {
            EventBus.getDefault().post(YOneEventMsgEvent.buildTextBtnWithLeftBtn("文案是否添加完成，下一步将无法进行修改", "系统提示", "取消",
                    YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM,
                    object : YOnePostResultDlg.YoneTipDialogClickListener {
                        override fun onLeftClick(dialog: Dialog) {
                            dialog.dismiss()
                            doReportEventData("MixMuxNextCancel", "智能文本下一步按钮弹窗-取消按钮点击")
                        }

                        override fun onRightClick(dialog: Dialog) {
                            isNextCondition = true
                            // Caption clips are cleared only when the current editor is in mix_mux
                            // mode.
                            if (mEditorContext.checkCurrentEditor(YoneEditorContext.EditorMode.mode_mix_mux)) {
                                mEditorContext.txtSign.allCaptionClips.clear()
                            }
                            doReportEventData("MixMuxNextConfirm", "智能文本下一步按钮弹窗-确认按钮点击")
                            dialog.dismiss()
                            onNodeSuccess()
                        }
                    }))
        }

        return isNextCondition
    }

    private fun doReportEventData(event: String, behavior: String) {
        PointUtils.send(mEditorContext, event, behavior)
    }

    private var subEventManager: GXSubEventManager? = null
    /**
     * The subscriber takes its name from logicNodeName, which returns TAG.
     */
    private val mEventSubscriber: GXSubscriber = object : ConcreteSubscriber(logicNodeName()) {

    }

    fun attachMainEventCore(gxMainEventCore: GXMainEventManager) {
        // Each call builds a new sub-manager and replaces the one held before.
        subEventManager = GXSubEventManager(gxMainEventCore)
        subEventManager?.subscribe(mEventSubscriber)
    }


    companion object {
        /**
         * Serves as this node's logic name and as the sender tag on channel messages and events.
         */
        const val TAG = "mix-mux-text-flow-node"
    }
}
