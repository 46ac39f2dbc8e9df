/*
 * Hosts the role-configuration step of a page flow as a fragment, showing the editor's role list
 * above a preview area where each row can open a name-edit dialog or request a look at that role.
 * Row clicks become entries in a shared transfer map, which RoleConfigNodeHelper sends to attached
 * child channels, including the preview channel from YoneEditMainView. When the editor has role
 * info but no roles, a retry processor is queued and run behind a loading dialog; on success it
 * saves the draft and completes the node. The node also completes when a child reports a
 * preview-confirm event, or when the user accepts the prompt shown by checkNextCondition.
 */
package com.dranero.yyjj.ui.yone.kit.create_edit;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.zentazo.lib_base.eventBus.YOneEventMsgEvent;
import com.zentazo.edit_business.base.AbsPageFlowNode;
import com.zentazo.edit_business.base.AbstractProcessor;
import com.zentazo.edit_business.base.IFlowNode;
import com.zentazo.edit_business.base.INodeHelper;
import com.zentazo.edit_business.base.YoneProcessorGroup;
import com.dranero.yyjj.ui.yone.kit.common.editor.YoneEditMainView;
import com.dranero.yyjj.ui.yone.kit.create_edit.processor.RoleConfigRetryProcessor;
import com.dranero.yyjj.ui.yone.kit.dialog.ContentEditTextDialog;
import com.zentazo.lib_base.eventBus.YOnePostResultDlg;
import com.zentazo.lib_base.eventBus.YoneEventTipDialogVO;
import com.zentazo.lib_base.view.DialogPoolHelper;
import com.veltatix.myvideo.util.CommonLoadingText;
import com.zentazo.lib_base.view.CommonLoadingDialog;
import com.zentazo.edit_platform.YOneTransferCore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 创作配置角色
 */
public class MaterialRoleConfigFlowNode extends AbsPageFlowNode implements IFlowNode.IFlowNodeHost {
    private ViewGroup mPreviewGroup;//添加时间线view
    private YoneEditMainView mEditMainView;

    private RecyclerView mRvRoleList;
    private RoleConfigAdapter configRoleAdapter;
    private ContentEditTextDialog mEditTextDialog;

    /**
     * Built once in initView and kept across view recreation, so its callbacks are attached only
     * once.
     */
    private RoleConfigRetryProcessor retryProcessor;

    private IFlowNode.IFlowNodeBoard nFlowNode;

    /**
     * Created in onCreate, which the fragment lifecycle runs before childViewCreated, so initView
     * and the click handlers can use it without a null check.
     */
    private RoleConfigNodeHelper nodeHelper;

    /**
     * Receives events from child channels through the helper; it first sends look and loading-end
     * events back down, then ends the node with an empty bundle if the map holds a preview-confirm
     * key.
     */
    private final INodeHelper.INodeCore helperCore = new INodeHelper.INodeCore() {
        @Override
        public void handleChildNodeExtra(Map<Integer, Object> transferObj) {
            // Dispatch comes first, so children still get the other events in a map that also ends
            // the node.
            nodeHelper.dispatchChildChannel(nodeHelper, transferObj);
            if (transferObj.containsKey(INodeHelper.NodeHelperEvent.helper_event_engine_preview_confirm)) {
                Bundle bundle = new Bundle();
                onNodeSuccess(bundle);
                // Clearing after onNodeSuccess drops processors queued in this node, such as the
                // retry processor.
                clearProcessorGroup();
            }
        }
    };

    @Override
    public String logicNodeName() {
        return null;
    }

    @Override
    public void openFlowNode(Bundle bundle, ViewGroup mLayoutContainer) {
        // With a null bundle the fragment is never attached; only an error tip is posted, and its
        // right button just dismisses the dialog.
        if (bundle == null) {
            EventBus.getDefault().post(YOneEventMsgEvent.buildTextBtn("视频路径异常，请退出重新操作",
                    "error", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM,
                    new YOnePostResultDlg.YoneTipDialogClickListener() {

                        @Override
                        public void onLeftClick(Dialog dialog) {

                        }

                        @Override
                        public void onRightClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    }));
        } else {
            // The owner of mLineGroup must be a FragmentActivity, or this cast throws
            // ClassCastException.
            final FragmentManager fragmentManager = ((FragmentActivity) mLineGroup.getAttachOwner()).getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(mLayoutContainer.getId(), this);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Adding to the back stack lets a back press pop this fragment and restore the
            // previous content of the container.
            transaction.addToBackStack(logicNodeName());
            // Unlike commit, this does not throw if the activity state was already saved, but the
            // transaction may be lost if the activity is later restored.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check keeps the same helper, and the channels registered on it, if onCreate
        // runs again on this instance.
        if (nodeHelper == null)
            nodeHelper = new RoleConfigNodeHelper(mEditorContext, helperCore);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yone_frag_role_config_material, container, false);
    }

    @Override
    public void childViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initView(view);
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Seeking to the timeline's current position with flag 0 refreshes the preview frame each
        // time the page comes back to the front.
        mEditorContext.getEditorEngine().seekTimeline(mEditorContext.getCoreTimeLine().getCurrentPosition(), 0);
    }

    private void loadData() {
        List<YOneTransferCore.YOneRole.RoleInfo> roleInfos = mEditorContext.getRoleInfo().getRoleInfos();
        int size = 0;
        if (roleInfos != null) {
            size = roleInfos.size();

        }
    }

    private void initView(View view) {
        mPreviewGroup = view.findViewById(R.id.preview_live_window);
        mRvRoleList = view.findViewById(R.id.rv_role_list);
        mRvRoleList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The adapter takes the role list from the editor context once, so later retry results
        // show only after it is notified.
        configRoleAdapter = new RoleConfigAdapter(mEditorContext);
        configRoleAdapter.setLookClickListener(new RoleConfigAdapter.ILookClickListener() {

            @Override
            public void onLookClick(YOneTransferCore.YOneRole.RoleInfo roleInfo) {
                // The map is a shared field, so it is cleared first; each click then sends exactly
                // one key with the clicked role as value.
                transferMap.clear();
                transferMap.put(INodeHelper.NodeHelperEvent.helper_event_full_test_loook, roleInfo);
                nodeHelper.notifyChildChannels(transferMap);
            }

            @Override
            public void onFixClick(YOneTransferCore.YOneRole.RoleInfo roleInfo, int position) {
                // The dialog is built once and reused; its callback refreshes only the row at the
                // index it reports back, e.g. index 2 rebinds the third row.
                if (mEditTextDialog == null) {
                    mEditTextDialog = new ContentEditTextDialog(getContext());
                    mEditTextDialog.setTextTipInfoCallBack(new ContentEditTextDialog.IEditTipTextDialogInfoCallback() {
                        @Override
                        public void callTipText(YOneTransferCore.YOneRole.RoleInfo roleInfo, int index) {
                            configRoleAdapter.notifyItemChanged(index);
                        }
                    });
                }
                // Called on every click so the reused dialog shows the clicked role and remembers
                // its position for the callback.
                mEditTextDialog.setContentText(mEditorContext, roleInfo, position);
                mEditTextDialog.show();
            }
        });
        mRvRoleList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Only the first row gets the top gap, while every row gets the bottom gap; three
                // rows give one top and three bottom gaps.
                int childLayoutPosition = parent.getChildLayoutPosition(view);
                if (childLayoutPosition == 0) {
                    outRect.top = (int) view.getResources().getDimension(R.dimen.yone_create_actor_top_padding);
                }
                outRect.bottom = (int) view.getResources().getDimension(R.dimen.yone_create_actor_bottom_padding);
            }
        });
        mRvRoleList.setAdapter(configRoleAdapter);

        if (retryProcessor == null) {
            retryProcessor = new RoleConfigRetryProcessor(mEditorContext, new AbstractProcessor.IProcessorProgreeCallback() {
                @Override
                public void onLoadDialog(CommonLoadingDialog.IAttachProgress dialogProgress) {

                    DialogPoolHelper.setTitleTip(CommonLoadingText.NEXT_HANDLE_PLEASE_WAIT);
                    DialogPoolHelper.setShowLoading(dialogProgress);
                    DialogPoolHelper.showLoadingDialog();
                }
            });
            retryProcessor.setExecuteStatusCallBack(new AbstractProcessor.IProcessorCallback() {
                @Override
                public void onProcessorResult(Bundle resultBundle) {
                    // Success saves the draft if a context exists, closes the loading dialog and
                    // completes the node; error only closes the dialog; any other code leaves it
                    // showing.
                    int result = resultBundle.getInt(YoneProcessorGroup.PROCESSOR_RESULT_CODE);
                    if (result == YoneProcessorGroup.result_success) {
                        if (mEditorContext != null)
                            mEditorContext.saveDraft();
                        DialogPoolHelper.dismissLoadingDialog();
                        Bundle bundle = new Bundle();
                        onNodeSuccess(bundle);
                    } else if (result == YoneProcessorGroup.result_error) {
                        DialogPoolHelper.dismissLoadingDialog();
                    }
                }
            });
        }

        // The retry runs only when role info exists but its list is null or empty; a null role
        // info skips it.
        if (mEditorContext.getRoleInfo() != null) {
            List<YOneTransferCore.YOneRole.RoleInfo> roles = mEditorContext.getRoleInfo().getRoleInfos();
            if (roles == null || roles.size() == 0) {
                //角色信息为空时执行重试处理器
                addProcessor(retryProcessor);
                retryProcessor.process();
            }
        }

        mEditMainView = new YoneEditMainView(mEditorContext);
        INodeHelper.IChildNodeChannel mEditMainChannel = mEditMainView.attachView(3, mPreviewGroup, getActivity(), getChildFragmentManager());
        // Registering the editor view's channel lets look events from the list reach the preview,
        // and its events come back through helperCore.
        nodeHelper.addChildChannel(mEditMainChannel);
    }


    @Override
    public boolean checkNextCondition() {
        // The first call returns false and shows a confirm dialog; only its right button sets the
        // flag, completes the node and clears processors, after which later calls return true
        // without a prompt.
        if (!isNextCondition) {
            EventBus.getDefault().post(YOneEventMsgEvent.buildTextBtnWithLeftBtn("角色名称确定，无法更改", "系统提示", "取消",
                    YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM,
                    new YOnePostResultDlg.YoneTipDialogClickListener() {

                        @Override
                        public void onLeftClick(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onRightClick(Dialog dialog) {
                            isNextCondition = true;
                            dialog.dismiss();

                            Bundle bundle = new Bundle();
                            onNodeSuccess(bundle);
                            clearProcessorGroup();
                        }
                    }));
        }
        return isNextCondition;
    }

    /**
     * Never reset in the shown code, so once confirmed the prompt is not shown again for this
     * fragment instance.
     */
    boolean isNextCondition = false;

    @Override
    public boolean doBackPressed(Bundle bundle) {
        return onBackPressed(bundle);
    }


    @Override
    public void childNodeArea(@NonNull IFlowNode.IFlowNodeBoard nodeBoard) {

    }
    private HashMap<Integer, Object> transferMap = new HashMap<>();

    @Override
    public void attachNodeChannel(@NonNull INodeHelper.IChildNodeChannel childNodeChannel) {
        nodeHelper.addChildChannel(childNodeChannel);
    }

    @Override
    public void detachNodeChannel(@NonNull INodeHelper.IChildNodeChannel childNodeChannel) {
        nodeHelper.removeChildChannel(childNodeChannel);
    }
}
