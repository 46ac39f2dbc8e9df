/*
 * Hosts a flow-line editing session: on creation it starts the shared dialog helper, keeps the
 * screen on and takes the singleton flow group, then asks for storage permission, with an
 * explanatory dialog first on one distribution channel. Only a granted permission leads to
 * initView, which hands the layout container to the group and activates it with either an empty
 * Bundle or the draft Bundle from the intent. Back presses go to the group first, and a
 * loading-dialog event handled on the main thread feeds progress into the shared dialog helper.
 * onDestroy drops the group reference, clears the singleton and cancels queued UI tasks.
 */
package com.dranero.yyjj.ui.yone.kit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.dranero.yyjj.R;
import com.dranero.yyjj.base.PermissionActivity;
import com.dranero.yyjj.state.LifeCycle;
import com.dranero.yyjj.ui.yone.constants.PermissionUtils;
import com.zentazo.lib_base.eventBus.YOneLoadingMsgEvent;
import com.zentazo.edit_business.base.IFlowNode;
import com.zentazo.edit_business.base.YoneFlowLineGroup;
import com.zentazo.lib_base.view.DialogPoolHelper;
import com.dranero.yyjj.utils.DeviceUtils;
import com.dranero.yyjj.utils.UiTaskExecutor;
import com.veltatix.base.utils.YOneLogger;
import com.zentazo.lib_base.view.CommonLoadingDialog;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频编辑入口Activity
 */
public class FlowLineActivity extends PermissionActivity {

    private ViewGroup mContainer;
    // 流程节点组 代表了一个业务流程的容器
    YoneFlowLineGroup mFloaLineGroup;

    /**
     * Only logs the loading outcome of flow nodes; it is registered with the group in initView.
     */
    YoneFlowLineGroup.IFlowNodeLoaderCallBack loaderCallBack = new YoneFlowLineGroup.IFlowNodeLoaderCallBack() {
        @Override
        public void onSuccess() {
            YOneLogger.e("-----drawer----onSuccess");
        }

        @Override
        public void onFailed(IFlowNode flowNode, String error) {
            YOneLogger.e("-----drawer----onFailed-----flowNode:" + flowNode.logicNodeName() + "------error:" + error);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogPoolHelper.INSTANCE.startDialog(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //保持屏幕常亮
        // Must run before initView, which relies on mFloaLineGroup being assigned here.
        preBuildCore();
        setContentView(R.layout.activity_flower_line);
        // The flow is not set up here; initView runs only from the permission grant path.
        checkPermission();
    }

    private void preBuildCore() {
        mFloaLineGroup = YoneFlowLineGroup.getInstance();
    }

    private void initView() {
        YoneFlowLineGroup.getInstance().addFlowNodeLoaderCallBack(loaderCallBack);
        mContainer = findViewById(R.id.fl_container);
        // The container is handed to the group before activeGroup starts the flow.
        mFloaLineGroup.prepareNodeContainer(mContainer,this);
        // 用户定制化需要的数据内容 这里通过yoneBundle 在流程中传递
        Bundle yoneBundle = new Bundle();
        Bundle activityBundle = getIntent().getExtras();
        if (activityBundle != null) {
            // A "draft_sign" Bundle, when present, replaces the empty default wholesale, so an
            // intent without it starts the flow with an empty Bundle.
            Bundle draftBundle = getIntent().getExtras().getBundle("draft_sign");
            if (draftBundle != null) {
                yoneBundle = draftBundle;
            }
        }
        mFloaLineGroup.activeGroup(yoneBundle);
    }

    //检测权限，华为设备增加权限提示
    private void checkPermission() {
        // The explanatory dialog appears only for one specific channel name while the STORAGE
        // group is not yet granted; every other case goes straight to the request.
        if ("huawei".equals(DeviceUtils.getChannelName(this))
                && !PermissionUtils.isGroupGranted("STORAGE")) {
            new AlertDialog.Builder(this)
                    .setTitle("权限申请提示")
                    .setMessage("易元剪辑需要您的设置存储权限，以便于制作视频使用")
                    .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Toast.makeText(FlowLineActivity.this, "权限被拒绝，暂无法使用", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    })
                    .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            requestPermission();
                        }
                    })
                    .create()
                    .show();
        } else {
            requestPermission();
        }
    }

    private void requestPermission() {
        PermissionUtils.permission("STORAGE")
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        // The grant callback re-checks the whole STORAGE group, so a partial grant
                        // still ends the activity.
                        if (!PermissionUtils.isGroupGranted("STORAGE")) {
                            Toast.makeText(FlowLineActivity.this, "权限被拒绝，暂无法使用", Toast.LENGTH_SHORT).show();
                            finish();
                        }else {
                            initView();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        // Only permanent denials finish the activity; an ordinary denial leaves it
                        // open with the layout set but no flow activated.
                        if (permissionsDeniedForever.size() > 0) {
                            Toast.makeText(FlowLineActivity.this, "权限被拒绝，暂无法使用", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                })
                .request();
    }

    @Override
    public void onBackPressed() {
        // The group gets first say; the default back handling runs only when it returns false.
        if (!mFloaLineGroup.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The field is nulled before the singleton is cleared, so the activity holds no group
        // reference after destruction.
        mFloaLineGroup = null;
        YoneFlowLineGroup.getInstance().clear();
        UiTaskExecutor.INSTANCE.cancelAll();
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    /**
     * loading Progress dialog attach
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void msgProgressDialogEvent(final YOneLoadingMsgEvent yLoadingMsgEvent) {

        // Events are ignored while no activity is tracked as top.
        if (LifeCycle.getInstance().getTopActivity() == null) {
            return;
        }
        if (yLoadingMsgEvent != null) {
            DialogPoolHelper.INSTANCE.setTitleTip(yLoadingMsgEvent.msg.getDialogTitle());
            // The dialog's progress handle is forwarded to the event through callPipCall only when
            // it is non-null.
            DialogPoolHelper.INSTANCE.setShowLoading(new CommonLoadingDialog.IAttachProgress() {
                @Override
                public void onCallbackProgress(CommonLoadingDialog.ICommonDialogProgress iCommonDialogProgress) {
                    if (iCommonDialogProgress != null) {
                        yLoadingMsgEvent.callPipCall(iCommonDialogProgress);
                    }
                }
            });
            // Title and progress hook are set before the dialog is shown.
            DialogPoolHelper.INSTANCE.showLoadingDialog();
        }
    }

}
