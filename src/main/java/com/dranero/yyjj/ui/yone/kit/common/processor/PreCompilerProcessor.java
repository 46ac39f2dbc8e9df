/*
 * Prepares the current edit timeline for export: it strips existing watermark effect clips and
 * captions, covers the recorded watermark area with regional Gaussian blur, and, once an effect
 * config is available, adds a blurred background, randomly placed sweep overlays and random scene
 * transitions. process() is the entry point. When the transfer core has no effect config, it hands
 * off to a ReDuplicateRetryProcessor, whose state callback either finishes the same steps or flags
 * the supply to regain the config. doYoneConfig must run before applySweep, because it fills the
 * origin size fields that the sweep scaling reads. Both the direct branch and the callback end in
 * onProcessSuccess.
 */
package com.dranero.yyjj.ui.yone.kit.common.processor;

import android.graphics.PointF;
import android.text.TextUtils;

import com.zentazo.edit_business.base.AbstractProcessor;
import com.dranero.yyjj.ui.yone.kit.common.editor.CaptionViewHelper;
import com.zentazo.lib_base.view.DialogPoolHelper;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsStreamingContext;
import com.veltatix.base.bean.MediaData;
import com.veltatix.base.utils.FileUtils;
import com.veltatix.base.utils.LogUtils;
import com.veltatix.base.utils.YOneLogger;
import com.veltatix.engine.EditorEngine;
import com.veltatix.engine.asset.bean.AssetInfo;
import com.veltatix.engine.bean.ClipInfo;
import com.veltatix.engine.bean.MeicamCaptionClip;
import com.veltatix.engine.bean.MeicamStickerCaptionTrack;
import com.veltatix.engine.bean.MeicamTimelineVideoFilterAndAdjustClip;
import com.veltatix.engine.bean.MeicamTimelineVideoFxClip;
import com.veltatix.engine.bean.MeicamVideoClip;
import com.veltatix.engine.bean.MeicamVideoFx;
import com.veltatix.engine.bean.MeicamVideoTrack;
import com.veltatix.engine.command.TimelineCommand;
import com.veltatix.engine.command.TimelineFxCommand;
import com.veltatix.engine.command.VideoFxCommand;
import com.veltatix.myvideo.util.AppCrashHandler;
import com.zentazo.lib_base.view.CommonLoadingDialog;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.YoneEditorContext;
import com.zentazo.edit_platform.vo.ResYoneEffectCofig;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

/**
 * desc   : 预覆盖流程逻辑控制器
 */
public class PreCompilerProcessor extends AbstractProcessor {
    /**
     * Timeline, engine, supply slots for watermark data, transfer core config and editor mode are
     * all reached through this context.
     */
    private YoneEditorContext mEditContext;
    private CaptionViewHelper captionViewHelper;
    private MeicamTimelineVideoFilterAndAdjustClip mCurrSelectedFilterAndAdjustClip;
    /**
     * Set by the dialog attach callback in process(); doRetryEnd does nothing while it is still
     * null.
     */
    private CommonLoadingDialog.ICommonDialogProgress mDialogProgress;
    private int progressSign = 100;
    /**
     * Takes over when no effect config is present and reports back through stateCallback.
     */
    private final ReDuplicateRetryProcessor retryProcess;

    /**
     * The retry processor is built here and given stateCallback. That field is already set at this
     * point because instance field initializers run before the constructor body, even though it is
     * declared further down.
     */
    public PreCompilerProcessor(YoneEditorContext editContext, IProcessorProgreeCallback progresCall) {
        super(progresCall);
        mEditContext = editContext;
        retryProcess = new ReDuplicateRetryProcessor(editContext);
        retryProcess.setStateCallback(stateCallback);
    }

    /**
     * For a mode door: progress goes to the flow's shared loading dialog.
     */
    public PreCompilerProcessor(YoneEditorContext editContext) {
        this(editContext, DialogPoolHelper::setShowLoading);
    }

    /**
     * Receives the outcome of the retry request. true means an effect config was obtained, so the
     * same caption cleanup and effect steps as the direct branch of process() run; false marks the
     * supply to regain the config later. Either way the processor then reports success.
     */
    ReDuplicateRetryProcessor.IRequstStateCallback stateCallback = new ReDuplicateRetryProcessor.IRequstStateCallback() {
        @Override
        public void onState(boolean isRequst) {
            if (isRequst) {
                //有配置文件，那么走自动美化流程
                mEditContext.getSupply().switchRegainEffectConfig(false);
                applyRemoveCaption();
                if (mEditContext.getEditorMode() != YoneEditorContext.EditorMode.type_default) {
                    applyRemoveTxt();
                }
                doYoneConfig();
                applySweep();
                applyTransition(mEditContext.getTransferCore().getEffectConfig());
            } else {
                //无法获取到配置文件走验证流程
                mEditContext.getSupply().switchRegainEffectConfig(true);
            }
            onProcessSuccess();
        }
    };

    @Override
    public String process() {
        // The dialog handle arrives through this callback rather than as a return value, so
        // mDialogProgress stays null until a dialog is attached.
        mProgressCallback.onLoadDialog(new CommonLoadingDialog.IAttachProgress() {
            @Override
            public void onCallbackProgress(CommonLoadingDialog.ICommonDialogProgress dialog) {
                mDialogProgress = dialog;
            }
        });
        // Watermark clips are removed and their geometry handed to the supply before
        // doWaterMarkLogic, which reads watermark positions and region data from the supply.
        applyRemoveWaterMark();
        doWaterMarkLogic(mEditContext);
        ResYoneEffectCofig effectConfig = mEditContext.getTransferCore().getEffectConfig();
        applyRemoveCaption();
        if (mEditContext.getEditorMode() != YoneEditorContext.EditorMode.type_default) {
            applyRemoveTxt();
        }
        // With no effect config yet, the remaining steps and the success report are left to
        // stateCallback after the retry processor's request.
        if (effectConfig == null) {
            retryProcess.process();
        } else {
            doYoneConfig();
            applySweep();
            applyTransition(effectConfig);
            mEditContext.getSupply().switchRegainEffectConfig(false);
            onProcessSuccess();
        }
        // The returned tag is fixed; completion is signalled through onProcessSuccess, not through
        // this value.
        return "export--duplicate";
    }

    /**
     * Only outside the default editor mode: every timeline video fx clip is treated as a
     * watermark, its point list and region are handed to the supply, and the clip is taken off the
     * timeline.
     */
    private void applyRemoveWaterMark() {
        if (mEditContext.getEditorMode() != YoneEditorContext.EditorMode.type_default) {
            List<MeicamTimelineVideoFxClip> list = mEditContext.getCoreTimeLine().getTimelineVideoFxClips();
            // Iterating a copy keeps the loop unaffected when removeTimelineFxFromClipList changes
            // the timeline's own list.
            List<MeicamTimelineVideoFxClip> copyVideoFxSignList = new ArrayList<>(list);
            if (!copyVideoFxSignList.isEmpty()) {
                for (MeicamTimelineVideoFxClip mTimelineVideoFxClip : copyVideoFxSignList) {
                    mEditContext.getSupply().setWaterMarkClip(mTimelineVideoFxClip);
                    List<PointF> mPointF = mTimelineVideoFxClip.getPointList();
                    mEditContext.getSupply().setWaterMarkPosGroup(mPointF);
                    float[] fArray = mTimelineVideoFxClip.getRegionData();
                    mEditContext.getSupply().setWaterMarkRegion(fArray);
                    mEditContext.getCoreTimeLine().removeTimelineFxFromClipList(mTimelineVideoFxClip);
                }
            }
        }
    }

    /**
     * 执行添加水印区域的逻辑(使用高斯模糊处理)
     */
    public void doWaterMarkLogic(YoneEditorContext editorContext) {
        // Nothing is added when no watermark positions are stored. A non-null auto caption sign
        // selects one blur clip spanning the whole timeline; otherwise one clip is added per
        // slice.
        if (editorContext.getSupply().getWaterPosGroup() != null) {
            //有配置文件和无配置文件对水印的处理方式不同
            if (editorContext.getSupply().getAutoCaptionSign() != null) {
                //如果有配置文件，那就在这一步根据时间轴去添加相关水印信息
                MeicamTimelineVideoFxClip headWaterMask = TimelineCommand.addTimelineVideoFxInClipList(editorContext.getCoreTimeLine(), "builtin", 0, editorContext.getCoreTimeLine().getDuration(), "Gaussian Blur");
                TimelineFxCommand.setIntensity(headWaterMask, 1.0f);
                TimelineFxCommand.setRegionalFeatherWidth(headWaterMask, 50.0f);
                // Radius is written back with its current value, or 64 when unset, so the property
                // is set explicitly on the clip.
                TimelineFxCommand.setFloatVal(headWaterMask, "Radius", headWaterMask.getFloatVal("Radius", 64.0f));
                headWaterMask.updatePointList(editorContext.getSupply().getWaterPosGroup());

                // The same region array goes to both the object value named region and the clip's
                // region data. The effect is then switched to regional, so the blur is limited to
                // that region.
                float[] fArray = editorContext.getSupply().getRegionData();
                TimelineFxCommand.setObjectVal(headWaterMask, "region", fArray);
                TimelineFxCommand.setRegionData(headWaterMask, fArray);
                TimelineFxCommand.setRegional(headWaterMask, true);
            } else {
                //按每个切片的时间段添加水印
                List<YOneTransferCore.YOneSliceSign.YOneSlice> sliceList = editorContext.getSliceSign().getSlicesList();
                for (YOneTransferCore.YOneSliceSign.YOneSlice mSign : sliceList) {
                    YOneTransferCore.YOneSliceSign.YOneAIText aText = mSign.getSliceText();
                    // The clip starts at aiStartIndex and its length is the difference between end
                    // and start; for example, start 2,000,000 and end 5,000,000 give a clip
                    // 3,000,000 long in the timeline's units.
                    MeicamTimelineVideoFxClip mTimelineVideoFxClip = TimelineCommand.addTimelineVideoFxInClipList(editorContext.getCoreTimeLine(), "builtin", aText.aiStartIndex, (aText.aiEndIndex - aText.aiStartIndex), "Gaussian Blur");
                    YOneLogger.e("------addWaterMark startIndex:" + aText.aiStartIndex + "----endIndex:" + (aText.aiEndIndex - aText.aiStartIndex));
                    // A slice whose blur clip could not be added is skipped, and the remaining
                    // slices still get theirs.
                    if (mTimelineVideoFxClip == null) {
                        LogUtils.e("MainViewHelper -> doWaterMarkLogic -> clip is null, logic continue");
                        continue;
                    }
                    TimelineFxCommand.setIntensity(mTimelineVideoFxClip, 1.0f);
                    TimelineFxCommand.setRegionalFeatherWidth(mTimelineVideoFxClip, 50.0f);
                    TimelineFxCommand.setFloatVal(mTimelineVideoFxClip, "Radius", mTimelineVideoFxClip.getFloatVal("Radius", 64.0f));
                    mTimelineVideoFxClip.updatePointList(editorContext.getSupply().getWaterPosGroup());
                    float[] fArray = editorContext.getSupply().getRegionData();
                    TimelineFxCommand.setObjectVal(mTimelineVideoFxClip, "region", fArray);
                    TimelineFxCommand.setRegionData(mTimelineVideoFxClip, fArray);
                    TimelineFxCommand.setRegional(mTimelineVideoFxClip, true);
                }
            }
        }
    }

    /**
     * 清除字幕
     */
    private void applyRemoveCaption() {
        // Any exception during removal is only logged, so a failure here does not stop the flow.
        try {
            List<MeicamCaptionClip> sList = mEditContext.getTxtSign().getAllCaptionClips();
            //清除已创建的字幕
            for (MeicamCaptionClip clip : sList) {
                mEditContext.getEditorEngine().removeCaption(clip);
            }

            //要清除所有的贴字轨道
            List<MeicamStickerCaptionTrack> sticker = mEditContext.getCoreTimeLine().getStickerCaptionTrackList();
            // Tracks are looked up by index through findStickCaptionTrack. Only clips that are
            // MeicamCaptionClip with type caption are removed; other sticker content stays.
            if (sticker != null && sticker.size() > 0) {
                for (int i = 0; i < sticker.size(); i++) {
                    MeicamStickerCaptionTrack mTrrack = mEditContext.getCoreTimeLine().findStickCaptionTrack(i);
                    if (mTrrack != null) {
                        List<ClipInfo> clips = mTrrack.getClipInfoList();
                        if (clips != null && clips.size() > 0) {
                            for (ClipInfo clip : clips) {
                                if (clip instanceof MeicamCaptionClip && "caption".equals(clip.getType())) {
                                    mEditContext.getEditorEngine().removeCaption((MeicamCaptionClip) clip);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            YOneLogger.e("----- PreCompilerProcessor --> applyRemoveCaption :" + e);
        }
    }

    /**
     * 清除贴字
     */
    private void applyRemoveTxt() {
        // Callers check the editor mode; this runs only outside the default mode.
        for (MeicamCaptionClip clip : mEditContext.getTxtSign().getTxtListClips()) {
            mEditContext.getEditorEngine().removeCaption(clip);
        }
    }

    /**
     * Live window size of the first video clip. It is filled by doYoneConfig and read by
     * applySweep to choose orientation and scale; both values stay 0 until doYoneConfig finds a
     * clip.
     */
    private float originWidth;
    private float originHeight;

    /**
     * Uses the first clip of track 0 only. With no track or clip, nothing changes, including the
     * origin size fields.
     */
    private void doYoneConfig() {
        MeicamVideoTrack mTrack = mEditContext.getCoreTimeLine().getVideoTrack(0);
        if (mTrack != null) {
            MeicamVideoClip videoClip = mTrack.getVideoClip(0);
            if (videoClip != null) {
                //设置动态模糊时，position的值要用转换后的值
                PointF mOriginPointf = mEditContext.getEditorEngine().getViewSizeInLiveWindow(videoClip.getOriginalWidth(), videoClip.getOriginalHeight());
                originWidth = mOriginPointf.x;
                originHeight = mOriginPointf.y;
                mEditContext.getEditorEngine().updateBlurAndColorBackground(videoClip, String.valueOf(50), 2);
            }
        }
    }

    private void applySweep() {
        try {
            // Skipped when the AI option sweep value is zero or negative.
            if (mEditContext.getTransferCore().getAiOptConfig().sweep <= 0) {
                return;
            }
            long trackDuration = EditorEngine.getInstance().getVideoTrackDuration(0);
            long sweepDuration = 4945850;
            // The count is 30% of how many whole sweep lengths fit into track 0, truncated. For
            // example, a track of 49,458,500 gives 10 lengths and 3 sweeps, while 9,891,700 gives
            // 2 lengths and 0.6, which truncates to 0.
            long count = (long) (Math.floor((trackDuration / (float) sweepDuration)) * 0.3);
            long range = trackDuration - sweepDuration;
            // range is the latest start that still leaves one sweep length before the track end,
            // so a track no longer than one sweep gets no sweep.
            if (range <= 0) {
                YOneLogger.e("-----apply trackDuration size error:" + range);
                return;
            }
            Random ra = new Random();
            // A zero count falls back to a random 0 to 4, so a short track may still get no sweep.
            if (count <= 0) {
                count = ra.nextInt(5);
            }
            YOneLogger.e("---apply sweep-----count:" + count + "-------range:" + range);
            // Start positions are drawn uniformly from 0 up to, but not including, range, and they
            // may repeat.
            List<Long> pos = ra.longs(count, 0, range).boxed().collect(Collectors.toList());
            YOneLogger.e("---apply sweep-----count:" + count + "-------pos:" + pos);
            // All sweep clips of this call go onto one newly appended video track, separate from
            // the main footage on track 0.
            MeicamVideoTrack overlayVideoTrack = TimelineCommand.appendVideoTrack(mEditContext.getCoreTimeLine());
            for (Long ps : pos) {
                MeicamVideoClip clip = mEditContext.getEditorEngine().addVideoClip(overlayVideoTrack, ps, getMediaData("assets:/sweep/yone_sweep.mp4"));
                if (clip != null) {
                    long oWidth = clip.getOriginalWidth();
                    long oHeight = clip.getOriginalHeight();
                    mEditContext.getEditorEngine().setBlendingMode(clip, 10);
                    mEditContext.getEditorEngine().changeOpacity(clip, 0.7f);
                    MeicamVideoFx fx = clip.findPropertyVideoFx();
                    // originHeight not greater than originWidth means a landscape or square frame.
                    if (!(originHeight > originWidth)) {
                        //横屏时旋转扫光素材并按画面尺寸缩放
                        float retioY = oWidth / originHeight;
                        float retioX = oHeight / originWidth;
                        VideoFxCommand.setFloatVal(fx, "Rotation", 90f);
                        YOneLogger.e("---apply sweep--zzz-scale--x:" + retioX + "-------scaleY:" + retioY);
                        VideoFxCommand.setFloatVal(fx, "Scale X", retioX);
                        VideoFxCommand.setFloatVal(fx, "Scale Y", retioY);
                    }
                    YOneLogger.e("---apply sweep-----clip.in:" + clip.getInPoint() + "-------clip.out:" + clip.getOutPoint());
                }
            }
        } catch (Exception e) {
            YOneLogger.e("---apply sweep error:", e);
            // Failures are reported to the crash handler and swallowed, so applyTransition still
            // runs afterwards.
            AppCrashHandler.getInstance().handleException(Thread.currentThread()
                    , new Throwable("applySweep error:" + e.getMessage()));
            e.printStackTrace();
        }
    }

    /**
     * Returns null for an empty path or when the SDK has no file info for it. The duration from
     * the file info is divided by 1000 before it is stored.
     */
    private MediaData getMediaData(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        MediaData mediaData = new MediaData();
        mediaData.setPath(path);
        NvsAVFileInfo fileInfo = NvsStreamingContext.getInstance().getAVFileInfo(path);
        if (fileInfo == null) {
            return null;
        }
        mediaData.setDisplayName(FileUtils.getFileName(path));
        mediaData.setType(1);
        mediaData.setDuration(fileInfo.getDuration() / 1000);
        return mediaData;
    }

    private void applyTransition(ResYoneEffectCofig config) {
        YOneTransferCore.YOneAIOptConfig aiConfig = mEditContext.getTransferCore().getAiOptConfig();
        // Transitions are applied only when the AI option config names one. With one scene or
        // none, the index list stays empty and nothing is applied, though the global coverDuration
        // is still read.
        if (aiConfig.transition != null) {
            List<Integer> randomScene = new ArrayList<>();
            if (config.scene.size() > 1) {
                randomScene = handleSceneTransition(config.scene.size(), config.globleConfig.transition);
            } else {
                YOneLogger.e("---error--apply transition effectConfig scene size < 0");
            }
            innerApplyTransition(randomScene, aiConfig.transition, config.globleConfig.transition.coverDuration);
        }
    }

    /**
     * size - 1 is the number of joins between scenes. The count is that number times framePercent,
     * rounded up, and indices are drawn from 0 to max - 1 with repeats allowed. For example, 5
     * scenes and 0.5 give max 4, count 2, and two indices among 0 to 3.
     */
    private List<Integer> handleSceneTransition(int size, ResYoneEffectCofig.EffectGlobalConfig.EffectTransiion globalTrans) {
        int max = size - 1;
        int count = (int) Math.ceil(max * globalTrans.framePercent);
        Random ra = new Random();
        return ra.ints(count, 0, max).boxed().collect(Collectors.toList());
    }

    private void innerApplyTransition(List<Integer> sceneInxs, AssetInfo curTransition, float secondDuration) {
        // Seconds are converted to microseconds in long arithmetic. An input of 0.5 gives 500,000.
        long duration = (long) (secondDuration * 1000000);
        YOneLogger.e("---apply transition-----curTransition:" + curTransition.toString() + "-------clip.out:" + duration);
        // The same transition and duration are applied at each drawn index, and a repeated index
        // is applied again.
        for (Integer in : sceneInxs) {
            EditorEngine.getInstance().applyTransition(curTransition, in, duration);
        }
    }

    /**
     * Finishes the retry processor only after process() has received a dialog handle; before that,
     * the call has no effect.
     */
    public void doRetryEnd() {
        if (retryProcess != null && mDialogProgress != null) {
            retryProcess.onProcessSuccess();
        }
    }
}
