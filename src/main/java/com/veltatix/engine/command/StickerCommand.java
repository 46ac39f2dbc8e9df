/*
 * Builds and resolves string tags for stickers, so that a recorded operation can find its clip
 * again on the current timeline. getTag joins the TAG prefix, track index, in point and creation
 * tag with "|". getItByTag strips the prefix and hands the rest to findByTag, which
 * CompCaptionCommand also calls with its own clip class.
 */
package com.veltatix.engine.command;

import com.veltatix.engine.EditorEngine;
import com.veltatix.engine.bean.ClipInfo;
import com.veltatix.engine.bean.MeicamStickerCaptionTrack;
import com.veltatix.engine.bean.MeicamStickerClip;
import com.veltatix.engine.bean.MeicamTimeline;

/**
 * Commands on a sticker.
 */
public class StickerCommand {
    private static final String TAG = "Sticker";

    /**
     * Tag of the sticker: track index, in point and creation tag, e.g. "Sticker1|2000000|uuid".
     */
    public static String getTag(MeicamStickerClip clip) {
        return TAG + clip.getTrackIndex() + "|" + clip.getInPoint() + "|" + clip.getCreateTag();
    }

    public static MeicamStickerClip getItByTag(String tag) {
        return (MeicamStickerClip) findByTag(tag.replaceAll(TAG, ""), MeicamStickerClip.class);
    }

    /**
     * Finds a clip of the class on the current timeline from "trackIndex|inPoint|createTag".
     */
    static ClipInfo<?> findByTag(String values, Class<?> clipClass) {
        // The middle field, the in point, is never parsed here: the lookup goes by track index,
        // then by class and creation tag. A tag with only two fields gives a null createTag, which
        // is passed to sameCreateTag as it is.
        String[] parts = values.split("\\|");
        int trackIndex = Integer.parseInt(parts[0]);
        String createTag = parts.length > 2 ? parts[2] : null;
        MeicamTimeline timeline = EditorEngine.getInstance().getCurrentTimeline();
        MeicamStickerCaptionTrack track = timeline == null ? null : timeline.findStickCaptionTrack(trackIndex);
        if (track == null) {
            return null;
        }
        // Returns the first clip of the class whose creation tag matches. It returns null when no
        // clip matches, when the track is missing or when there is no current timeline.
        for (int i = 0; i < track.getClipCount(); i++) {
            ClipInfo<?> clip = track.getCaptionStickerClip(i);
            if (clipClass.isInstance(clip) && clip.sameCreateTag(createTag)) {
                return clip;
            }
        }
        return null;
    }
}
