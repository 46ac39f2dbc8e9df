/*
 * Static wrappers that apply audio clip edits (speed, trims, fades, volume, selected parameters,
 * effects) by handing them to MeicamAudioClip, plus a tag codec that names a clip by its track
 * index and clip index. After a trim change, in and out points are refreshed either for the edited
 * clip alone or for it and every later clip on its track, depending on
 * CommandUtil.needSaveOperate. Of these methods only effect removal records an undoable operation
 * through CommandUtil.saveOperate, keyed by getTag. getItByTag turns that tag back into a clip of
 * the current timeline, and AudioFxCommand reuses it to locate a clip.
 */
package com.veltatix.engine.command;

import com.veltatix.base.utils.LogUtils;
import com.veltatix.engine.EditorEngine;
import com.veltatix.engine.bean.MeicamAudioClip;
import com.veltatix.engine.bean.MeicamAudioFx;
import com.veltatix.engine.bean.MeicamAudioTrack;

/**
 * audio命令操作封装
 */
public class AudioCommand {
    /**
     * Prefix of every clip tag; getItByTag removes it with replaceAll, so what remains must be
     * just the two indices.
     */
    private static final String TAG = "audio";
    /**
     * Selectors for setParam: 1 writes the audio type, 2 the draw text, 3 the add index; any other
     * value changes nothing.
     */
    public static final int PARAM_AUDIO_TYPE = 1;//参数标识
    public static final int PARAM_DRAW_TEXT = 2;
    public static final int PARAM_ADD_INDEX = 3;


    /**
     * 1.设置音频速度
     *
     * @param audioClip 被操作音频
     * @param speed     新的速度
     */
    public static void setSpeed(MeicamAudioClip audioClip, double speed, boolean changeDuration, boolean... addRevoke) {
        audioClip.setSpeed(speed, changeDuration);
    }

    /**
     * 2.标记音频需要更新
     *
     * @param audioClip 被操作音频
     */
    public static void updateInAndOutPoint(MeicamAudioClip audioClip, boolean... addRevoke) {
        audioClip.updateInAndOutPoint();
    }

    /**
     * 3.设置音频入点
     *
     * @param audioClip 被操作音频
     * @param trimIn    新的入点
     */
    public static void setTrimIn(MeicamAudioClip audioClip, long trimIn, boolean... addRevoke) {
        audioClip.setTrimIn(trimIn);
        // needSaveOperate reads the optional addRevoke flags, and its answer decides how many
        // clips are refreshed below.
        boolean bRevoke = CommandUtil.needSaveOperate(addRevoke);
        //如果设置入点、出点是用于记录可撤销命令的则必须调用标记更新
        if (!bRevoke) {
            // When no operation is recorded, the loop refreshes this clip and every clip after it
            // on the track. When recording, only this clip is refreshed.
            MeicamAudioTrack audioTrack = EditorEngine.getInstance().getCurrentTimeline()
                    .getAudioTrack(audioClip.getTrackIndex());
            int clipCount = audioTrack.getClipCount();
            // Starts at the edited clip's own index, so earlier clips keep their points; e.g. with
            // 5 clips and index 2, clips 2, 3 and 4 are refreshed.
            for (int i = audioClip.getIndex(); i < clipCount; i++) {
                MeicamAudioClip clipAtIndex = audioTrack.getAudioClip(i);
                clipAtIndex.updateInAndOutPoint();
            }
        } else {
            audioClip.updateInAndOutPoint();
        }
    }

    /**
     * 4.设置音频出点
     *
     * @param audioClip 被操作音频
     * @param trimOut   新的出点
     */
    public static void setTrimOut(MeicamAudioClip audioClip, long trimOut, boolean... addRevoke) {
        audioClip.setTrimOut(trimOut);
        // Same refresh rule as setTrimIn: with no recorded operation the edited clip and every
        // later clip on its track are refreshed, otherwise only the edited clip.
        boolean bRevoke = CommandUtil.needSaveOperate(addRevoke);
        //如果设置入点、出点是用于记录可撤销命令的则必须调用标记更新
        if (!bRevoke) {
            MeicamAudioTrack audioTrack = EditorEngine.getInstance().getCurrentTimeline()
                    .getAudioTrack(audioClip.getTrackIndex());
            int clipCount = audioTrack.getClipCount();
            for (int i = audioClip.getIndex(); i < clipCount; i++) {
                MeicamAudioClip clipAtIndex = audioTrack.getAudioClip(i);
                clipAtIndex.updateInAndOutPoint();
            }
        } else {
            audioClip.updateInAndOutPoint();
        }
    }

    /**
     * 5.设置音频入场时长
     *
     * @param audioClip      被操作音频
     * @param fadeInDuration 要改变的入场时长
     */
    public static void setFadeInDuration(MeicamAudioClip audioClip, long fadeInDuration, boolean... addRevoke) {
        audioClip.setFadeInDuration(fadeInDuration);
    }

    /**
     * 6.设置音频出场时长
     *
     * @param audioClip       被操作音频
     * @param fadeOutDuration 要改变的出场时长
     */
    public static void setFadeOutDuration(MeicamAudioClip audioClip, long fadeOutDuration, boolean... addRevoke) {
        audioClip.setFadeOutDuration(fadeOutDuration);
    }

    /**
     * 7.设置音量
     *
     * @param audioClip
     */
    public static void setVolume(MeicamAudioClip audioClip, float volume, boolean... addRevoke) {
        audioClip.setVolume(volume);
    }

    /**
     * 设置某个类型标识的参数
     *
     * @param audioClip
     * @param type
     * @param object
     * @param addRevoke
     */
    public static void setParam(MeicamAudioClip audioClip, int type, Object object, boolean... addRevoke) {
        // A value of the wrong type for the chosen selector throws ClassCastException before the
        // setter runs; it is caught and logged, so no exception reaches the caller.
        try {
            switch (type) {
                case PARAM_AUDIO_TYPE:
                    Integer preValue = audioClip.getAudioType();
                    audioClip.setAudioType((Integer) object);

                    break;
                case PARAM_DRAW_TEXT:
                    String preText = audioClip.getDrawText();
                    audioClip.setDrawText((String) object);

                    break;
                case PARAM_ADD_INDEX:
                    Integer index = audioClip.getAddIndex();
                    audioClip.setAddIndex((Integer) object);

                    break;
                default:

                    break;
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * 音频特效
     * 1.添加音频特效
     * 2.移除音频特效
     */
    public static MeicamAudioFx appendAudioFx(MeicamAudioClip audioClip, String fxName, boolean... addRevoke) {
        MeicamAudioFx fx = audioClip.appendAudioFx(fxName);
        if (fx == null) {
            return null;
        }
        return fx;
    }

    public static MeicamAudioFx removeAudioFx(MeicamAudioClip audioClip, String fxName, boolean... addRevoke) {
        // A null result means nothing was removed, and then no operation is recorded.
        MeicamAudioFx fx = audioClip.removeAudioFx(fxName);
        if (fx == null) {
            return null;
        }
        boolean bRevoke = CommandUtil.needSaveOperate(addRevoke);
        //需要记录操作
        if (bRevoke) {
            String tag = getTag(audioClip);
            // The operation tag is the clip tag followed by the effect name, e.g. clip tag
            // audio1|3 and name Reverb give audio1|3Reverb.
            String newOperateTag = tag + fxName;
            //移除特效之后，保存操作
            CommandUtil.saveOperate(
                    "AudioRemoveAudioFxCommand",
                    new Object[]{fxName, new boolean[]{false}},
                    new Object[]{fxName},
                    tag,
                    newOperateTag);
        }
        return fx;
    }

    /**
     * 获取用于实现可撤销命令的tag
     */
    public static String getTag(MeicamAudioClip audioClip) {
        // Format is prefix, track index, '|', clip index; e.g. track 1, clip 3 gives audio1|3.
        return TAG + audioClip.getTrackIndex() + '|' + audioClip.getIndex();
    }

    /**
     * 通过生成的tag获取对于的音频
     */
    public static MeicamAudioClip getItByTag(String newTag) {
        // replaceAll treats TAG as a regular expression and removes every occurrence; split needs
        // the escaped pipe because a bare '|' means alternation in a regex. E.g. audio1|3 becomes
        // 1|3 and then [1, 3].
        newTag = newTag.replaceAll(TAG, "");
        String[] message = newTag.split("\\|");
        // A tag without a pipe, or with non-numeric parts, throws here
        // (ArrayIndexOutOfBoundsException or NumberFormatException), and this method does not
        // catch it.
        int trackIndex = Integer.parseInt(message[0]);
        int index = Integer.parseInt(message[1]);
        MeicamAudioTrack audioTrack = EditorEngine.getInstance().getCurrentTimeline().getAudioTrack(trackIndex);
        // Indices are resolved against whichever timeline is current at call time; a missing track
        // gives null.
        if (audioTrack != null) {
            return audioTrack.getAudioClip(index);
        }
        return null;
    }
}
