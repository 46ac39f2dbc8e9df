package com.veltatix.engine.command;

import com.veltatix.engine.bean.MeicamCompoundCaptionClip;

/**
 * Commands on a compound caption.
 */
public class CompCaptionCommand {
    private static final String TAG = "CompCaption";

    /**
     * Tag of the caption: track index, in point and creation tag.
     */
    public static String getTag(MeicamCompoundCaptionClip clip) {
        return TAG + clip.getTrackIndex() + "|" + clip.getInPoint() + "|" + clip.getCreateTag();
    }

    public static MeicamCompoundCaptionClip getItByTag(String tag) {
        return (MeicamCompoundCaptionClip) StickerCommand.findByTag(tag.replaceAll(TAG, ""), MeicamCompoundCaptionClip.class);
    }
}
