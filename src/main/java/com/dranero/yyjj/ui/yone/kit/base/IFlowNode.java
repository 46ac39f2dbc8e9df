/*
 * Declares the contract for one step in a flow: it carries its own previous and next links for
 * FlowNodeList, receives its group and editor context, opens itself into a ViewGroup and reports
 * results through an IFlowNodeResultCallBack. The nested host and board interfaces let one step
 * lend its view area to the step that follows it.
 */
package com.dranero.yyjj.ui.yone.kit.base;

import android.os.Bundle;
import android.view.ViewGroup;

import com.zentazo.edit_platform.YoneEditorContext;

public interface IFlowNode {
    // node层级框架内逻辑使用的
    interface IFlowNodeHost {
        boolean doBackPressed(Bundle param);
        void childNodeArea(IFlowNodeBoard board);
        void attachNodeChannel(INodeHelper.IChildNodeChannel channel);
        void detachNodeChannel(INodeHelper.IChildNodeChannel channel);
    }

    interface IViewStartCallNode{
        void onViewStartCallNode();
    }

    interface IFlowNodeBoard {
        ViewGroup onAttachArea();
        void attachHostArea(ViewGroup area, IFlowNodeHost attachHost);
        IFlowNodeHost getAttachHost();

        boolean checkNextCondition();


    }

    /**
     * Set by FlowNodeList and read by YoneFlowLineGroup to find the step to open on success or
     * back.
     */
    void setPrevious(IFlowNode node);

    void setNext(IFlowNode node);

    IFlowNode getPrevious();

    IFlowNode getNext();

    interface IFlowNodeResultCallBack{
        boolean onNodeResult(Bundle param);
    }

    void attachNodeGroup(YoneFlowLineGroup flowLineGroup);
    void attachEditContext(YoneEditorContext editorContext);
    void setFlowNodeResultCallback(IFlowNodeResultCallBack flowNodeResultCallBack);
    /**
     * The target is the group's container or, when this node is a board, the area its own
     * onAttachArea returns.
     */
    void openFlowNode(Bundle param, ViewGroup target);
    boolean onBackPressed(Bundle param);
    boolean checkNextCondition();
    void doAfterLogicCondition();
    void viewAttached(IFlowNode host);
    void viewDetached(IFlowNode host);
    String logicNodeName();

    void addViewStartCallNode(IViewStartCallNode viewStartCallNode);
}
