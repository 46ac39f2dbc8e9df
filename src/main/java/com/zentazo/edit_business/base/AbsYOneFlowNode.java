/*
 * Flow node that is not a fragment: the subclass builds its content in onChildFlowNode, called
 * from openFlowNode, after which the start and attach callbacks fire in that order during the same
 * call. It keeps previous and next links for the node list, the container it was opened in, and,
 * as a board, the host area and IFlowNodeHost given by attachHostArea. Results reach the single
 * result callback as one reused Bundle tagged success, back or error. A deprecated processor
 * group, wired to a logging loader callback at construction, can be filled with addProcessor and
 * run with runProcess.
 */
package com.zentazo.edit_business.base;

import android.os.Bundle;
import android.view.ViewGroup;

import com.veltatix.base.utils.YOneLogger;
import com.zentazo.edit_business.interfaces.IAddDoorModeSceneCallback;
import com.zentazo.edit_business.interfaces.YoneLogicModeDoorInterface;
import com.zentazo.edit_platform.YoneEditorContext;
import com.zentazo.lib_base.view.DialogPoolHelper;

/**
 * <p>
 * <p>
 * FlowNodeList
 * |IFlowNode->(IChildNodeChannel)
 * |   |-parent-------child
 * |        -(addNode->attach node channel)
 * |        -(remove node->detach node channel)
 * |    ..................|IFlowNodeBoard->(IFlowNodeHost)
 * |                                 ._.  .____ .  attach host area
 * |                                 .  _____ .      - (IFlowNodeHost) section pool
 * |                                 . . . . . .
 * |                                      ||
 * |                                      IFlowNodeBoard
 * </p>
 */
public abstract class AbsYOneFlowNode implements IFlowNode, IFlowNode.IFlowNodeBoard {
    public YoneEditorContext mEditorContext;
    private YoneLogicModeDoorInterface modeDoor;


    @Override
    public void onViewDetachCall() {
        // Dismisses the loading dialog through DialogPoolHelper when the node's view detaches.
        DialogPoolHelper.dismissLoadingDialog();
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

    private ViewGroup parentNodeContainer;

    @Override
    public ViewGroup flowNodeContainer() {
        return parentNodeContainer;
    }

    @Override
    public final void openFlowNode(Bundle bundle, ViewGroup mParentForNode) {
        parentNodeContainer = mParentForNode;
        onChildFlowNode(bundle, mParentForNode);

        if (viewStartCallNode != null) {
            viewStartCallNode.onViewStartCallNode();
        }
        if (attachStateCallNode != null) {
            attachStateCallNode.onViewAttachCallNode();
        }
    }

    protected abstract void onChildFlowNode(Bundle bundle, ViewGroup parentNodeContainer);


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

    public AbsYOneFlowNode() {
        // Field initializers have run, so mProcessorGroup exists; the group reports to the logging
        // loaderCallback until setLoaderCallback replaces it.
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

    /**
     * 1. set loader with data
     **/
    @Deprecated
    protected void setLoaderCallback(YoneProcessorGroup.ILoaderCallback callback) {
        loaderCallback = callback;
        mProcessorGroup.setLoaderProssorCallback(callback);
    }

    /**
     * attach data from flow group
     */
    @Override
    public final void attachEditContext(YoneEditorContext mEditorContext) {
        this.mEditorContext = mEditorContext;
        // The door gets the context only if attachModeDoor was called before this.
        if (modeDoor != null) {
            modeDoor.attachEditContext(logicNodeName(), this.mEditorContext);
        }
    }

    /**
     * 2. build processor group,add every processor
     **/
    @Deprecated
    private YoneProcessorGroup mProcessorGroup = new YoneProcessorGroup();

    @Deprecated
    public void addProcessor(AbstractProcessor abstractProcessor) {
        mProcessorGroup.addProcessor(abstractProcessor);
    }

    /*
     *3. start process;
     * */
    @Deprecated
    public void runProcess() {
        // Returns nothing; an empty group only logs an error and nothing is processed.
        if (mProcessorGroup.getProcessors().size() > 0) {
            mProcessorGroup.process();

        } else {
            YOneLogger.e("------processorGroup inner processor is null");

        }
    }

    @Deprecated
    public void clearProcessorGroup() {
        if (mProcessorGroup != null) {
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
    public final void setFlowNodeResultCallback(IFlowNode.IFlowNodeResultCallBack callback) {
        mRestulCallback = callback;
    }

    /**
     * The three result methods share one Bundle: each clears it and writes a fresh result code, so
     * a callback that keeps the Bundle sees it overwritten by the next result. With no callback
     * registered the result is dropped.
     */
    public void onNodeSuccess() {
        if (mRestulCallback != null) {
            resultBundle.clear();
            resultBundle.putInt(YoneFlowLineGroup.NODE_RESULT_CODE, YoneFlowLineGroup.node_result_success);
            mRestulCallback.onNodeResult(resultBundle);
        }
    }

    /**
     * Reports node_result_back with no other extras.
     */
    public void onNodeBack() {
        if (mRestulCallback != null) {
            resultBundle.clear();
            resultBundle.putInt(YoneFlowLineGroup.NODE_RESULT_CODE, YoneFlowLineGroup.node_result_back);
            mRestulCallback.onNodeResult(resultBundle);
        }
    }

    public void onNodeFailed(String msg) {
        if (mRestulCallback != null) {
            resultBundle.clear();
            resultBundle.putInt(YoneFlowLineGroup.NODE_RESULT_CODE, YoneFlowLineGroup.node_result_error);
            // Only the error path adds a message under NODE_RESULT_ERROR_MSG.
            resultBundle.putString(YoneFlowLineGroup.NODE_RESULT_ERROR_MSG, msg);
            mRestulCallback.onNodeResult(resultBundle);
        }
    }

    @Override
    public void onDraftFlowNode() {

    }

    private ViewGroup mHostArea;

    @Override
    public void attachHostArea(ViewGroup area, IFlowNodeHost nodeHost) {
        // Host and area are set together and returned unchanged by getAttachHost and onAttachArea;
        // both stay null until this is called.
        mNodeHost = nodeHost;
        mHostArea = area;
    }

    private IFlowNode.IFlowNodeHost mNodeHost;

    @Override
    public IFlowNode.IFlowNodeHost getAttachHost() {
        return mNodeHost;
    }

    @Override
    public ViewGroup onAttachArea() {
        return mHostArea;
    }

    @Override
    public boolean checkNextCondition() {
        return true;
    }

    @Override
    public boolean onBackPressed(Bundle bundle) {
        // Default false, the opposite of the fragment-based node's default of true.
        return false;
    }

    @Override
    public void addViewStartCallNode(IFlowNode.IViewStartCallNode nodeStartCallNode) {
        viewStartCallNode = nodeStartCallNode;
    }

    private IFlowNode.IViewStartCallNode viewStartCallNode;

    @Override
    public void addViewAttachCallNode(IFlowNode.IViewAttachStateCallNode nodeCallNode) {
        this.attachStateCallNode = nodeCallNode;
    }

    /**
     * Fired from openFlowNode right after the start callback, not from any view lifecycle.
     */
    private IFlowNode.IViewAttachStateCallNode attachStateCallNode;

    private Bundle resultBundle;
}
