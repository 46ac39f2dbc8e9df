/*
 * Builds the caption-editing bottom panel of an edit flow and relays its events through one child
 * node channel. attachHostArea has to run first: it stores the host used on back press and hands
 * that host the channel. onChildFlowNode then inflates the layout, and initView wires the slice
 * list and the edit button. On open, initView sends the caption-mode message and fires the edit
 * request right away. checkNextCondition holds the flow back until the user confirms a dialog,
 * then runs the retry processor and sends a preview-confirm message.
 */
package com.dranero.yyjj.ui.yone.kit.common.sec;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.zentazo.lib_base.eventBus.YOneEventMsgEvent;
import com.zentazo.edit_business.base.AbsYOneFlowNode;
import com.zentazo.edit_business.base.IFlowNode;
import com.zentazo.edit_business.base.INodeHelper;
import com.zentazo.edit_business.base.IViewHelper;
import com.dranero.yyjj.ui.yone.kit.common.editor.CaptionViewHelper;
import com.dranero.yyjj.ui.yone.kit.common.editor.YOneSliceAdapter;
import com.dranero.yyjj.ui.yone.kit.common.processor.ReDuplicateRetryProcessor;
import com.dranero.yyjj.ui.yone.kit.edit.track.other.LinearLayoutManagerWrapper;
import com.zentazo.lib_base.eventBus.YOnePostResultDlg;
import com.zentazo.lib_base.eventBus.YoneEventTipDialogVO;
import com.veltatix.base.utils.YOneLogger;
import com.veltatix.base.view.decoration.ItemDecoration;
import com.zentazo.edit_platform.YOneTransferCore;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class YoneCaptionFlowNode extends AbsYOneFlowNode implements Cloneable, IFlowNode.IFlowNodeBoard {

    /**
     * Key under which onBackPressed writes flowMode into the arguments when the host does not
     * handle the back press.
     */
    public static final String BUNDLE_MODE = "FlowNodeMode";

    /**
     * Sender tag for every bundle this panel sends, except the preview-confirm bundle, which is
     * tagged with logicNodeName().
     */
    private final String tag = "caption-view";

    private ViewGroup mHostArea;
    private IFlowNode.IFlowNodeHost mHost;
    /**
     * Stays -1 until the constructor sets it; it is sent with the edit request and written back on
     * an unhandled back press.
     */
    private int flowMode = -1;
    private final String logicName;
    private View rootView;

    private RecyclerView mCaptionsList;
    private ReDuplicateRetryProcessor retryProcessor;
    private YOneSliceAdapter mSliceAdapter;
    private TextView mGainCaption;


    private ViewGroup parentContainer;
    //视图响应Helper对象
    private CaptionViewHelper viewHelper;
    /**
     * View extras coming back from the helper are ignored here.
     */
    private final IViewHelper.IViewCore viewCore = new IViewHelper.IViewCore() {
        @Override
        public void handleViewExtra(Map<Integer, Object> rvalue) {

        }
    };
    //插件频道
    private final INodeHelper.IChildNodeChannel childNodeChannel = new INodeHelper.AbsChildNodeChannel() {
        @Override
        public void initLogicChannnel() {
            super.initLogicChannnel();
            valueMap.clear();
            valueMap.put(INodeHelper.NodeHelperEvent.helper_event_slice_hide_next, false);
            childNodeChannel.sendNodeBundle(valueMap, tag);
        }

        @Override
        public void notifyNodeBundle(Map<Integer, Object> value) {
            // viewHelper is only created in onChildFlowNode, so this branch needs the panel to
            // have been opened first.
            if (value.containsKey(INodeHelper.NodeHelperEvent.helper_event_caption_content_confirm)) {
                viewHelper.prepareCaptionTrack();
                viewHelper.handleAudoCaption(mEditorContext.getSliceSign(), mEditorContext);
                valueMap.clear();
                valueMap.put(INodeHelper.NodeHelperEvent.helper_event_mode_caption, 0);
                childNodeChannel.sendNodeBundle(valueMap, tag);
            }
        }
    };
    /**
     * One scratch map reused for every outgoing bundle; each send clears it first so keys from an
     * earlier message are not carried along.
     */
    private final Map<Integer, Object> valueMap = new HashMap<>();

    public YoneCaptionFlowNode(int mode, String name) {
        flowMode = mode;
        logicName = name;
    }

    @Override
    public void onChildFlowNode(Bundle arguments, ViewGroup mBottomContainer) {
        YOneLogger.e("-----apply---openFlowNode---mBottomContainer:" + mBottomContainer.hashCode());

        this.parentContainer = mBottomContainer;
        // Empties the shared container so that only this panel's view is left in it.
        mBottomContainer.removeAllViews();

        // The helper is created once and kept across reopenings, while the layout below is
        // inflated again on every call.
        if (viewHelper == null) {
            viewHelper = new CaptionViewHelper(viewCore, mEditorContext);
        }

        // Inflated with attachToRoot false so the container's layout params apply, then added
        // explicitly on the next step.
        rootView = LayoutInflater.from(mBottomContainer.getContext())
                .inflate(getViewLayoutId(), mBottomContainer, false);

        mBottomContainer.addView(rootView);
        initView();
    }

    private int getViewLayoutId() {
        return R.layout.yone_node_caption;
    }

    private void initView() {
        mCaptionsList = rootView.findViewById(R.id.yone_caption_rv_list);

        mGainCaption = rootView.findViewById(R.id.tv_caption_gain_btn);
        // The list starts hidden; only the edit button shows at first.
        mCaptionsList.setVisibility(View.GONE);
        mGainCaption.setTextColor(Color.BLACK);
        mGainCaption.setText("字幕编辑");

        LinearLayoutManagerWrapper wrapper = new LinearLayoutManagerWrapper(rootView.getContext(), RecyclerView.HORIZONTAL, false);

        mCaptionsList.setLayoutManager(wrapper);
        // The same dimension value is passed as both decoration spacings.
        mCaptionsList.addItemDecoration(new ItemDecoration((int) rootView.getContext().getResources().getDimension(R.dimen.v_rv_list_decoration), (int) rootView.getContext().getResources().getDimension(R.dimen.v_rv_list_decoration)));
        retryProcessor = new ReDuplicateRetryProcessor(mEditorContext);

        YOneTransferCore.YOneSliceSign sliceSign = mEditorContext.getSliceSign();
        // The adapter takes the slice list as it is when the panel opens.
        mSliceAdapter = new YOneSliceAdapter(mEditorContext, sliceSign.getSlicesList());

        mCaptionsList.setAdapter(mSliceAdapter);
        mGainCaption.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                valueMap.clear();
                // The edit request carries this node's flowMode so the receiver can tell which
                // mode asked.
                valueMap.put(INodeHelper.NodeHelperEvent.helper_event_engine_next_txt_edit, flowMode);
                childNodeChannel.sendNodeBundle(valueMap, tag);
            }
        });

        //初始化执行操作
        valueMap.clear();
        // Announces caption mode 0. performClick then sends the same edit request a tap would, so
        // opening the panel starts editing at once.
        valueMap.put(INodeHelper.NodeHelperEvent.helper_event_mode_caption, 0);
        childNodeChannel.sendNodeBundle(valueMap, tag);
        mGainCaption.performClick();
    }

    @Override
    public String logicNodeName() {
        // No separator is added: a logicName of "caption" gives "bottom-nodecaption".
        return "bottom-node" + logicName;
    }

    // child node backPressed
    @Override
    public boolean onBackPressed(Bundle arguments) {
        // mHost must already be set by attachHostArea. When the host does not consume the press,
        // the mode is stored so the caller can tell which node was left.
        boolean backResult = mHost.doBackPressed(arguments);
        if (!backResult) {
            arguments.putInt(BUNDLE_MODE, flowMode);
        }
        return backResult;
    }

    //判断下一个节点的逻辑
    boolean isNextCondition = false;
    Map<String, Object> mapValue = new HashMap<>();

    @Override
    public boolean checkNextCondition() {
        // The first call posts the dialog and returns false at once, because the answer only
        // arrives later through the listener. After the user confirms, the flag stays true and
        // later calls return true with no dialog. Cancelling leaves it false, so the next call
        // shows the dialog again.
        if (!isNextCondition) {
            //拦截
            String desc = "提交之后将无法修改，确定要提交字幕么？";
            EventBus.getDefault().post(
                    YOneEventMsgEvent.buildTextBtnWithLeftBtn(desc, "系统提示", "取消",
                            YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM, new YOnePostResultDlg.YoneTipDialogClickListener() {
                                @Override
                                public void onLeftClick(Dialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onRightClick(Dialog dialog) {
                                    // The flag is set before the processor runs and before the
                                    // preview-confirm (-1) message is sent, so a re-check made
                                    // while that message is handled already passes.
                                    isNextCondition = true;
                                    retryProcessor.process();
                                    valueMap.clear();
                                    valueMap.put(INodeHelper.NodeHelperEvent.helper_event_engine_preview_confirm, -1);
                                    childNodeChannel.sendNodeBundle(valueMap, logicNodeName());
                                    dialog.dismiss();
                                }
                            }));
        }
        return isNextCondition;
    }

    @Override
    public ViewGroup onAttachArea() {
        return mHostArea;
    }

    @Override
    public void attachHostArea(ViewGroup targetArea, IFlowNode.IFlowNodeHost host) {
        this.mHostArea = targetArea;
        this.mHost = host;
        // Registering the channel here is what lets this node's sendNodeBundle calls and the
        // host's notifications reach each other.
        host.attachNodeChannel(childNodeChannel);
    }

    @Override
    public IFlowNode.IFlowNodeHost getAttachHost() {
        return this.mHost;
    }

}
