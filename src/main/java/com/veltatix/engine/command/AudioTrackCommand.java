/*
 * Static wrappers that add, remove, copy, split and merge audio clips by handing the work to
 * MeicamAudioTrack. Of these, only removeAudioClip records an undoable operation through
 * CommandUtil.saveOperate, and only when needSaveOperate allows it. A track's tag is the prefix
 * plus its index. getItByTag turns such a tag back into a track of the current timeline and
 * appends a new track when none exists at that index.
 */
package com.veltatix.engine.command;

import com.veltatix.engine.EditorEngine;
import com.veltatix.engine.bean.MeicamAudioClip;
import com.veltatix.engine.bean.MeicamAudioTrack;
import com.veltatix.engine.bean.MeicamTimeline;

/**
 * 音频轨道相关命令
 */
public class AudioTrackCommand {
    /**
     * Prefix for track tags; getItByTag strips every occurrence of it before parsing the index.
     */
    private static String TAG = "audioTrack";

    /**
     * @param audioTrack 音频轨道
     * @param clipPath   音频片段
     * @param inPoint    放入的开始点
     * @param trimIn     素材的入点
     * @param trimOut    素材的出点
     * @return MeicamAudioClip
     */
    public static MeicamAudioClip addAudioClip(MeicamAudioTrack audioTrack,
                                               String clipPath,
                                               long inPoint,
                                               long trimIn,
                                               long trimOut,
                                               boolean... addRevoke) {
        MeicamAudioClip audioClip = audioTrack.addAudioClip(clipPath, inPoint, trimIn, trimOut);
        // A null from the track is passed straight back, so callers must check the result.
        if (audioClip == null) {
            return null;
        }
        return audioClip;
    }

    /**
     * 移除音频片段
     *
     * @param index  音频片段的index
     * @param isMain   主gap是否跟随移动
     */
    public static MeicamAudioClip removeAudioClip(MeicamAudioTrack audioTrack,
                                                  int index,
                                                  boolean isMain,
                                                  boolean... addRevoke) {
        MeicamAudioClip clip = audioTrack.removeAudioClip(index, isMain);
        if (clip == null) {
            return null;
        }
        boolean bRevoke = CommandUtil.needSaveOperate(addRevoke);
        //将移除的音频和入点，出点、加入参数保存起来
        if (bRevoke) {
            String tag = getTag(audioTrack);
            // The operation tag appends the removed clip's index to the track tag; e.g. track 2
            // and index 4 give audioTrack24.
            String newOperateTag = tag + clip.getIndex();
            CommandUtil.saveOperate(
                    "RemoveAudioClipCommand",
                    new Object[]{clip, clip.getInPoint(), clip.getTrimIn(), clip.getTrimOut(), new boolean[]{false}},
                    new Object[]{index, isMain},
                    tag,
                    newOperateTag);
        }
        return clip;
    }

    /**
     * 添加音频片段
     *
     * @param audioTrack 音频轨道
     * @param audioClip  音频片段
     * @param inPoint    放入的开始点
     * @param trimIn     素材的入点
     * @param trimOut    素材的出点
     * @return MeicamAudioClip
     */
    public static MeicamAudioClip addAudioClip(MeicamAudioTrack audioTrack,
                                               MeicamAudioClip audioClip,
                                               long inPoint,
                                               long trimIn,
                                               long trimOut,
                                               boolean... addRevoke) {
        // The result is the same clip object that was passed in, whatever the track does with it.
        audioTrack.addAudioClip(audioClip, inPoint, trimIn, trimOut);
        return audioClip;
    }

    /**
     * 复制音频片段(以时间轴上的入点的时间作为新片段的位置时间点）
     *
     * @param audioTrack          音频轨道
     * @param clip                音频片段
     * @param timelineInPointTime 时间轴上的入点的整形时间
     * @return MeicamAudioClip
     */
    public static MeicamAudioClip copyClip(MeicamAudioTrack audioTrack,
                                           MeicamAudioClip clip,
                                           long timelineInPointTime,
                                           boolean... addRevoke) {

        // The track method takes the time first and the clip second, the reverse of this method's
        // parameter order.
        MeicamAudioClip newAudioClip = audioTrack.copyClip(timelineInPointTime, clip);
        if (newAudioClip == null) {
            return null;
        }
        return newAudioClip;
    }

    /**
     * 切分clip
     *
     * @param audioTrack 音频轨道
     * @param index      切分的音频clip的index
     * @param splitPoint 切分的点
     * @return 是否切分成功
     */
    public static boolean splitClip(MeicamAudioTrack audioTrack,
                                    int index,
                                    long splitPoint,
                                    boolean... addRevoke) {
        // Success or failure comes straight from the track; nothing is recorded here.
        return audioTrack.splitClip(index, splitPoint);
    }

    /**
     * 合并相同的相邻的clip
     *
     * @param audioTrack 音频轨道
     * @param index      音频片段的index
     */
    static void mergeClip(MeicamAudioTrack audioTrack, int index) {
        // Package-private, so only classes in this package can merge; the index is passed straight
        // to mergeAudioClip.
        audioTrack.mergeAudioClip(index);
    }

    private static String getTag(MeicamAudioTrack audioTrack) {
        return TAG + audioTrack.getIndex();
    }

    public static MeicamAudioTrack getItByTag(String newTag) {
        newTag = newTag.replaceAll(TAG, "");
        // E.g. audioTrack2 becomes 2; a remainder that is not an integer throws
        // NumberFormatException, which is not caught here.
        int trackIndex = Integer.parseInt(newTag);
        MeicamTimeline currentTimeline = EditorEngine.getInstance().getCurrentTimeline();
        MeicamAudioTrack audioTrack = currentTimeline.getAudioTrack(trackIndex);
        if (audioTrack == null) {
            // Instead of returning null, a fresh track is appended to the current timeline and
            // returned.
            audioTrack = currentTimeline.appendAudioTrack();
        }
        return audioTrack;
    }
}
