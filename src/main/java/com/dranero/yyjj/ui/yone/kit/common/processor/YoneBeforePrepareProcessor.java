/*
 * Runs synchronously as a pre-export step. It removes from the engine every caption clip listed by
 * the context's getTxtSign, then reports success at once. No engine callbacks are involved, so
 * process returns "export--duplicate" right away.
 */
package com.dranero.yyjj.ui.yone.kit.common.processor;

import com.zentazo.edit_business.base.AbstractProcessor;
import com.veltatix.engine.bean.MeicamCaptionClip;
import com.veltatix.engine.bean.MeicamTimelineVideoFilterAndAdjustClip;
import com.zentazo.lib_base.view.CommonLoadingDialog;
import com.zentazo.edit_platform.YoneEditorContext;

import java.util.List;

public class YoneBeforePrepareProcessor extends AbstractProcessor {
    private int progressSign = 100;
    private CommonLoadingDialog.ICommonDialogProgress mDialogProgress;
    private YoneEditorContext mEditContext;
    private MeicamTimelineVideoFilterAndAdjustClip mCurrSelectedFilterAndAdjustClip;

    public YoneBeforePrepareProcessor(YoneEditorContext mEditContext, IProcessorProgreeCallback mProgressCallback) {
        super(mProgressCallback);
        this.mEditContext = mEditContext;
    }

    @Override
    public String process() {
        mProgressCallback.onLoadDialog(new CommonLoadingDialog.IAttachProgress() {
            @Override
            public void onCallbackProgress(CommonLoadingDialog.ICommonDialogProgress progress) {
                mDialogProgress = progress;
            }
        });
        // Captions are removed before success is reported, so the next step sees a timeline
        // without them.
        applyRemoveCaption();
        onProcessSuccess();
        return "export--duplicate";

    }

    /**
     * 移除字幕
     */
    private void applyRemoveCaption() {
        // Each listed clip is removed through the engine; an empty list removes nothing and still
        // succeeds.
        List<MeicamCaptionClip> allCaptionClips = mEditContext.getTxtSign().getAllCaptionClips();
        for (MeicamCaptionClip captionClip : allCaptionClips) {
            mEditContext.getEditorEngine().removeCaption(captionClip);
        }
    }
}
