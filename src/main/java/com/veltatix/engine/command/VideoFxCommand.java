/*
 * Sets a float parameter on a clip's video effect and does nothing when the effect is null.
 */
package com.veltatix.engine.command;

import com.veltatix.engine.bean.MeicamVideoFx;

/**
 * Commands on a clip's video effect.
 */
public class VideoFxCommand {

    public static void setFloatVal(MeicamVideoFx videoFx, String key, float value, boolean... addRevoke) {
        if (videoFx == null) {
            return;
        }
        videoFx.setFloatVal(key, value);
    }
}
