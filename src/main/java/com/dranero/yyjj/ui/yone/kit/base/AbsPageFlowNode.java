/*
 * Base Fragment for a flow-line node: it keeps previous and next links to neighbouring nodes, a
 * processor group whose results are logged, and a result callback that receives success or error
 * Bundles. Subclasses add processors and call runProcess, which reports whether the node has no
 * processors and can move on directly. The owner attaches the node group, editor context, result
 * callback and an optional view-start hook, which fires from every onStart. Results travel through
 * one reused Bundle tagged with the group's result-code keys.
 */
package com.dranero.yyjj.ui.yone.kit.base;

import android.os.Bundle;

import com.dranero.yyjj.base.BaseFragment;
import com.veltatix.base.utils.YOneLogger;
import com.zentazo.edit_platform.YoneEditorContext;

public abstract class AbsPageFlowNode extends BaseFragment implements IFlowNode {

    protected YoneFlowLineGroup mLineGroup;
    protected YoneEditorContext mEditorContext;

    /**
     * Default group listener: logs failures and each step with logicNodeName and ignores success.
     * As a field initializer it is already set when the constructor hands it to the group.
     */
    private YoneProcessorGroup.ILoaderCallback loaderCallback = new YoneProcessorGroup.ILoaderCallback() {
        @Override
        public void onFailed(AbstractProcessor processor, String error) {
            YOneLogger.e("node name:" + logicNodeName() + "------processor error:" + processor.processorName() + "-------erro msg:" + error);
        }

        @Override
        public void onNext(AbstractProcessor processor) {
            YOneLogger.e("on Next .... node name:" + logicNodeName() + "------processor name:" + processor.processorName());
        }

        @Override
        public void onSuccess(String success) {

        }
    };


    @Override
    public void viewAttached(IFlowNode viewNode) {

    }

    @Override
    public void viewDetached(IFlowNode lastNode) {

    }

    // the flow line next node
    private IFlowNode next;

    @Override
    public IFlowNode getNext() {
        return next;
    }

    @Override
    public void setNext(IFlowNode nextNode) {
        next = nextNode;
    }

    // the flow line previous node
    private IFlowNode previous;

    @Override
    public IFlowNode getPrevious() {
        return previous;
    }

    @Override
    public void setPrevious(IFlowNode previousNode) {
        previous = previousNode;
    }

    private final YoneProcessorGroup mProcessorGroup;

    public AbsPageFlowNode() {
        mProcessorGroup = new YoneProcessorGroup();
        mProcessorGroup.setLoaderProssorCallback(loaderCallback);
        // Starts as an empty Bundle so onNodeFailed can clear and reuse it even before any
        // success.
        resultBundle = new Bundle();
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart can run many times over a Fragment's life, so the hook may fire more than once;
        // a missing hook is skipped.
        if(viewStartCallNode!=null){
            viewStartCallNode.onViewStartCallNode();
        }
    }

    @Override
    public void addViewStartCallNode(IViewStartCallNode viewStartCallNode) {
        this.viewStartCallNode = viewStartCallNode;
    }

    private IViewStartCallNode viewStartCallNode;
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final void attachEditContext(YoneEditorContext editorContext) {
        mEditorContext = editorContext;
    }

    /**
     * Replaces the listener on both this node and its group, which ends the default logging.
     */
    protected void setLoaderCallback(YoneProcessorGroup.ILoaderCallback loaderCallback) {

        this.loaderCallback = loaderCallback;
        mProcessorGroup.setLoaderProssorCallback(loaderCallback);
    }

    /**
     * add processor to group
     *
     * @param childProcessor child processor
     */
    public void addProcessor(AbstractProcessor childProcessor) {

        mProcessorGroup.addProcessor(childProcessor);
    }

    /**
     * trigger the processor group process method
     */
    public boolean runProcess() {
        //如果有背景处理 异步的业务逻辑 就不需要进入到下一个节点
        //只有纯UI类型的节点 才直接执行下一步
        boolean executeNext = false;
        // Example: a node with two processors starts the group and returns false; a node with none
        // logs and returns true.
        if (!mProcessorGroup.getProcessors().isEmpty()) {
            //执行流程
            mProcessorGroup.process();
        } else {
            executeNext = true;
            YOneLogger.e("------processorGroup inner processor is null");
        }
        return executeNext;
    }


    @Override
    public boolean checkNextCondition() {
        //默认 任意匹配
        return true;
    }

    @Override
    public void doAfterLogicCondition() {
        // 默认没事做
    }

    private IFlowNodeResultCallBack mRestulCallback;

    @Override
    public void attachNodeGroup(YoneFlowLineGroup group) {
        mLineGroup = group;
    }

    @Override
    public void setFlowNodeResultCallback(IFlowNodeResultCallBack callback) {
        mRestulCallback = callback;

    }

    /**
     * Adopts the caller's bundle as the shared resultBundle, clearing the previous one only when a
     * different object is passed, then stamps the success code into it before delivery. Without a
     * result callback nothing is written or sent.
     */
    public void onNodeSuccess(Bundle bundle) {

        if (mRestulCallback != null) {

            if (resultBundle != bundle) {
                resultBundle.clear();
            }
            resultBundle = bundle;
            resultBundle.putInt(YoneFlowLineGroup.NODE_RESULT_CODE, YoneFlowLineGroup.node_result_success);
            mRestulCallback.onNodeResult(resultBundle);
        }
    }

    /**
     * Clears and reuses resultBundle; when that is the bundle last passed to onNodeSuccess, that
     * caller's data is wiped as well.
     */
    public void onNodeFailed(String err) {

        if (mRestulCallback != null) {
            resultBundle.clear();
            resultBundle.putInt(YoneFlowLineGroup.NODE_RESULT_CODE, YoneFlowLineGroup.node_result_error);
            resultBundle.putString(YoneFlowLineGroup.NODE_RESULT_ERROR_MSG, err);
            mRestulCallback.onNodeResult(resultBundle);
        }
    }

    private Bundle resultBundle;


    /**
     * Defaults to true here, while the view-less node base returns false.
     */
    @Override
    public boolean onBackPressed(Bundle currentBundle) {
        return true;
    }


     /**
      * Empties the list that getProcessors() returns and leaves the listener in place.
      */
     public void clearProcessorGroup(){
        if(mProcessorGroup!=null){
            mProcessorGroup.getProcessors().clear();
        }
     }

}
