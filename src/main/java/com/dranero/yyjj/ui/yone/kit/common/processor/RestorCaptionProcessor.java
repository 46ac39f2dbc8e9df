/*
 * Rebuilds the caption tracks and adds a light-sweep overlay to the timeline, in the fixed order
 * that process runs. prepareCaptionTrack creates the auto-caption and sign caption tracks and
 * stores their indices in the supply, and handleCaptionClip later looks tracks up by those
 * indices. restoreCaption re-adds text clips at once and hands caption clips to a YoneTaskHandler,
 * whose onFinish applies the shared position, scale and rotation and reports success. prepareSweep
 * fills sweepCount with start times, and doApplySweep then places one sweep clip at each time on a
 * new video track, so prepareSweep must run first.
 */
package com.dranero.yyjj.ui.yone.kit.common.processor;

import android.graphics.PointF;
import android.text.TextUtils;

import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.ui.yone.kit.common.editor.CaptionViewHelper;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsStreamingContext;
import com.veltatix.base.bean.MediaData;
import com.veltatix.base.utils.FileUtils;
import com.veltatix.base.utils.Utils;
import com.veltatix.base.utils.YOneLogger;
import com.veltatix.engine.EditorEngine;
import com.veltatix.engine.bean.MeicamCaptionClip;
import com.veltatix.engine.bean.MeicamStickerCaptionTrack;
import com.veltatix.engine.bean.MeicamVideoClip;
import com.veltatix.engine.bean.MeicamVideoFx;
import com.veltatix.engine.bean.MeicamVideoTrack;
import com.veltatix.engine.command.CaptionCommand;
import com.veltatix.engine.command.TimelineCommand;
import com.veltatix.engine.command.VideoFxCommand;
import com.veltatix.engine.util.ColorUtil;
import com.veltatix.myvideo.util.AppCrashHandler;
import com.zentazo.edit_business.base.AbstractProcessor;
import com.zentazo.edit_business.base.IViewHelper;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.YoneEditorContext;
import com.zentazo.lib_base.YoneTaskHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class RestorCaptionProcessor extends AbstractProcessor {
    private YoneEditorContext mEditContext;
    private CaptionViewHelper captionViewHelper;
    /**
     * Holds the start times of the sweep clips, not a count, in the timeline's duration units;
     * prepareSweep fills it and doApplySweep reads it.
     */
    List<Long> sweepCount = new ArrayList<>();

    public RestorCaptionProcessor(YoneEditorContext editorContext) {
        mEditContext = editorContext;
    }

    @Override
    public String process() {
        // Caption tracks must exist before restoreCaption and handleCaptionClip look them up by
        // the stored indices.
        prepareCaptionTrack();
        restoreCaption(mEditContext);
        prepareSweep();
        doApplySweep();
        onEndProgress();
        onProgressFinish();
        return "restor-caption-processor";
    }


    private void prepareSweep() {
        MeicamVideoTrack videoTrack = mEditContext.getCoreTimeLine().getVideoTrack(0);
        // Nothing is queued unless the AI config asks for a sweep and the main track exists.
        if(mEditContext.getTransferCore().getAiOptConfig().sweep>0&&videoTrack!=null){
            long trackDuration = videoTrack.getDuration();
            float sweepRatio;//扫光次数的系数
            float videoScanLightRatio = UserConfig.getInstance().getConfig().getVideoScanLightRatio();
            // A ratio of zero or less in the user config falls back to 0.3.
            if( videoScanLightRatio<= 0) {
                sweepRatio=0.3f;
            }else{
                sweepRatio= videoScanLightRatio;
            }
            // Example: a duration of 120,000,000 with ratio 0.3 gives 120,000,000 / 1.0033333E7 ≈
            // 11.96, times 0.3 ≈ 3.59, floored to 3.
            long count = (long) Math.floor((trackDuration / 1.0033333E7f) * sweepRatio);

            // A track no longer than the constant leaves sweepCount empty, so doApplySweep still
            // appends its track but adds no clips.
            float videoScanLightSize = trackDuration - 1.0033333E7f;
            if (videoScanLightSize <= 0) {
                YOneLogger.e("-----apply trackDuration size error:"+videoScanLightSize);
                return;
            }
            Random random = new Random();
            if (count <= 0) {
                // When the ratio gives zero, the code picks a random count below 5 instead, and
                // this can also be zero.
                count = random.nextInt(Math.min(5, (int) trackDuration));
            }
            YOneLogger.e("---apply sweep-----count:"+count+"-------trackDuration:"+trackDuration);
            for (long i = 0; i < count; i++) {
                // The points are spread evenly from 0: with a duration of 120,000,000 and a count
                // of 3 they are 0, 40,000,000 and 80,000,000.
                long timePoint = (long) ((i * (float) trackDuration) / count);
                // The points only grow, so the first point whose time plus the constant reaches
                // the track end stops the whole loop and drops every later point.
                if ((timePoint + 1.0033333E7f) >= trackDuration) {
                    return;
                }
                sweepCount.add(timePoint);
                YOneLogger.e("---apply sweep-----timePoint:"+timePoint);

            }
        }
    }


    private void doApplySweep() {

        // Any exception is logged and sent to the crash handler without being rethrown, so process
        // still goes on to finish progress.
        try {
            if(mEditContext.getTransferCore().getAiOptConfig().sweep > 0){

                // One new track holds every sweep clip, so the clips sit above the main video
                // track.
                MeicamVideoTrack sweepTrack = TimelineCommand.appendVideoTrack(mEditContext.getCoreTimeLine());
                //原视频在预览窗口中的尺寸
                PointF point = mEditContext.getSupply().getOriginalViewSize();
                float trueH = point.y;
                float trueW = point.x;
                for (Long timePoint : sweepCount) {
                    // getMediaData returns null for an unreadable asset, and the null check below
                    // then skips the styling.
                    MeicamVideoClip videoClip = mEditContext.getEditorEngine().addVideoClip(sweepTrack, timePoint, getMediaData("assets:/sweep/yone_sweep.mp4"));
                    if(videoClip != null){
                        long width = videoClip.getOriginalWidth();
                        long height = videoClip.getOriginalHeight();
                        // Uses a fixed blending mode and 25% opacity, so the sweep brightens the
                        // video instead of covering it.
                        mEditContext.getEditorEngine().setBlendingMode(videoClip, 10);
                        mEditContext.getEditorEngine().changeOpacity(videoClip, 0.25f);
                        MeicamVideoFx videoFx = videoClip.findPropertyVideoFx();
                        float maxValue = 0.0f;
                        float valueX = 0.0f;
                        float valueY = 0.0f;
                        // Each axis ratio gets 1 added when the view is smaller than the clip, and
                        // both scales take the larger ratio so the aspect stays fixed. Example:
                        // view 600x1000 with a 720x1280 clip gives 1000/1280+1 ≈ 1.78 and
                        // 600/720+1 ≈ 1.83, so both scales are 1.83.
                        if(trueH > trueW){//决定按照高度放大可以完全覆盖视频
                            valueX = (trueH / (height));
                            if(trueH < height) {
                                valueX += 1.0f;
                            }
                            valueY = (trueW / (width));
                            if(trueW < width) {
                                valueY += 1.0f;
                            }
                            maxValue = Math.max(valueX, valueY);
                            VideoFxCommand.setFloatVal(videoFx, "Scale X", maxValue);
                            VideoFxCommand.setFloatVal(videoFx, "Scale Y", maxValue);
                            YOneLogger.e("---apply sweep--zzz-scale (tall video)--x:"+valueX+" y:"+valueY+" maxValue:"+maxValue);
                        }else {//决定按照宽度放大可以完全覆盖视频
                            // The clip is turned 90 degrees, so view width is compared with clip
                            // height and view height with clip width. Example: view 1000x560 with
                            // a 720x1280 clip gives 1000/1280+1 ≈ 1.78 and 560/720+1 ≈ 1.78.
                            valueX = (trueW / (height));
                            if(trueW < height) {
                                valueX += 1.0f;
                            }
                            valueY = (trueH / (width));
                            if(trueH < width) {
                                valueY += 1.0f;
                            }
                            /**
                             * 这里设置width的value是因为高清的videoclip的Height对应于视频的width
                             */
                            maxValue = Math.max(valueX, valueY);
                            VideoFxCommand.setFloatVal(videoFx, "Rotation", 90);//如果视频宽较高，扫光需要横置
                            VideoFxCommand.setFloatVal(videoFx, "Scale X", maxValue);
                            VideoFxCommand.setFloatVal(videoFx, "Scale Y", maxValue);
                            YOneLogger.e("---apply sweep--zzz-scale (wide video)--x:"+valueX+" y:"+valueY+" maxValue:"+maxValue);
                        }
                        YOneLogger.e("---apply sweep---clip.in:"+videoClip.getInPoint()+" clip.out:"+videoClip.getOutPoint());
                    }
                    // Ticks once per time point, even when the clip could not be added.
                    onProgress();
                }

            }
        }catch (Exception e){
            YOneLogger.e("---apply sweep error:",e);
            AppCrashHandler.getInstance().handleException(Thread.currentThread(),e);
            e.printStackTrace();
        }
    }

    /**
     * Builds a MediaData for an asset path, returning null for an empty path or when the SDK
     * reports no file info; type is fixed at 1 and the SDK duration is divided by 1000.
     */
    private MediaData getMediaData(String assets) {
        if(TextUtils.isEmpty(assets)){
            return null;
        }
        MediaData mediaData = new MediaData();
        mediaData.setPath(assets);
        NvsAVFileInfo avFileInfo = NvsStreamingContext.getInstance().getAVFileInfo(assets);
        if(avFileInfo == null){
            return null;
        }
        mediaData.setDisplayName(FileUtils.getFileName(assets));
        mediaData.setType(1);
        mediaData.setDuration(avFileInfo.getDuration()/1000);

        return mediaData;
    }


    public void prepareCaptionTrack() {

        // The sign index is reset to -1 first, so the check below creates a sign track on every
        // run unless the editor mode is type_default.
        mEditContext.getSupply().setSignCaptionTrackIndex(-1);
        if (mEditContext.getAiOptConfig().getAutoCaption()>0) {
            // New tracks take the current track count as their index, so each one is added after
            // all existing caption tracks.
            MeicamStickerCaptionTrack autoCaptionTrack = mEditContext.getEditorEngine().getCurrentTimeline().addStickCaptionTrack(mEditContext.getEditorEngine().getCurrentTimeline().getStickerCaptionTrackCount());
            mEditContext.getSupply().setAutoCaptionTrackIndex(autoCaptionTrack.getIndex());
        }

        if (mEditContext.getSupply().getSignCaptionTrackIndex() < 0 && mEditContext.getEditorMode() != YoneEditorContext.EditorMode.type_default) {
            MeicamStickerCaptionTrack signCaptionTrack = mEditContext.getEditorEngine().getCurrentTimeline().addStickCaptionTrack(mEditContext.getEditorEngine().getCurrentTimeline().getStickerCaptionTrackCount());
            mEditContext.getSupply().setSignCaptionTrackIndex(signCaptionTrack.getIndex());
        }
        onProgress();
    }


    /**
     * The parameter shadows the field, and process passes that same context.
     */
    public void restoreCaption(final YoneEditorContext mEditContext) {
        YOneLogger.e("---------------restoreCaption----");
        long mainTrackDuration = mEditContext.getCoreTimeLine().getVideoTrack(0).getDuration();
        YOneLogger.e("DeepDuplicatesExportProcessor cx--> restore --> tt:" + mainTrackDuration);
        // The helper is created lazily with an empty view callback; it is only used for its
        // applyCaptionStyle in handleCaptionClip.
        if (captionViewHelper == null) {
            captionViewHelper = new CaptionViewHelper(new IViewHelper.IViewCore() {
                @Override
                public void handleViewExtra(Map<Integer, Object> params) {

                }
            }, mEditContext);
        }
        //获取字幕的缩放、旋转和位移
        float[] scaleCaption = mEditContext.getSupply().getScaleCaption();
        float rotation = mEditContext.getSupply().getRotation();
        float[] moveCaptionXY = mEditContext.getSupply().getMoveCaptionXY();
        List<MeicamCaptionClip> txtList = mEditContext.getTxtSign().getTxtListClips();
        for (MeicamCaptionClip txtClip : txtList) {
            YOneLogger.e(txtClip.getText() + "------restore rootChunk---txt start:" + txtClip.getInPoint() + "-------end:" + txtClip.getOutPoint());
            // Text clips are clipped so they never end after the main video track.
            if (txtClip.getOutPoint() > mainTrackDuration) {
                txtClip.setOutPoint(mainTrackDuration);
            }
            // Each text clip gets a track of its own, added after all existing caption tracks.
            MeicamStickerCaptionTrack captionTrack = mEditContext.getEditorEngine().getCurrentTimeline().addStickCaptionTrack(mEditContext.getEditorEngine().getCurrentTimeline().getStickerCaptionTrackCount());
            MeicamCaptionClip captionClip = mEditContext.getEditorEngine().addCaption(txtClip, captionTrack, true, true);
            if (captionClip != null) {
                applyCaptionStyle(captionClip);
            } else {
                YOneLogger.e("------restore rootChunk---txt add is null  clip:" + txtClip + " txtTrack:" + captionTrack.getIndex());
            }
        }
        // Caption clips go through the task handler, and their shared placement is only applied in
        // onFinish, after onDoTask has handled them.
        new YoneTaskHandler<>(Utils.getApp(), mEditContext.getTxtSign().getCaptionListClips(), new YoneTaskHandler.IHandleTaskCallBack<List<MeicamCaptionClip>>() {

            @Override
            public void onDoTask(List<MeicamCaptionClip> data) {
                for (MeicamCaptionClip clip : data) {

                    YOneLogger.e(clip.getText() + "------restore rootChunk---caption start:" + clip.getInPoint() + "-------end:" + clip.getOutPoint() + "----moveCaptionXY:" + Arrays.toString(moveCaptionXY));
                    clip.setOperationType(0);
                    handleCaptionClip(clip, scaleCaption, rotation, moveCaptionXY);
                }
            }

            @Override
            public void onFinish() {
                //处理字幕位置
                doCaptionPos(mEditContext, true);
                // Success is reported only after positioning, so later processors see the final
                // caption layout.
                onProcessSuccess();
            }
        });
    }

    public void applyCaptionStyle(MeicamCaptionClip curCaption) {
        YOneTransferCore.YOneTxtStyle captionStyle;
        // Clips of type "txt" take a per-clip style and all others take the shared caption style;
        // a null style leaves the clip untouched.
        if ("txt".equals(curCaption.getType())) {
            captionStyle = mEditContext.getTxtCaption().getTxtStyle(curCaption);
        } else {
            captionStyle = mEditContext.getTxtCaption().getCaptionStyle();
        }
        if (captionStyle == null) {
            return;
        }
        YOneLogger.e(curCaption + "------applyCaptionStyle------------curCaption:" + mEditContext.getTxtCaption().getTxtBoxStyleId());
        if (curCaption == null) {
            return;
        }
        curCaption.setStyleId(mEditContext.getTxtCaption().getTxtBoxStyleId());
        EditorEngine editCore = mEditContext.getEditorEngine();
        //粗体
        if (captionStyle.getBold() > 0) {
            Boolean oldBold = curCaption == null ? null : curCaption.isBold();
            editCore.changeCaptionParam(curCaption, CaptionCommand.PARAM_IS_BOLD, oldBold, captionStyle.getBold() > 0);
        } else {
            editCore.changeCaptionParam(curCaption, CaptionCommand.PARAM_IS_BOLD, false, captionStyle.getBold() > 0);
        }
        Float oldwidht = curCaption == null ? null : curCaption.getOutlineWidth();
        YOneLogger.e(curCaption + "------2-------cx------------oldwidht:" + oldwidht);
        // The outline width is always set to 6.6, whatever the style says.
        editCore.changeCaptionParam(curCaption, CaptionCommand.PARAM_OUTLINE_WIDTH, oldwidht, 6.6f);

        if (captionStyle.getItalitic() > 0) {
            Boolean oldItatic = curCaption == null ? null : curCaption.isItalic();
            editCore.changeCaptionParam(curCaption, CaptionCommand.PARAM_IS_ITALIC, oldItatic, captionStyle.getItalitic() > 0);
        } else {
            editCore.changeCaptionParam(curCaption, CaptionCommand.PARAM_IS_ITALIC, false, captionStyle.getItalitic() > 0);
        }

        if (captionStyle.getUnderline() > 0) {
            Boolean oldUnderline = curCaption == null ? null : curCaption.isUnderLine();
            editCore.changeCaptionParam(curCaption, CaptionCommand.PARAM_IS_UNDERLINE, oldUnderline, captionStyle.getUnderline() > 0);
        } else {
            editCore.changeCaptionParam(curCaption, CaptionCommand.PARAM_IS_UNDERLINE, false, captionStyle.getUnderline() > 0);
        }

        // A color of 0 means the style sets no color, so the clip keeps its current one.
        if (captionStyle.getColor() != 0) {
            String hexColor = ColorUtil.intColorToHexString(captionStyle.getColor());
            if (!TextUtils.isEmpty(hexColor)) {
                float[] curcolor = ColorUtil.stringColorToColor(hexColor);
                float[] oldColor = curCaption == null ? null : curCaption.getTextColor();
                editCore.changeCaptionParam(curCaption, CaptionCommand.PARAM_TEXT_COLOR, oldColor, curcolor);
            }
        }
        // An empty or null font path resets the font to an empty path.
        if (captionStyle.getFontPath() != null && !captionStyle.getFontPath().isEmpty()) {
            String oldFont = curCaption == null ? null : curCaption.getFontPath();
            mEditContext.getEditorEngine().changeCaptionParam(curCaption, CaptionCommand.PARAM_FONT_PATH, oldFont, captionStyle.getFontPath());
        } else {
            String oldFont = "";
            mEditContext.getEditorEngine().changeCaptionParam(curCaption, CaptionCommand.PARAM_FONT_PATH, oldFont, "");
        }
    }

    private void handleCaptionClip(MeicamCaptionClip clip, float[] scaleCaption, float rotation, float[] moveCaptionXY) {
        MeicamStickerCaptionTrack sthTrack;
        // Auto-caption clips go to the track made in prepareCaptionTrack, while all other clips
        // share the sign track, which is created here if none exists yet.
        if (clip.getType().equals("auto_caption")) {
            sthTrack = mEditContext.getEditorEngine().getCurrentTimeline().findStickCaptionTrack(mEditContext.getSupply().getAutoCaptionTrackIndex());
        } else {
            if (mEditContext.getSupply().getSignCaptionTrackIndex() < 0) {
                sthTrack = mEditContext.getEditorEngine().getCurrentTimeline().addStickCaptionTrack(mEditContext.getEditorEngine().getCurrentTimeline().getStickerCaptionTrackCount());
                mEditContext.getSupply().setSignCaptionTrackIndex(sthTrack.getIndex());
            } else {
                sthTrack = mEditContext.getEditorEngine().getCurrentTimeline().findStickCaptionTrack(mEditContext.getSupply().getSignCaptionTrackIndex());
            }
        }
        // A missing track returns early, so this clip adds no progress tick.
        if (sthTrack == null) {
            return;
        }
        MeicamCaptionClip captionClip = mEditContext.getEditorEngine().addCaption(clip, sthTrack, true, true);
        if (captionClip != null) {
            captionViewHelper.applyCaptionStyle(captionClip);
            // The move is applied only when both offsets are nonzero, so a shift along one axis
            // alone is ignored here.
            if (moveCaptionXY != null && moveCaptionXY[0] != 0 && moveCaptionXY[1] != 0) {
                CaptionCommand.setParamWidthOld(captionClip, CaptionCommand.PARAM_TRANS_X, captionClip.getTranslationX(), moveCaptionXY[0]);
                CaptionCommand.setParamWidthOld(captionClip, CaptionCommand.PARAM_TRANS_Y, captionClip.getTranslationY(), moveCaptionXY[1]);
            }
            if (scaleCaption != null) {
                CaptionCommand.setParam(captionClip, CaptionCommand.PARAM_SCALE_X, scaleCaption[0]);
                CaptionCommand.setParam(captionClip, CaptionCommand.PARAM_SCALE_Y, scaleCaption[1]);
            }
            // Alignment is set to 1 here, and doCaptionPos may set it again from the supply
            // afterwards.
            CaptionCommand.setParam(captionClip, CaptionCommand.PARAM_TEXT_ALIGNMENT, 1);
            CaptionCommand.setParam(captionClip, CaptionCommand.PARAM_ROTATION, rotation);
        }
        onProgress();
    }


    /**
     * Applies the supply's shared translation, scale, rotation and alignment to every clip in
     * getAllCaptionClips. Because it runs in onFinish after handleCaptionClip, its values win for
     * any clip handled in both places.
     */
    public void doCaptionPos(YoneEditorContext mContext, boolean needDoCaptionStyle) {
        float[] scaleCaption = mContext.getSupply().getScaleCaption();
        float rotation = mContext.getSupply().getRotation();
        int captionMarkIndex = mContext.getSupply().getCaptionMarkIndex();
        int captionMarkTrackIndex = mContext.getSupply().getCaptionMarkTrackIndex();
        int captionAlign = mContext.getSupply().getCaptionAlign();
        float[] moveCaptionXY = mContext.getSupply().getMoveCaptionXY();
        List<MeicamCaptionClip> allCaptionClips = mContext.getTxtSign().getAllCaptionClips();
        for (MeicamCaptionClip clip : allCaptionClips) {
            // Null entries still tick progress, so the tick count matches the list size.
            if (clip == null) {
                onProgress();
                continue;
            }
            // When styling is requested, the marked clip (captionMarkTrackIndex, captionMarkIndex)
            // keeps its own placement and gets no progress tick.
            if (needDoCaptionStyle && (captionMarkTrackIndex == clip.getTrackIndex() && clip.getIndex() == captionMarkIndex)) {
                continue;
            }
            // Unlike handleCaptionClip, the translation here is applied even when an offset is
            // zero.
            CaptionCommand.setParamWidthOld(clip, CaptionCommand.PARAM_TRANS_X, clip.getTranslationX(), moveCaptionXY[0]);
            CaptionCommand.setParamWidthOld(clip, CaptionCommand.PARAM_TRANS_Y, clip.getTranslationY(), moveCaptionXY[1]);
            if (scaleCaption != null) {
                CaptionCommand.setParam(clip, CaptionCommand.PARAM_SCALE_X, scaleCaption[0]);
                CaptionCommand.setParam(clip, CaptionCommand.PARAM_SCALE_Y, scaleCaption[1]);
            }
            CaptionCommand.setParam(clip, CaptionCommand.PARAM_ROTATION, rotation);
            CaptionCommand.setParam(clip, CaptionCommand.PARAM_TEXT_ALIGNMENT, captionAlign);
            onProgress();
        }
    }


    @Override
    protected int calculateProgressTotal() {
        return 100;
    }
}
