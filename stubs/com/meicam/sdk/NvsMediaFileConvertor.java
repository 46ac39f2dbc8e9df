// Plain stand-in of the Meicam SDK (com.meicam.sdk) for this build: keeps the edit state in memory, renders nothing.
package com.meicam.sdk;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * Converting writes a copy of the input file in place of the converted media (an audio-only convert
 * a silent WAV of the range's length; a negative end is the file's end), with progress on the way.
 * A copy converted to a "custom-video-height" reads as that high (its width to scale).
 */
public class NvsMediaFileConvertor {
    public static final int CONVERTOR_ERROR_CODE_NO_ERROR = 0;
    public static final int CONVERTOR_ERROR_CODE_ERROR = 1;

    public interface MeidaFileConvertorCallback {
        void onProgress(long taskId, float progress);

        void onFinish(long taskId, String srcFile, String dstFile, int errorCode);

        void notifyAudioMuteRage(long taskId, long muteStartTime, long muteEndTime);
    }

    private static final int STEPS = 10;
    private static final long STEP_MS = 20;
    private static long lastTaskId;
    private final Set<Long> cancelled = Collections.synchronizedSet(new HashSet<Long>());

    private MeidaFileConvertorCallback callback;
    private Handler handler;
    private volatile boolean released;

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
        // As with the real engine, no report comes before the caller has the task id.
        java.util.concurrent.CountDownLatch returned = new java.util.concurrent.CountDownLatch(1);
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
                try {
                    returned.await();
                } catch (InterruptedException e) {
                    return;
                }
                for (int i = 1; i <= STEPS; i++) {
                    // Converting takes time, as it does in the real engine.
                    try {
                        Thread.sleep(STEP_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                    float progress = (float) i / STEPS;
                    report(() -> target.onProgress(taskId, progress));
                }
                if (cancelled.remove(taskId) || released) {
                    return;
                }
                boolean audioOnly = options != null && Boolean.TRUE.equals(options.get("convertor-no-video"));
                // As in the engine, a negative start means the file's start, a negative end its end.
                NvsAVFileInfo info = srcFilePath == null ? null : NvsAVFileInfo.read(srcFilePath);
                long from = Math.max(0, fromPosition);
                long to = toPosition >= 0 ? toPosition : info == null ? 0 : info.getDuration();
                boolean ok = srcFilePath != null && new File(srcFilePath).isFile() && from < to
                        && dstFilePath != null && (audioOnly ? writeSilence(dstFilePath, to - from, options)
                        : NvsStreamingContext.copyFile(srcFilePath, dstFilePath));
                if (ok && !audioOnly && options != null && options.get("custom-video-height") instanceof Integer) {
                    NvsAVFileInfo.convertedHeights.put(dstFilePath, (Integer) options.get("custom-video-height"));
                } else if (ok) {
                    NvsAVFileInfo.convertedHeights.remove(dstFilePath);
                }
                int result = ok ? CONVERTOR_ERROR_CODE_NO_ERROR : CONVERTOR_ERROR_CODE_ERROR;
                report(() -> target.onFinish(taskId, srcFilePath, dstFilePath, result));
            }
        }, "NvsMediaFileConvertor").start();
        returned.countDown();
        return taskId;
    }

    /**
     * An audio-only convert ("convertor-no-video") writes a 16-bit PCM WAV of silence as long as
     * the range (in microseconds), at the asked sample rate and channels (16 kHz mono otherwise).
     */
    static boolean writeSilence(String path, long durationUs, Hashtable<String, Object> options) {
        int rate = options.get("custom-audio-sample-rate") instanceof Integer ? (Integer) options.get("custom-audio-sample-rate") : 16000;
        int channels = options.get("custom-audio-channel") instanceof Integer ? (Integer) options.get("custom-audio-channel") : 1;
        long dataSize = durationUs * rate / 1000000L * channels * 2;
        java.nio.ByteBuffer head = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        head.put("RIFF".getBytes()).putInt((int) (36 + dataSize)).put("WAVE".getBytes()).put("fmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) channels).putInt(rate).putInt(rate * channels * 2)
                .putShort((short) (channels * 2)).putShort((short) 16).put("data".getBytes()).putInt((int) dataSize);
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (java.io.OutputStream out = new java.io.BufferedOutputStream(new java.io.FileOutputStream(file))) {
            out.write(head.array());
            byte[] zeros = new byte[8192];
            for (long left = dataSize; left > 0; left -= zeros.length) {
                out.write(zeros, 0, (int) Math.min(zeros.length, left));
            }
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** After release, tasks still running end like cancelled ones. */
    public void release() {
        released = true;
    }

    /** A cancelled task ends without output and without a finish report. */
    public void cancelTask(long taskId) {
        cancelled.add(taskId);
    }
}
