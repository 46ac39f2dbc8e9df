/*
 * Drives a voice step of the editing flow. On opening, it clears its container, sends a
 * bottom-click event to the host and, outside the default editor mode, puts the stored text
 * captions back on the timeline. Before the flow moves on, checkNextCondition asks speakerReady,
 * which blocks with a tip dialog when default mode has no background music yet or when any slice
 * lacks its generated audio file. Where a mode door exists, passing that check runs the door's
 * next chain first, and the node reports success from the door's callback. Host events come in
 * through childNodeChannel, which attachHostArea hands to the host.
 */
package com.dranero.yyjj.ui.yone.kit.common;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zentazo.lib_base.eventBus.YOneEventMsgEvent;
import com.zentazo.edit_business.base.AbsYOneFlowNode;
import com.zentazo.edit_business.base.IFlowNode;
import com.zentazo.edit_business.base.INodeHelper;
import com.zentazo.edit_business.base.IViewHelper;
import com.zentazo.edit_business.base.YoneProcessorGroup;
import com.zentazo.edit_business.interfaces.IAddDoorModeSceneCallback;
import com.zentazo.edit_business.util.BusinessEventConstants;
import com.dranero.yyjj.ui.yone.kit.common.editor.CaptionViewHelper;
import com.dranero.yyjj.ui.yone.kit.common.editor.YoneSpeakerWithBgView;
import com.zentazo.lib_base.eventBus.YOnePostResultDlg;
import com.zentazo.lib_base.eventBus.YoneEventTipDialogVO;
import com.zentazo.lib_base.view.DialogPoolHelper;
import com.veltatix.base.utils.YOneLogger;
import com.veltatix.engine.bean.MeicamCaptionClip;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.YoneEditorContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class YoneSpeakerFlowNode extends AbsYOneFlowNode implements Cloneable, IFlowNode.IFlowNodeBoard
        , View.OnAttachStateChangeListener {

    /**
     * Bundle key under which onBackPressed records this node's mode when the host does not take
     * the back press.
     */
    public static final String BUNDLE_MODE = "FlowNodeMode";

    private View rootView;

    private IFlowNode.IFlowNodeHost mHost;
    private ViewGroup mHostArea;
    private ViewGroup parentContainer;

    private YoneSpeakerWithBgView mNSpeakerView;
    private CaptionViewHelper captionViewHelper;

    /**
     * Sent as param_01 to the door's next chain and written into the bundle on an unhandled back
     * press.
     */
    private int flowMode = -1;//默认状态

    /**
     * The name is appended to the node's logical name, so speaker nodes built with different names
     * report different names.
     */
    public YoneSpeakerFlowNode(int mode, String name){
        this.flowMode = mode;
        this.logicName = name;
    }

    /**
     * The caption helper is created once and reused. Each stored text clip is taken off the
     * timeline, where it still stands, and added again, and clips the engine rejects (null) are skipped. The rest get the "txt" type
     * and the helper's style.
     */
    private void applyRestoreTxt() {
        if(captionViewHelper == null){
            captionViewHelper = new CaptionViewHelper(viewCore, mEditorContext);
        }
        for (MeicamCaptionClip clip : mEditorContext.getTxtSign().getTxtListClips()) {
            // Where no compile took the text off the timeline before (the action bar's line has
            // none), it comes off here, so that it stands once.
            mEditorContext.getEditorEngine().removeCaption(clip);
            MeicamCaptionClip captionClip = mEditorContext.getEditorEngine().addCaption(clip, clip.getInPoint(), clip.getOutPoint(), true, true);
            if (captionClip != null) {
                captionClip.setType("txt");
                captionViewHelper.applyCaptionStyle(captionClip);
            }
        }
    }

    /**
     * Receives view events from the caption helper; the preview-prepared event is only logged and
     * every other key is ignored.
     */
    private final IViewHelper.IViewCore viewCore = new IViewHelper.IViewCore(){
        @Override
        public void handleViewExtra(Map<Integer, Object> bundle) {
            if(bundle.containsKey(INodeHelper.NodeHelperEvent.helper_event_multi_preview_prepared_success)){
                YOneLogger.e("-----apply---helper_event_multi_preview_prepared_success-------");
            }
        }
    };

    @Override
    public void onChildFlowNode(Bundle childBundle, ViewGroup parentContainer) {
        this.parentContainer = parentContainer;
        // The container is emptied each time the node opens, so views from an earlier step do not
        // stay under this one.
        this.parentContainer.removeAllViews();

        notivateSpeaker();

    }

    private void notivateSpeaker(){
        // Both maps are fields reused for every send, so they are cleared before being filled;
        // mapValue travels inside valueMap under the bottom-click key.
        valueMap.clear();
        mapValue.clear();
        mapValue.put("param_01", 1);
        mapValue.put("param_02", 3);
        valueMap.put(INodeHelper.NodeHelperEvent.helper_event_bottom_click, mapValue);
        childNodeChannel.sendNodeBundle(valueMap, logicNodeName());

        if(!mEditorContext.checkCurrentEditor(YoneEditorContext.EditorMode.type_default)){
            applyRestoreTxt();
        }
        // When a previous node exists, it runs its after-condition step once this node is set up.
        if(getPrevious() != null){
            getPrevious().doAfterLogicCondition();
        }
    }

    @Override
    public boolean onBackPressed(Bundle nodeBundle) {
        // The host gets the first say, and the mode goes into the bundle only when the host
        // declines, so the caller can tell which mode this node ran in.
        boolean doBackPressed = mHost.doBackPressed(nodeBundle);
        if (!doBackPressed) {
            nodeBundle.putInt(BUNDLE_MODE, flowMode);
        }
        return doBackPressed;
    }

    @Override
    public boolean checkNextCondition() {
        // Once the door chain has reported door_next, later checks pass at once without asking
        // speakerReady or the door again.
        if (doorPassed) {
            return true;
        }
        boolean ready = speakerReady();
        // On a line with a mode door, the door's next chain (compile, scene detection) runs
        // before the next node opens.
        if (ready && getModeDoor() != null) {
            setModeSceneCallback(new IAddDoorModeSceneCallback() {
                @Override
                public void onModeSceneSuccess(String nodeStr, String sceneName, YoneProcessorGroup status) {
                    if (BusinessEventConstants.door_next.equals(sceneName)) {
                        doorPassed = true;
                        onNodeSuccess();
                    }
                }

                @Override
                public void onModeSceneFailed(String sceneName, YoneProcessorGroup group, String extra) {
                    DialogPoolHelper.dismissLoadingDialog();
                }
            });
            // The door receives this node's mode as param_01.
            getModeDoor().modeHandle(BusinessEventConstants.door_next, clazs -> {
                HashMap<String, Object> params = new HashMap<>();
                params.put("param_01", flowMode);
                return params;
            });
            // The answer is deferred: false holds the flow here, and onNodeSuccess from the
            // callback moves it on once door_next succeeds; a failed scene only closes the loading
            // dialog and leaves the node in place.
            return false;
        }
        return ready;
    }

    private boolean doorPassed = false;

    private boolean speakerReady() {
        List<YOneTransferCore.YOneSliceSign.YOneSlice> slicesList = mEditorContext.getSliceSign().getSlicesList();
        // The music prompt appears only in default mode with no background music chosen, and only
        // until the user has confirmed it once.
        if(mEditorContext.getEditorMode() == YoneEditorContext.EditorMode.type_default && mEditorContext.getMusicInfo().getBgSelectMusic() == null
            && !isShowFirst){
            EventBus.getDefault().post(YOneEventMsgEvent.buildTextBtnWithLeftBtn("未选择背景音乐，是否进行下一步", "系统提示", "取消",  YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM, new YOnePostResultDlg.YoneTipDialogClickListener() {
                @Override
                public void onLeftClick(Dialog dialog) {
                    // Cancel clears the flag and reruns the opening step, which resends the
                    // bottom-click event.
                    isNextCondition = false;
                    notivateSpeaker();
                    dialog.dismiss();
                }

                @Override
                public void onRightClick(Dialog dialog) {
                    isNextCondition = true;
                    isShowFirst = true;
                    valueMap.clear();
                    valueMap.put(INodeHelper.NodeHelperEvent.helper_event_engine_preview_confirm, -1);
                    childNodeChannel.sendNodeBundle(valueMap, logicNodeName());
                    dialog.dismiss();
                }
            }));
            // isShowFirst is false on entry to this branch and the click comes later, so this call
            // gives false. Confirming sets both flags and sends the preview-confirm event, and the
            // next check skips the prompt.
            return isNextCondition && isShowFirst;
        }else{
            // Every slice needs a local voice file that exists on disk. For three slices whose
            // files all exist, the loop sets the flag true; if the second file is missing, a tip
            // is posted and false is returned before the third slice is checked.
            for (YOneTransferCore.YOneSliceSign.YOneSlice slice : slicesList) {
                if(slice.getSliceText().getLocalFile() == null || !slice.getSliceText().getLocalFile().exists()){
                    // A null file means the voice was never generated, while a file that is set
                    // but missing on disk gets the regenerate tip instead.
                    String thipTips = slice.getSliceText().getLocalFile() == null ? "请将您的字幕生成语音，再进行下一步" : "您的配音生成有误，请重新生成";
                    EventBus.getDefault().post(YOneEventMsgEvent.buildTextBtn(thipTips, "系统提示", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM, new YOnePostResultDlg.YoneTipDialogClickListener() {
                        @Override
                        public void onLeftClick(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onRightClick(Dialog dialog) {
                            // The confirm button checks the file again: if it now exists, the
                            // preview-confirm event is sent, otherwise the opening step runs
                            // again.
                            if(slice.getSliceText().getLocalFile() != null && slice.getSliceText().getLocalFile().exists()){
                                valueMap.clear();
                                valueMap.put(INodeHelper.NodeHelperEvent.helper_event_engine_preview_confirm, -1);
                                childNodeChannel.sendNodeBundle(valueMap, logicNodeName());
                            }else{
                                notivateSpeaker();
                            }
                            dialog.dismiss();
                        }
                    }));
                    // A slice without its voice file never lets the step move on.
                    return false;
                }else{
                    isNextCondition = true;
                }
            }
        }
        // When control gets here, default mode gives true even with an empty slice list; in other
        // modes an empty list leaves the flag as it was.
        if(mEditorContext.checkCurrentEditor(YoneEditorContext.EditorMode.type_default)){
            isNextCondition = true;
        }
        return isNextCondition;
    }

    /**
     * Both flags start false, are set by the dialog clicks and the slice loop, and are read by
     * both branches of speakerReady.
     */
    boolean isNextCondition = false;
    boolean isShowFirst = false;

    @Override
    public void doAfterLogicCondition() {
        super.doAfterLogicCondition();
        // After the base step, any loading dialog on screen is closed; a following speaker node
        // calls this through getPrevious when it opens.
        DialogPoolHelper.dismissLoadingDialog();
    }

    @Override
    public String logicNodeName() {
        return "yone-speaker-node"+logicName;
    }

    /**
     * Sends events to the host. In hot-news mode, once the voice is read in, the speaker door's
     * door_init chain lays the picture and captions out over it.
     */
    private final INodeHelper.IChildNodeChannel childNodeChannel = new INodeHelper.AbsChildNodeChannel() {

        @Override
        public void notifyNodeBundle(Map<Integer, Object> map) {
            if (map.containsKey(INodeHelper.NodeHelperEvent.helper_event_caption_audio_handle) && getModeDoor() != null
                    && mEditorContext.checkCurrentEditor(YoneEditorContext.EditorMode.mode_hot_news)) {
                getModeDoor().modeHandle(BusinessEventConstants.door_init, null);
            }
        }

    };

    private final Map<Integer, Object> valueMap = new HashMap<>();
    private final Map<String, Object> mapValue = new HashMap<>();

    private final String logicName;

    @Override
    public void attachHostArea(ViewGroup parentContainer, IFlowNode.IFlowNodeHost parentNodeHost) {
        this.mHostArea = parentContainer;
        this.mHost = parentNodeHost;

        // Handing over the channel lets host events reach notifyNodeBundle; onBackPressed uses
        // mHost, so this must run before any back press.
        this.mHost.attachNodeChannel(childNodeChannel);
    }

    @Override
    public IFlowNode.IFlowNodeHost getAttachHost() {
        return mHost;
    }

    @Override
    public ViewGroup onAttachArea() {
        return mHostArea;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
    }

}
