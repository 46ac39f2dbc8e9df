/*
 * Fragment-based base for a flow node that keeps its own previous and next links, the container it
 * was opened in, an optional mode door and one result callback. The fragment lifecycle drives the
 * view hooks: onStart fires the registered start callback, and onViewCreated runs the subclass's
 * childViewCreated before firing the attach callback. Results go to the callback through
 * onNodeSuccess and onNodeFailed as a Bundle tagged with a NODE_RESULT_CODE. A deprecated
 * processor group, wired to a logging loader callback in the constructor, can still be filled with
 * addProcessor and started with runProcess.
 */
package com.zentazo.edit_business.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.veltatix.base.utils.YOneLogger;
import com.zentazo.edit_business.interfaces.IAddDoorModeSceneCallback;
import com.zentazo.edit_business.interfaces.YoneLogicModeDoorInterface;
import com.zentazo.edit_platform.YoneEditorContext;
import com.zentazo.lib_base.YOneBaseFragment;

public abstract class AbsPageFlowNode extends YOneBaseFragment implements IFlowNode, IFlowNode.IFlowNodeHost {
    /**
     * Public and set only through attachEditContext; null until the flow group attaches a context.
     */
    public YoneEditorContext mEditorContext;
    /**
     * Optional; every call that forwards to it checks for null first, so a node without a door
     * ignores scene callbacks and context forwarding.
     */
    private YoneLogicModeDoorInterface modeDoor;

    @Override
    public void onViewDetachCall() {
    }

    private IFlowNode next;
    private IFlowNode previous;

    @Override
    public IFlowNode getNext() {
        return next;
    }

    @Override
    public void setNext(IFlowNode next) {
        this.next = next;
    }

    @Override
    public IFlowNode getPrevious() {
        return previous;
    }

    @Override
    public void setPrevious(IFlowNode previous) {
        this.previous = previous;
    }

    private ViewGroup mParentNodeContainer;

    @Override
    public void openFlowNode(Bundle bundle, ViewGroup mParentForNode) {
        // Only the container is recorded here and no view is built; the fragment lifecycle creates
        // the view.
        mParentNodeContainer = mParentForNode;
    }

    @Override
    public ViewGroup flowNodeContainer() {
        return mParentNodeContainer;
    }

    @Deprecated
    private YoneProcessorGroup.ILoaderCallback loaderCallback = new YoneProcessorGroup.ILoaderCallback() {
        @Override
        public void onNext(AbstractProcessor processor) {
            YOneLogger.e("on Next .... node name:" + logicNodeName() + "------processor name:" + processor.processorName());
        }

        @Override
        public void onSuccess(String data) {

        }

        @Override
        public void onFailed(AbstractProcessor processor, String msg) {
            YOneLogger.e("node name:" + logicNodeName() + "------processor error:" + processor.processorName() + "-------erro msg:" + msg);

        }
    };

    public AbsPageFlowNode() {
        // Field initializers run before this body, so mProcessorGroup exists here; resultBundle
        // starts as its own empty Bundle, so onNodeFailed can clear it even before any success.
        mProcessorGroup.setLoaderProssorCallback(loaderCallback);
        resultBundle = new Bundle();
    }

    @Override
    public void attachModeDoor(YoneLogicModeDoorInterface doorInterface) {
        modeDoor = doorInterface;
    }

    public void setModeSceneCallback(IAddDoorModeSceneCallback callback) {
        if (modeDoor != null) {
            modeDoor.addDoorModeSceneCallback(callback);
        }
    }

    public YoneLogicModeDoorInterface getModeDoor() {
        return modeDoor;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        childViewCreated(view, savedInstanceState);
        if (attachCallNode != null) {
            attachCallNode.onViewAttachCallNode();
        }
    }

    /**
     * attach data from flow group
     */
    @Override
    public final void attachEditContext(YoneEditorContext mEditorContext) {
        this.mEditorContext = mEditorContext;
        // The door gets the context only if attachModeDoor ran first; a door attached later is not
        // handed the earlier context.
        if (modeDoor != null) {
            modeDoor.attachEditContext(logicNodeName(), this.mEditorContext);
        }
    }

    protected abstract void childViewCreated(View view, Bundle savedInstanceState);

    /**
     * 1. set loader with data
     **/
    @Deprecated
    protected void setLoaderCallback(YoneProcessorGroup.ILoaderCallback callback) {
        // Both the field and the group are updated, so the group reports to the new callback
        // instead of the logging default.
        loaderCallback = callback;
        mProcessorGroup.setLoaderProssorCallback(callback);
    }

    /**
     * 2. build processor group,add every processor
     **/
    @Deprecated
    private final YoneProcessorGroup mProcessorGroup = new YoneProcessorGroup();

    @Deprecated
    public void addProcessor(AbstractProcessor abstractProcessor) {
        mProcessorGroup.addProcessor(abstractProcessor);
    }

    /*
     *3. start process;
     * */
    @Deprecated
    public boolean runProcess() {
        // Returns false when processors exist and processing has been started, and true when the
        // group is empty and nothing ran; the value says nothing about how the processing ended.
        if (!mProcessorGroup.getProcessors().isEmpty()) {
            mProcessorGroup.process();
            return false;

        } else {
            YOneLogger.e("------processorGroup inner processor is null");

        }
        return true;
    }

    @Deprecated
    public void clearProcessorGroup() {
        if (mProcessorGroup != null) {
            // Empties the processor list in place; the loader callback stays attached to the
            // group.
            mProcessorGroup.getProcessors().clear();
        }
    }

    /*
     * for result notify parent and attach parent group
     * */
    protected YoneFlowLineGroup mLineGroup;

    @Override
    @Deprecated
    public void attachNodeGroup(YoneFlowLineGroup group) {
        mLineGroup = group;
    }

    private IFlowNode.IFlowNodeResultCallBack mRestulCallback;

    @Override
    public void setFlowNodeResultCallback(IFlowNodeResultCallBack callback) {
        mRestulCallback = callback;
    }

    public void onNodeSuccess(Bundle bundle) {
        if (mRestulCallback != null) {
            // After one success, resultBundle refers to the caller's bundle, so a later result
            // clears and reuses that same object, unless that same bundle is passed in again.
            if (resultBundle != bundle) {
                resultBundle.clear();
            }
            resultBundle = bundle;
            resultBundle.putInt(YoneFlowLineGroup.NODE_RESULT_CODE, YoneFlowLineGroup.node_result_success);
            mRestulCallback.onNodeResult(resultBundle);
        }
    }

    public void onNodeFailed(String msg) {
        if (mRestulCallback != null) {
            // Clears whatever bundle resultBundle refers to, which after a success is the bundle
            // passed to onNodeSuccess, then writes the error code and msg into it.
            resultBundle.clear();
            resultBundle.putInt(YoneFlowLineGroup.NODE_RESULT_CODE, YoneFlowLineGroup.node_result_error);
            resultBundle.putString(YoneFlowLineGroup.NODE_RESULT_ERROR_MSG, msg);
            mRestulCallback.onNodeResult(resultBundle);
        }
    }

    @Override
    public void onDraftFlowNode() {

    }

    /*
     * reg child node callback
     * example-two group
     * share parent group:
     *
     *通过嵌套模式下的父节点，对子分组进行统一管理
     * must called on sub
     * */
    @Override
    public void childNodeArea(IFlowNodeBoard nodeBoard) {

    }

    @Override
    public boolean checkNextCondition() {
        return true;
    }

    @Override
    public boolean doBackPressed(Bundle bundle) {
        // Delegates to onBackPressed, which by default returns true.
        return onBackPressed(bundle);
    }

    @Override
    public void addViewStartCallNode(IFlowNode.IViewStartCallNode nodeStartCallNode) {
        viewStartCallNode = nodeStartCallNode;
    }

    private IFlowNode.IViewStartCallNode viewStartCallNode;

    @Override
    public void addViewAttachCallNode(IFlowNode.IViewAttachStateCallNode nodeCallNode) {
        this.attachCallNode = nodeCallNode;
    }

    private IViewAttachStateCallNode attachCallNode;

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment becomes started again, so the start callback can
        // fire more than once for one node.
        if (viewStartCallNode != null) {
            viewStartCallNode.onViewStartCallNode();
        }
    }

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

    private Bundle resultBundle;

    @Override
    public boolean onBackPressed(Bundle bundle) {
        // Default answer true; subclasses override this to change what doBackPressed reports.
        return true;
    }

    @Override
    public void attachNodeChannel(INodeHelper.IChildNodeChannel channel) {

    }

    @Override
    public void detachNodeChannel(INodeHelper.IChildNodeChannel channel) {

    }
}
