package com.veltatix.engine.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.text.TextUtils;

import com.veltatix.base.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File names and folders of the engine's output.
 */
public class PathUtils {

    public interface OnScanCallBack {
        void onSuccess(String path);

        void onFail();
    }

    private static String timeStamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    /**
     * Name of a new exported video, e.g. "yyjj_20240101_120000_000.mp4".
     */
    public static String getVideoSaveName() {
        return "yyjj_" + timeStamp() + ".mp4";
    }

    /**
     * Base name (no extension) of a new audio or resource file.
     */
    public static String getAudioSaveName() {
        return "yyjj_audio_" + timeStamp();
    }

    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        return slash < 0 ? path : path.substring(slash + 1);
    }

    private static File getRootDir() {
        Context context = Utils.getApp();
        File root = context.getExternalFilesDir(null);
        return root == null ? context.getFilesDir() : root;
    }

    /**
     * Where the converted copy of a media file goes (folder created when missing).
     */
    public static String getVideoConvertFilePath(String fileName) {
        File dir = new File(getRootDir(), "convert");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, fileName).getAbsolutePath();
    }

    /**
     * Makes an exported file known to the media library; fails when the file is missing or
     * empty. duration is the expected length in µs (0 or less skips nothing).
     */
    public static void scanInnerFile(String path, long duration, OnScanCallBack callBack) {
        File file = TextUtils.isEmpty(path) ? null : new File(path);
        if (file == null || !file.isFile() || file.length() == 0 || duration < 0) {
            if (callBack != null) {
                callBack.onFail();
            }
            return;
        }
        MediaScannerConnection.scanFile(Utils.getApp(), new String[]{path}, new String[]{"video/mp4"}, null);
        if (callBack != null) {
            callBack.onSuccess(path);
        }
    }
}
