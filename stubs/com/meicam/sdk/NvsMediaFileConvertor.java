// Plain stand-in of the Meicam SDK (com.meicam.sdk) for this build: keeps the edit state in memory, renders nothing.
package com.meicam.sdk;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/** Converting writes a copy of the input file in place of the converted media, with progress on the way. */
public class NvsMediaFileConvertor {
    public static final int CONVERTOR_ERROR_CODE_NO_ERROR = 0;
    public static final int CONVERTOR_ERROR_CODE_ERROR = 1;

    public interface MeidaFileConvertorCallback {
        void onProgress(long taskId, float progress);

        void onFinish(long taskId, String srcFile, String dstFile, int errorCode);

        void notifyAudioMuteRage(long taskId, long muteStartTime, long muteEndTime);
    }

    private static final int STEPS = 10;
    private static long lastTaskId;
    private final Set<Long> cancelled = Collections.synchronizedSet(new HashSet<Long>());

    private MeidaFileConvertorCallback callback;
    private Handler handler;

    public void setMeidaFileConvertorCallback(MeidaFileConvertorCallback callback, boolean callbackInUiThread) {
        this.callback = callback;
        handler = callbackInUiThread ? new Handler(Looper.getMainLooper()) : null;
    }

    public long convertMeidaFile(String srcFilePath, String dstFilePath, boolean isReverseConvert, long fromPosition,
                                 long toPosition, Hashtable<String, Object> options) {
        long taskId;
        synchronized (NvsMediaFileConvertor.class) {
            taskId = ++lastTaskId;
        }
        MeidaFileConvertorCallback target = callback;
        Handler uiHandler = handler;
        new Thread(new Runnable() {
            private void report(Runnable event) {
                if (target == null) {
                    return;
                }
                if (uiHandler != null) {
                    uiHandler.post(event);
                } else {
                    event.run();
                }
            }

            @Override
            public void run() {
                for (int i = 1; i <= STEPS; i++) {
                    float progress = (float) i / STEPS;
                    report(() -> target.onProgress(taskId, progress));
                }
                if (cancelled.remove(taskId)) {
                    return;
                }
                boolean ok = srcFilePath != null && new File(srcFilePath).isFile() && fromPosition < toPosition
                        && dstFilePath != null && NvsStreamingContext.copyFile(srcFilePath, dstFilePath);
                int result = ok ? CONVERTOR_ERROR_CODE_NO_ERROR : CONVERTOR_ERROR_CODE_ERROR;
                report(() -> target.onFinish(taskId, srcFilePath, dstFilePath, result));
            }
        }, "NvsMediaFileConvertor").start();
        return taskId;
    }

    /** A cancelled task ends without output and without a finish report. */
    public void cancelTask(long taskId) {
        cancelled.add(taskId);
    }
}
