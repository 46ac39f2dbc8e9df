/*
 * Base for flow-line nodes that are not Fragments: the subclass builds its view inside
 * openFlowNode, which receives the current data Bundle and a container and then fires the optional
 * view-start hook. Like the page-based base, it links to previous and next nodes, owns a processor
 * group with a logging listener and reports to one result callback. Success, back and error
 * outcomes are all written into one reused Bundle that is cleared before each report, so a
 * receiver that holds that Bundle sees it change on the next report.
 */
package com.dranero.yyjj.ui.yone.kit.base;

import android.os.Bundle;
import android.view.ViewGroup;

import com.veltatix.base.utils.YOneLogger;
import com.zentazo.edit_platform.YoneEditorContext;

/**
 * FlowNode 和视图区分开 更加便于处理自定义的视图节点
 */
public abstract class AbsYOneFlowNode implements IFlowNode {


    protected YoneFlowLineGroup mLineGroup;
    protected YoneEditorContext mEditorContext;

    /**
     * Logs processor failures and steps with logicNodeName; it is set before the constructor body,
     * which hands it to the group.
     */
    private YoneProcessorGroup.ILoaderCallback loaderCallback = new YoneProcessorGroup.ILoaderCallback() {
        @Override
        public void onFailed(AbstractProcessor processor, String error) {
            YOneLogger.e("node name:" + logicNodeName() + "------processor error:" + processor.processorName()+"-------erro msg:"+error);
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

    private YoneProcessorGroup mProcessorGroup;

    public AbsYOneFlowNode() {
        mProcessorGroup = new YoneProcessorGroup();
        mProcessorGroup.setLoaderProssorCallback(loaderCallback);
        resultBundle = new Bundle();
    }

    /**
     * Installs the new listener on the group as well, replacing the logging one.
     */
    protected void setLoaderCallback(YoneProcessorGroup.ILoaderCallback loaderCallback) {

        this.loaderCallback = loaderCallback;
        mProcessorGroup.setLoaderProssorCallback(loaderCallback);
    }

    public final void attachEditContext(YoneEditorContext editorContext) {
        mEditorContext = editorContext;
    }


    @Override
    public void addViewStartCallNode(IViewStartCallNode viewStartCallNode) {
        this.viewStartCallNode = viewStartCallNode;
    }

    private IViewStartCallNode viewStartCallNode;

    /**
     * Final so the order stays fixed: the subclass sets up its view first, then the hook runs, and
     * it is skipped when none was added.
     */
    @Override
    public final void openFlowNode(Bundle currentData, ViewGroup viewGroup) {
        onChildFlowNode(currentData, viewGroup);
        if(viewStartCallNode!=null){
            viewStartCallNode.onViewStartCallNode();
        }

    }


    protected abstract void onChildFlowNode(Bundle currentData, ViewGroup viewGroup);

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
    public void runProcess() {
        // Unlike the page-based version, this returns nothing; with an empty group it only logs.
        if(mProcessorGroup.getProcessors().size()>0){
            //执行流程
            mProcessorGroup.process();
        }else {
            YOneLogger.e("------processorGroup inner processor is null");
        }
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

    /**
     * Final, so subclasses cannot change how the callback used by the onNode methods is stored.
     */
    @Override
    public final void setFlowNodeResultCallback(IFlowNodeResultCallBack callback) {
        mRestulCallback = callback;

    }

     /**
      * Sends only the success code; extras from any earlier report are cleared first. Without a
      * callback nothing is reported.
      */
     public void onNodeSuccess(){

         if (mRestulCallback != null) {

             resultBundle.clear();
             resultBundle.putInt(YoneFlowLineGroup.NODE_RESULT_CODE,YoneFlowLineGroup.node_result_success);
             mRestulCallback.onNodeResult(resultBundle);
         }
     }

     /**
      * Same as onNodeSuccess, but with the back result code.
      */
     public void onNodeBack(){
         if (mRestulCallback != null) {

             resultBundle.clear();
             resultBundle.putInt(YoneFlowLineGroup.NODE_RESULT_CODE,YoneFlowLineGroup.node_result_back);
             mRestulCallback.onNodeResult(resultBundle);
         }
     }


     /**
      * Carries the error code plus err under the error-message key.
      */
     public void onNodeFailed(String err){

        if(mRestulCallback!=null){
            resultBundle.clear();
            resultBundle.putInt(YoneFlowLineGroup.NODE_RESULT_CODE,YoneFlowLineGroup.node_result_error);
            resultBundle.putString(YoneFlowLineGroup.NODE_RESULT_ERROR_MSG,err);
            mRestulCallback.onNodeResult(resultBundle);
        }
     }

    private Bundle resultBundle;



    /**
     * Returns false by default; the Fragment-based node base returns true.
     */
    @Override
    public boolean onBackPressed(Bundle currentBundle) {
        return false;
    }


    public void clearProcessorGroup(){
        if(mProcessorGroup!=null){
            mProcessorGroup.getProcessors().clear();
        }
    }
}
