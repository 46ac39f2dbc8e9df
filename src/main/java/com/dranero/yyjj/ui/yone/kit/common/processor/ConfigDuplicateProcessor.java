/*
 * Applies an AI effect configuration to the editing timeline and reports progress, success or
 * failure through the processor callbacks. process() first removes every caption, then removes
 * either the text clips or the picture-in-picture clip depending on the editor mode. When a
 * configuration exists it next sets timeline-wide colour adjustments and copies the adjustment of
 * the first clip to all clips. It then cuts video track 0 into one clip per scene and sets each
 * clip's move, flip and scale. The adjustment clip field is shared between successive
 * handleRandomSet calls, so the six adjustments stack on one timeline clip.
 */
package com.dranero.yyjj.ui.yone.kit.common.processor;

import android.os.Bundle;

import com.zentazo.edit_business.base.AbstractProcessor;
import com.zentazo.lib_base.view.DialogPoolHelper;
import com.meicam.sdk.NvsVideoResolution;
import com.veltatix.base.utils.YOneLogger;
import com.veltatix.engine.EditorEngine;
import com.veltatix.engine.bean.ClipInfo;
import com.veltatix.engine.bean.MeicamCaptionClip;
import com.veltatix.engine.bean.MeicamStickerCaptionTrack;
import com.veltatix.engine.bean.MeicamTimelineVideoFilterAndAdjustClip;
import com.veltatix.engine.bean.MeicamTimelineVideoFxClip;
import com.veltatix.engine.bean.MeicamVideoClip;
import com.veltatix.engine.bean.MeicamVideoFx;
import com.veltatix.engine.bean.MeicamVideoTrack;
import com.veltatix.engine.command.ClipCommand;
import com.veltatix.engine.command.TimelineCommand;
import com.veltatix.engine.command.VideoFxCommand;
import com.veltatix.engine.command.VideoTrackCommand;
import com.zentazo.lib_base.view.CommonLoadingDialog;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.YoneEditorContext;
import com.zentazo.edit_platform.vo.ResYoneEffectCofig;

import java.util.List;

/**
 * 分镜项目数据处理
 */
public class ConfigDuplicateProcessor extends AbstractProcessor {

    private YoneEditorContext mEditContext;
    /**
     * Adjustment timeline clip created by the first handleRandomSet call and replaced by each
     * later call, so all adjustments go through this one reference; a null value makes the next
     * call create a new clip.
     */
    private MeicamTimelineVideoFilterAndAdjustClip mCurrSelectedFilterAndAdjustClip;
    private int progressSign = 100;
    /**
     * Progress handle received from the loading dialog; it is only overwritten when the dialog
     * hands over a non-null handle.
     */
    private CommonLoadingDialog.ICommonDialogProgress mDialogProgress;

    public ConfigDuplicateProcessor(YoneEditorContext mEditContext, IProcessorProgreeCallback mProgressCallback) {
        super(mProgressCallback);
        this.mEditContext = mEditContext;
    }

    /**
     * For a mode door: progress goes to the flow's shared loading dialog.
     */
    public ConfigDuplicateProcessor(YoneEditorContext mEditContext) {
        // Passing DialogPoolHelper::setShowLoading as the callback means onLoadDialog in process()
        // opens the flow's shared loading dialog.
        this(mEditContext, DialogPoolHelper::setShowLoading);
    }

    @Override
    public String process() {
        // The dialog is requested before any timeline change, so it can show while the steps below
        // run on the calling thread.
        mProgressCallback.onLoadDialog(new CommonLoadingDialog.IAttachProgress() {
            @Override
            public void onCallbackProgress(CommonLoadingDialog.ICommonDialogProgress progress) {
                if (progress != null) {
                    mDialogProgress = progress;
                }
            }
        });
        ResYoneEffectCofig effectConfig = mEditContext.getTransferCore().getEffectConfig();
        Bundle extra = new Bundle();
        onProcessStart();
        applyRemoveCaption();
        // Text clips are removed in every non-default mode; the picture-in-picture clip is removed
        // only in the default mode, never both.
        if (mEditContext.getEditorMode() != YoneEditorContext.EditorMode.type_default) {
            applyRemoveTxt();
        } else {
            applyRemovePip();
        }
        // Captions and text or picture-in-picture are removed even when there is no configuration;
        // only the adjustment and scene steps depend on it.
        if (effectConfig != null) {
            applyGlobalConfig(effectConfig.globleConfig);
            doYoneConfig(effectConfig);
        }
        // A missing configuration is the only failure case here: the caller gets the failure
        // message, while the returned tag is the same either way.
        if (effectConfig != null) {
            onProcessMessage(extra);
            onProcessSuccess();
        } else {
            onProcessFailed("应用分镜信息失败");
        }
        return "export--duplicate";
    }

    /**
     * 移除画中画部分数据
     */
    private void applyRemovePip() {
        int[] indexs = mEditContext.getTransferCore().getPipIno();
        //进行画中画数据删除
        if (indexs != null && indexs.length == 2 && indexs[0] != -1) {
            MeicamVideoTrack currentTrack = mEditContext.getCoreTimeLine().getVideoTrack(indexs[0]);
            if (currentTrack != null) {
                MeicamVideoClip pipClip = VideoTrackCommand.removeVideoClipWidthSpace(currentTrack, indexs[1]);
                // A track is dropped only if a clip was really removed and nothing is left on it,
                // so a track that was already empty stays.
                if (pipClip != null && currentTrack.getClipCount() == 0) {
                    TimelineCommand.removeVideoTrack(mEditContext.getCoreTimeLine(), currentTrack.getIndex());
                }
            }
        }
    }


    /**
     * 移除字幕信息
     */
    private void applyRemoveCaption() {
        // Any exception while removing captions is logged and swallowed, so process() still goes
        // on to the text, adjustment and scene steps.
        try {
            List<MeicamCaptionClip> captionClips = mEditContext.getTxtSign().getAllCaptionClips();
            for (MeicamCaptionClip captionClip : captionClips) {
                mEditContext.getEditorEngine().removeCaption(captionClip);
            }

            List<MeicamStickerCaptionTrack> stickerCaptionList = mEditContext.getCoreTimeLine().getStickerCaptionTrackList();
            if (stickerCaptionList != null && stickerCaptionList.size() > 0) {
                for (int index = 0; index < stickerCaptionList.size(); index++) {
                    // Tracks are fetched again by position through findStickCaptionTrack rather
                    // than taken from the list; the list is only used to get the count.
                    MeicamStickerCaptionTrack captionTrack = mEditContext.getCoreTimeLine().findStickCaptionTrack(index);
                    if (captionTrack != null) {
                        List<ClipInfo> clipInfos = captionTrack.getClipInfoList();
                        if (clipInfos != null && clipInfos.size() > 0) {
                            for (ClipInfo clip : clipInfos) {
                                // Only clips that are both caption objects and typed "caption" are
                                // removed; other clips on sticker-caption tracks stay.
                                if (clip instanceof MeicamCaptionClip && "caption".equals(clip.getType())) {
                                    mEditContext.getEditorEngine().removeCaption((MeicamCaptionClip) clip);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            YOneLogger.e(" ----" + this.getClass().getName() + " applyRemoveCaption --> e" + e);
        }
    }

    /**
     * 移除文字信息
     */
    private void applyRemoveTxt() {
        for (MeicamCaptionClip clip : mEditContext.getTxtSign().getTxtListClips()) {
            mEditContext.getEditorEngine().removeCaption(clip);
        }
    }


    /**
     * 应用全局调节设置
     *
     * @param globleConfig 全局配置信息
     */
    private void applyGlobalConfig(ResYoneEffectCofig.EffectGlobalConfig globleConfig) {
        YOneTransferCore.YOneAIOptConfig optConfig = mEditContext.getTransferCore().getAiOptConfig();
        //不进行优化选择不处理
        //滤镜
        if (optConfig.filter == 1) {
            ResYoneEffectCofig.EffectGlobalConfig.EffectRandomSet randomSet = globleConfig.randomSet;
            handleRandomSet(randomSet.contrastMax, "Contrast");
            handleRandomSet(randomSet.sharpMax, "Amount");
            handleRandomSet(randomSet.saturationMax, "Saturation");
            handleRandomSet(randomSet.lightMax, "Brightness");
            handleRandomSet(randomSet.colorToneMax, "Tint");
            handleRandomSet(randomSet.colorTempMax, "Temperature");
        }
        // The clip at track 0, index 0 serves as the source whose adjustment settings are copied
        // to every clip.
        MeicamVideoClip clipInfo = mEditContext.getEditorEngine().getVideoClip(0, 0);
        EditorEngine.getInstance().applyClipAdjustToAll(clipInfo);
    }

    /**
     * 处理调节相关参数
     *
     * @param randomSet  调节参数的调节值
     * @param effectName 调节滤镜
     */
    private void handleRandomSet(float randomSet, String effectName) {
        float adjVal = (randomSet);
        log(adjVal + ":randomSet------effectName:" + effectName);
        // The first call adds a timeline adjustment clip and stretches it from 0 to the length of
        // video track 0, so it covers the whole video.
        if (mCurrSelectedFilterAndAdjustClip == null) {
            mCurrSelectedFilterAndAdjustClip = mEditContext.getEditorEngine().addFilterAndAdjustTimelineFx("builtin", "timelineAdjust", effectName, "调节1");
            if (null != mCurrSelectedFilterAndAdjustClip) {
                ClipCommand.setInPoint(mCurrSelectedFilterAndAdjustClip, 0L,true);
                ClipCommand.setOutPoint(mCurrSelectedFilterAndAdjustClip, mEditContext.getEditorEngine().getVideoTrackDuration(0),true);
            }
        } else {
            // Later calls replace the effect on the existing clip and keep the returned clip, so
            // each adjustment builds on the one before.
            mCurrSelectedFilterAndAdjustClip = mEditContext.getEditorEngine().replaceFilterAndAdjustTimelineFx(mCurrSelectedFilterAndAdjustClip, "builtin", "timelineAdjust", effectName, "");
        }
        YOneLogger.e("-----apply mCurrSelectedFilterAndAdjustClip status:" + mCurrSelectedFilterAndAdjustClip);
        // If adding or replacing fails, this adjustment is skipped; since the field is then null,
        // the next call tries to add a fresh clip.
        if (null == mCurrSelectedFilterAndAdjustClip) {
            YOneLogger.e("-----apply handleRandomSet get selectedFileterAndAdjustClip failed");
            return;
        }
        MeicamTimelineVideoFxClip
                selectedFx = mCurrSelectedFilterAndAdjustClip.getAdjustTimelineFx(mEditContext.getEditorEngine().getFxNameByEffectName(effectName));
        // The value is floored before the int cast, so 12.7 becomes 12 and -3.2 becomes -4, not
        // -3.
        mEditContext.getEditorEngine().setTimelineAdjustData(selectedFx, (int) Math.floor(adjVal), effectName);
    }


    /**
     * 分镜数据应用
     *
     * @param effectConfig 解析到的AI后台数据
     */
    private void doYoneConfig(ResYoneEffectCofig effectConfig) {
        MeicamVideoTrack videoTrack = mEditContext.getCoreTimeLine().getVideoTrack(0);
        MeicamVideoClip videoClip = videoTrack.getVideoClip(0);
        // Sets a blurred background on the first clip of track 0 before the splits, so the clips
        // cut from it later start from this setting.
        mEditContext.getEditorEngine().updateBlurAndColorBackground(videoClip, String.valueOf(50), 2);
        //分镜数据
        List<ResYoneEffectCofig.EffectScene> effectScenes = effectConfig.scene;
        applyScenesConfig(effectScenes, videoTrack);
    }


    /**
     * 按分镜列表分割轨道并应用移动、翻转、缩放
     */
    private void applyScenesConfig(List<ResYoneEffectCofig.EffectScene> effectScenes, MeicamVideoTrack track) {
        //分镜优化数据
        YOneTransferCore.YOneAIOptConfig optConfig = mEditContext.getTransferCore().getAiOptConfig();
        NvsVideoResolution videoResolution = mEditContext.getCoreTimeLine().getVideoResolution();
        // Each scene cuts the current last clip at the scene's end time, so scenes must come in
        // rising end order to each yield one clip.
        for (int index = 0; index < effectScenes.size(); index++) {
            ResYoneEffectCofig.EffectScene scene = effectScenes.get(index);
            //将毫秒值还原为us
            long startDuration = scene.startDuration * 1000L;
            long endDuration = scene.endDuration * 1000L;
            YOneLogger.e(scene.flip + ":" + "---apply----slipClip scene....." +
                    "scene.startDuration:" + startDuration + "........." +
                    "scene.endDuration:" + endDuration);
            MeicamVideoClip slipClip = doSplit(track, startDuration, endDuration);
            if (slipClip != null) {
                // The clip to change is the one before the returned clip, the part that ends at
                // the cut; Math.max keeps the index at 0 or above.
                slipClip = track.getVideoClip(Math.max(slipClip.getIndex() - 1, 0));
                YOneLogger.e("---apply----slipClip scene----" +
                        "scene.startDuration:" + startDuration + "---" +
                        "scene.endDuration：" + endDuration + "-----" +
                        "slipClip.in:" + slipClip.getInPoint() + "-----------" +
                        "slipClip.out:" + slipClip.getOutPoint());
                //移动
                MeicamVideoFx meicamVideoFx = doMove(slipClip, scene.udMove, scene.lrMove);
                //翻转
                if (optConfig.mirror == 1) {
                    // The scene value is negated, so doFlip mirrors only when scene.flip is
                    // positive; 0 or a negative value leaves the clip unmirrored.
                    doFlip(meicamVideoFx, scene.flip * -1.0f);
                }
                //缩放
                if (optConfig.scale == 1) {
                    // Scaling runs after the flip, so it multiplies a Scale X that may already be
                    // negative and keeps the mirror.
                    doScale(meicamVideoFx, scene.scale, videoResolution);
                }
            } else {
                YOneLogger.e(track.getDuration() + "---error--second error----slipClip is null----" +
                        "scene.startDuration:" + scene.startDuration + "---" +
                        "scene.endDuration：" + scene.endDuration);
            }
        }
    }


    /**
     * 移动
     *
     * @param slipClip 片段
     * @param udMove   上下移动值
     * @param lrMove   左右移动值
     */
    private MeicamVideoFx doMove(MeicamVideoClip slipClip, float udMove, float lrMove) {
        MeicamVideoFx meicamVideoFx = slipClip.findPropertyVideoFx();
        YOneLogger.e("---apply doMove-----udMove:" + udMove + "-------lrMove:" + lrMove);
        // Horizontal move goes to Trans X and vertical move to Trans Y. The same property effect
        // is returned so flip and scale change that same effect.
        VideoFxCommand.setFloatVal(meicamVideoFx, "Trans X", lrMove);
        VideoFxCommand.setFloatVal(meicamVideoFx, "Trans Y", udMove);
        return meicamVideoFx;
    }

    private void doScale(MeicamVideoFx meicamVideoFx, float scale, NvsVideoResolution resolution) {
        // Values of 1 or below are ignored, so a scene can only enlarge a clip. X is multiplied by
        // its current value and Y is set outright: Scale X -1 with scale 1.2 gives X -1.2 and Y
        // 1.2.
        if (scale > 1) {
            YOneLogger.e("---apply doScale-----x-val:" + scale);
            float scaleX = meicamVideoFx.getFloatVal("Scale X", 1.0f);
            VideoFxCommand.setFloatVal(meicamVideoFx, "Scale X", scaleX * scale);
            VideoFxCommand.setFloatVal(meicamVideoFx, "Scale Y", scale);
        }
    }


    private void doFlip(MeicamVideoFx meicamVideoFx, float scale) {
        float scaleX = meicamVideoFx.getFloatVal("Scale X", 1.0f);
        // Negating the current Scale X mirrors the clip, so 1.0 becomes -1.0; with no stored value
        // the default 1.0 gives -1.0.
        if (scale < 0) {
            VideoFxCommand.setFloatVal(meicamVideoFx, "Scale X", scaleX * -1.0f);
            YOneLogger.e(scale + "：" + "flip---apply----slipClip scene----" +
                    "doFlip----slipClip.in:" + meicamVideoFx.getInPoint() + "-----------" +
                    "slipClip.out:" + meicamVideoFx.getOutPoint());
        }
    }

    /**
     * 分割
     *
     * @param track         轨道
     * @param startDuration 开始us
     * @param endDuration   结束us
     */
    private MeicamVideoClip doSplit(MeicamVideoTrack track, long startDuration, long endDuration) {
        MeicamVideoClip splitClip = null;
        if (track != null) {
            int splitIndex;
            // The cut always targets the last clip, or index 0 when the track is empty; a null
            // track gives a null result, which the caller logs and skips.
            if (track.getClipCount() == 0) {
                splitIndex = 0;
            } else {
                splitIndex = track.getClipCount() - 1;
            }
            //分割剪辑
            splitClip = VideoTrackCommand.split(track, splitIndex, endDuration);
        }
        return splitClip;
    }


}
