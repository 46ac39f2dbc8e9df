/*
 * Runs the video export step as a fragment page. Opening it swaps the fragment into the given
 * container. Once its view exists, it registers an engine compile observer and compiles the whole
 * core timeline to a file under the public DCIM folder. The observer drives the progress bar and
 * loading text. After the finished file is scanned, the observer attaches the finish view and
 * hands its channel to the node helper, whose edit-finish event closes the activity. The observer
 * is registered in initView and unregistered in onDestroyView, and its isActive flag turns off
 * once compiling completes.
 */
package com.dranero.yyjj.ui.yone.kit.common;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.dranero.yyjj.R;
import com.zentazo.lib_base.eventBus.YOneEventMsgEvent;
import com.zentazo.edit_business.base.AbsPageFlowNode;
import com.zentazo.edit_business.base.INodeHelper;
import com.dranero.yyjj.ui.yone.kit.common.sec.YOneExportFinish;
import com.zentazo.lib_base.eventBus.YOnePostResultDlg;
import com.zentazo.lib_base.eventBus.YoneEventTipDialogVO;
import com.dranero.yyjj.ui.yone.view.CustomRectangularProgressBar;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.veltatix.base.utils.ToastUtils;
import com.veltatix.base.utils.YOneLogger;
import com.veltatix.engine.EditorEngine;
import com.veltatix.engine.EngineCallbackManager;
import com.veltatix.engine.bean.MeicamTimeline;
import com.veltatix.engine.bean.MeicamVideoClip;
import com.veltatix.engine.bean.MeicamVideoTrack;
import com.veltatix.engine.observer.EngineCallbackObserver;
import com.veltatix.engine.util.PathUtils;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.vo.ResYoneEffectCofig;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class YoneExportFlowNode extends AbsPageFlowNode {

    private YOneExportFinish exportFinishView;
    private ViewGroup mFlFinishLayer;
    private CustomRectangularProgressBar mCrProgressBar;

    private ExportNodeHelper nodeHelper;
    /**
     * Callback given to the node helper: only the edit-finish key is acted on, and on it the
     * hosting activity finishes, leaving the export page.
     */
    INodeHelper.INodeCore helperCore = new INodeHelper.INodeCore() {
        @Override
        public void handleChildNodeExtra(Map<Integer, Object> map) {

            if(map.containsKey(INodeHelper.NodeHelperEvent.helper_event_edit_finish)){
                getActivity().finish();
            }
        }
    };

    @Override
    public void openFlowNode(Bundle bundle, ViewGroup parentContainer) {
        // A null bundle means no path was chosen, so no fragment is shown, only an error tip whose
        // confirm button dismisses it.
        if(bundle != null){
            FragmentManager fragmentManager = ((FragmentActivity) mLineGroup.getAttachOwner()).getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(parentContainer.getId(), this);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // The back-stack entry takes the node's logical name, so popping it brings back what
            // this replace swapped out of the container.
            transaction.addToBackStack(logicNodeName());
            // commitAllowingStateLoss lets the swap go through even after the activity has saved
            // its state.
            transaction.commitAllowingStateLoss();
        }else{
            EventBus.getDefault().post(YOneEventMsgEvent.buildTextBtn("请选择路径", "error", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM, new YOnePostResultDlg.YoneTipDialogClickListener() {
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
        return inflater.inflate(R.layout.yone_frag_export, container, false);
    }

    @Override
    public void childViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The helper is built once per fragment instance, so recreating the view keeps the same
        // helper and the channels already added to it.
        if(nodeHelper == null){
            nodeHelper = new ExportNodeHelper(mEditorContext, helperCore);
        }
        initView(view);
    }

    private void initView(View view) {
        exportFinishView = new YOneExportFinish();
        mCrProgressBar = view.findViewById(R.id.cr_progress_bar);
        mFlFinishLayer = view.findViewById(R.id.fl_finish_layer);

        ImageView mIvVideoCover = view.findViewById(R.id.iv_video_cover);
        TextView mTvTipLoading = view.findViewById(R.id.tv_tip_loading);
        // Set true before registering so the new observer reports itself active; it goes false in
        // onCompileCompleted.
        isCallbackIsActive = true;
        // Registered before compileTimeline is called at the end of this method, so progress from
        // the very start of the compile reaches the observer.
        EngineCallbackManager.get().registerCallbackObserver( mEngineCallbackObserver= new EngineCallbackObserver() {
            @Override
            public boolean isActive() {
                return isCallbackIsActive;
            }

            @Override
            public void onCompileProgress(NvsTimeline timeline, int progress) {
                mCrProgressBar.setProgress(progress);
                // The dot count cycles with progress: remainder 0 shows three dots, 3 shows two, 2
                // shows one and 1 shows none. For example, progress 45 leaves 1 and shows no dots,
                // and 46 leaves 2 and shows one dot.
                int dotPhase = progress % 4;
                if (dotPhase == 0) {
                    mTvTipLoading.setText("努力导出中...");
                } else if (dotPhase == 3) {
                    mTvTipLoading.setText("努力导出中..");

                } else if (dotPhase == 2) {
                    mTvTipLoading.setText("努力导出中.");

                } else {
                    mTvTipLoading.setText("努力导出中");
                }
            }

            @Override
            public void onCompileFinished(NvsTimeline timeline) {
                YOneLogger.e("---compile--onCompileFinished");
                // The finished file is scanned with the timeline's duration before the finish view
                // is shown; if the scan fails, only a log line is written and the finish view
                // never appears.
                PathUtils.scanInnerFile(mVideoSavePath, timeline.getDuration(), new PathUtils.OnScanCallBack() {
                    @Override
                    public void onSuccess(String outPath) {
                        // The finish view is built from the saved path, and its channel joins the
                        // helper, whose edit-finish event reaches helperCore and finishes the
                        // activity.
                        INodeHelper.IChildNodeChannel channel = exportFinishView.attachView(mEditorContext, mFlFinishLayer, mVideoSavePath, getActivity());
                        nodeHelper.addChildChannel(channel);
                    }
                    @Override
                    public void onFail() {
                        YOneLogger.e("---compile--onCompileFinished---PathUtils.scanInnerFile---onFail-->mVideoSavePath=" + mVideoSavePath);
                    }
                });
            }

            @Override
            public void onCompileFailed(NvsTimeline timeline) {
                YOneLogger.e("---error--first compile out failed");
                ToastUtils.showShort("合成失败");
            }

            @Override
            public void onCompileError(int errorType, String desc, int compileId) {
                YOneLogger.e("first compile error desc------" + "errorType:" + errorType + "-----info:" + desc + "--------flags:" + compileId);
            }

            @Override
            public void onCompileCompleted(NvsTimeline timeline, boolean success) {
                YOneLogger.e("---compile--first compile completed");
                // From here on, isActive answers false for this observer.
                isCallbackIsActive = false;
            }
        });
        // The output height comes from the chosen resolution (1080 unless a node sets it) and the make ratio.
        int exportHeight = EditorEngine.getInstance().getCustomHeight(mEditorContext.getTransferCore().getResolution(), mEditorContext.getEditorEngine().getMakeRatio());
        // Extra compile settings: a fixed frame rate of 30/1 and the encoder color transfer set to
        // none.
        Hashtable<String, Object> mExportVideoCustomSettings = new Hashtable<>(2);
        mExportVideoCustomSettings.put("fps", new NvsRational(30, 1));
        mExportVideoCustomSettings.put("encorder color transfer", "none");
        // The cover shows the editor source file when one exists; with no source or an empty path,
        // the image view stays as inflated.
        if(mEditorContext.getEditorSource() != null){
            String localPath = mEditorContext.getEditorSource().getPath();
            if(!TextUtils.isEmpty(localPath)){
                Glide.with(mIvVideoCover.getContext()).load(localPath).into(mIvVideoCover);
            }
        }
        // The path is kept in a field because the finish callbacks read it after compiling ends,
        // so it must be set before compileTimeline runs.
        mVideoSavePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/yyjj" + File.separator + PathUtils.getVideoSaveName();
        YOneLogger.e("---compile--first compile mVideoSavePath:"+mVideoSavePath);
        // Compiles the full core timeline, from 0 to its duration, at the custom resolution grade
        // with exportHeight as the height.
        mEditorContext.getEditorEngine().compileTimeline(mEditorContext.getCoreTimeLine(),
                0, mEditorContext.getCoreTimeLine().getDuration(), mVideoSavePath,
                NvsStreamingContext.COMPILE_VIDEO_RESOLUTION_GRADE_CUSTOM, exportHeight, 2, 2336, mExportVideoCustomSettings);
    }

    /**
     * Sets clip speeds from the effect config. It does nothing without an effect config, and only
     * when the AI speed option equals 1 does clip i take scene i's videoPts as its rate. Clips
     * past the end of the scene list keep their speed.
     */
    private void applySpeed() {
        MeicamTimeline coreTimeLine = mEditorContext.getCoreTimeLine();
        MeicamVideoTrack videoTrack = coreTimeLine.getVideoTrack(0);
        YOneTransferCore.YOneAIOptConfig aiOptConfig = mEditorContext.getTransferCore().getAiOptConfig();
        ResYoneEffectCofig effectConfig = mEditorContext.getTransferCore().getEffectConfig();
        if(effectConfig == null){
            return;
        }
        if(aiOptConfig.speed == 1){
            for (int i = 0; i < videoTrack.getClipCount(); i++) {
                if(i < effectConfig.scene.size()){
                    MeicamVideoClip videoClip = videoTrack.getVideoClip(i);
                    doSpeed(videoClip, effectConfig.scene.get(i).videoPts);
                }
            }
        }else{
            YOneLogger.e("YoneTag", "---speed is closed");
        }
    }

    private void doSpeed(MeicamVideoClip videoClip, float rate){
        // Only rates above 1 change the clip: 1.5 goes to the engine as a new speed, while 1 or
        // 0.8 leave the clip untouched.
        if(rate > 1) {
            YOneLogger.e("---apply speed:" + rate + "-----index:" + videoClip.getIndex());
            mEditorContext.getEditorEngine().changeNormalSpeed(0, videoClip, rate, true);
        }
    }

    @Override
    public String logicNodeName() {
        // Also names the back-stack entry in openFlowNode.
        return "preview logic node";
    }

    /**
     * Empty until initView builds the output path.
     */
    String mVideoSavePath = "";
    boolean isCallbackIsActive = true;

    EngineCallbackObserver mEngineCallbackObserver;
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initView, so the manager stops calling into a fragment
        // whose views are gone.
        EngineCallbackManager.get().unregisterCallbackObserver(mEngineCallbackObserver);
    }
}
