/*
 * Works on the caption clips stored in the editor context's caption sign. It finds the clips on
 * the top caption track that cover a timeline position, re-adds stored clips to the engine with
 * style and the supply's transform, and re-applies that transform to stored clips. Restoring uses
 * a CaptionViewHelper created on first use and kept for later calls.
 */
package com.dranero.yyjj.ui.yone.kit.common.editor;

import com.zentazo.edit_business.base.IViewHelper;
import com.veltatix.base.utils.LogUtils;
import com.veltatix.base.utils.YOneLogger;
import com.veltatix.engine.bean.ClipInfo;
import com.veltatix.engine.bean.MeicamCaptionClip;
import com.veltatix.engine.bean.MeicamStickerCaptionTrack;
import com.veltatix.engine.bean.MeicamTimeline;
import com.veltatix.engine.command.CaptionCommand;
import com.zentazo.edit_platform.YoneEditorContext;

import java.util.ArrayList;
import java.util.List;

public class MainViewHelper extends IViewHelper {
    private final YoneEditorContext mEditContext;
    public MainViewHelper(IViewCore viewContext, YoneEditorContext editContext) {
        super(viewContext);
        this.mEditContext = editContext;
    }

    /**
     * Only the track at count minus one is searched. With no tracks that index is -1, and, as with
     * a null timeline, the result is null rather than an empty list. Clips match a half-open
     * range: in 1000 and out 2000 match positions 1000 to 1999 but not 2000, listed from the
     * highest clip index down.
     */
    public List<ClipInfo<?>> findAllCaptionStickByTimelinePosition(long timelinePosition) {
        MeicamTimeline coreTimeLine = mEditContext.getCoreTimeLine();
        if (coreTimeLine == null) {
            LogUtils.e("timeline is null");
            return null;
        }
        List<ClipInfo<?>> ret = new ArrayList<>();
        int trackIndex = coreTimeLine.getStickerCaptionTrackCount() - 1;
        MeicamStickerCaptionTrack mStickCaptionTrack = coreTimeLine.findStickCaptionTrack(trackIndex);
        if (mStickCaptionTrack == null) {
            return null;
        }
        int clipCount = mStickCaptionTrack.getClipCount();
        for (int i = clipCount - 1; i >= 0; i--) {
            ClipInfo clipInfo = mStickCaptionTrack.getCaptionStickerClip(i);
            if (clipInfo != null && timelinePosition >= clipInfo.getInPoint() && timelinePosition < clipInfo.getOutPoint()) {
                ret.add(clipInfo);
            }
        }
        return ret;
    }

    /**
     * Created on the first restoreCaption call with that call's context and reused afterwards,
     * even when a later call passes another context.
     */
    private CaptionViewHelper captionViewHelper;
    public void restoreCaption(YoneEditorContext editorContext){
        YOneLogger.e("---------------restoreCaption----");
        if (captionViewHelper == null) captionViewHelper = new CaptionViewHelper(viewCore, editorContext);
        float[] captionScale = editorContext.getSupply().getScaleCaption();
        float captionRotation = editorContext.getSupply().getRotation();
        float[] captionPos = editorContext.getSupply().getMoveCaptionXY();
        List<MeicamCaptionClip> captionClipList = editorContext.getTxtSign().getAllCaptionClips();
        for (MeicamCaptionClip captionClip : captionClipList) {
            // Each stored clip is added to the engine again with its own in and out points; a null
            // result skips that clip. The stored list must not be null.
            MeicamCaptionClip curCaption = editorContext.getEditorEngine().addCaption(captionClip, captionClip.getInPoint(), captionClip.getOutPoint(), true , true);
            if (curCaption != null) {
                // Style comes before the transform, so a non-null supply scale replaces the 1.1
                // scale that applyCaptionStyle sets.
                captionViewHelper.applyCaptionStyle(curCaption);
                CaptionCommand.setParamWidthOld(curCaption , CaptionCommand.PARAM_TRANS_X ,curCaption.getTranslationX(), captionPos[0]);
                CaptionCommand.setParamWidthOld(curCaption , CaptionCommand.PARAM_TRANS_Y ,curCaption.getTranslationY(), captionPos[1]);
                if (captionScale != null) {
                    CaptionCommand.setParam(curCaption, CaptionCommand.PARAM_SCALE_X, captionScale[0]);
                    CaptionCommand.setParam(curCaption, CaptionCommand.PARAM_SCALE_Y, captionScale[1]);
                }
                // Alignment is fixed at 1 here, while doCaptionPos takes it from the supply.
                CaptionCommand.setParam(curCaption, CaptionCommand.PARAM_TEXT_ALIGNMENT, 1);
                CaptionCommand.setParam(curCaption, CaptionCommand.PARAM_ROTATION, captionRotation);
            }
        }
    }

    /**
     * Re-applies the supply's position, scale, rotation and alignment to every stored clip. With
     * isHandlePos true, the clip whose index equals the mark index is skipped and keeps its own
     * transform. captionPos must hold x and y.
     */
    public void doCaptionPos(YoneEditorContext editorContext ,boolean isHandlePos){
        float[] captionScale = editorContext.getSupply().getScaleCaption();
        float captionRotation = editorContext.getSupply().getRotation();
        int captionMarkIndex = editorContext.getSupply().getCaptionMarkIndex();
        int captionAlign = editorContext.getSupply().getCaptionAlign();
        float[] captionPos = editorContext.getSupply().getMoveCaptionXY();
        List<MeicamCaptionClip> captionClipList = editorContext.getTxtSign().getAllCaptionClips();
        for (MeicamCaptionClip captionClip : captionClipList) {
            if (captionClip == null || (isHandlePos && captionClip.getIndex() == captionMarkIndex))continue;
            CaptionCommand.setParamWidthOld(captionClip , CaptionCommand.PARAM_TRANS_X ,captionClip.getTranslationX(), captionPos[0]);
            CaptionCommand.setParamWidthOld(captionClip , CaptionCommand.PARAM_TRANS_Y ,captionClip.getTranslationY(), captionPos[1]);
            if (captionScale != null) {
                CaptionCommand.setParam(captionClip, CaptionCommand.PARAM_SCALE_X, captionScale[0]);
                CaptionCommand.setParam(captionClip, CaptionCommand.PARAM_SCALE_Y, captionScale[1]);
            }
            CaptionCommand.setParam(captionClip, CaptionCommand.PARAM_ROTATION, captionRotation);
            CaptionCommand.setParam(captionClip, CaptionCommand.PARAM_TEXT_ALIGNMENT, captionAlign);
        }
    }
}
