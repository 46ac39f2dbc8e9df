package com.zentazo.edit_business.base;

import android.os.Bundle;
import android.view.ViewGroup;

import com.zentazo.edit_business.interfaces.YoneLogicModeDoorInterface;
import com.zentazo.edit_platform.YoneEditorContext;

/**
 * Contract for one step in an edit flow. It covers chain links, opening into a container, the
 * editor context, and reporting results.
 */
public interface IFlowNode {
    enum YoneSectionNodeStatus {
        section_node_init,
        section_node_finish
    }

    interface IViewStartCallNode {
        void onViewStartCallNode();
    }

    interface IViewAttachStateCallNode {
        void onViewAttachCallNode();
    }

    /**
     * Called when the node's view is leaving. AbsYOneFlowNode uses it to close the loading dialog.
     */
    void onViewDetachCall();

    /**
     * Bundle keys shared between flow nodes.
     */
    String BUNDLE_MODE = "FlowNodeMode";
    String BUNDLE_EXTRA = "bundle_extra";
    String EXIT_EXTRA = "exit_extra";

    String logicNodeName();

    void attachModeDoor(YoneLogicModeDoorInterface doorInterface);

    /*logic node link relation,group，sectionNode manager ....
     *
     * */
    IFlowNode getNext();

    void setNext(IFlowNode next);

    IFlowNode getPrevious();

    void setPrevious(IFlowNode previous);

    /*
     * open new flow node view
     * */
    void openFlowNode(Bundle bundle, ViewGroup flowNodeContainer);

    /**
     * Returns the container passed to the last openFlowNode, or null before that.
     */
    ViewGroup flowNodeContainer();

    /**
     * attach project nle group
     */
    @Deprecated
    void attachNodeGroup(YoneFlowLineGroup group);

    void attachEditContext(YoneEditorContext mEditorContext);

    void onDraftFlowNode();

    /**
     * A node keeps a single callback, so a later call replaces the earlier one.
     */
    void setFlowNodeResultCallback(IFlowNodeResultCallBack callback);

    /**
     * Also declared by IFlowNodeBoard, so one method satisfies both.
     */
    boolean checkNextCondition();

    boolean onBackPressed(Bundle bundle);

    /**
     * Called on the previous node once the next one has its view; does nothing by default.
     */
    default void doAfterLogicCondition() {
    }

    void addViewStartCallNode(IViewStartCallNode nodeStartCallNode);

    void addViewAttachCallNode(IViewAttachStateCallNode nodeCallNode);

    /************
     * reg child node callback example-two group
     * share parent group:
     *通过嵌套模式下的父节点，对子分组进行统一管理
     * must called on sub
     **************/
    interface IFlowNodeHost {
        /*********
         * must called by on childNodeChannel
         *************/
        void childNodeArea(IFlowNodeBoard nodeBoard);

        /*********
         * node connection,for child node control
         *************/
        void attachNodeChannel(INodeHelper.IChildNodeChannel childNodeChannel);

        void detachNodeChannel(INodeHelper.IChildNodeChannel childNodeChannel);

        boolean doBackPressed(Bundle bundle);
    }

    /**
     * The base nodes ignore the returned boolean.
     */
    interface IFlowNodeResultCallBack {
        boolean onNodeResult(Bundle resultBundle);
    }

    /**
     * A child board placed inside a host's area. attachHostArea supplies both the area and the
     * host to report back to.
     */
    interface IFlowNodeBoard {
        void attachHostArea(ViewGroup area, IFlowNodeHost nodeHost);

        IFlowNodeHost getAttachHost();

        ViewGroup onAttachArea();

        boolean checkNextCondition();
    }
}
