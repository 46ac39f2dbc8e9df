package com.veltatix.engine.util;

import android.text.TextUtils;

import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsSize;
import com.meicam.sdk.NvsStreamingContext;

/**
 * Decides which source videos are too large to edit directly and must be converted first.
 */
public class WhiteList {
    private static final long PIXELS_4K = 3840L * 2160L;
    private static final long PIXELS_8K = 7680L * 4320L;

    private static long pixelCount(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        NvsAVFileInfo info = NvsStreamingContext.getInstance().getAVFileInfo(path);
        if (info == null) {
            return 0;
        }
        NvsSize size = info.getVideoStreamDimension(0);
        return size == null ? 0 : (long) size.width * size.height;
    }

    public static boolean checkVideoAssetIs4K(String path) {
        return pixelCount(path) >= PIXELS_4K;
    }

    public static boolean checkVideoAssetIs8K(String path) {
        return pixelCount(path) >= PIXELS_8K;
    }

    /**
     * 4K (and larger) sources are converted before editing on every device.
     */
    public static boolean isCovert4KFileWhiteList(String path) {
        return checkVideoAssetIs4K(path);
    }

    public static boolean checkConvertFile(String path) {
        return checkVideoAssetIs4K(path);
    }
}
