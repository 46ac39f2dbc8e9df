/*
 * Builds and resolves undo tags for audio effects: a tag is the prefix, an extra tag, '[' and the
 * effect's description. Resolving strips the prefix, passes the text before the last '[' to
 * AudioCommand.getItByTag to find the clip, and looks up the effect by the text after it.
 */
package com.veltatix.engine.command;

import com.veltatix.base.utils.LogUtils;
import com.veltatix.engine.bean.MeicamAudioClip;
import com.veltatix.engine.bean.MeicamAudioFx;

public class AudioFxCommand {
    private static String TAG = "audioFx";


    /**
     * 获取用于实现可撤销命令的tag
     */
    private static String getTag(MeicamAudioFx meicamAudioFx) {
        String extraTag = meicamAudioFx.getExtraTag();
        return TAG + extraTag + '[' + meicamAudioFx.getDesc();
    }

    /**
     * 通过生成的tag获取对于的特效
     */
    public static MeicamAudioFx getItByTag(String newTag) {
        MeicamAudioFx audioFx = null;
        try {
            String targetTag = "";
            newTag = newTag.replaceAll(TAG, "");
            // With no '[' the position is -1, so the clip tag stays empty and the whole remainder
            // becomes the id; the empty tag then fails to parse in AudioCommand, and the exception
            // is caught below, returning null.
            int lastPosition = newTag.lastIndexOf("[");
            if (lastPosition > 0) {
                targetTag = newTag.substring(0, lastPosition);
            }
            String targetAudioFxId = newTag.substring(lastPosition + 1);
            MeicamAudioClip audioClip = AudioCommand.getItByTag(targetTag);
            if (audioClip != null) {
                audioFx = audioClip.getAudioFxById(targetAudioFxId);
            }
        } catch (Exception e) {
            LogUtils.e(e);
            LogUtils.e(newTag);
        }

        return audioFx;
    }
}
