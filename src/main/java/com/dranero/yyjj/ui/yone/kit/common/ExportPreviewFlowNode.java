/*
 * Connects the editor's timeline to a live preview window, loops playback, and reports success to
 * the flow when the user exports. openFlowNode shows the fragment only when it receives a bundle;
 * with no bundle it runs the previous node's post-condition step and posts an error dialog
 * instead. Once the view exists, initView links the timeline, closes the leftover loading dialog,
 * registers the loader and mode-door callbacks, and triggers the door's init chain. The engine
 * callback restarts playback near the end, onStop rewinds and stops the engine, and onDestroy
 * unregisters the callback.
 */
package com.dranero.yyjj.ui.yone.kit.common;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.dranero.yyjj.R;
import com.dranero.yyjj.config.LocalDataKeyConfig;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.zentazo.lib_base.eventBus.YOneEventMsgEvent;
import com.zentazo.edit_business.base.AbsPageFlowNode;
import com.zentazo.edit_business.base.AbstractProcessor;
import com.zentazo.edit_business.base.YoneProcessorGroup;
import com.zentazo.edit_business.interfaces.IAddDoorModeSceneCallback;
import com.zentazo.edit_business.util.BusinessEventConstants;
import com.dranero.yyjj.ui.yone.kit.vo.ResidueCount;
import com.zentazo.lib_base.eventBus.YOnePostResultDlg;
import com.zentazo.lib_base.eventBus.YoneEventTipDialogVO;
import com.zentazo.lib_base.view.DialogPoolHelper;
import com.dranero.yyjj.utils.ToastUtils;
import com.meicam.sdk.NvsLiveWindowExt;
import com.veltatix.base.utils.YOneLogger;
import com.zentazo.edit_platform.YoneEditorContext;
import com.zentazo.edit_platform.util.MMKVS;

import org.greenrobot.eventbus.EventBus;

public class ExportPreviewFlowNode extends AbsPageFlowNode {
    private NvsLiveWindowExt mPreviewLiveWindow;
    private View mExportBtn;
    private View mPreviewBtn;

    @Override
    public void openFlowNode(Bundle passBundle, ViewGroup container) {
        if (passBundle != null) {
            FragmentTransaction fragmentTransaction = ((FragmentActivity) mLineGroup.getAttachOwner()).getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(container.getId(), this);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // The entry is named after logicNodeName, so pressing back pops this fragment and
            // returns to the previous one.
            fragmentTransaction.addToBackStack(logicNodeName());
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            // Even without a bundle, the previous node still gets its post-condition step before
            // the error dialog is posted.
            if (getPrevious() != null) {
                getPrevious().doAfterLogicCondition();
            }
            String licStr = "请选择路径";
            EventBus.getDefault().post(YOneEventMsgEvent.buildTextBtn(licStr, "error", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM, new YOnePostResultDlg.YoneTipDialogClickListener() {
                @Override
                public void onLeftClick(Dialog dialog) {
                }

                @Override
                public void onRightClick(Dialog dialog) {
                    dialog.dismiss();
                }
            }));
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yone_frag_preview_export, container, false);
    }

    @Override
    public void childViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initView(view);
    }

    private void initView(View rootView) {
        mPreviewLiveWindow = rootView.findViewById(R.id.preview_live_window);
        mPreviewLiveWindow.setFillMode(1);
        mExportBtn = rootView.findViewById(R.id.tv_export_btn);
        mPreviewBtn = rootView.findViewById(R.id.tv_preview_btn);
        mEditorContext.addPlayerCallBack(eventCallback);
        loadData();
        // Closes any loading dialog still open from an earlier node, such as the one left up after
        // a successful conversion in the material selection node.
        DialogPoolHelper.dismissLoadingDialog();
        mExportBtn.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The count update runs asynchronously; onNodeSuccess is called right away without
                // waiting for its response.
                doUpDeepUseCount();
                Bundle resultBundle = new Bundle();
                onNodeSuccess(resultBundle);
            }
        });

        mPreviewBtn.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Plays the whole timeline, from time 0 to its full duration.
                mEditorContext.getEditorEngine().playBackTimeline(0, mEditorContext.getCoreTimeLine().getDuration());
            }
        });

        // When the loader succeeds, playback starts through performClick, so it follows the same
        // path as pressing the preview button. A failure shows its message only when the message
        // is non-blank.
        setLoaderCallback(new YoneProcessorGroup.ILoaderCallback() {
            @Override
            public void onSuccess(String data) {
                DialogPoolHelper.dismissLoadingDialog();
                mPreviewBtn.performClick();
            }

            @Override
            public void onNext(AbstractProcessor currentProcess) {

            }

            @Override
            public void onFailed(AbstractProcessor currentProcess, String errorMessage) {
                DialogPoolHelper.dismissLoadingDialog();
                if (errorMessage != null && !errorMessage.isBlank()){
                    ToastUtils.show(errorMessage);
                }
            }
        });
        if (getPrevious() != null) {
            getPrevious().doAfterLogicCondition();
        }
        // On a line with a mode door, the door's chain (dedup settings, captions restored) runs
        // as the preview opens.
        if (getModeDoor() != null) {
            setModeSceneCallback(new IAddDoorModeSceneCallback() {
                @Override
                public void onModeSceneSuccess(String nodeStr, String sceneName, YoneProcessorGroup status) {
                    DialogPoolHelper.dismissLoadingDialog();
                }

                @Override
                public void onModeSceneFailed(String sceneName, YoneProcessorGroup group, String extra) {
                    DialogPoolHelper.dismissLoadingDialog();
                }
            });
            // Starts the door's init handling with no extra payload; the scene callback set above
            // closes the loading dialog on both success and failure.
            getModeDoor().modeHandle(BusinessEventConstants.door_init, null);
        }
    }

    private void loadData() {
        // 预览窗口 链接到时间线
        if (mEditorContext.getEditorEngine().connectTimeline(mEditorContext.getCoreTimeLine(), mPreviewLiveWindow)) {
            // A missing first clip on the first track is only logged; the preview still seeks to
            // the start.
            if (null == mEditorContext.getEditorEngine().getVideoClip(0, 0)) {
                YOneLogger.e("----main clip gain eror------------");
            } else {
                mEditorContext.addPlayerCallBack(eventCallback);
            }
            // Seeking to time 0 puts the first frame in the preview window.
            mEditorContext.getEditorEngine().seekTimeline(0, 0);
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        if (mEditorContext != null) {
            // Rewinding before stopping means the preview restarts from the beginning when
            // playback resumes.
            mEditorContext.getEditorEngine().seekTimeline(0, 0);
            mEditorContext.getEditorEngine().stop();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mEditorContext) {
            mEditorContext.removePlayerCallBack(eventCallback);
        }
    }

    /**
     * Loops the preview: whenever playback comes within 50000 units of the end, it is restarted
     * from 0.
     */
    YoneEditorContext.IEngineEventCallback eventCallback = new YoneEditorContext.IEngineEventCallback() {
        @Override
        public void onVideoChangeState(int state) {
        }

        @Override
        public void onVideoProgress(long progress, long totalProgress) {
            // For example, with a total of 10,000,000 and progress of 9,960,000, the 40,000
            // remaining is below 50000, so playback restarts from the beginning.
            if (totalProgress - progress < 50000) {
                mEditorContext.getEditorEngine().playBackTimeline(0, mEditorContext.getCoreTimeLine().getDuration());
            }
        }

        @Override
        public void onVideoStop() {
        }
    };

    private void doUpDeepUseCount(){
        // Stores the server's remaining count in MMKV under the auto-editor dedup key; a failure
        // is only logged, and any stored count is left unchanged.
        RetrofitRequest.sendGetRequest("/app/dedup/up?id=1", null,new Subscriber<ResidueCount>() {
            @Override
            public void onResult(ResidueCount entityBean) {
                YOneLogger.e("--- doUpDeepUseCount --> /app/dedup/up --> " + entityBean.getResidueCount());
                MMKVS.getMmkv().encode(LocalDataKeyConfig.MMKV_AUTO_EDITOR_DEEP_DUP_COUNT,entityBean.getResidueCount());
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                YOneLogger.e("--- doUpDeepUseCount --> /app/dedup/up -->  error"+error);
            }
        });
    }
    @Override
    public String logicNodeName() {
        // The same name labels the back-stack entry added in openFlowNode.
        return "export-preview-node";
    }
}
