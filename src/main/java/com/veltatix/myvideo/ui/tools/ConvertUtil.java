package com.veltatix.myvideo.ui.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.meicam.sdk.NvsIconGenerator;
import com.veltatix.engine.EditorEngine;
import com.veltatix.myvideo.ui.bean.LineRegionClip;

/**
 * Frame pictures of media files for the timeline UI.
 */
public class ConvertUtil {

    /**
     * A frame picture, or the id of the task that is making it (the picture then arrives through
     * the icon generator's callback).
     */
    public static class BitmapResult {
        public Bitmap bitmap;
        public long task;

        public BitmapResult(Bitmap bitmap, long task) {
            this.bitmap = bitmap;
            this.task = task;
        }
    }

    /**
     * Returns the cached frame of the described file at its trim position at once; otherwise asks
     * the engine's icon generator for it and returns the task id. Null when there is nothing to ask.
     */
    public static BitmapResult getBitmapFromClipInfoAsync(Context context, LineRegionClip.BitmapDesc desc) {
        if (desc == null || TextUtils.isEmpty(desc.filePath)) {
            return null;
        }
        NvsIconGenerator iconGenerator = EditorEngine.getInstance().getIconGenerator();
        if (iconGenerator == null) {
            return null;
        }
        Bitmap bitmap = iconGenerator.getIconFromCache(desc.filePath, desc.trimIn, 0);
        if (bitmap != null) {
            return new BitmapResult(bitmap, -1);
        }
        long task = iconGenerator.getIcon(desc.filePath, desc.trimIn, 0);
        return new BitmapResult(null, task);
    }
}
