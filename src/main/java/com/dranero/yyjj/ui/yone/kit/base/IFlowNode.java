package com.dranero.yyjj.ui.yone.kit.base;

import android.os.Bundle;
import android.view.ViewGroup;

import com.zentazo.edit_business.interfaces.YoneLogicModeDoorInterface;
import com.zentazo.edit_platform.YoneEditorContext;

/**
 * One step of a flow driven by YoneFlowLineGroup. The previous/next links are stored on the node
 * and maintained by FlowNodeList. A node can also stand in a node list of the mode-door flow
 * (StepBuilderNode): the defaults at the end map that flow's calls onto this one.
 */
public interface IFlowNode extends com.zentazo.edit_business.base.IFlowNode {
    // node层级框架内逻辑使用的
    interface IFlowNodeHost {
        /**
         * Implemented by a node that gives the following board node its drawing area through
         * childNodeArea.
         */
        boolean doBackPressed(Bundle param);
        void childNodeArea(IFlowNodeBoard board);
        void attachNodeChannel(INodeHelper.IChildNodeChannel channel);
        void detachNodeChannel(INodeHelper.IChildNodeChannel channel);
    }

    interface IViewStartCallNode{
        /**
         * Registered through addViewStartCallNode. The group uses it to open a pending start node
         * once this node's view has started.
         */
        void onViewStartCallNode();
    }

    interface IFlowNodeBoard {
        /**
         * A node that draws into an area supplied by the node before it. A non-null onAttachArea
         * replaces the group container as the open target.
         */
        ViewGroup onAttachArea();
        void attachHostArea(ViewGroup area, IFlowNodeHost attachHost);
        IFlowNodeHost getAttachHost();

        boolean checkNextCondition();


    }

    void setPrevious(IFlowNode node);

    void setNext(IFlowNode node);

    IFlowNode getPrevious();

    IFlowNode getNext();

    interface IFlowNodeResultCallBack{
        /**
         * param carries NODE_RESULT_CODE. Returns true only when a next node was opened.
         */
        boolean onNodeResult(Bundle param);
    }

    void attachNodeGroup(YoneFlowLineGroup flowLineGroup);
    void attachEditContext(YoneEditorContext editorContext);
    void setFlowNodeResultCallback(IFlowNodeResultCallBack flowNodeResultCallBack);
    void openFlowNode(Bundle param, ViewGroup target);
    boolean onBackPressed(Bundle param);
    /**
     * Returning false keeps the flow on this node when a success result arrives.
     */
    boolean checkNextCondition();
    void doAfterLogicCondition();
    void viewAttached(IFlowNode host);
    void viewDetached(IFlowNode host);
    String logicNodeName();

    void addViewStartCallNode(IViewStartCallNode viewStartCallNode);

    // ---- the mode-door flow's calls ----

    /**
     * A node of this flow runs its own processors, so the door is not used.
     */
    @Override
    default void attachModeDoor(YoneLogicModeDoorInterface doorInterface) {
    }

    @Override
    default void setNext(com.zentazo.edit_business.base.IFlowNode next) {
        IFlowNode node = next instanceof IFlowNode ? (IFlowNode) next : null;
        setNext(node);
    }

    @Override
    default void setPrevious(com.zentazo.edit_business.base.IFlowNode previous) {
        IFlowNode node = previous instanceof IFlowNode ? (IFlowNode) previous : null;
        setPrevious(node);
    }

    /**
     * The container is handed over in openFlowNode and not kept here.
     */
    @Override
    default ViewGroup flowNodeContainer() {
        return null;
    }

    /**
     * A node of this flow belongs to this flow's group only.
     */
    @Override
    default void attachNodeGroup(com.zentazo.edit_business.base.YoneFlowLineGroup group) {
    }

    @Override
    default void onDraftFlowNode() {
    }

    @Override
    default void setFlowNodeResultCallback(com.zentazo.edit_business.base.IFlowNode.IFlowNodeResultCallBack callback) {
        IFlowNodeResultCallBack result = callback == null ? null : callback::onNodeResult;
        setFlowNodeResultCallback(result);
    }

    @Override
    default void addViewStartCallNode(com.zentazo.edit_business.base.IFlowNode.IViewStartCallNode nodeStartCallNode) {
        IViewStartCallNode start = nodeStartCallNode == null ? null : nodeStartCallNode::onViewStartCallNode;
        addViewStartCallNode(start);
    }

    /**
     * This flow tells no view-attach state to others.
     */
    @Override
    default void addViewAttachCallNode(IViewAttachStateCallNode nodeCallNode) {
    }

    @Override
    default void onViewDetachCall() {
    }
}
