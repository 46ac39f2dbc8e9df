/*
 * Shows an export page that rebuilds the editor's timeline and compiles it into a video file.
 * handleVideoSource runs the timeline work in a named task: it copies the original audio to its
 * own track, splits the video into fixed-length pieces, and trims and randomly speeds up all
 * pieces but the last. It then stretches the audio to the new length, and its result step starts
 * the compile. An engine observer, registered in initView and removed in onDestroyView, drives the
 * progress bar. When the compile finishes, the observer scans the file and attaches the finish
 * view, whose channel is registered with nodeHelper, which was built with helperCore.
 */
package com.dranero.yyjj.ui.yone.kit.common;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.dranero.yyjj.R;
import com.dranero.yyjj.config.LocalDataKeyConfig;
import com.dranero.yyjj.config.vo.FrameUseCountVO;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.zentazo.edit_business.base.AbsPageFlowNode;
import com.zentazo.edit_business.base.INodeHelper;
import com.dranero.yyjj.ui.yone.kit.common.sec.YOneExportFinish;
import com.zentazo.lib_base.view.DialogPoolHelper;
import com.dranero.yyjj.ui.yone.view.CustomRectangularProgressBar;
import com.dranero.yyjj.utils.ResultWrapper;
import com.dranero.yyjj.utils.UiTaskExecutor;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.veltatix.base.utils.YOneLogger;
import com.veltatix.engine.EditorEngine;
import com.veltatix.engine.EngineCallbackManager;
import com.veltatix.engine.bean.MeicamAudioClip;
import com.veltatix.engine.bean.MeicamAudioTrack;
import com.veltatix.engine.bean.MeicamKeyFrame;
import com.veltatix.engine.bean.MeicamVideoClip;
import com.veltatix.engine.bean.MeicamVideoTrack;
import com.veltatix.engine.command.AudioCommand;
import com.veltatix.engine.command.AudioTrackCommand;
import com.veltatix.engine.command.TimelineCommand;
import com.veltatix.engine.command.VideoClipCommand;
import com.veltatix.engine.interf.IKeyFrameProcessor;
import com.veltatix.engine.observer.EngineCallbackObserver;
import com.veltatix.engine.util.PathUtils;
import com.veltatix.myvideo.ui.bean.KeyFrameInfo;
import com.veltatix.myvideo.util.CommonLoadingText;
import com.zentazo.lib_base.view.CommonLoadingDialog;
import com.zentazo.edit_platform.util.MMKVS;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public class AutoEditorPreviewFlowNode extends AbsPageFlowNode {

    /**
     * Holds the channel returned by the finish view after the saved file is scanned; onDestroyView
     * removes it from nodeHelper and clears it.
     */
    INodeHelper.IChildNodeChannel childChannel;
    /**
     * This is the value the engine observer returns from isActive. initView sets it true, and a
     * completed compile or a destroyed view sets it false.
     */
    boolean isCallbackIsActive = true;
    private CustomRectangularProgressBar mCrProgressBar;
    ImageView mIvCover;
    /**
     * Stays empty until the compile step builds the output path, which the scan and the finish
     * view read later.
     */
    private String mVideoSavePath = "";
    private ViewGroup mFlFinishLayer;
    TextView mTipLoading;
    private YOneExportFinish exportFinishView;
    private ExportNodeHelper nodeHelper;
    /**
     * Only the edit-finish event is handled, by finishing the host activity; other keys in params
     * are ignored.
     */
    INodeHelper.INodeCore helperCore = new INodeHelper.INodeCore() {
        @Override
        public void handleChildNodeExtra(Map<Integer, Object> params) {
            if (params.containsKey(INodeHelper.NodeHelperEvent.helper_event_edit_finish)) {
                getActivity().finish();
            }
        }
    };
    @Override
    public void openFlowNode(Bundle params, ViewGroup nodeHolder) {
        // The attach owner must be a FragmentActivity or the cast throws, and
        // commitAllowingStateLoss lets the replace go through even after the activity's state is
        // saved.
        FragmentTransaction transaction = ((FragmentActivity) mLineGroup.getAttachOwner()).getSupportFragmentManager().beginTransaction();
        transaction.replace(nodeHolder.getId(), this);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commitAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yone_frag_auto_export, container, false);
    }

    @Override
    public void childViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The helper is built only while null, and onDestroyView nulls it, so each new view gets a
        // fresh helper bound to helperCore.
        if (nodeHelper == null) {
            nodeHelper = new ExportNodeHelper(mEditorContext, helperCore);
        }
        initView(view);
    }

    private void initView(View view) {
        // The observer is switched back on here because a completed compile or an earlier
        // destroyed view leaves the flag false.
        isCallbackIsActive = true;
        DialogPoolHelper.setTitleTip(CommonLoadingText.VIDEO_DEDUPLICATION_PLEASE_WAIT);
        exportFinishView = new YOneExportFinish();
        mCrProgressBar = view.findViewById(R.id.cr_progress_bar);
        mFlFinishLayer = view.findViewById(R.id.fl_finish_layer);
        mIvCover = view.findViewById(R.id.iv_video_cover);
        mTipLoading = view.findViewById(R.id.tv_tip_loading);
        // The observer has to be registered before handleVideoSource starts the compile, or its
        // progress and finish events would not reach this page.
        EngineCallbackManager.get().registerCallbackObserver(mEngineCallbackObserver);

        DialogPoolHelper.showLoadingDialog();
        handleVideoSource();
    }

    /**
     * showProgress sets this once the loading dialog hands over its progress handle; while it is
     * null, progress updates are skipped.
     */
    private CommonLoadingDialog.ICommonDialogProgress dialogProgress;
    private final CommonLoadingDialog.IAttachProgress showProgress = new CommonLoadingDialog.IAttachProgress() {
        @Override
        public void onCallbackProgress(@NonNull CommonLoadingDialog.ICommonDialogProgress fCallback) {
            dialogProgress = fCallback;
        }
    };

    private void handleVideoSource() {
        // The same task name is used to cancel the task, both after the compile starts and in
        // onDestroyView.
        UiTaskExecutor.executeDispatchersPower(
                "handleVideoSource",
                new Function2<AtomicReference<? extends Object>, Continuation<? super Boolean>, Object>() {
                    // One generator serves the whole task and picks each piece's speed.
                    final Random ran = new Random();

                    @Override
                    public Object invoke(AtomicReference<? extends Object> objectAtomicReference, Continuation<? super Boolean> continuation) {
                        // Registers showProgress so that dialogProgress is filled in for the
                        // progress updates below.
                        DialogPoolHelper.setShowLoading(showProgress);
                        // A stored 0 selects the default piece length below; any other value is
                        // multiplied by 1000 before use.
                        int splicTime = MMKVS.getMmkv().decodeInt(LocalDataKeyConfig.MMKV_AUTO_EDITOR_MS);
                        String s = MMKVS.getMmkv().decodeString(LocalDataKeyConfig.MMKV_AUTO_EDITOR_SPEED_RANDOM);
                        double minSpeed = 1, maxSpeed = 1;
                        // Expected form is "min,max" and only the first two fields are read. If
                        // the setting is absent, both speeds stay 1.
                        if (s != null && !s.isEmpty() && !s.isBlank()) {
                            String[] split = s.split(",");
                            minSpeed = Double.parseDouble(split[0]);
                            maxSpeed = Double.parseDouble(split[1]);
                        }
                        // Taken before any edit, this length bounds the split loop and is later
                        // compared with the new length.
                        long durationOrigin = mEditorContext.getCoreTimeLine().getDuration();
                        // The audio clip is added from the first clip's file over the whole track
                        // before any split happens, so it still spans the full original video.
                        MeicamAudioTrack newAudioTrack = TimelineCommand.appendAudioTrack(mEditorContext.getEditorEngine().getCurrentTimeline());
                        MeicamVideoTrack videoTrack = mEditorContext.getEditorEngine().getVideoTrack(0);
                        MeicamVideoClip videoClip = videoTrack.getVideoClip(0);
                        if (newAudioTrack != null) {
                            MeicamAudioClip meicamAudioClip = AudioTrackCommand.addAudioClip(newAudioTrack,
                                    videoClip.getFilePath(),
                                    0, 0, videoTrack.getDuration());
                            if (meicamAudioClip != null) {
                                NvsAVFileInfo avFileInfo = NvsStreamingContext.getInstance().getAVFileInfo(meicamAudioClip.getFilePath());
                                if (avFileInfo != null) {
                                    // Records the source file's full length as the clip's original
                                    // duration when the file info can be read.
                                    meicamAudioClip.setOriginalDuration(avFileInfo.getDuration());
                                }
                                AudioCommand.setParam(meicamAudioClip, AudioCommand.PARAM_AUDIO_TYPE, 4);
                                AudioCommand.setParam(meicamAudioClip, AudioCommand.PARAM_DRAW_TEXT, "origin audio");
                                // Muting the video clip leaves the copied track as the only sound.
                                videoClip.setVolume(0);
                            } else {
                                YOneLogger.e("---" + getClass().getName() + "auto---speed-------meicamAudioClip is null");
                            }
                        } else {
                            YOneLogger.e("---" + getClass().getName() + "auto---speed-------newAudioTrack is null");
                        }

                        // 视频片段分割
                        final long splitTimeMsAll = splicTime == 0 ? 25000L * 1000L : splicTime * 1000L;
                        // Example: with the default step of 25000*1000 and a length of 60,000,000,
                        // splits are tried at 25,000,000, 50,000,000 and 75,000,000, and the loop
                        // stops once endTime reaches 75,000,000.
                        long endTime = 0;
                        while (endTime < durationOrigin) {
                            long nextEndTime = endTime + splitTimeMsAll;
                            try {
                                // The split always targets the current last clip at an absolute
                                // timeline position, because each split leaves the remainder as
                                // the new last clip.
                                MeicamVideoClip clip = videoTrack.splitVideoClip(videoTrack.getClipCount() - 1, nextEndTime);
                                if (nextEndTime <= durationOrigin && clip != null) {
                                    videoTrack.getVideoClip(clip.getIndex() - 1);
                                    // Splitting fills the first half of the dialog's 0 to 100
                                    // range: in the example, endTime 25,000,000 gives 25/60 of 50,
                                    // which truncates to 20. A split that would pass the end
                                    // reports no progress.
                                    int newProgress = (int) ((endTime * 1.0 / durationOrigin) * 50);
                                    if (dialogProgress != null) {
                                        dialogProgress.onProgress(newProgress, 100);
                                    }
                                }
                                endTime = nextEndTime;
                            } catch (Exception e) {
                                YOneLogger.e("---" + getClass().getSimpleName() + "handleVideoSource --> slip clip --> " + e);
                                e.printStackTrace();
                                // The step advances on failure too, so a split that throws past
                                // the end still lets the loop finish.
                                endTime = nextEndTime;
                            }
                        }

                        // 去掉最后一段 添加变速
                        int clipCount = videoTrack.getClipCount();
                        // With a single clip the loop body never runs, so the progress formula
                        // below never divides by zero.
                        for (int i = 0; i < clipCount - 1; i++) {
                            MeicamVideoClip videoTrackVideoClip = videoTrack.getVideoClip(i);
                            // Each earlier piece loses 30000 from its end before its speed is
                            // changed.
                            videoTrackVideoClip.setTrimOut(videoTrackVideoClip.getTrimOut() - 30000, true);
                            // Speed is uniform from minSpeed inclusive to maxSpeed exclusive; with
                            // the setting absent, both are 1 and every piece keeps normal speed.
                            double v = minSpeed + (maxSpeed - minSpeed) * (ran.nextDouble());
                            VideoClipCommand.setSpeed(videoTrackVideoClip, v, true);

                            // This covers the second half of the progress range: with three clips,
                            // pieces 0 and 1 report 50 and 75.
                            int newProgress = (int) (((float) (i) / (clipCount - 1)) * 50f + 50f);
                            if (dialogProgress != null) {
                                dialogProgress.onProgress(newProgress, 100);
                            }
                        }

                        // 按新旧时长比例调整原声音频速度
                        try {
                            // The try block means a failure here is only logged, and the task
                            // still returns true.
                            if (newAudioTrack != null) {
                                MeicamAudioClip audioClip = newAudioTrack.getAudioClip(0);
                                if (audioClip != null) {
                                    audioClip.setVolume(1.f);
                                    YOneLogger.e("---" + getClass().getSimpleName() + " --> newAudioTrack --> getClipCount --> " + newAudioTrack.getClipCount());
                                    long newDuration = mEditorContext.getCoreTimeLine().getDuration();
                                    // Example: if 60,000,000 shrank to 40,000,000, the audio plays
                                    // at 1.5 so it ends together with the sped-up video.
                                    double v = (double) durationOrigin / newDuration;
                                    audioClip.setSpeed(v, false);
                                    YOneLogger.e("---" + getClass().getSimpleName() + " --> newAudioTrack -->  newDuration= " + newDuration + " durationOrigin=" + durationOrigin + "newAudioTrack.getDuration()= " + newAudioTrack.getDuration() + "speedS=" + v);
                                } else {
                                    YOneLogger.e("---" + getClass().getSimpleName() + " --> newAudioTrack --> speedS --> apply --> audioClip is null");
                                }
                            } else {
                                YOneLogger.e("---" + getClass().getSimpleName() + " --> newAudioTrack --> speedS --> apply --> newAudioTrack is null");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            YOneLogger.e("---" + getClass().getSimpleName() + " --> newAudioTrack --> speedS --> apply --> catch error=" + e);
                        }

                        return true;
                    }
                },
                new Function1<ResultWrapper<? extends Object>, Unit>() {
                    @Override
                    public Unit invoke(ResultWrapper<? extends Object> objectResultWrapper) {
                        // The result wrapper is not inspected, so the cover load and compile run
                        // however the work function ended.
                        try {
                            // The height comes from a 1080 base and the editor's make ratio, and
                            // is used with the custom resolution grade below.
                            int customHeight = EditorEngine.getInstance().getCustomHeight(1080, mEditorContext.getEditorEngine().getMakeRatio());
                            // The encoder is set to 30 frames per second, with the color transfer
                            // property set to none.
                            Hashtable<String, Object> videoEncoderPropertyList = new Hashtable<>(2);
                            videoEncoderPropertyList.put("fps", new NvsRational(30, 1));
                            videoEncoderPropertyList.put("encorder color transfer", "none");
                            // Shows the source file as the cover while the compile runs.
                            Glide.with(mIvCover.getContext()).load(mEditorContext.getEditorSource().getPath()).into(mIvCover);
                            // Output goes to a yyjj folder under the public DCIM directory, with a
                            // name from PathUtils; onCompileFinished scans this same path.
                            mVideoSavePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/yyjj" + File.separator + PathUtils.getVideoSaveName();
                            // Compiles the whole timeline, from 0 to its current length, to the
                            // save path; progress and completion arrive through
                            // mEngineCallbackObserver.
                            mEditorContext.getEditorEngine().compileTimeline(
                                    mEditorContext.getCoreTimeLine(),
                                    0,
                                    mEditorContext.getCoreTimeLine().getDuration(),
                                    mVideoSavePath,
                                    NvsStreamingContext.COMPILE_VIDEO_RESOLUTION_GRADE_CUSTOM,
                                    customHeight,

                                    2,
                                    2336,
                                    videoEncoderPropertyList
                            );
                        } catch (Exception e) {
                            e.printStackTrace();
                            YOneLogger.e("---" + getClass().getSimpleName() + "handleVideoSource -->  compileTimeline --> " + e);
                        } finally {
                            // The loading dialog closes whether or not the compile call threw,
                            // after which the page's own progress bar shows compile progress.
                            DialogPoolHelper.dismissLoadingDialog();
                        }
                        // Removes the named task once the compile has been started.
                        UiTaskExecutor.cancel("handleVideoSource");
                        return null;
                    }
                }
        );
    }

    /**
     * Collects the time of each key frame of the given type into a new KeyFrameInfo, in the map's
     * iteration order; a null processor or map yields an empty result.
     */
    public KeyFrameInfo getKeyFrameInfo(IKeyFrameProcessor<?> zoomProcessor, String type) {
        KeyFrameInfo keyFrameInfo = new KeyFrameInfo();

        if (zoomProcessor != null) {
            Map<Long, MeicamKeyFrame> keyFrameMap = zoomProcessor.keyFrameProcessor().getKeyFrameMap(type);
            if (keyFrameMap != null) {
                for (Map.Entry<Long, MeicamKeyFrame> positionKeyFrameEntry : keyFrameMap.entrySet()) {
                    keyFrameInfo.addKeyFrame(positionKeyFrameEntry.getValue().getAtTime());
                }
            }
        }
        return keyFrameInfo;
    }

    private final EngineCallbackObserver mEngineCallbackObserver = new EngineCallbackObserver() {
        @Override
        public boolean isActive() {
            return isCallbackIsActive;
        }

        @Override
        public void onCompileProgress(NvsTimeline timeline, int progress) {
            // mCrProgressBar is nulled in onDestroyView, so this check keeps late events from
            // touching it.
            if (mCrProgressBar != null && mTipLoading != null) {
                mCrProgressBar.setProgress(progress);
                // The remainder of progress divided by 4 picks the tip: 0 shows three dots, 1
                // none, 2 one and 3 two, so the dots change as progress rises.
                switch (progress % 4) {
                    case 0:
                        mTipLoading.setText("努力导出中...");
                        break;
                    case 2:
                        mTipLoading.setText("努力导出中.");
                        break;
                    case 3:
                        mTipLoading.setText("努力导出中..");
                        break;
                    default:
                        mTipLoading.setText("努力导出中");
                        break;
                }
            }
        }

        @Override
        public void onCompileFinished(NvsTimeline timeline) {
            YOneLogger.e("---" + getClass().getSimpleName() + " compile--onCompileFinished----savePath:" + mVideoSavePath);
            // The scan result decides whether the finish view appears; on failure, only the
            // loading dialog is closed and an error is logged.
            PathUtils.scanInnerFile(mVideoSavePath, timeline.getDuration(), new PathUtils.OnScanCallBack() {
                @Override
                public void onSuccess(String videoPath) {
                    // This is skipped when the fragment is detached or its view is destroyed;
                    // otherwise the finish view's channel is registered with nodeHelper.
                    if (getActivity() != null && exportFinishView != null) {
                        childChannel = exportFinishView.attachView(mEditorContext, mFlFinishLayer, mVideoSavePath, getActivity());
                        nodeHelper.addChildChannel(childChannel);
                    }
                }

                @Override
                public void onFail() {
                    DialogPoolHelper.dismissLoadingDialog();
                    YOneLogger.e("---" + getClass().getSimpleName() + "---compile--onCompileFinished----scanInnerFile failed:");
                }
            });

            // The request is sent after every finished compile, whatever the scan result, and the
            // remaining count from the reply is stored under the speed-count key.
            RetrofitRequest.sendGetRequest("/app/speed/up", null, new Subscriber<FrameUseCountVO>() {
                @Override
                public void onResult(FrameUseCountVO data) {
                    YOneLogger.e("--- auto -- compile-- /app/speed/up -- onCompileFinished" + data.getResidueCount());
                    MMKVS.getMmkv().encode(LocalDataKeyConfig.MMKV_AUTO_EDITOR_SPEED_COUNT, data.getResidueCount());
                }
            });
        }

        @Override
        public void onCompileFailed(NvsTimeline timeline) {
            YOneLogger.e("---" + getClass().getSimpleName() + "---error--first compile out failed");
        }

        @Override
        public void onCompileError(int errorType, String info, int param) {
            YOneLogger.e("---" + getClass().getSimpleName() + "first compile error desc------errorType:" + errorType + "-----info:" + info + "--------flags:" + param);
        }

        @Override
        public void onCompileCompleted(NvsTimeline timeline, boolean success) {
            YOneLogger.e("---" + getClass().getSimpleName() + "---compile--first compile completed");
            // Deactivates the observer after the first compile, whether it succeeded or not; only
            // initView sets the flag back.
            isCallbackIsActive = false;
        }
    };

    @Override
    public void onDestroyView() {
        // The named task is cancelled before the view is torn down, since its result step uses
        // mIvCover.
        UiTaskExecutor.cancel("handleVideoSource");
        super.onDestroyView();
        DialogPoolHelper.dismissLoadingDialog();
        isCallbackIsActive = false;
        mCrProgressBar = null;
        exportFinishView = null;
        // The channel is removed while nodeHelper is still set, because nodeHelper is nulled next.
        if (childChannel != null) {
            nodeHelper.removeChildChannel(childChannel);
            childChannel = null;
        }
        nodeHelper = null;
        // Pairs with the registration made in initView.
        EngineCallbackManager.get().unregisterCallbackObserver(mEngineCallbackObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String logicNodeName() {
        return "select-auto-editor-source";
    }
}
