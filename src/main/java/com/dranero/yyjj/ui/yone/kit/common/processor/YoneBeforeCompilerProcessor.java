/*
 * Runs before export. It takes every video fx clip off the core timeline, first passing each clip,
 * its point list and its region to the editor's supply, then reports success in the same call. The
 * dialog from the progress callback is stored but not used for progress here.
 */
package com.dranero.yyjj.ui.yone.kit.common.processor;

import com.zentazo.edit_business.base.AbstractProcessor;
import com.veltatix.engine.bean.MeicamTimelineVideoFilterAndAdjustClip;
import com.veltatix.engine.bean.MeicamTimelineVideoFxClip;
import com.zentazo.lib_base.view.CommonLoadingDialog;
import com.zentazo.edit_platform.YoneEditorContext;

import java.util.List;

public class YoneBeforeCompilerProcessor extends AbstractProcessor{

    private CommonLoadingDialog.ICommonDialogProgress mDialogProgress;
    private int progressSign = 100;
    private YoneEditorContext mEditContext;
    private MeicamTimelineVideoFilterAndAdjustClip mCurrSelectedFilterAndAdjustClip;

    public YoneBeforeCompilerProcessor(YoneEditorContext editContext,IProcessorProgreeCallback callback) {
        super(callback);
        this.mEditContext = editContext;
    }

    @Override
    public String process() {
        mProgressCallback.onLoadDialog((mDialogProgress)->{
            this.mDialogProgress = mDialogProgress;
        });
        applyRemoveWaterMark();
        onProcessSuccess();
        return "export--duplicate";
    }

    /**
     * Each clip is handed to the supply before it is removed from the timeline, so its point list
     * and region are read while it is still on the timeline. A null or empty clip list does
     * nothing.
     */
    private void applyRemoveWaterMark() {
        List<MeicamTimelineVideoFxClip> fxClips = mEditContext.getCoreTimeLine().getTimelineVideoFxClips();
        if (fxClips != null && fxClips.size() > 0) {
            for (MeicamTimelineVideoFxClip fxClip : fxClips) {
                mEditContext.getSupply().setWaterMarkClip(fxClip);
                mEditContext.getSupply().setWaterMarkPosGroup(fxClip.getPointList());
                mEditContext.getSupply().setWaterMarkRegion(fxClip.getRegionData());
                mEditContext.getCoreTimeLine().removeTimelineFxFromClipList(fxClip);
            }
        }
    }
}
