/*
 * Drives an editor's chain of flow nodes as a single process-wide group. Callers create the editor
 * context with mode, register nodes with addFlowNode, pass a container and lifecycle owner to
 * prepareNodeContainer, set a loader callback, then call activeGroup. activeGroup feeds a success
 * result into the shared result callback, which opens the first node. From then on, each node
 * reports success, back or failure through that same callback, which moves mCurFlowNode to the
 * next or previous node, attaches the editor context and opens the node in the right container
 * while a loading dialog covers the switch. Back presses go to the current node and may end in an
 * exit or save-draft dialog, and clear tears down the engine and drops the singleton.
 */
package com.zentazo.edit_business.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.veltatix.base.utils.ThreadUtils;
import com.veltatix.base.utils.YOneLogger;
import com.veltatix.engine.EngineCallbackManager;
import com.veltatix.myvideo.util.ColorUtils;
import com.zentazo.edit_business.gxcore.GXMainEventManager;
import com.zentazo.edit_platform.YoneEditorContext;
import com.zentazo.edit_platform.YoneMultiEditorContext;
import com.zentazo.edit_platform.util.ModeConverter;
import com.zentazo.edit_platform.vo.ResSubtitleCharLimitVo;
import com.zentazo.lib_base.eventBus.YOneEventMsgEvent;
import com.zentazo.lib_base.eventBus.YOnePostResultDlg;
import com.zentazo.lib_base.eventBus.YoneEventTipDialogVO;
import com.zentazo.lib_base.point.EventTrackerQueue;
import com.zentazo.lib_base.point.YoneEvent;
import com.zentazo.lib_base.view.BusinessLoadingDialog;
import com.zentazo.lib_base.view.DialogPoolHandleTipListener;
import com.zentazo.lib_base.view.DialogPoolHelper;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * description：流程管理类
 */
public class YoneFlowLineGroup {


    /**
     * Created by mode(). setIsOpenGuide reads it without a null check, so mode must run first, and
     * clear sets it back to null.
     */
    private YoneEditorContext editorContext;

    public YoneEditorContext getEditorContext() {
        return editorContext;
    }

    /**
     * Bundle key under which a node puts one of the three result codes below. onNodeResult treats
     * any value other than success or back as a failure.
     */
    public static String NODE_RESULT_CODE = "NODE_RESULT_CODE";
    public static String NODE_RESULT_ERROR_MSG = "NODE_RESULT_ERROR_MSG";

    public static int node_result_success = 100001;
    public static int node_result_error = 100002;
    public static int node_result_back = 100003;

    /**
     * Registered nodes. Navigation follows each node's getNext and getPrevious links, and findNode
     * picks the entry node from the param_02 value.
     */
    FlowNodeList flowNodes = new FlowNodeList();

    private ViewGroup mNodeContainer;
    private LifecycleOwner mOwner;
    private IFlowNode mCurFlowNode;
    private IFlowNodeLoaderCallBack mNodeLoaderCallBack;
    /**
     * Created lazily by getInstance and reset to null by clear, so the first getInstance after a
     * clear returns a new group with no nodes and no context.
     */
    public static YoneFlowLineGroup mFlowLineGroup;
    private BusinessLoadingDialog mBusinessLoading;
    private GXMainEventManager gxMainEventCore;
    private DialogPoolHandleTipListener mDialogPoolHandleTipListener;
    private IFlowNodeGuideTutorial iFlowNodeGuideTutorial;

    private YoneFlowLineGroup() {

    }

    public static YoneFlowLineGroup getInstance() {
        if (mFlowLineGroup == null) {
            mFlowLineGroup = new YoneFlowLineGroup();
        }
        return mFlowLineGroup;
    }

    /**
     * The shared result callback and the group are wired in before insertion, so the node can
     * report results and reach the group as soon as it is opened.
     */
    public void addFlowNode(IFlowNode node) {
        YOneLogger.e("-----addFlowNode:" + node);
        node.setFlowNodeResultCallback(nodeResultCallBack);
        node.attachNodeGroup(this);
        flowNodes.insert(node);
    }

    public void removeFlowNode(IFlowNode node) {
        flowNodes.deleteNode(node);
    }

    public void addFlowNodeLoaderCallBack(IFlowNodeLoaderCallBack callBack) {
        this.mNodeLoaderCallBack = callBack;
    }

    /**
     * With at least one node registered, the success code sent while mCurFlowNode is still null
     * makes the result callback open the entry node chosen by the bundle's param_02 (0 when
     * absent). With no nodes, this call only prepares the loading dialog.
     */
    public void activeGroup(Bundle bundle) {
        if (flowNodes != null && !flowNodes.isEmpty()) {
            bundle.putInt(NODE_RESULT_CODE, node_result_success);
            nodeResultCallBack.onNodeResult(bundle);
        }

        // The owner is cast to Activity here, so prepareNodeContainer must have supplied an
        // Activity first. The dialog is made after the first node opens, which does not matter
        // because doOnNext shows it only when leaving a node.
        if (mBusinessLoading == null) {
            mBusinessLoading = new BusinessLoadingDialog((Activity) mOwner);
        }
    }

    public void prepareNodeContainer(ViewGroup container, LifecycleOwner owner) {
        mNodeContainer = container;
        mOwner = owner;
    }

    public LifecycleOwner getAttachOwner() {
        return mOwner;
    }

    /**
     * The node fills the bundle to say how to exit. "FlowNodeMode" and "exit_extra" show no dialog
     * here. The other cases ask before finishing. Default, plus_video and auto_ex modes finish
     * without saving (their drafts could not be opened again); other modes offer the draft save.
     */
    public boolean onBackPressed() {
        // Stays false when no node is current, which leaves the back press to the caller. When the
        // node consumes the press, the keys it put in the bundle choose which dialog, if any,
        // follows.
        boolean consumed = false;
        if (mCurFlowNode != null) {
            Bundle bundle = new Bundle();
            consumed = mCurFlowNode.onBackPressed(bundle);

            // 是否消费掉了返回动作
            if (consumed) {
                // 是否期望退出
                if (bundle.containsKey("FlowNodeMode")) {

                } else if (bundle.containsKey("exit_extra")) {

                } else if (bundle.containsKey("bundle_extra")
                        && getEditorContext().checkCurrentEditor(YoneEditorContext.EditorMode.mode_choose_wisely_will)) {
                    commonDialogTip("退出后文件将不会保存");
                } else {
                    if (getEditorContext().checkCurrentEditor(YoneEditorContext.EditorMode.type_default, YoneEditorContext.EditorMode.type_plus_video, YoneEditorContext.EditorMode.type_auto_ex)) {
                        commonDialogTip("退出后文件将不会保存");
                    } else {
                        saveDraftDialogTip(mCurFlowNode, getEditorContext().getEditorMode());
                    }
                }
            }
        }
        return consumed;
    }

    /**
     * Posts a two-button tip through EventBus. Only the left-button handler saves. The
     * right-button handler only dismisses the dialog.
     */
    private void saveDraftDialogTip(IFlowNode curFlowNode, YoneEditorContext.EditorMode editorMode) {
        EventBus.getDefault().post(YOneEventMsgEvent.
                buildTextBtnWithLeftBtn("退出后视频将被自动存储到草稿箱中",
                        "返回", "确定", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CANCEL,
                        new YOnePostResultDlg.YoneTipDialogClickListener() {
                            @Override
                            public void onLeftClick(Dialog dialog) {
                                dialog.dismiss();
                                // Tracks the start of the save with the mode name and, when a
                                // transfer core exists, its video id.
                                HashMap<String, Object> preEventPm = new HashMap<>();
                                preEventPm.put("modType", ModeConverter.getModeName(editorMode));
                                preEventPm.put("actionBehavior", "点击保存草稿");
                                if (editorContext != null && editorContext.getTransferCore() != null) {
                                    preEventPm.put("videoId", editorContext.getTransferCore().getEventVideoID());
                                }
                                EventTrackerQueue.addEventMessage(new YoneEvent("save_draft_start", preEventPm));
                                if (curFlowNode != null) {
                                    curFlowNode.onDraftFlowNode();
                                    // In type_auto_mux mode the activity finishes right after the
                                    // node's onDraftFlowNode and skips syscSaveDraft.
                                    if (editorMode == YoneEditorContext.EditorMode.type_auto_mux) {
                                        finishActivity();
                                        return;
                                    }
                                }
                                // Reached in every other mode, and also when curFlowNode is null,
                                // so the draft is saved through the editor context before
                                // finishing.
                                getEditorContext().syscSaveDraft();
                                finishActivity();
                            }

                            @Override
                            public void onRightClick(Dialog dialog) {
                                dialog.dismiss();
                            }
                        }));
    }

    /**
     * Exit confirmation without saving. The left-button handler finishes the activity, and the
     * right-button handler only dismisses the dialog.
     */
    private void commonDialogTip(String tips) {
        EventBus.getDefault().post(YOneEventMsgEvent.
                buildTextBtnWithLeftBtn(tips,
                        "返回", "确定", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CANCEL,
                        new YOnePostResultDlg.YoneTipDialogClickListener() {
                            @Override
                            public void onLeftClick(Dialog dialog) {
                                dialog.dismiss();
                                finishActivity();
                            }

                            @Override
                            public void onRightClick(Dialog dialog) {
                                dialog.dismiss();
                            }
                        }));
    }

    /**
     * A null owner, or one that is not a FragmentActivity, throws here. The exception is printed
     * and nothing finishes, which is the result once clear or a finished flow has set mOwner to
     * null.
     */
    private void finishActivity() {
        try {
            ((FragmentActivity) mOwner).finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public IFlowNode getCurFlowNode() {
        return mCurFlowNode;
    }

    /**
     * Teardown runs in this order: the event core, the nodes, the current node's processor groups,
     * then the engine is stopped before it is cleared, and finally cover state, colours and engine
     * callbacks are reset.
     */
    public void clear() {
        try {
            if (gxMainEventCore != null) {
                gxMainEventCore.release();
            }
            flowNodes.clear();
            mNodeContainer = null;
            mOwner = null;
            if (mCurFlowNode != null) {
                if (mCurFlowNode instanceof AbsPageFlowNode) {
                    ((AbsPageFlowNode) mCurFlowNode).clearProcessorGroup();
                } else if (mCurFlowNode instanceof AbsYOneFlowNode) {
                    ((AbsYOneFlowNode) mCurFlowNode).clearProcessorGroup();
                }
            }
            // A null editorContext (mode never called, or clear already run) throws here. The
            // catch logs it, and the finally block still resets the group fields and the
            // singleton.
            editorContext.getEditorEngine().stop();
            editorContext.getEditorEngine().clear();

            editorContext.setCoverVideoClip(null);
            if (editorContext.getTransferCore() != null) {
                editorContext.getTransferCore().setCoverPath("");
            }
            if (editorContext.isMultipleModel()) {
                ColorUtils.clearColorList();
            }
            EngineCallbackManager.get().unregisterAll();
            mCurFlowNode = null;
            mFlowLineGroup = null;
            editorContext = null;
        } catch (Exception e) {
            YOneLogger.e("--- " + getClass().getName() + "---> clear --> " + e);
        } finally {
            // Repeats the resets so the group ends up released even when a teardown step above
            // threw.
            flowNodes.clear();
            mNodeContainer = null;
            mOwner = null;
            mCurFlowNode = null;
            mFlowLineGroup = null;
            editorContext = null;
        }
    }

    /**
     * One callback shared by every node and by activeGroup. Its initFlowNode field holds a
     * view-type entry node whose opening waits until the page beneath it has started.
     */
    private final IFlowNode.IFlowNodeResultCallBack nodeResultCallBack = new IFlowNode.IFlowNodeResultCallBack() {
        IFlowNode initFlowNode;

        @Override
        public boolean onNodeResult(Bundle nodeResult) {
            boolean isConsume = false;
            // Without a loader callback every result is ignored and false is returned, so
            // addFlowNodeLoaderCallBack must run before activeGroup.
            if (mNodeLoaderCallBack != null) {
                if (mCurFlowNode != null) {
                    YOneLogger.e("YoneFlowLineGroup", "------nodeResult:" + mCurFlowNode.logicNodeName());
                    int resultCode = nodeResult.getInt(NODE_RESULT_CODE);
                    // 下一步
                    if (resultCode == node_result_success) {
                        IFlowNode next = mCurFlowNode.getNext();
                        if (next != null) {
                            isConsume = doOnNext(mCurFlowNode, next, nodeResult);
                        } else {
                            // The last node succeeded. The loader gets onSuccess and the chain,
                            // container and owner are released, but the editor context and the
                            // singleton remain until clear.
                            mNodeLoaderCallBack.onSuccess();
                            flowNodes.clear();
                            mNodeContainer = null;
                            mOwner = null;
                            mCurFlowNode = null;
                        }
                    }
                    // 回退
                    else if (resultCode == node_result_back) {
                        // A back result at a node with no previous node is ignored, and the method
                        // returns false.
                        IFlowNode previous = mCurFlowNode.getPrevious();
                        if (previous != null) {
                            isConsume = doOnNext(mCurFlowNode, previous, nodeResult);
                        }
                    }
                    // 失败,如果失败直接清除信息
                    else {
                        // Any code other than success or back ends up here, including a missing
                        // code, which reads as 0. The current node stays set while the container
                        // and owner are dropped.
                        mNodeLoaderCallBack.onFailed(mCurFlowNode,
                                nodeResult.getString(NODE_RESULT_ERROR_MSG));
                        mNodeContainer = null;
                        mOwner = null;
                    }
                } else {
                    // No node is open yet, so this is the start of the flow, and param_02 selects
                    // which registered node opens first.
                    int param_02 = 0;
                    if (nodeResult.containsKey("param_02")) {
                        param_02 = nodeResult.getInt("param_02");
                    }
                    //获取第一个Node
                    IFlowNode next = flowNodes.findNode(param_02);

                    //不存在直接回调成功
                    if (next == null) {
                        // When no node exists at that index, the flow counts as finished at once.
                        mNodeLoaderCallBack.onSuccess();
                        return false;
                    }
                    //如果开始是个View 直接加载第一个Node,
                    if (AbsYOneFlowNode.class.isAssignableFrom(next.getClass())) {
                        YOneLogger.e("lineGroup", "--------firstNode not page");
                        if (initFlowNode == null) {
                            initFlowNode = next;
                        }
                        nodeResult.putInt("param_02", param_02 - 1);
                        this.onNodeResult(nodeResult);
                        // The recursion opened nothing, so the deferred view is dropped and
                        // handling of this result ends.
                        if (mCurFlowNode == null) {
                            initFlowNode = null;
                            return isConsume;
                        }
                        // 设置View回调监听
                        mCurFlowNode.addViewStartCallNode(new IFlowNode.IViewStartCallNode() {
                            @Override
                            public void onViewStartCallNode() {
                                // initFlowNode is still set while doOnNext runs, so this deferred
                                // step skips checkNextCondition. The field is cleared only
                                // afterwards.
                                if (initFlowNode != null) {
                                    IFlowNode currentInitFlowNode = initFlowNode;
                                    if (currentInitFlowNode != null) {
                                        doOnNext(mCurFlowNode, currentInitFlowNode, nodeResult);
                                        initFlowNode = null;
                                    }
                                }

                            }
                        });
                    } else {
                        isConsume = doOnNext(mCurFlowNode, next, nodeResult);
                    }
                }
            }
            return isConsume;
        }

        // Switches from curFlowNode to nFlowNode. Returns false only when the node being left
        // refuses the switch in checkNextCondition.
        private boolean doOnNext(IFlowNode curFlowNode, IFlowNode nFlowNode, Bundle nodeResult) {
            if (curFlowNode != null) {
                // 执行下一个节点导航条件
                if (initFlowNode == null) {
                    if (!curFlowNode.checkNextCondition()) {
                        return false;
                    }
                }
                // The pool's loading dialog is closed before the business loading dialog covers
                // the switch. Both are closed again once the new node's view attaches.
                DialogPoolHelper.dismissLoadingDialog();
                if (mBusinessLoading != null) {
                    mBusinessLoading.show();
                }
            }
            // mCurFlowNode moves before openFlowNode runs, so any result the new node reports
            // while opening is handled against the new node.
            mCurFlowNode = nFlowNode;
            nFlowNode.attachEditContext(editorContext);
            ViewGroup parent = mNodeContainer;
            // A board node lives inside a host, which is either the node being left or, if that
            // node is a board, that board's own host. That host is told about the new child, and a
            // non-null onAttachArea then replaces mNodeContainer as the parent view.
            if (curFlowNode != null && IFlowNode.IFlowNodeBoard.class.isAssignableFrom(nFlowNode.getClass())) {
                if (IFlowNode.IFlowNodeHost.class.isAssignableFrom(curFlowNode.getClass())) {
                    ((IFlowNode.IFlowNodeHost) curFlowNode).childNodeArea((IFlowNode.IFlowNodeBoard) nFlowNode);
                } else if (IFlowNode.IFlowNodeBoard.class.isAssignableFrom(curFlowNode.getClass())) {
                    IFlowNode.IFlowNodeHost attachHost = ((IFlowNode.IFlowNodeBoard) curFlowNode).getAttachHost();
                    attachHost.childNodeArea((IFlowNode.IFlowNodeBoard) nFlowNode);
                }

                ViewGroup viewGroup = ((IFlowNode.IFlowNodeBoard) nFlowNode).onAttachArea();
                if (viewGroup != null) {
                    parent = viewGroup;
                }
            }

            nFlowNode.addViewAttachCallNode(new IFlowNode.IViewAttachStateCallNode() {
                @Override
                public void onViewAttachCallNode() {
                    DialogPoolHelper.dismissLoadingDialog();
                    // After 500 ms the loading dialog closes, and the node linked before the new
                    // one gets onViewDetachCall. That node is not necessarily the one just left.
                    ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(mBusinessLoading != null) {mBusinessLoading.dismiss();}
                            if (nFlowNode.getPrevious() != null) {
                                nFlowNode.getPrevious().onViewDetachCall();
                            }
                        }
                    },500);

                }
            });
            nFlowNode.openFlowNode(nodeResult, parent);
            if(iFlowNodeGuideTutorial!=null){
                iFlowNodeGuideTutorial.onOpenFlowNode(nFlowNode);
            }
            return true;

        }
    };

    /**
     * mode_mix_mux gets a multi-editor context and every other mode gets the single-editor one.
     * Each call replaces any earlier context.
     */
    public void mode(YoneEditorContext.EditorMode mode) {
        if (mode == YoneEditorContext.EditorMode.mode_mix_mux) {
            editorContext = new YoneMultiEditorContext();
        } else {
            editorContext = new YoneEditorContext();
        }
        editorContext.initMode(mode);
    }

    /**
     * Does nothing until mode has created a context.
     */
    public void buildCaptionLimitRule(List<ResSubtitleCharLimitVo> sizes) {
        if (editorContext != null) {
            editorContext.getLimitRule().buildLimitRule(sizes);
        }
    }

    public interface IFlowNodeLoaderCallBack {
        void onSuccess();

        void onFailed(IFlowNode flowNode, String errorMsg);
    }

    public void setGuideTutorialListener(IFlowNodeGuideTutorial iFlowNodeGuideTutorial){
        this.iFlowNodeGuideTutorial=iFlowNodeGuideTutorial;
    }

    public interface IFlowNodeGuideTutorial{
        void onOpenFlowNode(IFlowNode node);
    }

    public void setIsOpenGuide(boolean isOpenGuide) {
        editorContext.setIsOpenGuide(isOpenGuide);
    }

    /**
     * Kept only so that clear can release it.
     */
    public void lifeCyclerMainEventCore(GXMainEventManager gxMainEventCore) {
        this.gxMainEventCore = gxMainEventCore;
    }
}
