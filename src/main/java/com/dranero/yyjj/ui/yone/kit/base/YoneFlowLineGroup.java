/*
 * Runs a sequence of IFlowNode steps as a process-wide singleton: nodes are appended with
 * addFlowNode, a container and lifecycle owner are set with prepareNodeContainer, and activeGroup
 * starts the run. Every node reports back through one shared result callback, which moves to the
 * next node on success or the previous one on back, and reports failure or completion to the
 * registered IFlowNodeLoaderCallBack. When no node is current, the callback instead jumps to the
 * node at the index held in the param_02 extra. Back presses go to the current node and may post
 * an exit dialog through EventBus, while clear tears everything down, including the singleton.
 */
package com.dranero.yyjj.ui.yone.kit.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.dranero.yyjj.ui.yone.eventBus.YOneEventMsgEvent;
import com.dranero.yyjj.ui.yone.tip.YOnePostResultDlg;
import com.dranero.yyjj.ui.yone.tip.YoneEventTipDialogVO;
import com.veltatix.base.utils.YOneLogger;
import com.zentazo.edit_platform.YoneEditorContext;
import com.zentazo.edit_platform.vo.ResSubtitleCharLimitVo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class YoneFlowLineGroup {
    FlowNodeList flowNodes = new FlowNodeList();

    /**
     * Created lazily by getInstance and set back to null by clear, so the first getInstance after
     * clear builds a fresh group with a new editor context.
     */
    public static YoneFlowLineGroup mFlowLineGroup;

    private YoneEditorContext editorContext = new YoneEditorContext();

    private YoneFlowLineGroup(){
    }

    public YoneEditorContext getEditorContext() {
        return editorContext;
    }

    public static YoneFlowLineGroup getInstance(){
        if(mFlowLineGroup == null){
            mFlowLineGroup = new YoneFlowLineGroup();
        }
        return mFlowLineGroup;
    }

    public interface IFlowNodeLoaderCallBack{
        void onSuccess();
        void onFailed(IFlowNode node, String msg);
    }

    public static String NODE_RESULT_CODE = "NODE_RESULT_CODE";
    public static String NODE_RESULT_ERROR_MSG = "NODE_RESULT_ERROR_MSG";

    public static int node_result_success = 100001;
    public static int node_result_error = 100002;
    public static int node_result_back = 100003;

    /**
     * Each node gets the shared result callback and this group before being appended;
     * FlowNodeList.insert ignores a node already in the chain.
     */
    public void addFlowNode(IFlowNode flowNode){
        YOneLogger.e("-----addFlowNode:" + flowNode.hashCode());
        flowNode.setFlowNodeResultCallback(nodeResultCallBack);
        flowNode.attachNodeGroup(this);
        flowNodes.insert(flowNode);
    }

    public void removeFlowNode(IFlowNode flowNode){
        flowNodes.deleteNode(flowNode);
    }

    private IFlowNodeLoaderCallBack nodeLoaderCallBack;

    public void addFlowNodeLoaderCallBack(IFlowNodeLoaderCallBack nodeLoaderCallBack){
        this.nodeLoaderCallBack = nodeLoaderCallBack;
    }

    /**
     * 启动节点流程
     */
    public void activeGroup(Bundle param){
        // Nothing happens for an empty group. Otherwise the success code is written into param and
        // fed to the callback, which with no current node takes the jump path and opens the node
        // at param_02 (default 0).
        if(flowNodes == null || flowNodes.isEmpty()){
            return;
        }
        param.putInt(NODE_RESULT_CODE, node_result_success);
        nodeResultCallBack.onNodeResult(param);
    }

    private ViewGroup mNodeContainer;

    private LifecycleOwner owner;

    /**
     * Call before activeGroup: the container is the default parent for each opened node, and the
     * owner is cast to FragmentActivity when exiting.
     */
    public void prepareNodeContainer(ViewGroup target, LifecycleOwner owner){
        this.mNodeContainer = target;
        this.owner = owner;
    }

    public LifecycleOwner getAttachOwner(){
        return owner;
    }

    private IFlowNode curFlowNode;

    private final IFlowNode.IFlowNodeResultCallBack nodeResultCallBack = new IFlowNode.IFlowNodeResultCallBack() {
        private IFlowNode initFlowNode;//用来缓存了起始节点
        @Override
        public boolean onNodeResult(Bundle param) {
            boolean result = false;
            // With no loader callback, results are not handled and false is returned, so
            // addFlowNodeLoaderCallBack must be called before activeGroup.
            if(nodeLoaderCallBack == null){
                return false;
            }
            if (curFlowNode != null) {//普通事件分发
                YOneLogger.e("chenxing","------nodeResult:" + curFlowNode.logicNodeName());
                int nodeResultCode = param.getInt(NODE_RESULT_CODE);
                // Success moves along the chain; after the last node the loader is told of
                // success, and the list, container, owner and current node are all dropped.
                if (nodeResultCode == node_result_success) {
                    IFlowNode next = curFlowNode.getNext();
                    if(next != null) {
                        result = doOnNext(curFlowNode, next, param);
                    }else{
                        nodeLoaderCallBack.onSuccess();
                        flowNodes.clear();
                        mNodeContainer = null;
                        owner = null;
                        curFlowNode = null;
                    }
                }else if(nodeResultCode == node_result_back){
                    IFlowNode last = curFlowNode.getPrevious();
                    if(last != null){
                        result = doOnNext(curFlowNode, last, param);
                    }
                }else {
                    // Any other code counts as failure; the current node stays set while the
                    // container and owner are dropped.
                    nodeLoaderCallBack.onFailed(curFlowNode, param.getString(NODE_RESULT_ERROR_MSG));
                    mNodeContainer = null;
                    owner = null;
                }
            }else{//jump事件分发
                IFlowNode firstNode;
                int int02 = 0;
                if (param.containsKey("param_02")) {
                    int02 = param.getInt("param_02");
                }
                // findNode treats 0 and negative indexes as the first node and returns null past
                // the end, which is reported as success.
                firstNode = flowNodes.findNode(int02);
                if (firstNode == null) {
                    nodeLoaderCallBack.onSuccess();
                } else if (AbsYOneFlowNode.class.isAssignableFrom(firstNode.getClass())) {
                    YOneLogger.e("lineGroup","--------firstNode not page");
                    if (initFlowNode == null) {
                        initFlowNode = firstNode;
                    }
                    param.putInt("param_02", --int02);
                    onNodeResult(param);
                    // If the recursion opened no node, the cached target is dropped.
                    if (curFlowNode == null) {
                        initFlowNode = null;
                        return result;
                    }
                    curFlowNode.addViewStartCallNode(new IFlowNode.IViewStartCallNode() {
                        @Override
                        public void onViewStartCallNode() {
                            // initFlowNode is still set during this call, so doOnNext skips the
                            // current node's checkNextCondition; it is cleared only afterwards.
                            doOnNext(curFlowNode,initFlowNode,param);
                            initFlowNode = null;
                        }
                    });
                } else {
                    result = doOnNext(curFlowNode, firstNode, param);
                }
            }

            return result;
        }

        // Unless a cached jump is being completed (initFlowNode set), the move is refused when the
        // current node's checkNextCondition fails; with no current node there is nothing to check.
        private boolean doOnNext(IFlowNode current, IFlowNode next, Bundle param){
            if(current != null && initFlowNode == null) {
                if (!current.checkNextCondition()) {
                    return false;
                }
            }
            // The new node becomes current before it opens, so any result it reports while opening
            // is handled relative to it.
            curFlowNode = next;
            curFlowNode.attachEditContext(editorContext);

            ViewGroup target = mNodeContainer;
            if(current != null) {
                // When the destination is a board, the current node either takes it as a child
                // area (if it is a host) or passes on its own area and host; the board's own area,
                // when not null, then replaces the group container as the parent.
                if (IFlowNode.IFlowNodeBoard.class.isAssignableFrom(next.getClass())) {
                    if(IFlowNode.IFlowNodeHost.class.isAssignableFrom(current.getClass())){
                        ((IFlowNode.IFlowNodeHost)current).childNodeArea((IFlowNode.IFlowNodeBoard)next);
                    }else{
                        IFlowNode.IFlowNodeBoard node = (IFlowNode.IFlowNodeBoard) current;
                        (((IFlowNode.IFlowNodeBoard)next)).attachHostArea(node.onAttachArea(), node.getAttachHost());
                    }

                    ViewGroup _target = (((IFlowNode.IFlowNodeBoard)next)).onAttachArea();
                    if(_target != null) {
                        target = _target;
                    }
                }
            }
            next.openFlowNode(param, target);
            return true;
        }


    };

    public IFlowNode getCurFlowNode(){
        return curFlowNode;
    }


    /**
     * Returns what the current node returned; only a true result leads to an exit dialog chosen by
     * editor mode: auto_ex, plus_video and default modes get the no-save prompt, and every other
     * mode gets the draft prompt.
     */
    public boolean onBackPressed(){
        Bundle param;
        boolean result = false;
        if(curFlowNode != null) {
            param = new Bundle();
            result = curFlowNode.onBackPressed(param);
            if (result) {
                boolean templateEdit = getEditorContext().checkCurrentEditor(YoneEditorContext.EditorMode.type_auto_ex);
                boolean pulsEdit = getEditorContext().checkCurrentEditor(YoneEditorContext.EditorMode.type_plus_video);
                boolean normal = getEditorContext().checkCurrentEditor(YoneEditorContext.EditorMode.type_default);
                if (templateEdit || pulsEdit || normal) {//这些模式退出时不保存草稿
                    commonDialogTip();
                } else {
                    saveDraftDialogTip();
                }

            }

        }
        return result;
    }

    private void  saveDraftDialogTip(){
        // The left button saves the draft and finishes the activity; the right button only closes
        // the dialog.
        EventBus.getDefault().post(YOneEventMsgEvent.buildTextBtnWithLeftBtn("退出后文件将保存至草稿箱", "返回", "确定", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CANCEL, new YOnePostResultDlg.YoneTipDialogClickListener() {
            @Override
            public void onLeftClick(Dialog dialog) {
                dialog.dismiss();
                getEditorContext().saveDraft();
                finishActivity();
            }

            @Override
            public void onRightClick(Dialog dialog) {
                dialog.dismiss();
            }
        }));
    }

    private void commonDialogTip(){
        // Same layout as the draft prompt, but the left button finishes the activity without
        // saving.
        EventBus.getDefault().post(YOneEventMsgEvent.buildTextBtnWithLeftBtn("退出后文件将不会保存", "返回", "确定", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CANCEL, new YOnePostResultDlg.YoneTipDialogClickListener() {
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
     * A null owner, or one that is not a FragmentActivity, throws here; the exception is printed
     * and swallowed, and the activity stays open.
     */
    private void finishActivity(){
        try {
            ((FragmentActivity) owner).finish();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The current node's processor group is cleared only for AbsPageFlowNode or AbsYOneFlowNode;
     * the finally block repeats the resets so they happen even if that call throws. Afterwards
     * this instance has no editor context and the singleton slot is empty.
     */
    public void clear(){
        try {
            flowNodes.clear();
            mNodeContainer = null;
            owner = null;
            if(curFlowNode != null){
                if(curFlowNode instanceof AbsPageFlowNode){
                    AbsPageFlowNode pageFlowNode = ((AbsPageFlowNode) curFlowNode);
                    pageFlowNode.clearProcessorGroup();
                } else if(curFlowNode instanceof AbsYOneFlowNode){
                    ((AbsYOneFlowNode) curFlowNode).clearProcessorGroup();
                }
            }
            curFlowNode = null;
            mFlowLineGroup = null;
            editorContext = null;
        }catch (Exception e){
            YOneLogger.e("--- " + getClass().getName() + "---> clear --> " + e);
        }finally {
            flowNodes.clear();
            mNodeContainer = null;
            owner = null;
            curFlowNode = null;
            mFlowLineGroup = null;
            editorContext = null;
        }
    }

    public void mode(YoneEditorContext.EditorMode mode){
        editorContext.initMode(mode);
    }

    /**
     * 构建字幕规则
     * @param list
     */
    public void buildCaptionLimitRule(List<ResSubtitleCharLimitVo> list) {
        // editorContext is null after clear, so a rule is only built while the group is live.
        if (null != editorContext) {
            editorContext.getLimitRule().buildLimitRule(list);
        }
    }

    /**
     * 获取字幕弹窗策略
     */
    public YoneEventTipDialogVO getCaptionLimit(){
        return null;
    }
}
