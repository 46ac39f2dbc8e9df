/*
 * Removes captions before the next step: every caption clip from the text sign whose type is not
 * "auto_caption" is dropped, then every caption clip of type "caption" on the sticker/caption
 * tracks is dropped. onProgress is called along the way. process then reports success and returns
 * a fixed tag.
 */
package com.dranero.yyjj.ui.yone.kit.common.processor;

import com.veltatix.base.utils.YOneLogger;
import com.veltatix.engine.bean.ClipInfo;
import com.veltatix.engine.bean.MeicamCaptionClip;
import com.veltatix.engine.bean.MeicamStickerCaptionTrack;
import com.zentazo.edit_business.base.AbstractProcessor;
import com.zentazo.edit_platform.YoneEditorContext;

import java.util.List;

/**
 * prepare captions
 */
public class PrepareOtherCaptionProcessor extends AbstractProcessor {
    private YoneEditorContext mEditContext;

    public PrepareOtherCaptionProcessor(YoneEditorContext editContext) {
        this.mEditContext = editContext;
    }

    @Override
    public String process() {
        doPrepareOtherCaption();
        // Success is reported even if the removal threw, because that exception is caught and only
        // logged.
        onProcessSuccess();
        return "prepare-other-caption-processor";
    }

    private void doPrepareOtherCaption() {
        try {
            List<MeicamCaptionClip> editorCaptions = mEditContext.getTxtSign().getAllCaptionClips();
            for (MeicamCaptionClip captionClip : editorCaptions) {
                if (!"auto_caption".equals(captionClip.getType())) {
                    // 移除非自动字幕
                    mEditContext.getEditorEngine().removeCaption(captionClip);
                    // Progress ticks once per removed clip here, but once per visited clip on the
                    // tracks below.
                    onProgress();
                }
            }
            List<MeicamStickerCaptionTrack> list = mEditContext.getCoreTimeLine().getStickerCaptionTrackList();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    // Tracks are looked up by index through findStickCaptionTrack rather than read
                    // from the list, and a null result is skipped.
                    MeicamStickerCaptionTrack captionTrack = mEditContext.getCoreTimeLine().findStickCaptionTrack(i);
                    if (captionTrack != null) {
                        List<? extends ClipInfo> clipInfoList = captionTrack.getClipInfoList();
                        if (clipInfoList != null && clipInfoList.size() > 0) {
                            for (ClipInfo clipInfo : clipInfoList) {
                                if (clipInfo instanceof MeicamCaptionClip && "caption".equals(clipInfo.getType())) {
                                    mEditContext.getEditorEngine().removeCaption((MeicamCaptionClip) clipInfo);
                                }
                                onProgress();
                            }
                        }
                    }
                }
            }
        } catch (Exception  e){
            // Any exception stops the remaining removals, is logged, and is otherwise swallowed.
            YOneLogger.e("-----------tmdev---zzz:doBgMusic------ stickerCaptionTrackList remove :" + e );
        }
    }


    @Override
    protected int calculateProgressTotal() {
        return 100;
    }
}
