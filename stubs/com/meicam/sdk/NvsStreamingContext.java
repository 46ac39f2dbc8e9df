// Plain stand-in of the Meicam SDK (com.meicam.sdk) for this build: keeps the edit state in memory, renders nothing.
package com.meicam.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Engine state over timelines held in memory. Playback moves the position in real time without
 * rendering; compiling writes a copy of the timeline's first video file (to an audio file, silence
 * as long as the range); grabbed frames are plain placeholder bitmaps. Callbacks arrive on the
 * main thread, as the SDK delivers them.
 */
public class NvsStreamingContext {
    public static final int STREAMING_ENGINE_STATE_STOPPED = 0;
    public static final int STREAMING_ENGINE_STATE_PLAYBACK = 3;
    public static final int STREAMING_ENGINE_STATE_COMPILE = 5;

    public static final int SEEK_FLAG_SHOW_CAPTION_POSTER = 2;

    public static final int VIDEO_PREVIEW_SIZEMODE_LIVEWINDOW_SIZE = 1;
    public static final int COMPILE_VIDEO_RESOLUTION_GRADE_CUSTOM = 256;

    public interface PlaybackCallback {
        void onPlaybackPreloadingCompletion(NvsTimeline timeline);

        void onPlaybackStopped(NvsTimeline timeline);

        void onPlaybackEOF(NvsTimeline timeline);
    }

    public interface PlaybackCallback2 {
        void onPlaybackTimelinePosition(NvsTimeline timeline, long position);
    }

    public interface CompileCallback {
        void onCompileProgress(NvsTimeline timeline, int progress);

        void onCompileFinished(NvsTimeline timeline);

        void onCompileFailed(NvsTimeline timeline);
    }

    public interface CompileCallback2 {
        void onCompileCompleted(NvsTimeline timeline, boolean isCanceled);
    }

    public interface CompileCallback3 {
        void onCompileCompleted(NvsTimeline timeline, boolean isHardwareEncoder, int errorType, String stringInfo, int flags);
    }

    public interface StreamingEngineCallback {
        void onStreamingEngineStateChanged(int state);

        void onFirstVideoFramePresented(NvsTimeline timeline);
    }

    public interface ImageGrabberCallback {
        void onImageGrabbedArrived(Bitmap bitmap, long time);
    }

    private static final long FRAME_INTERVAL_MS = 40;
    private static final int COMPILE_STEPS = 10;
    private static NvsStreamingContext instance;
    static Context appContext;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final NvsAssetPackageManager assetPackageManager = new NvsAssetPackageManager();
    private PlaybackCallback playbackCallback;
    private PlaybackCallback2 playbackCallback2;
    private CompileCallback compileCallback;
    private CompileCallback2 compileCallback2;
    private CompileCallback3 compileCallback3;
    private StreamingEngineCallback streamingEngineCallback;
    private ImageGrabberCallback imageGrabberCallback;
    private Hashtable<String, Object> compileConfigurations;
    private int customCompileVideoHeight;
    private int state = STREAMING_ENGINE_STATE_STOPPED;
    /** The timeline being played or compiled, and the runnable that drives it. */
    private NvsTimeline activeTimeline;
    private Runnable activeTask;

    /**
     * The license path and flags are ignored here, whereas the SDK checks the license file passed
     * to this call.
     */
    public static synchronized NvsStreamingContext init(Context context, String sdkLicenseFilePath, int flags) {
        appContext = context == null ? null : context.getApplicationContext();
        return getInstance();
    }

    public static synchronized NvsStreamingContext getInstance() {
        if (instance == null) {
            instance = new NvsStreamingContext();
        }
        return instance;
    }

    public NvsAVFileInfo getAVFileInfo(String avFilePath) {
        return NvsAVFileInfo.read(avFilePath);
    }

    public NvsAssetPackageManager getAssetPackageManager() {
        return assetPackageManager;
    }

    /** 0 for a weak device, 1 for a middle one, 2 for a strong one, by the number of cores. */
    public int getDeviceCpuLevel() {
        int cores = Runtime.getRuntime().availableProcessors();
        return cores <= 4 ? 0 : cores <= 6 ? 1 : 2;
    }

    /** Returns the font family, taken from the file name, or null when there is no such file. */
    public String registerFontByFilePath(String fontFilePath) {
        if (fontFilePath == null || !new File(fontFilePath).isFile()) {
            return null;
        }
        String name = new File(fontFilePath).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public NvsTimeline createTimeline(NvsVideoResolution videoEditRes, NvsRational videoFps, NvsAudioResolution audioEditRes) {
        if (videoEditRes == null || videoEditRes.imageWidth <= 0 || videoEditRes.imageHeight <= 0 || videoFps == null) {
            return null;
        }
        return new NvsTimeline(videoEditRes, videoFps, audioEditRes);
    }

    public boolean removeTimeline(NvsTimeline timeline) {
        if (timeline != null && timeline == activeTimeline) {
            stop();
        }
        return timeline != null;
    }

    /**
     * This stub only checks both arguments for null and binds nothing, whereas the SDK connects
     * the timeline so that its frames are shown in the window.
     */
    public boolean connectTimelineWithLiveWindowExt(NvsTimeline timeline, NvsLiveWindowExt liveWindow) {
        return timeline != null && liveWindow != null;
    }

    public void setPlaybackCallback(PlaybackCallback callback) {
        playbackCallback = callback;
    }

    public void setPlaybackCallback2(PlaybackCallback2 callback) {
        playbackCallback2 = callback;
    }

    public void setCompileCallback(CompileCallback callback) {
        compileCallback = callback;
    }

    public void setCompileCallback2(CompileCallback2 callback) {
        compileCallback2 = callback;
    }

    public void setCompileCallback3(CompileCallback3 callback) {
        compileCallback3 = callback;
    }

    public void setStreamingEngineCallback(StreamingEngineCallback callback) {
        streamingEngineCallback = callback;
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            if (streamingEngineCallback != null) {
                streamingEngineCallback.onStreamingEngineStateChanged(newState);
            }
        }
    }

    public void setImageGrabberCallback(ImageGrabberCallback callback) {
        imageGrabberCallback = callback;
    }

    public int getStreamingEngineState() {
        return state;
    }

    public long getTimelineCurrentPosition(NvsTimeline timeline) {
        return timeline == null ? 0 : timeline.position;
    }

    /**
     * Here a seek only sets the position, whereas the SDK also renders the frame at that time into
     * the connected window.
     */
    public boolean seekTimeline(NvsTimeline timeline, long timestamp, int videoSizeMode, int flags) {
        if (timeline == null || timestamp < 0 || timestamp > timeline.getDuration()) {
            return false;
        }
        stop();
        timeline.position = timestamp;
        return true;
    }

    /** Moves the position from startTime to endTime (the timeline end when endTime is -1) in real time. */
    public boolean playbackTimeline(NvsTimeline timeline, long startTime, long endTime, int videoSizeMode,
                                    boolean preload, int flags) {
        if (timeline == null) {
            return false;
        }
        long end = endTime < 0 ? timeline.getDuration() : Math.min(endTime, timeline.getDuration());
        if (startTime < 0 || startTime >= end) {
            return false;
        }
        stop();
        setState(STREAMING_ENGINE_STATE_PLAYBACK);
        activeTimeline = timeline;
        timeline.position = startTime;
        long startedAt = SystemClock.uptimeMillis();
        activeTask = new Runnable() {
            boolean presented;

            @Override
            public void run() {
                if (!presented && streamingEngineCallback != null) {
                    streamingEngineCallback.onFirstVideoFramePresented(timeline);
                }
                presented = true;
                timeline.position = Math.min(end, startTime + (SystemClock.uptimeMillis() - startedAt) * 1000);
                if (playbackCallback2 != null) {
                    playbackCallback2.onPlaybackTimelinePosition(timeline, timeline.position);
                }
                if (timeline.position < end) {
                    handler.postDelayed(this, FRAME_INTERVAL_MS);
                } else {
                    finishTask();
                    if (playbackCallback != null) {
                        playbackCallback.onPlaybackEOF(timeline);
                    }
                }
            }
        };
        if (playbackCallback != null) {
            playbackCallback.onPlaybackPreloadingCompletion(timeline);
        }
        handler.post(activeTask);
        return true;
    }

    /**
     * Writes, in steps with progress reports, a copy of the timeline's first video source file in
     * place of the rendered range (of its first picture when it holds only pictures); it fails
     * when the timeline holds no clip. To an audio file (.mp3, .wav, .aac, .m4a) it writes a silent
     * WAV as long as the range, as an audio-only convert does.
     */
    public boolean compileTimeline(NvsTimeline timeline, long startTime, long endTime, String outputFilePath,
                                   int videoResolutionGrade, int videoBitrateGrade, int flags) {
        // The resolution grade, bitrate grade, flags, compile configurations and custom compile
        // height have no effect here, whereas the SDK encodes at the requested grade and uses the
        // custom height when the grade is COMPILE_VIDEO_RESOLUTION_GRADE_CUSTOM.
        if (timeline == null || outputFilePath == null || startTime < 0 || endTime <= startTime) {
            return false;
        }
        stop();
        setState(STREAMING_ENGINE_STATE_COMPILE);
        activeTimeline = timeline;
        String source = firstVideoSource(timeline);
        boolean audio = outputFilePath.matches("(?i).*\\.(mp3|wav|aac|m4a)$");
        activeTask = new Runnable() {
            int step;

            @Override
            public void run() {
                if (step < COMPILE_STEPS) {
                    if (compileCallback != null) {
                        compileCallback.onCompileProgress(timeline, step * 100 / COMPILE_STEPS);
                    }
                    step++;
                    handler.postDelayed(this, FRAME_INTERVAL_MS);
                    return;
                }
                finishTask();
                boolean written = audio ? NvsMediaFileConvertor.writeSilence(outputFilePath, endTime - startTime, new Hashtable<>())
                        : source != null && copyFile(source, outputFilePath);
                if (compileCallback != null) {
                    if (written) {
                        compileCallback.onCompileProgress(timeline, 100);
                        compileCallback.onCompileFinished(timeline);
                    } else {
                        compileCallback.onCompileFailed(timeline);
                    }
                }
                if (compileCallback2 != null) {
                    compileCallback2.onCompileCompleted(timeline, false);
                }
                if (compileCallback3 != null) {
                    compileCallback3.onCompileCompleted(timeline, false, written ? 0 : 1,
                            written ? "" : source == null ? "no video in the timeline" : "cannot write " + outputFilePath, 0);
                }
            }
        };
        handler.post(activeTask);
        return true;
    }

    /** The file of the first clip on the video tracks that holds a video, else of the first picture, or null. */
    private static String firstVideoSource(NvsTimeline timeline) {
        String picture = null;
        for (NvsVideoTrack track : timeline.videoTracks) {
            for (NvsClip clip : track.clips) {
                NvsAVFileInfo info = NvsAVFileInfo.read(clip.filePath);
                if (info != null && info.getAVFileType() == NvsAVFileInfo.AV_FILE_TYPE_AUDIOVIDEO) {
                    return clip.filePath;
                }
                if (picture == null && info != null) {
                    picture = clip.filePath;
                }
            }
        }
        return picture;
    }

    /** Copies a file (or an "assets:/" file) to path, making its folder. */
    static boolean copyFile(String source, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (InputStream in = NvsAVFileInfo.open(source); FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void finishTask() {
        handler.removeCallbacks(activeTask);
        activeTask = null;
        activeTimeline = null;
        setState(STREAMING_ENGINE_STATE_STOPPED);
    }

    /** Stops playback (reported as stopped) or compiling (reported as cancelled). */
    public void stop() {
        NvsTimeline timeline = activeTimeline;
        int stoppedState = state;
        if (timeline == null) {
            return;
        }
        finishTask();
        if (stoppedState == STREAMING_ENGINE_STATE_PLAYBACK && playbackCallback != null) {
            playbackCallback.onPlaybackStopped(timeline);
        } else if (stoppedState == STREAMING_ENGINE_STATE_COMPILE && compileCallback2 != null) {
            compileCallback2.onCompileCompleted(timeline, true);
        }
    }

    public void setCustomCompileVideoHeight(int videoHeight) {
        customCompileVideoHeight = videoHeight;
    }

    public int getCustomCompileVideoHeight() {
        return customCompileVideoHeight;
    }

    public void setCompileConfigurations(Hashtable<String, Object> compileConfigurations) {
        this.compileConfigurations = compileConfigurations;
    }

    /** A placeholder frame of the timeline's size, divided by the proxy scale. */
    public Bitmap grabImageFromTimeline(NvsTimeline timeline, long timestamp, NvsRational proxyScale) {
        if (timeline == null) {
            return null;
        }
        return NvsIconGenerator.placeholder(timeline.videoRes.imageWidth, timeline.videoRes.imageHeight, proxyScale);
    }

    public boolean grabImageFromTimelineAsync(NvsTimeline timeline, long timestamp, NvsRational proxyScale, int flags) {
        Bitmap bitmap = grabImageFromTimeline(timeline, timestamp, proxyScale);
        if (bitmap == null) {
            return false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (imageGrabberCallback != null) {
                    imageGrabberCallback.onImageGrabbedArrived(bitmap, timestamp);
                }
            }
        });
        return true;
    }
}
