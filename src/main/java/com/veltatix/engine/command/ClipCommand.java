/*
 * Edits shared by every clip kind (in point, out point, z value) are applied directly to any
 * ClipInfo. getTag and getItByTag form a typed tag scheme on top of the per-kind command classes.
 * getTag appends "[" and the clip's type to the kind-specific tag. getItByTag splits at the last
 * "[" and hands the rest to the command class chosen by the type string.
 */
package com.veltatix.engine.command;

import com.veltatix.engine.bean.ClipInfo;
import com.veltatix.engine.bean.MeicamAudioClip;
import com.veltatix.engine.bean.MeicamCaptionClip;
import com.veltatix.engine.bean.MeicamCompoundCaptionClip;
import com.veltatix.engine.bean.MeicamStickerClip;
import com.veltatix.engine.bean.MeicamTimelineVideoFilterAndAdjustClip;
import com.veltatix.engine.bean.MeicamTimelineVideoFxClip;
import com.veltatix.engine.bean.MeicamVideoClip;

import java.security.InvalidParameterException;

/**
 * 所有clip的共同操作命令
 */

public class ClipCommand {

    /**
     * 设置剪辑的入点
     *
     * @param inPoint
     * @param isRecord
     */
    public static void setInPoint(ClipInfo<?> clip, long inPoint, boolean... isRecord) {
        clip.setInPoint(inPoint);
    }

    /**
     * 设置剪辑的出点
     *
     * @param outPoint
     * @param isRecord
     */
    public static void setOutPoint(ClipInfo<?> clip, long outPoint, boolean... isRecord) {
        clip.setOutPoint(outPoint);
    }

    /**
     * 同时设置剪辑的出入点
     * @param inPoint
     * @param outPoint
     * @param isRecord
     */
    public static void changeInAndOutPoint(ClipInfo<?> clip, long inPoint, long outPoint, boolean... isRecord) {
        // The order of the two setters keeps the range from inverting in between. Moving later,
        // from [0,10] to [20,30], sets out first to give [0,30], then in gives [20,30]; setting in
        // first would pass through [20,10]. Moving earlier, from [20,30] to [0,10], sets in first
        // to give [0,30], then [0,10].
        long oldInPoint = clip.getInPoint();
        clip.getOutPoint();
        if (oldInPoint < inPoint) {
            clip.setOutPoint(outPoint);
            clip.setInPoint(inPoint);
        } else {
            clip.setInPoint(inPoint);
            clip.setOutPoint(outPoint);
        }
    }

    /**
     * 设置剪辑的显示层次
     *
     * @param z
     * @param isRecord
     */
    public static void setZValue(ClipInfo<?> clip, float z, boolean... isRecord) {
        clip.setZValue(z);
    }

    /**
     * 这里和StickerCommand,AudioCommand,CaptionCommand相关联，如果某个tag的格式改变，该函数也要修改
     * 该函数的修改的函数注意看，容易出现问题和crash
     */
    private static String getTag(ClipInfo<?> clip) {
        // Each known clip class gets its kind-specific tag, then "[" and clip.getType() are added,
        // e.g. "Caption2|1000000|abc[caption"; any other ClipInfo class throws
        // InvalidParameterException.
        String tag = "";
        if (clip instanceof MeicamAudioClip) {
            tag = AudioCommand.getTag((MeicamAudioClip) clip);
        } else if (clip instanceof MeicamStickerClip) {
            tag = StickerCommand.getTag((MeicamStickerClip) clip);
        } else if (clip instanceof MeicamCaptionClip) {
            tag = CaptionCommand.getTag((MeicamCaptionClip) clip);
        } else if (clip instanceof MeicamCompoundCaptionClip) {
            tag = CompCaptionCommand.getTag((MeicamCompoundCaptionClip) clip);
        } else if (clip instanceof MeicamVideoClip) {
            tag = VideoClipCommand.getTag((MeicamVideoClip) clip);
        } else if (clip instanceof MeicamTimelineVideoFilterAndAdjustClip) {
            tag = FilterAndAdjustClipCommand.getTag((MeicamTimelineVideoFilterAndAdjustClip) clip);
        } else if (clip instanceof MeicamTimelineVideoFxClip) {
            tag = TimelineFxCommand.getTag((MeicamTimelineVideoFxClip) clip);
        } else {
            throw new InvalidParameterException("Please support the class of ClipInfo");
        }
        // getItByTag splits at the last "[", so the type string itself must not contain "[".
        return tag + "[" + clip.getType();
    }

    public static ClipInfo<?> getItByTag(String tag) {
        // "Caption2|1000000|abc[caption" splits into class tag "Caption2|1000000|abc" and type
        // "caption". With no "[" lastIndex is -1, the class tag stays empty and the whole string
        // is taken as the type.
        int lastIndex = tag.lastIndexOf("[");
        String classTag = "";
        if (lastIndex > 0) {
            classTag = tag.substring(0, lastIndex);
        }
        String type = tag.substring(lastIndex + 1);
        // The case strings must equal what getType returns for each clip kind. "video" and "image"
        // share VideoClipCommand, and the timeline filter and adjust types share
        // FilterAndAdjustClipCommand. A type with no case returns null.
        switch (type) {
            case "sticker":
                return StickerCommand.getItByTag(classTag);
            case "caption":
                return CaptionCommand.getItByTag(classTag);
            case "compound_caption":
                return CompCaptionCommand.getItByTag(classTag);
            case "video":
            case "image":
                return VideoClipCommand.getItByTag(classTag);
            case "audio":
                return AudioCommand.getItByTag(classTag);
            case "timelineFilter":
            case "timelineAdjust":
                return FilterAndAdjustClipCommand.getItByTag(classTag);
            case "timelineVideoFx":
                return TimelineFxCommand.getItByTag(classTag);
            default:
                break;
        }
        return null;
    }

}
