/*
 * Runs the multi-part editing board as a fragment-backed flow node. It inflates one layout with a
 * main preview window, a track window, a bottom container and a floating layer, and attaches a
 * child view to each. Child views reach it through channels registered with a
 * MultiEditorNodeHelper. They report events as maps keyed by INodeHelper event codes; helperCore
 * checks the keys one by one and answers by opening panels, queuing processors, finishing the node
 * or rebroadcasting to every channel through the shared transferMap. Function-item clicks from the
 * GX sub event manager are turned into the same maps, and processor results come back through
 * loaderCallback.
 */
package com.dranero.yyjj.ui.yone.kit.common;

import com.zentazo.edit_business.gxcore.ConcreteSubscriber;
import com.zentazo.edit_business.gxcore.GXEvent;
import com.zentazo.edit_business.gxcore.GXMainEventManager;
import com.zentazo.edit_business.gxcore.GXSubEventManager;
import com.zentazo.edit_business.nav.FuncItem;
import com.zentazo.edit_business.util.BuilderDataHelper;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dranero.yyjj.state.OnSafeClickListener;
import com.zentazo.lib_base.eventBus.YOneEventMsgEvent;
import com.zentazo.edit_business.base.AbsPageFlowNode;
import com.zentazo.edit_business.base.AbstractProcessor;
import com.zentazo.edit_business.base.IFlowNode;
import com.zentazo.edit_business.base.INodeHelper;
import com.zentazo.edit_business.base.YoneProcessorGroup;
import com.dranero.yyjj.ui.yone.kit.common.editor.YOneSelectorView;
import com.dranero.yyjj.ui.yone.kit.common.editor.YoneEditCaptionView;
import com.dranero.yyjj.ui.yone.kit.common.editor.YoneEditMainView;
import com.dranero.yyjj.ui.yone.kit.common.editor.YoneSliceView;
import com.dranero.yyjj.ui.yone.kit.common.editor.YoneSpeakerWithBgView;
import com.dranero.yyjj.ui.yone.kit.common.editor.YoneTrackMainView;
import com.dranero.yyjj.ui.yone.kit.common.processor.YOneSliceProcessor;
import com.dranero.yyjj.ui.yone.kit.common.sec.AbsExtension;
import com.dranero.yyjj.ui.yone.kit.common.sec.YOneAutoCaptionBottom;
import com.dranero.yyjj.ui.yone.kit.common.sec.YOneTxtStyleBottom;
import com.dranero.yyjj.ui.yone.kit.common.sec.YoneBottomFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.sec.YoneOtherBottom;
import com.zentazo.lib_base.eventBus.YOnePostResultDlg;
import com.zentazo.lib_base.eventBus.YoneEventTipDialogVO;
import com.zentazo.lib_base.view.DialogPoolHelper;
import com.dranero.yyjj.ui.yone.util.MediaUtils;
import com.veltatix.base.utils.ToastUtils;
import com.veltatix.base.utils.YOneLogger;
import com.veltatix.engine.EditorEngine;
import com.veltatix.engine.bean.MeicamAudioClip;
import com.veltatix.engine.bean.MeicamAudioTrack;
import com.veltatix.engine.bean.MeicamTimeline;
import com.veltatix.myvideo.R;
import com.veltatix.myvideo.ui.bean.ITrackClip;
import com.veltatix.myvideo.util.PixelPerMicrosecondUtil;
import com.zentazo.lib_base.view.CommonLoadingDialog;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.YoneEditorContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 多段式编辑 ---- 默认第一个子节点
 */
public class MultiEditorFlowNode extends AbsPageFlowNode implements PixelPerMicrosecondUtil.PixelPerMicrosecondChangeListener, IFlowNode.IFlowNodeHost {

    /**
     * The four containers are found in initView, so every method that touches them expects
     * childViewCreated to have run first.
     */
    private ViewGroup mEditMainContainer;
    private ViewGroup mEditTrackContainer;
    private ViewGroup mFlowerContainer;
    private ViewGroup mBottomContainer;
    //编辑功能区----模式
    private int flowMode;
    /**
     * Set by childNodeArea; when present it alone decides checkNextCondition.
     */
    private IFlowNode.IFlowNodeBoard nFlowNode;
    private YoneEditMainView mEditMainView;
    /**
     * Stays null unless attachMainEventCore runs with a non-null core before initView; without it
     * the board subscriber is never subscribed and function-item clicks never arrive.
     */
    private GXSubEventManager mSubEventManager;

    /**
     * In the mode-door flow: the preview's event subscriber joins this main event core once the
     * preview is built.
     */
    public void attachMainEventCore(GXMainEventManager mainEventCore) {
        // Passing null clears the manager, so a later initView subscribes nothing and onDestroy
        // has nothing to stop.
        mSubEventManager = mainEventCore == null ? null : new GXSubEventManager(mainEventCore);
    }
    /**
     * The action bar's function items open this board's own panels, as the bottom nodes' buttons
     * do; a confirmed caption edit goes back to the action bar's door.
     */
    private final ConcreteSubscriber mBoardSubscriber = new ConcreteSubscriber(logicNodeName()) {
        @Override
        public List<String> getSubscribedEvents() {
            // Only function-item clicks are received here; caption-confirm and caption-style
            // events go the other way and are published from helperCore.
            return Collections.singletonList(GXEvent.event_funcItem_click);
        }

        @Override
        public void onEvent(GXEvent event) {
            super.onEvent(event);
            // Any payload that is not a FuncItem gives an empty title, which matches no branch, so
            // extra stays empty and nothing is dispatched.
            String title = event.getData() instanceof FuncItem ? ((FuncItem) event.getData()).getTitle() : "";
            HashMap<Integer, Object> extra = new HashMap<>();
            HashMap<String, Integer> params = new HashMap<>();
            // Each branch builds the same map shape that the bottom views send, so helperCore
            // handles a click here exactly like a click on the matching bottom button.
            if (BuilderDataHelper.EDITOR_SUBTITLE_TITLE.equals(title)) {
                // The caption board's modes: 2 builds the role captions of the create mode.
                extra.put(INodeHelper.NodeHelperEvent.helper_event_engine_next_txt_edit, mEditorContext.checkCurrentEditor(YoneEditorContext.EditorMode.mode_create) ? 2 : 1);
            } else if (BuilderDataHelper.EDITOR_ADD_PIP_TITLE.equals(title)) {
                // param_01 1 takes the non-zero branch of the watermark handler, where param_02 0
                // opens the picture-in-picture selector.
                params.put("param_01", 1);
                params.put("param_02", 0);
                extra.put(INodeHelper.NodeHelperEvent.helper_event_bottom_water_mark_click, params);
            } else if (BuilderDataHelper.EDITOR_ADD_NEW_TXT_TITLE.equals(title) || BuilderDataHelper.EDITOR_SUBTITLE_STYLE_TITLE.equals(title)) {
                // param_01 3 falls into the default case of the bottom-click switch: param_02 1
                // attaches the text-style panel in mode 1, and -1 resets the main window and
                // attaches it in mode 0.
                params.put("param_01", 3);
                params.put("param_02", BuilderDataHelper.EDITOR_ADD_NEW_TXT_TITLE.equals(title) ? 1 : -1);
                extra.put(INodeHelper.NodeHelperEvent.helper_event_bottom_click, params);
            } else if (BuilderDataHelper.EDITOR_ADD_MARK_TITLE.equals(title) || BuilderDataHelper.EDITOR_EDITOR_MARK_TITLE.equals(title)) {
                // param_01 2 turns into a watermark event for the children, with param_02 0 for
                // add and 1 for edit.
                params.put("param_01", 2);
                params.put("param_02", BuilderDataHelper.EDITOR_ADD_MARK_TITLE.equals(title) ? 0 : 1);
                extra.put(INodeHelper.NodeHelperEvent.helper_event_bottom_click, params);
            }
            if (!extra.isEmpty()) {
                // Goes through helperCore, the same entry the child channels use, so the
                // synthesized map is both dispatched by the helper and handled by the key checks
                // there.
                helperCore.handleChildNodeExtra(extra);
            }
        }
    };
    private YoneTrackMainView mTrackMainView;
    private MultiEditorNodeHelper nodeHelper;
    private YOneAutoCaptionBottom mAutoCaptionView;
    private YoneEditCaptionView mEditCaptionView;
    private YoneSliceView mSliceView;
    private YoneSpeakerWithBgView mNSpeakerView;
    private YOneSelectorView mSelectView;
    private YoneOtherBottom mOtherView;
    private YOneTxtStyleBottom mTxtStyleView;
    private YoneBottomFlowNode mStyleBottom;
    private INodeHelper.IChildNodeChannel mMainChannel;
    private INodeHelper.IChildNodeChannel mTrackChannel;
    private INodeHelper.IChildNodeChannel mSliceChannel;
    //通讯中继站
    private final HashMap<Integer, Object> transferMap = new HashMap<>();

    /**
     * Bundle key under which flowMode is saved as a string and read back in onCreate.
     */
    private String OUT_STATE_KEY = "OUT_STATE_KEY";

    /**
     * Default mode 1 is below 2, so initView adds the slice bottom view and a prepared preview
     * does not finish the node.
     */
    public MultiEditorFlowNode() {
        this.flowMode = 1;
    }

    /**
     * A mode of 2 or more skips the slice bottom view and makes helperCore finish the node as soon
     * as the preview reports it is prepared.
     */
    public MultiEditorFlowNode(int flowMode) {
        this.flowMode = flowMode;
    }

    @Override
    public void openFlowNode(Bundle param, ViewGroup handleContainer) {

        // A non-null bundle either places this fragment into the container or, when it is already
        // there, rebuilds the bottom area; a null bundle only posts a tip dialog.
        if (param != null) {
            // The cast expects the line group's attach owner to be a FragmentActivity.
            FragmentManager fragmentManager = ((FragmentActivity) mLineGroup.getAttachOwner()).getSupportFragmentManager();
            Fragment findFragment = fragmentManager.findFragmentById(handleContainer.getId());

            // The replace happens only when the container holds no fragment or another one, so
            // opening the node again does not push a duplicate back-stack entry.
            if (findFragment == null || !findFragment.equals(this)) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(handleContainer.getId(), this);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.addToBackStack(logicNodeName());
                // commit() throws IllegalStateException once the host state is saved;
                // commitAllowingStateLoss still applies the transaction, but it may be lost if the
                // activity is restored.
                if (!fragmentManager.isStateSaved()) {
                    fragmentTransaction.commit();
                } else {
                    fragmentTransaction.commitAllowingStateLoss();
                }
            } else {
                // Without a FlowNodeMode key the already-shown board is left as it is.
                if (param.containsKey("FlowNodeMode")) {
                    int mode = param.getInt("FlowNodeMode");
                    YOneLogger.e("-----apply---onFlowBack---mBottomContainer:" + mode);

                    // The bottom container is emptied for any mode, but only mode 0 puts a view
                    // back; for example, mode 1 leaves the bottom empty.
                    mBottomContainer.removeAllViews();
                    if (mode == 0) {
                        // The style bottom node is built once and reused, while the context and
                        // host area are attached again each time it opens.
                        if (mStyleBottom == null) {
                            mStyleBottom = new YoneBottomFlowNode(1, "style-bottom");
                        }
                        mStyleBottom.attachEditContext(mEditorContext);
                        mStyleBottom.attachHostArea(mBottomContainer, this);
                        mStyleBottom.openFlowNode(new Bundle(), mBottomContainer);
                    }
                }
            }
        } else {
            // The tip is posted on EventBus; its right button dismisses the dialog and its left
            // button does nothing.
            EventBus.getDefault().post(YOneEventMsgEvent.buildTextBtn("请选择路径", "error", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM, new YOnePostResultDlg.YoneTipDialogClickListener() {
                @Override
                public void onLeftClick(Dialog dialog) {

                }

                @Override
                public void onRightClick(Dialog dialog) {
                    dialog.dismiss();
                }
            }));
        }
    }

    /**
     * Handles every map sent by child channels and by mBoardSubscriber. The whole map is first
     * dispatched by the helper, then each known key is checked in source order, so a map with
     * several keys runs several branches. Only the preview-prepared key returns early and skips
     * the rest.
     */
    private final INodeHelper.INodeCore helperCore = new INodeHelper.INodeCore() {
        @Override
        public void handleChildNodeExtra(Map<Integer, Object> tmpDatas) {
            nodeHelper.dispatchChildChannel(nodeHelper, tmpDatas);
            /* 子节点传递过来的额外数据
             *  key : 数据传递key , Obj : 数据传递的对象
             * */
            if (tmpDatas.containsKey(INodeHelper.NodeHelperEvent.helper_event_multi_preview_prepared)) {
                // In modes 2 and up, a prepared preview ends this node: queued processors are
                // dropped, onNodeSuccess gets an empty bundle and the children are told it
                // succeeded. In lower modes the event is swallowed. In both cases the return skips
                // the other keys of the same map.
                if (flowMode >= 2) {
                    clearProcessorGroup();
                    Bundle drainBundle = new Bundle();
                    onNodeSuccess(drainBundle);
                    // transferMap is shared by every broadcast, so it is cleared before each put;
                    // otherwise keys left from an earlier broadcast would be sent again.
                    transferMap.clear();
                    transferMap.put(INodeHelper.NodeHelperEvent.helper_event_multi_preview_prepared_success, INodeHelper.NodeHelperEvent.helper_event_multi_preview_prepared_success);
                    nodeHelper.notifyChildChannels(transferMap);
                }
                return;
            }

            if (tmpDatas.containsKey(INodeHelper.NodeHelperEvent.helper_event_caption_content_confirm)) {
                // A confirmed caption edit is published with no payload, under this node's logical
                // name as source.
                mBoardSubscriber.publishEvent(new GXEvent(GXEvent.event_captions_confirm, null, logicNodeName()));
            }
            // A style chosen on the style panel ({param_01 clip, param_02 style}) is applied by the action bar.
            if (tmpDatas.containsKey(INodeHelper.NodeHelperEvent.helper_event_txt_clip_apply_style)) {
                // The payload is passed on unchanged and is not read here.
                mBoardSubscriber.publishEvent(new GXEvent(GXEvent.event_do_set_captions_style, tmpDatas.get(INodeHelper.NodeHelperEvent.helper_event_txt_clip_apply_style), logicNodeName()));
            }
            // Reloading resources ends the node the same way as a confirmed preview: empty success
            // bundle, then the processor group is cleared.
            if (tmpDatas.containsKey(INodeHelper.NodeHelperEvent.helper_event_reload_resource)) {
                Bundle caption = new Bundle();
                onNodeSuccess(caption);
                clearProcessorGroup();
            }
            //剪映字幕重载 同步 YOneSliceSign 数据
            if (tmpDatas.containsKey(INodeHelper.NodeHelperEvent.helper_event_tip_auto_caption_next)) {
                // The current slice sign is stored as the auto-caption sign before the helper
                // moves on, and the floating layer is closed afterwards.
                YOneTransferCore.YOneSliceSign sliceSign = mEditorContext.getSliceSign();
                mEditorContext.getSupply().setAutoCaptionSign(sliceSign);
                nodeHelper.tipAutoCaptionNext();
                mFlowerContainer.removeAllViews();
                mFlowerContainer.setVisibility(View.GONE);
            }
            //引擎到 engine --> 音依耳  并非outside
            if (tmpDatas.containsKey(INodeHelper.NodeHelperEvent.helper_event_engine_outside)) {
                // Sent as a marker whose value equals its key; children only test for the key.
                transferMap.clear();
                transferMap.put(INodeHelper.NodeHelperEvent.helper_event_engine_outside, INodeHelper.NodeHelperEvent.helper_event_engine_outside);
                nodeHelper.notifyChildChannels(transferMap);
            }
            //时间戳变化 engine --> 音依耳
            if (tmpDatas.containsKey(INodeHelper.NodeHelperEvent.helper_event_engine_ontimescroll)) {
                // The incoming map is forwarded as is, so children receive every entry in it, not
                // just the time value.
                nodeHelper.notifyChildChannels(tmpDatas);
            }
            //视频片段处理 音段处理
            if (tmpDatas.containsKey(INodeHelper.NodeHelperEvent.helper_event_engine_preview_confirm)) {
                Bundle caption = new Bundle();
                onNodeSuccess(caption);
                clearProcessorGroup();
            }
            // 剪映字幕创建
            if (tmpDatas.containsKey(INodeHelper.NodeHelperEvent.helper_event_engine_slice_gain)) {
                // The slice processor is built and added to the group only while sliceProcessor is
                // null; later slice-gain events just run the group again.
                if (sliceProcessor == null) {
                    sliceProcessor = new YOneSliceProcessor(mEditorContext, new AbstractProcessor.IProcessorProgreeCallback() {
                        @Override
                        public void onLoadDialog(CommonLoadingDialog.IAttachProgress attachLoading) {
                            // View.post moves the loading dialog onto the UI thread, whatever
                            // thread the processor reports from.
                            mEditMainContainer.post(new Runnable() {
                                @Override
                                public void run() {
                                    /* 弹出加载层*/
                                    DialogPoolHelper.INSTANCE.setShowLoading(attachLoading);
                                    DialogPoolHelper.INSTANCE.showLoadingDialog();
                                }
                            });
                        }
                    });
                    sliceProcessor.setExecuteStatusCallBack(new AbstractProcessor.IProcessorCallback() {
                        @Override
                        public void onProcessorResult(Bundle resultBundle) {
                            // Each progress message integer is forwarded to the children as an
                            // executing event.
                            if (resultBundle.containsKey(YoneProcessorGroup.PROCESSOR_RESULT_MSG)) {
                                transferMap.clear();
                                transferMap.put(INodeHelper.NodeHelperEvent.helper_event_processor_item_executeing, resultBundle.getInt(YoneProcessorGroup.PROCESSOR_RESULT_MSG));
                                nodeHelper.notifyChildChannels(transferMap);
                            }
                            // The error tip appears only when an error message is present and the
                            // result code equals result_error; the loading dialog is dismissed
                            // first.
                            if (resultBundle.containsKey(YoneProcessorGroup.PROCESSOR_RESULT_ERROR_MSG) && resultBundle.getInt(YoneProcessorGroup.PROCESSOR_RESULT_CODE) == YoneProcessorGroup.result_error) {
                                DialogPoolHelper.INSTANCE.dismissLoadingDialog();
                                EventBus.getDefault().post(YOneEventMsgEvent.buildTextBtn("字幕识别失败，请更新片段再次尝试", "系统提示", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM, new YOnePostResultDlg.YoneTipDialogClickListener() {
                                    @Override
                                    public void onLeftClick(Dialog dialog) {
                                        dialog.dismiss();
                                        // getContext can be null once the fragment is detached, so
                                        // the finish is guarded.
                                        Activity finishActivity = (Activity) getContext();
                                        if (finishActivity != null) {
                                            finishActivity.finish();
                                        }
                                    }

                                    @Override
                                    public void onRightClick(Dialog dialog) {

                                        dialog.dismiss();
                                    }
                                }));
                            }
                        }
                    });
                    addProcessor(sliceProcessor);
                }
                // Runs the queued processors; the group's overall outcome returns through
                // loaderCallback.
                runProcess();
            }
            // The value must be an Integer caption mode. The children are first told the engine is
            // outside, then the caption view is shown on the floating layer.
            if (tmpDatas.containsKey(INodeHelper.NodeHelperEvent.helper_event_engine_next_txt_edit)) {
                transferMap.clear();
                transferMap.put(INodeHelper.NodeHelperEvent.helper_event_engine_outside, INodeHelper.NodeHelperEvent.helper_event_engine_outside);
                nodeHelper.notifyChildChannels(transferMap);
                mFlowerContainer.setVisibility(View.VISIBLE);
                if (mEditCaptionView == null) {
                    mEditCaptionView = new YoneEditCaptionView();
                }
                // From mBoardSubscriber this is 2 in the create editor mode and 1 otherwise.
                mEditCaptionView.setParentNodeMode((Integer) tmpDatas.get(INodeHelper.NodeHelperEvent.helper_event_engine_next_txt_edit));
                // The caption view can replace the processor group with its own processor, but
                // doRunProcessor returns false without running anything, so that processor runs
                // only when another path calls runProcess.
                mEditCaptionView.setExtensionCallback(new AbsExtension.IExtensionCallback() {
                    @Override
                    public void doExtensionTransfer(AbstractProcessor processor, boolean isTransfer) {
                        clearProcessorGroup();
                        addProcessor(processor);
                    }

                    @Override
                    public boolean doRunProcessor() {
                        return false;
                    }
                });

                // A fresh channel is registered on each event and is not removed here.
                INodeHelper.IChildNodeChannel captionChannel = mEditCaptionView.attachView(mEditorContext, mFlowerContainer, getActivity());
                nodeHelper.addChildChannel(captionChannel);
            }

            //底部点击事件 ,创建底部自定义view,自定义view通道放到节点通知中心
            if (tmpDatas.containsKey(INodeHelper.NodeHelperEvent.helper_event_bottom_click)) {
                // The params map must hold both keys; unboxing a missing one throws a
                // NullPointerException.
                HashMap<String, Integer> params = (HashMap<String, Integer>) tmpDatas.get(INodeHelper.NodeHelperEvent.helper_event_bottom_click);
                int param_01 = params.get("param_01");
                int param_02 = params.get("param_02");
                // The floating layer is cleared and shown before the switch, even for cases that
                // attach no view, such as param_01 2.
                mFlowerContainer.removeAllViews();
                mFlowerContainer.setVisibility(View.VISIBLE);
                INodeHelper.IChildNodeChannel childNode = null;
                // param_01 1 opens the speaker panel, 2 is forwarded as a watermark event, and any
                // other value opens text-style or other bottom panels.
                switch (param_01) {
                    case 1:
                        // Built once; its callback replaces the processor group and runs it at
                        // once when the view asks.
                        if (mNSpeakerView == null) {
                            mNSpeakerView = new YoneSpeakerWithBgView(new AbsExtension.IExtensionCallback() {
                                @Override
                                public void doExtensionTransfer(AbstractProcessor yOneSpeedProcessor, boolean isTransfer) {
                                    clearProcessorGroup();
                                    addProcessor(yOneSpeedProcessor);
                                }

                                @Override
                                public boolean doRunProcessor() {
                                    return runProcess();
                                }
                            });
                        }
                        // Only param_02 3 attaches the speaker view; other values leave the
                        // floating layer shown but empty.
                        switch (param_02) {
                            case 3: {

                                transferMap.clear();
                                // The init broadcast goes out before the new speaker channel is
                                // registered after the switch, so only the channels already
                                // present receive it.
                                transferMap.put(INodeHelper.NodeHelperEvent.helper_event_speaker_init, INodeHelper.NodeHelperEvent.helper_event_speaker_init);
                                nodeHelper.notifyChildChannels(transferMap);
                                childNode = mNSpeakerView.attachView(mEditorContext, mFlowerContainer, getActivity());
                                mNSpeakerView.attachHostArea(mFlowerContainer, MultiEditorFlowNode.this);
                            }
                            break;
                        }
                        break;
                    case 2:
                        if (mOtherView == null) {
                            mOtherView = new YoneOtherBottom();
                        }
                        //转为水印点击事件通知子节点
                        transferMap.clear();
                        // The caller's params map is rewritten in place: param_01 0 makes the
                        // watermark handler forward to the children, and param_02 becomes 1 for
                        // edit and 0 for anything else.
                        params.clear();
                        params.put("param_01", 0);
                        params.put("param_02", param_02 == 1 ? 1 : 0);
                        transferMap.put(INodeHelper.NodeHelperEvent.helper_event_bottom_water_mark_click, params);
                        nodeHelper.notifyChildChannels(transferMap);
                        break;
                    default:
                        if (mOtherView == null) {
                            mOtherView = new YoneOtherBottom();
                        }
                        if (mTxtStyleView == null) {
                            mTxtStyleView = new YOneTxtStyleBottom();
                        }
                        // In both reset cases the style panel's channel is added after the switch,
                        // so the reset broadcast never reaches the new panel.
                        switch (param_02) {
                            case -1: {
                                transferMap.clear();
                                transferMap.put(INodeHelper.NodeHelperEvent.helper_event_main_window_reset, INodeHelper.NodeHelperEvent.helper_event_main_window_reset);
                                nodeHelper.notifyChildChannels(transferMap);
                                childNode = mTxtStyleView.attachView(0, mEditorContext, mFlowerContainer, getActivity());
                            }
                            break;

                            case 1: {
                                childNode = mTxtStyleView.attachView(1, mEditorContext, mFlowerContainer, getActivity());
                                transferMap.clear();
                                transferMap.put(INodeHelper.NodeHelperEvent.helper_event_main_window_reset, INodeHelper.NodeHelperEvent.helper_event_main_window_reset);
                                nodeHelper.notifyChildChannels(transferMap);
                            }
                            break;

                            // Any other param_02 attaches the other bottom view in mode 1.
                            default: {
                                childNode = mOtherView.attachView(1, mEditorContext, mFlowerContainer, getActivity());
                            }
                            break;
                        }
                        break;
                }
                // childNode stays null when nothing was attached, and then nothing is registered.
                if (childNode != null)
                    nodeHelper.addChildChannel(childNode);
            }


            // This key is handled twice: the processor group is cleared here and the floating
            // views are removed further down.
            if (tmpDatas.containsKey(INodeHelper.NodeHelperEvent.helper_event_float_layer_clear)) {
                clearProcessorGroup();
            }
            //音频处理完成 --> 刷新时间线，恢复到原始页面
            if (tmpDatas.containsKey(INodeHelper.NodeHelperEvent.helper_event_sound_transfer_audio_finish)) {
                // Posted to the UI thread. The children first hear that the audio was handled,
                // then get a fresh main-track thumbnail list; after that the floating layer closes
                // and the loading dialog is dismissed.
                mEditMainContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        YOneLogger.e("-------------audio_handle:---");
                        transferMap.clear();
                        transferMap.put(INodeHelper.NodeHelperEvent.helper_event_caption_audio_handle, INodeHelper.NodeHelperEvent.helper_event_caption_audio_handle);
                        nodeHelper.notifyChildChannels(transferMap);
                        List<ITrackClip> thumbnailList = nodeHelper.getMainTrackThumbnailList();
                        transferMap.clear();
                        transferMap.put(INodeHelper.NodeHelperEvent.helper_event_thumblist, thumbnailList);
                        nodeHelper.notifyChildChannels(transferMap);
                        mFlowerContainer.removeAllViews();
                        mFlowerContainer.setVisibility(View.GONE);
                        DialogPoolHelper.INSTANCE.dismissLoadingDialog();
                    }
                });
            }
            // The chosen media is converted with transferVO and handed to the helper together with
            // the bottom container; a null value is ignored.
            if (tmpDatas.containsKey(INodeHelper.NodeHelperEvent.helper_event_media_select_pip)) {
                //画中画选择
                MediaUtils.MediaVO mediaVO = (MediaUtils.MediaVO) tmpDatas.get(INodeHelper.NodeHelperEvent.helper_event_media_select_pip);
                if (mediaVO != null) {
                    nodeHelper.handlePip(mEditorContext, mBottomContainer, mediaVO.transferVO());
                }
            }
            // Second check of the float-layer-clear key, which removes the floating panels after
            // the processor group was cleared above.
            if (tmpDatas.containsKey(INodeHelper.NodeHelperEvent.helper_event_float_layer_clear)) {
                mFlowerContainer.removeAllViews();  //首先僵尸的弹窗清除掉
                mFlowerContainer.setVisibility(View.GONE);
            }
            // param_01 0, which is what the bottom-click case 2 produces, forwards the whole map
            // to the children. Any other param_01 uses param_02: 0 opens the selector, 1 removes
            // the picture-in-picture, and other values do nothing.
            if (tmpDatas.containsKey(INodeHelper.NodeHelperEvent.helper_event_bottom_water_mark_click)) {
                HashMap<String, Integer> params = (HashMap<String, Integer>) tmpDatas.get(INodeHelper.NodeHelperEvent.helper_event_bottom_water_mark_click);
                int param_01 = params.get("param_01");
                int param_02 = params.get("param_02");


                switch (param_01) {
                    case 0:
                        //转发给子节点处理
                        nodeHelper.notifyChildChannels(tmpDatas);
                        break;
                    default:
                        switch (param_02) {
                            case 0: {
                                //启动画中画选择
                                mFlowerContainer.setVisibility(View.VISIBLE);
                                if (mSelectView == null) {
                                    mSelectView = new YOneSelectorView();
                                }
                                // A new selector channel is registered each time the selector
                                // opens.
                                INodeHelper.IChildNodeChannel selectorChannel = mSelectView.attachView(mEditorContext, mFlowerContainer, getActivity());
                                nodeHelper.addChildChannel(selectorChannel);
                            }
                            break;

                            case 1: {
                                nodeHelper.handleRemovePip(mEditorContext);
                            }
                            break;
                        }
                        break;
                }
            }
            // A successful picture-in-picture add is forwarded whole so that the children can
            // refresh.
            if (tmpDatas.containsKey(INodeHelper.NodeHelperEvent.helper_event_media_add_pip)) {
                //添加画中画 成功
                nodeHelper.notifyChildChannels(tmpDatas);
            }
        }
    };
    /**
     * Registered with the engine in initView and removed in onDestroy; its callbacks take no
     * action.
     */
    EditorEngine.OnTrackChangeListener trackChange = new EditorEngine.OnTrackChangeListener() {
        @Override
        public void audioEditCopyClip(long startPos, MeicamAudioClip sourceClip, MeicamAudioTrack trackInfo) {

        }

        @Override
        public void audioEditDeleteClip(boolean resetDuration) {

        }

        @Override
        public void audioEditCutClip(MeicamAudioTrack audioTrackInfo, long cutPoint) {

        }
    };
    //编辑引擎时间线变化回调
    EditorEngine.OnTimelineChangeListener timelineChagne = new EditorEngine.OnTimelineChangeListener() {
        @Override
        public void onTimelineChanged(MeicamTimeline meicamTimeline, boolean force) {

        }

        @Override
        public void refreshEditorTimelineView(int scrollTimelinePosition) {

        }

        @Override
        public void onNeedTrackSelectChanged(int type, long trackSrc) {

        }

        @Override
        public void onAddStickerCaptionPicFx(Object asset, int editMode) {

        }

        // The only timeline callback that acts: any tip code shows the unusable-space toast and is
        // logged.
        @Override
        public void onTips(int code) {
            ToastUtils.showShort(R.string.unusable_space);

            YOneLogger.e("YoneTag", "---onTips:----" + "unusable_space");

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain the four container ids that initView looks up.
        return inflater.inflate(com.dranero.yyjj.R.layout.yone_frag_edit_board, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the mode saved by onSaveInstanceState. A missing or unparsable value raises an
        // exception that is printed, and the constructor's mode is kept.
        if (savedInstanceState != null) {
            try {
                flowMode = Integer.parseInt(savedInstanceState.getString(OUT_STATE_KEY));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void childViewCreated(View view, Bundle savedInstanceState) {
        // The pixel scale is set up before initView, which may already lay out the timeline.
        PixelPerMicrosecondUtil.init(getContext());
        initView(view);
    }

    private void initView(View rootView) {
        // The helper is created once and reused if the view is rebuilt; helperCore is passed in so
        // that channel events land there.
        if (nodeHelper == null) {
            nodeHelper = new MultiEditorNodeHelper(mEditorContext, helperCore);
        }
        setLoaderCallback(loaderCallback);

        mEditMainContainer = rootView.findViewById(com.dranero.yyjj.R.id.fl_edit_main_window);
        mEditTrackContainer = rootView.findViewById(com.dranero.yyjj.R.id.fl_edit_track_window);
        mBottomContainer = rootView.findViewById(com.dranero.yyjj.R.id.fl_bottom_container);
        mFlowerContainer = rootView.findViewById(com.dranero.yyjj.R.id.fl_flower_layer);
        // Tapping the floating layer's background closes every floating panel at once.
        mFlowerContainer.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                mFlowerContainer.removeAllViews();
                mFlowerContainer.setVisibility(View.GONE);
            }
        });
        // Registered before the views attach, so a scale change during layout already triggers a
        // seek broadcast.
        PixelPerMicrosecondUtil.addPixelPerMicrosecondChangeListener(this);
        mEditMainView = new YoneEditMainView(mEditorContext);
        // The main view gets the mode and the child fragment manager, and it returns the channel
        // through which it talks to the helper.
        INodeHelper.IChildNodeChannel childNode = mEditMainView.attachView(flowMode, mEditMainContainer, getActivity(), getChildFragmentManager());
        // The preview's subscriber and the board subscriber join only when a main event core was
        // attached; start follows both subscriptions.
        if (mSubEventManager != null) {
            mSubEventManager.subscribe(mEditMainView.eventSubscribe());
            mSubEventManager.subscribe(mBoardSubscriber);
            mSubEventManager.start();
        }
        // The channel is also stored so that onDestroyView can unregister it.
        nodeHelper.addChildChannel(childNode);
        mMainChannel = childNode;

        mTrackMainView = new YoneTrackMainView(mEditorContext);
        INodeHelper.IChildNodeChannel trackChannel = mTrackMainView.attachView(flowMode, mEditTrackContainer, getActivity());
        nodeHelper.addChildChannel(trackChannel);
        mTrackChannel = trackChannel;
        // The thumbnail list is broadcast only after both the main and track channels are
        // registered, so both receive it.
        List<ITrackClip> thumNailList = nodeHelper.getMainTrackThumbnailList();
        transferMap.clear();
        transferMap.put(INodeHelper.NodeHelperEvent.helper_event_thumblist, thumNailList);
        nodeHelper.notifyChildChannels(transferMap);

        // Replaced on each view creation and removed in onDestroy.
        mEditorContext.getEditorEngine().setOnTrackChangeListener(trackChange);
        mEditorContext.getEditorEngine().setOnTimelineChangeListener(timelineChagne);
        YOneLogger.e("----------flowMode:----" + flowMode);


        // Modes below 2 get the slice bottom view; its channel is stored, and the view also
        // answers checkNextCondition.
        if (flowMode < 2) {
            mSliceView = new YoneSliceView(0, "slice-bottom");
            INodeHelper.IChildNodeChannel channel = mSliceView.attachView(mEditorContext, mBottomContainer);
            nodeHelper.addChildChannel(channel);
            mSliceChannel = channel;
        }
    }

    @Override
    public String logicNodeName() {
        return "editor-main-border";
    }

    @Override
    public void onResume() {
        super.onResume();
        // On resume the engine seeks to the core timeline's current position, so the preview shows
        // that frame again.
        mEditorContext.getEditorEngine().seekTimeline(mEditorContext.getCoreTimeLine().getCurrentPosition(), 0);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops engine playback whenever the fragment is no longer visible.
        mEditorContext.getEditorEngine().stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (nodeHelper != null) {
            if (mMainChannel != null) {
                nodeHelper.removeChildChannel(mMainChannel);
                mMainChannel = null;
            }
            if (mTrackChannel != null) {
                nodeHelper.removeChildChannel(mTrackChannel);
                mTrackChannel = null;
            }
            if (mSliceChannel != null) {
                nodeHelper.removeChildChannel(mSliceChannel);
                mSliceChannel = null;
            }
        }
    }


    @Override
    public void onDestroy() {
        // Stops the event manager, detaches both engine listeners, clears the engine and resets
        // the pixel scale. removeAllListener drops every scale listener, not just this node.
        super.onDestroy();
        if (mSubEventManager != null) {
            mSubEventManager.stop();
        }
        mEditorContext.getEditorEngine().removeOnTimelineChangeListener(timelineChagne);
        mEditorContext.getEditorEngine().removeOnTrackChangeListener(trackChange);
        mEditorContext.getEditorEngine().clear();
        PixelPerMicrosecondUtil.resetScale();
        PixelPerMicrosecondUtil.removeAllListener();
    }

    @Override
    public void onPixelPerMicrosecondChange(double nowPixelPerMicrosecond, float changeScale) {
        // The engine seeks to 0, then its current position is broadcast so that the track views
        // realign to the new scale.
        mEditorContext.getEditorEngine().seekTimeline(0);
        seekViewOnPlay(mEditorContext.getEditorEngine().getCurrentTimelinePosition());
    }

    private void seekViewOnPlay(long curPosition) {
        // Without a core timeline no seek broadcast is sent.
        if (mEditorContext.getCoreTimeLine() == null) {
            return;
        }
        transferMap.clear();
        transferMap.put(INodeHelper.NodeHelperEvent.helper_event_engine_seekViewOnPlay, curPosition);
        nodeHelper.notifyChildChannels(transferMap);
    }

    @Override
    public void childNodeArea(IFlowNode.IFlowNodeBoard flowNode) {
        this.nFlowNode = flowNode;
        nFlowNode.attachHostArea(mBottomContainer, MultiEditorFlowNode.this);
    }

    @Override
    public boolean checkNextCondition() {
        // A child board decides first, then the slice view; with neither, as in mode 2 without a
        // child board, the answer is true.
        return nFlowNode == null ? (mSliceView != null ? mSliceView.checkNextCondition() : true) : nFlowNode.checkNextCondition();
    }

    @Override
    public boolean onBackPressed(Bundle onBackPress) {
        // Back removes only the topmost floating view and hides the layer once it is empty; the
        // base class result is returned either way.
        if (mFlowerContainer.getChildCount() != 0) {
            mFlowerContainer.removeViewAt(mFlowerContainer.getChildCount() - 1);
        }
        if (mFlowerContainer.getChildCount() == 0) {
            mFlowerContainer.setVisibility(View.GONE);
        }
        return super.onBackPressed(onBackPress);
    }

    @Override
    public boolean doBackPressed(Bundle onBackPress) {
        // Delegates so that host-driven and system back presses take the same path.
        return onBackPressed(onBackPress);
    }

    @Override
    public void attachNodeChannel(INodeHelper.IChildNodeChannel childNode) {
        // Lets external views register their channels with this board's helper so they receive the
        // broadcasts.
        nodeHelper.addChildChannel(childNode);
    }

    @Override
    public void detachNodeChannel(INodeHelper.IChildNodeChannel childNode) {
        nodeHelper.removeChildChannel(childNode);
    }


    /**
     * Appends a new slice to the slice sign. The engine returns start, end, track index and slice
     * index in positions 0 to 3. The track index is stored only while it is still -1, and the
     * slice index ends as the list size before the add, for example 0 for the first slice.
     */
    private void handleAutoCaption(YoneEditorContext mEditorContext) {
        YOneTransferCore.YOneSliceSign sliceSign = mEditorContext.getSliceSign();
        YOneTransferCore.YOneSliceSign.YOneSlice slice = sliceSign.addYOneSlice();

        long[] signResult = mEditorContext.getEditorEngine().addYoneSignByAllSlice(slice.getSliceText().getAItextLabel(), slice.getSliceIndex());

        slice.sliceStartIndex = signResult[0];
        slice.sliceEndIndex = signResult[1];
        if (sliceSign.getSliceTrackIndex() == -1) {
            sliceSign.setSliceTrackIndex((int) signResult[2]);
        }
        slice.setSliceIndex((int) signResult[3]);
        slice.setSliceIndex(sliceSign.getSlicesList().size());
        sliceSign.getSlicesList().add(slice);
        sliceSign.syncDataContainer(slice);
    }

    /**
     * Built lazily by the slice-gain branch of helperCore.
     */
    YOneSliceProcessor sliceProcessor;


    /**
     * After the processor group finishes, the children are told of success or failure, tagged with
     * the current flow node's logical name, or an empty string when that name is null. Nothing is
     * sent when there is no current node, and onNext does nothing.
     */
    YoneProcessorGroup.ILoaderCallback loaderCallback = new YoneProcessorGroup.ILoaderCallback() {
        @Override
        public void onSuccess(String nodeName) {
            if (mLineGroup.getCurFlowNode() != null) {
                transferMap.clear();
                String nodeLogicName = mLineGroup.getCurFlowNode().logicNodeName() == null ? "" : mLineGroup.getCurFlowNode().logicNodeName();
                transferMap.put(INodeHelper.NodeHelperEvent.helper_event_processor_all_success, nodeLogicName);
                nodeHelper.notifyChildChannels(transferMap);
            }
        }

        @Override
        public void onFailed(AbstractProcessor processorException, String nodeName) {
            if (mLineGroup.getCurFlowNode() != null) {
                transferMap.clear();
                String nodeLogicName = mLineGroup.getCurFlowNode().logicNodeName() == null ? "" : mLineGroup.getCurFlowNode().logicNodeName();
                transferMap.put(INodeHelper.NodeHelperEvent.helper_event_processor_all_failed, nodeLogicName);
                nodeHelper.notifyChildChannels(transferMap);
            }
        }

        @Override
        public void onNext(AbstractProcessor nextProcess) {
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved as a string so that onCreate can parse it back with Integer.parseInt.
        outState.putString(OUT_STATE_KEY, flowMode + "");
    }

}
