/*
 * A bottom flow node for the mix-mux step that coordinates door scenes with child helpers through
 * a node channel. On open, it sets the background of the first clip, inflates a tip layout and
 * registers a scene callback, then starts door_init 510 ms later. door_init success sends helper
 * events, some at once and some after a second. checkNextCondition asks for confirmation before it
 * starts door_next. door_next success publishes a track refresh, sends closing events after 100 ms
 * and finishes the node. For subEventManager to start, attachMainEventCore must run before
 * onChildFlowNode.
 */
package com.dranero.yyjj.ui.yone.kit.common.mixmux

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dranero.yyjj.R
import com.dranero.yyjj.utils.point.PointUtils
import com.veltatix.base.utils.ThreadUtils
import com.veltatix.base.utils.YOneLogger
import com.veltatix.engine.bean.MeicamCaptionClip
import com.veltatix.engine.bean.MeicamVideoTrack
import com.zentazo.edit_business.base.AbsYOneFlowNode
import com.zentazo.edit_business.base.IFlowNode
import com.zentazo.edit_business.base.INodeHelper
import com.zentazo.edit_business.base.IViewHelper
import com.zentazo.edit_business.base.YoneProcessorGroup
import com.zentazo.edit_business.gxcore.ConcreteSubscriber
import com.zentazo.edit_business.gxcore.GXEvent
import com.zentazo.edit_business.gxcore.GXMainEventManager
import com.zentazo.edit_business.gxcore.GXSubEventManager
import com.zentazo.edit_business.gxcore.GXSubscriber
import com.zentazo.edit_business.interfaces.IAddDoorModeSceneCallback
import com.zentazo.edit_business.util.BottomViewHelper
import com.zentazo.edit_business.util.BusinessEventConstants
import com.zentazo.edit_platform.YOneTransferCore
import com.zentazo.lib_base.eventBus.YOneEventMsgEvent
import com.zentazo.lib_base.eventBus.YOnePostResultDlg
import com.zentazo.lib_base.eventBus.YoneEventTipDialogVO
import com.zentazo.lib_base.view.DialogPoolHelper

import org.greenrobot.eventbus.EventBus

class YOneBottomMixMuxFlowNode : AbsYOneFlowNode(), Cloneable {

    private var parentContainer: ViewGroup? = null
    private var rootView: View? = null
    private var subEventManager: GXSubEventManager? = null
    private var mHostArea: ViewGroup? = null
    private var mHost: IFlowNode.IFlowNodeHost? = null

    /**
     * Made public so callers can copy the node; the copy is whatever the superclass clone
     * produces.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * One map is reused for every message. It is cleared before each put, so each sendNodeBundle
     * call carries a single key.
     */
    private val valueMap: MutableMap<Int, Any> = LinkedHashMap()
    override fun logicNodeName(): String {
        return TAG
    }

    /**
     * Created on first use, either by attachMainEventCore or by the publish on door_next. It
     * subscribes to one event name and hands its events to the base class.
     */
    private val mEventSubscriber: GXSubscriber by lazy {
        object : ConcreteSubscriber(logicNodeName()) {
            override fun getSubscribedEvents(): MutableList<String> {
                return mutableListOf(
                    "even_mix_mux_restore_video_track"
                )
            }

            override fun onEvent(event: GXEvent) {
                super.onEvent(event)
            }

            override fun onBroadcastEvent(event: GXEvent) {
                super.onBroadcastEvent(event)
            }
        }
    }

    override fun onChildFlowNode(result: Bundle?, mNodeContainer: ViewGroup?) {
        //拿到timeline
        val cloneTimeline = mEditorContext.getCoreTimeLine()
        //拿到视频track
        val videoTrack: MeicamVideoTrack = cloneTimeline.getVideoTrack(0)
        // Takes the first clip of the first video track of the current timeline and applies the
        // engine's blur-and-colour background to it before the view is built.
        val videoClip = videoTrack.getVideoClip(0)
        mEditorContext.editorEngine.updateBlurAndColorBackground(videoClip,"500",2)

        // Does nothing unless attachMainEventCore has run before this.
        subEventManager?.start()
        YOneLogger.e("-----apply---openFlowNode---mBottomContainer:${mNodeContainer?.hashCode() ?: 0}")
        parentContainer = mNodeContainer
        // The container is emptied and the tip layout is inflated without attaching, then added
        // once. If the container is null, nothing is shown and rootView keeps its old value.
        parentContainer?.removeAllViews()
        parentContainer?.let {
            rootView = LayoutInflater.from(it.context).inflate(getViewLayoutId(), it, false)
        }
        parentContainer?.addView(rootView)

        // A fresh helper is made on each open; the node channel uses it to apply text styles.
        bottomHelper = BottomViewHelper(viewCore, mEditorContext)

        val bottomTipImg = rootView?.findViewById<ImageView>(R.id.bottomTipImg)
        val bottomTipTxt = rootView?.findViewById<TextView>(R.id.bottomTip)
        // Tapping the tip image hides both the image and its text for the rest of this view's
        // life.
        bottomTipImg?.setOnClickListener {
            bottomTipTxt?.visibility = View.GONE
            bottomTipImg.visibility = View.GONE
        }
        val modeSceneCallback = object : IAddDoorModeSceneCallback {
            override fun onModeSceneSuccess(nodeStr: String?, sceneName: String, status: YoneProcessorGroup) {
                // The callback ignores nodeStr, so it reacts to these scene names whatever node
                // reports them.
                if (sceneName == BusinessEventConstants.door_init) {
                    ThreadUtils.runOnUiThread {
                        valueMap.clear()
                        // The audio-finish event is sent at once. The caption, float-layer-clear
                        // and role-list events follow 1000 ms later, and then the loading dialog
                        // is dismissed.
                        valueMap[INodeHelper.NodeHelperEvent.helper_event_sound_transfer_audio_finish] = 0
                        childNodeChannel.sendNodeBundle(valueMap,logicNodeName())
                        ThreadUtils.runOnUiThreadDelayed({
                            valueMap.clear()
                            valueMap[INodeHelper.NodeHelperEvent.helper_event_mode_caption]=1
                            childNodeChannel.sendNodeBundle(valueMap,logicNodeName())

                            valueMap.clear()
                            valueMap[INodeHelper.NodeHelperEvent.helper_event_float_layer_clear] = 0
                            childNodeChannel.sendNodeBundle(valueMap,logicNodeName())
                            valueMap.clear()
                            valueMap[INodeHelper.NodeHelperEvent.helper_event_mix_mux_add_role_list] = 0
                            childNodeChannel.sendNodeBundle(valueMap,logicNodeName())

                            DialogPoolHelper.dismissLoadingDialog()
                        },1000)

                    }
                }

                if (sceneName == BusinessEventConstants.door_next) {
                    // A loading dialog covers the 100 ms gap. It is dismissed just before the node
                    // reports success.
                    DialogPoolHelper.showLoadingDialog()
                    mEventSubscriber.publishEvent(GXEvent("even_mix_mux_refresh_track", null, logicNodeName()))
                    ThreadUtils.runOnUiThreadDelayed({
                        valueMap.clear()
                        valueMap[INodeHelper.NodeHelperEvent.helper_event_mix_mux_close_role_list] = 0
                        childNodeChannel.sendNodeBundle(valueMap,logicNodeName())

                        valueMap.clear()
                        valueMap[INodeHelper.NodeHelperEvent.helper_event_sound_transfer_audio_finish] = 0
                        childNodeChannel.sendNodeBundle(valueMap,logicNodeName())

                        valueMap.clear()
                        // This event carries an empty string instead of an Int, so receivers
                        // should test only for the key.
                        valueMap[INodeHelper.NodeHelperEvent.helper_event_plus_video_recover_thumb] = ""
                        childNodeChannel.sendNodeBundle(valueMap,logicNodeName())

                        DialogPoolHelper.dismissLoadingDialog()
                        this@YOneBottomMixMuxFlowNode.onNodeSuccess()

                    },100)
                }

            }

            // Scene failures are ignored here, so nothing tells the user that a scene failed.
            override fun onModeSceneFailed(sceneName: String, group: YoneProcessorGroup, extra: String?) {
            }
        }
        setModeSceneCallback(modeSceneCallback)
        // The delay starts door_init only after the callback above is registered, 510 ms after the
        // node opens.
        ThreadUtils.runOnUiThreadDelayed({
            modeDoor?.modeHandle(BusinessEventConstants.door_init, null)
        },510)

    }

    override fun attachHostArea(hostArea: ViewGroup?, nodeHost: IFlowNode.IFlowNodeHost) {
        mHostArea = hostArea
        mHost = nodeHost;
        // Passing childNodeChannel to the host lets messages from the host reach notifyNodeBundle
        // below.
        mHost?.attachNodeChannel(childNodeChannel)
    }

    override fun getAttachHost(): IFlowNode.IFlowNodeHost? {
        return mHost
    }

    override fun onAttachArea(): ViewGroup? {
        return mHostArea
    }


    private var bottomHelper: BottomViewHelper? = null

    /**
     * Both keys are checked in turn, so a single bundle can apply a style and finish the node.
     */
    private val childNodeChannel: INodeHelper.IChildNodeChannel = object : INodeHelper.AbsChildNodeChannel() {
        override fun notifyNodeBundle(extras: Map<Int, Any>) {
            if (extras.containsKey(INodeHelper.NodeHelperEvent.helper_event_mix_mux_remove_split_thumb_notify)) {
                this@YOneBottomMixMuxFlowNode.onNodeSuccess()
            }

            if (extras.containsKey(INodeHelper.NodeHelperEvent.helper_event_txt_clip_apply_style)) {
                val map = extras[INodeHelper.NodeHelperEvent.helper_event_txt_clip_apply_style]
                if (map is Map<*,*>) {
                    // Values of the wrong type become null through as? and are still passed to
                    // applyTxtSyle.
                    val clip = map["param_01"] as? MeicamCaptionClip
                    val style = map["param_02"] as? YOneTransferCore.YOneTxtStyle
                    bottomHelper?.applyTxtSyle(clip,style)
                }
            }
        }
    }

    /**
     * Stays false until the user confirms a dialog. After that, checkNextCondition returns true
     * without asking again.
     */
    var isNextCondition = false
    override fun checkNextCondition(): Boolean {
        if (!isNextCondition) {//未点击下一步按钮
            // With no clip chosen, the dialog warns that everything will be exported. Otherwise it
            // warns that the videos will be re-spliced and the user cannot go back. Either way
            // this call returns false, and the move forward comes from door_next.
            if (mEditorContext.mixMuxUIClip.isEmpty()) {
                EventBus.getDefault().post(
                    YOneEventMsgEvent.buildTextBtnWithLeftBtn(
                        "没选择片段会默认全部导出,是否继续?",
                        "系统提示",
                        "取消",
                        YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM,
                        object : YOnePostResultDlg.YoneTipDialogClickListener {
                            // In this dialog, cancel only closes it. No event is reported, unlike
                            // the cancel of the second dialog.
                            override fun onLeftClick(dialog: Dialog) {
                                dialog.dismiss()
                            }

                            override fun onRightClick(dialog: Dialog) {
                                // The flag is set before door_next starts, so a later check passes
                                // even while the scene is still running.
                                isNextCondition = true
                                dialog.dismiss()
                                modeDoor?.modeHandle(BusinessEventConstants.door_next, null)

                            }
                        })
                )
            } else {
                EventBus.getDefault().post(
                    YOneEventMsgEvent.buildTextBtnWithLeftBtn(
                        "下一步将对视频进行重新拼接,无法返回上一步",
                        "系统提示",
                        "取消",
                        YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM,
                        object : YOnePostResultDlg.YoneTipDialogClickListener {
                            override fun onLeftClick(dialog: Dialog) {
                                // Reports which button was tapped before the dialog closes.
                                doReportEventData("MixMuxNextCompositing","跳转导出弹窗-取消按钮")
                                dialog.dismiss()
                            }

                            override fun onRightClick(dialog: Dialog) {
                                doReportEventData("MixMuxNextCompositing","跳转导出弹窗-下一步按钮")
                                isNextCondition = true
                                dialog.dismiss()
                                modeDoor?.modeHandle(BusinessEventConstants.door_next, null)

                            }
                        })

                )
            }
        }
        return isNextCondition
    }

    /**
     * Passed to BottomViewHelper; it ignores every extra it is given.
     */
    private val viewCore = object : IViewHelper.IViewCore {
        override fun handleViewExtra(map: Map<Int, Any>) {
        }
    }

    fun attachMainEventCore(gxMainEventCore: GXMainEventManager?) {
        // A null event core throws here. Otherwise a sub-manager is made over it and the lazy
        // subscriber is registered with it.
        subEventManager = GXSubEventManager(gxMainEventCore!!)
        subEventManager?.subscribe(mEventSubscriber)
    }

    private fun doReportEventData(event: String?, behavior: String?) {
        PointUtils.send(mEditorContext, event, behavior)
    }

    private fun getViewLayoutId(): Int = R.layout.yone_mix_mux_bottom_tip_view

    /**
     * Returns true for every back press, whatever bundle is given.
     */
    override fun onBackPressed(backBundle: Bundle?): Boolean = true
    companion object {
        const val TAG = "bottom-mix-mux-flow-node"
    }
}
