/*
 * Thin wrappers over MeicamStickerCaptionTrack that add, move in, remove and re-sort sticker and
 * caption clips, returning what the track returns; null from an add means the track produced no
 * clip. addYoneSign is the one method here that records an operation through CommandUtil, keyed by
 * a track tag of the form "captionStickerTrack" + index. getItByTag turns such a tag back into a
 * track on the current timeline, adding a track at that index when none is found.
 */
package com.veltatix.engine.command;

import com.veltatix.engine.EditorEngine;
import com.veltatix.engine.bean.ClipInfo;
import com.veltatix.engine.bean.MeicamCaptionClip;
import com.veltatix.engine.bean.MeicamCompoundCaptionClip;
import com.veltatix.engine.bean.MeicamStickerCaptionTrack;
import com.veltatix.engine.bean.MeicamStickerClip;
import com.veltatix.engine.bean.MeicamTimeline;

/**
 * 字幕贴纸轨道操作命令
 */

public class CaptionStickerTrackCommand {

    /**
     * Prefix of track tags; getItByTag removes it with replaceAll and expects only the decimal
     * track index to remain.
     */
    private static String TAG = "captionStickerTrack";

    /**
     * 删除贴纸/字幕
     *
     * @param track
     * @param startPoint
     * @param isRecord   是否记录undo或redo命令
     * @return
     */
    public static boolean removeClip(MeicamStickerCaptionTrack track, long startPoint, boolean... isRecord) {
        // Passes true for the overlap flag and delegates to the start-point overload.
        return removeClip(track, true, startPoint, isRecord);
    }
    public static boolean removeClip(MeicamStickerCaptionTrack track, boolean overlap, long startPoint, boolean... isRecord) {
        // The clip is looked up by its start point and handed to the clip overload; what happens
        // when no clip starts there is decided by getCaptionStickerClip and
        // removeStickerCaptionClip.
        ClipInfo<?> clip = track.getCaptionStickerClip(startPoint);
        return removeClip(track, clip, overlap, isRecord);
    }

    /**
     * 删除贴纸/字幕
     *
     * @param track
     * @param clip
     * @param isRecord 是否记录undo或redo命令
     * @return
     */
    public static boolean removeClip(MeicamStickerCaptionTrack track, ClipInfo<?> clip, boolean isOverlap, boolean... isRecord) {
        // The boolean is the track's own removal result.
        return track.removeStickerCaptionClip(clip, isOverlap);
    }

    /**
     * 添加一个新的贴纸剪辑
     *
     * @param track
     * @param inPoint
     * @param outPoint
     * @param name
     * @param isFile
     * @param coverImagePath
     * @param isRecord
     * @return
     */
    public static MeicamStickerClip addSticker(MeicamStickerCaptionTrack track, long inPoint, long outPoint, String name,
                                               boolean isFile, String coverImagePath, boolean... isRecord) {
        // A null from the track is returned unchanged to the caller as the failure signal; the
        // other add wrappers below follow the same pattern.
        MeicamStickerClip clip = track.addSticker(inPoint, outPoint, name, isFile, coverImagePath);
        if (clip == null) {
            return null;
        }
        return clip;
    }

    /**
     * 将另一条轨道上的StickerClip转移到当前track上
     * @param track
     * @param clip
     * @param isRecord
     * @return
     */
    public static MeicamStickerClip addSticker(MeicamStickerCaptionTrack track, MeicamStickerClip clip, boolean... isRecord) {
        MeicamStickerClip result = track.addSticker(clip);
        if (result == null) {
            return null;
        }
        return result;
    }

    /**
     * 将另一条轨道上的CompoundCaptionClip转移到当前track上
     * @param track
     * @param clip
     * @param isRecord
     * @return
     */
    public static MeicamCompoundCaptionClip addCompoundCaption(MeicamStickerCaptionTrack track, MeicamCompoundCaptionClip clip, boolean... isRecord) {
        MeicamCompoundCaptionClip result = track.addCompoundCaption(clip);
        if (result == null) {
            return null;
        }
        return result;
    }
    /**
     * 添加一个复合字幕
     *
     * @param track
     * @param inPoint
     * @param outPoint
     * @param path
     * @param isRecord
     * @return
     */
    public static MeicamCompoundCaptionClip addCompoundCaption(MeicamStickerCaptionTrack track,long inPoint,long outPoint,String path, boolean... isRecord) {
        MeicamCompoundCaptionClip captionClip = track.addCompoundCaption(inPoint,outPoint,path);
        if (captionClip == null) {
            return null;
        }
        return captionClip;
    }

    /**
     * 将另一条轨道上的CaptionClip转移到当前track上
     * @param track
     * @param clip
     * @param isRecord
     * @return
     */
    public static MeicamCaptionClip addModularCaption(MeicamStickerCaptionTrack track, MeicamCaptionClip clip, boolean... isRecord) {
        MeicamCaptionClip result = track.addModularCaption(clip);
        if (result == null) {
            return null;
        }
        return result;
    }

    /**
     * 添加一个场景化字幕
     *
     * @param track
     * @param path
     * @param inPoint
     * @param outPoint
     * @param isRecord
     * @return
     */
    public static MeicamCaptionClip addModularCaption(MeicamStickerCaptionTrack track, String path, long inPoint, long outPoint, boolean... isRecord) {
        MeicamCaptionClip captionClip = track.addModularCaption(path, inPoint, outPoint);
        if (captionClip == null) {
            return null;
        }
        return captionClip;
    }

    /**
     * 添加YONE签名字幕
     *
     * @param track
     * @param path
     * @param startPoint
     * @param endPoint
     * @param isRecord
     * @return
     */
    public static MeicamCaptionClip addYoneSign(MeicamStickerCaptionTrack track, String path, long startPoint, long endPoint, boolean... isRecord) {
        // No record is saved if the track returns null, so a failed add leaves nothing to undo.
        MeicamCaptionClip captionClip = track.addSign(path, startPoint, endPoint);
        if (captionClip == null) {
            return null;
        }
        if (CommandUtil.needSaveOperate(isRecord)) {
            // The track tag plus the start point form the record key, e.g. index 1 and start point
            // 2000000 give "captionStickerTrack1" and "captionStickerTrack12000000".
            String stickerCaptionTag = getTag(track);
            String tag = stickerCaptionTag + startPoint;
            // Saved as CaptionAddNormalCommand. The undo array holds the start point and
            // boolean[]{false}, the same shape as removeClip's start point and isRecord arguments.
            // The redo array holds path, start and end point in addYoneSign's order, but not the
            // "sign" caption type set below.
            CommandUtil.saveOperate("CaptionAddNormalCommand", new Object[]{startPoint, new boolean[]{false}},
                    new Object[]{path, startPoint, endPoint}, stickerCaptionTag, tag);
        }
        // The "sign" caption type is set only after the track has created the clip and any record
        // has been saved.
        captionClip.setCaptionType("sign");
        return captionClip;
    }

    /**
     * 添加一个普通字幕
     *
     * @param track
     * @param text
     * @param inPoint
     * @param outPoint
     * @param isRecord
     * @return
     */
    public static MeicamCaptionClip addNormalCaption(MeicamStickerCaptionTrack track, String text, long inPoint, long outPoint, boolean... isRecord) {
        MeicamCaptionClip captionClip = track.addNormalCaption(text, inPoint, outPoint);
        if (captionClip == null) {
            return null;
        }
        return captionClip;
    }

    /**
     * 添加一个新的贴纸/字幕剪辑
     *
     * @param track
     * @param clip
     * @param overlap
     * @param isRecord
     * @return
     */
    public static ClipInfo<?> addClip(MeicamStickerCaptionTrack track, ClipInfo<?> clip, boolean overlap, boolean isRecord) {
        // Unlike the other wrappers, isRecord here is a plain boolean rather than varargs; the
        // overlap flag goes to the track unchanged.
        ClipInfo<?> result = track.addCaptionSticker(clip, overlap);
        if (result == null) {
            return null;
        }
        return result;
    }

    public static void reSort(MeicamStickerCaptionTrack track, boolean... isRecord) {
        track.reSort();
    }

    private static String getTag(MeicamStickerCaptionTrack track) {
        return TAG + track.getIndex();
    }

    /**
     * Inverse of getTag: "captionStickerTrack3" yields index 3, and anything other than digits
     * left after removing the prefix throws NumberFormatException.
     */
    public static MeicamStickerCaptionTrack getItByTag(String tag) {
        String indexText = tag.replaceAll(TAG, "");
        int index = Integer.parseInt(indexText);
        MeicamTimeline timeline = EditorEngine.getInstance().getCurrentTimeline();
        // With no current timeline there is no track to find or recreate, so the result is null.
        if (timeline == null) {
            return null;
        }
        MeicamStickerCaptionTrack track = timeline.findStickCaptionTrack(index);
        if (track == null) {
            //如果取不到track，意味着删除了，要复原track
            track = timeline.addStickCaptionTrack(index);
        }
        return track;
    }
}
