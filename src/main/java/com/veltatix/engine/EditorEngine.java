/*
 * Process-wide singleton through which the editor drives the Meicam streaming SDK: it holds the
 * current MeicamTimeline and turns requests on tracks, clips, captions, slice marks and timeline
 * effects into changes of that model and its SDK objects. A timeline is built by createTimeline or
 * createSingleClipTimelineExt, sized by resolutionOf, installed with setCurrentTimeline, then
 * played, seeked and compiled through NvsStreamingContext. The current timeline, the applied ratio
 * code and two listener lists are the shared state, and clear() drops them at the end of a
 * session. init() must run before calls that use the SDK context.
 */
package com.veltatix.engine;

import android.graphics.PointF;
import android.text.TextUtils;

import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsIconGenerator;
import com.meicam.sdk.NvsLiveWindowExt;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsSize;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoResolution;
import com.veltatix.base.bean.MediaData;
import com.veltatix.base.utils.LogUtils;
import com.veltatix.base.utils.Utils;
import com.veltatix.engine.asset.bean.AssetInfo;
import com.veltatix.engine.bean.AnimationData;
import com.veltatix.engine.bean.ClipInfo;
import com.veltatix.engine.bean.MeicamAudioClip;
import com.veltatix.engine.bean.MeicamAudioTrack;
import com.veltatix.engine.bean.MeicamCaptionClip;
import com.veltatix.engine.bean.MeicamStickerCaptionTrack;
import com.veltatix.engine.bean.MeicamTimeline;
import com.veltatix.engine.bean.MeicamTimelineVideoFilterAndAdjustClip;
import com.veltatix.engine.bean.MeicamTimelineVideoFxClip;
import com.veltatix.engine.bean.MeicamTransition;
import com.veltatix.engine.bean.MeicamVideoClip;
import com.veltatix.engine.bean.MeicamVideoFx;
import com.veltatix.engine.bean.MeicamVideoTrack;
import com.veltatix.engine.command.CaptionCommand;
import com.veltatix.engine.command.VideoClipCommand;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The editor's entry to the video engine: owns the current timeline model and turns editing
 * requests into changes of the model and of the SDK timeline under it.
 */
public class EditorEngine {
    /**
     * Aspect ratio codes (0 keeps the source's ratio).
     */
    public static final int ASPECT_RATIO_ORIGINAL = 0;
    /**
     * The codes are distinct powers of two; changeRatio and getCustomHeight switch on them, and
     * both handle any unknown code the same way as ASPECT_RATIO_ORIGINAL.
     */
    public static final int ASPECT_RATIO_16V9 = 1;
    public static final int ASPECT_RATIO_1V1 = 2;
    public static final int ASPECT_RATIO_9V16 = 4;
    public static final int ASPECT_RATIO_3V4 = 8;
    public static final int ASPECT_RATIO_4V3 = 16;
    /**
     * Timeline frame rate.
     */
    private static final int FPS = 30;
    /**
     * Length of an image clip, µs.
     */
    private static final long IMAGE_DURATION = 3_000_000L;
    /**
     * Longest short side of a new timeline, px.
     */
    private static final int MAX_SHORT_SIDE = 1080;
    /**
     * Shortest slice mark, µs.
     */
    private static final long MIN_SIGN_DURATION = 100_000L;

    /**
     * volatile for the double-checked locking in getInstance, so every thread sees a fully built
     * instance.
     */
    private static volatile EditorEngine sInstance;
    /**
     * The timeline that the instance methods work on; set by setCurrentTimeline and nulled by
     * clear().
     */
    private MeicamTimeline mCurrentTimeline;
    /**
     * Last ratio code that changeRatio applied successfully; reset to ASPECT_RATIO_ORIGINAL by
     * clear().
     */
    private int mMakeRatio = ASPECT_RATIO_ORIGINAL;
    /**
     * Built on the first getIconGenerator call and kept afterwards; clear() does not reset it.
     */
    private NvsIconGenerator mIconGenerator;
    /**
     * Told about resizes, added captions and tips; every notifying loop runs over a copy, so a
     * listener may unregister itself during its callback.
     */
    private final List<OnTimelineChangeListener> mTimelineChangeListeners = new ArrayList<>();
    private final List<OnTrackChangeListener> mTrackChangeListeners = new ArrayList<>();

    public interface OnTimelineChangeListener {
        /**
         * changeRatio calls this with force true after the SDK accepted a new size.
         */
        void onTimelineChanged(MeicamTimeline timeline, boolean force);

        void refreshEditorTimelineView(int scrollTimelinePosition);

        void onNeedTrackSelectChanged(int trackIndex, long inPoint);

        /**
         * putCaption calls this with the new caption clip and its operationType as editMode.
         */
        void onAddStickerCaptionPicFx(Object clip, int editMode);

        /**
         * Codes sent from this class: 0 when a caption could not be added, 1 when a slice mark was
         * rejected.
         */
        void onTips(int code);
    }

    public interface OnTrackChangeListener {
        void audioEditCutClip(MeicamAudioTrack audioTrack, long cutPoint);

        void audioEditDeleteClip(boolean deleted);

        void audioEditCopyClip(long inPoint, MeicamAudioClip copy, MeicamAudioTrack audioTrack);
    }

    private EditorEngine() {
    }

    /**
     * The unlocked read skips synchronization once the instance exists; the locked re-check keeps
     * racing threads from creating two.
     */
    public static EditorEngine getInstance() {
        if (sInstance == null) {
            synchronized (EditorEngine.class) {
                if (sInstance == null) {
                    sInstance = new EditorEngine();
                }
            }
        }
        return sInstance;
    }

    /**
     * Starts the SDK with the licence file (path or assets:/ path).
     */
    public static void init(String licensePath) {
        // The SDK is started with flag 0 and the engine callbacks are attached right after; the
        // other methods need this to have run before they use getStreamingContext().
        NvsStreamingContext.init(Utils.getApp(), licensePath, 0);
        EngineCallbackManager.get().attach();
    }

    public NvsStreamingContext getStreamingContext() {
        // newTimeline, isPlaying and stop test the returned context for null; the other callers
        // use it directly.
        return NvsStreamingContext.getInstance();
    }

    // ---------------------------------------------------------------- timeline

    public MeicamTimeline getCurrentTimeline() {
        return mCurrentTimeline;
    }

    public void setCurrentTimeline(MeicamTimeline timeline) {
        mCurrentTimeline = timeline;
    }

    private NvsTimeline nvsTimeline() {
        // Unwraps the SDK timeline from the model; null when no timeline is set.
        return mCurrentTimeline == null ? null : mCurrentTimeline.getObject();
    }

    /**
     * A timeline sized after the first file, with the files one after another on track 0.
     */
    public MeicamTimeline createTimeline(List<MediaData> mediaList) {
        // The first entry decides the timeline size, so a null first entry rejects the whole list
        // even when later entries are usable.
        if (mediaList == null || mediaList.isEmpty() || mediaList.get(0) == null) {
            return null;
        }
        NvsVideoResolution resolution = resolutionOf(mediaList.get(0).getPath());
        MeicamTimeline timeline = newTimeline(resolution);
        if (timeline == null) {
            return null;
        }
        MeicamVideoTrack track = timeline.appendVideoTrack();
        if (track == null) {
            return null;
        }
        // Clips are appended one after another in list order; entries without a path are skipped
        // and clips the track refuses are only logged, so the returned timeline may hold fewer
        // clips than the list.
        for (MediaData mediaData : mediaList) {
            if (mediaData == null || TextUtils.isEmpty(mediaData.getPath())) {
                continue;
            }
            // Each file is appended from 0 to its timeline length: IMAGE_DURATION for images and 0
            // when the file cannot be read.
            long duration = getFileDuration(mediaData);
            if (track.appendVideoClip(mediaData.getPath(), 0, duration) == null) {
                LogUtils.e("createTimeline: cannot add " + mediaData.getPath());
            }
        }
        return timeline;
    }

    /**
     * An empty timeline of the given size.
     */
    public MeicamTimeline createSingleClipTimelineExt(NvsVideoResolution resolution) {
        if (resolution == null) {
            return null;
        }
        // Width and height are copied into a new object with a square pixel aspect, so the
        // caller's resolution is left unchanged and its own PAR is not used.
        NvsVideoResolution copy = new NvsVideoResolution();
        copy.imageWidth = resolution.imageWidth;
        copy.imageHeight = resolution.imageHeight;
        copy.imagePAR = new NvsRational(1, 1);
        return newTimeline(copy);
    }

    /**
     * A timeline sized after one file and holding just that file.
     */
    public MeicamTimeline createSingleClipTimelineExt(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        MeicamTimeline timeline = newTimeline(resolutionOf(filePath));
        if (timeline == null) {
            return null;
        }
        // The timeline is returned even when the track or the clip could not be added, so it may
        // be empty.
        MeicamVideoTrack track = timeline.appendVideoTrack();
        MediaData mediaData = new MediaData();
        mediaData.setPath(filePath);
        if (track != null) {
            track.appendVideoClip(filePath, 0, getFileDuration(mediaData));
        }
        return timeline;
    }

    private MeicamTimeline newTimeline(NvsVideoResolution resolution) {
        NvsStreamingContext context = getStreamingContext();
        if (context == null) {
            LogUtils.e("createTimeline: the engine is not started");
            return null;
        }
        // Every new timeline gets 44.1 kHz stereo audio and FPS (30) frames per second.
        NvsAudioResolution audioResolution = new NvsAudioResolution();
        audioResolution.sampleRate = 44100;
        audioResolution.channelCount = 2;
        NvsTimeline timeline = context.createTimeline(resolution, new NvsRational(FPS, 1), audioResolution);
        // Wraps the SDK timeline in a new model object; null when the SDK refused to create it.
        return timeline == null ? null : new MeicamTimeline(timeline);
    }

    /**
     * Size of a file as shown (rotation applied), short side at most MAX_SHORT_SIDE, width a
     * multiple of 4 and height of 2.
     */
    private NvsVideoResolution resolutionOf(String path) {
        // Portrait 1080x1920 is used when the path is empty, the file cannot be read or its first
        // video stream reports no size.
        int width = 1080;
        int height = 1920;
        NvsAVFileInfo info = TextUtils.isEmpty(path) ? null : getStreamingContext().getAVFileInfo(path);
        if (info != null) {
            NvsSize size = info.getVideoStreamDimension(0);
            if (size != null && size.width > 0 && size.height > 0) {
                int rotation = info.getVideoStreamRotation(0);
                // Rotation codes 1 and 3 are treated as quarter turns and swap the sides: a
                // 1920x1080 stream with rotation 1 gives 1080x1920.
                boolean turned = rotation == 1 || rotation == 3;
                width = turned ? size.height : size.width;
                height = turned ? size.width : size.height;
            }
        }
        // Both sides are scaled by the same factor so the short side becomes 1080: 3840x2160 gives
        // 3840*1080/2160 = 1920 by 1080. Integer division rounds down, and the alignment below
        // rounds down again.
        int shortSide = Math.min(width, height);
        if (shortSide > MAX_SHORT_SIDE) {
            width = width * MAX_SHORT_SIDE / shortSide;
            height = height * MAX_SHORT_SIDE / shortSide;
        }
        NvsVideoResolution resolution = new NvsVideoResolution();
        // Width goes down to a multiple of 4 and height to a multiple of 2, so 1078x607 becomes
        // 1076x606.
        resolution.imageWidth = alignDown(width, 4);
        resolution.imageHeight = alignDown(height, 2);
        resolution.imagePAR = new NvsRational(1, 1);
        return resolution;
    }

    private static int alignDown(int value, int step) {
        // Rounds value down to a multiple of step but never below step itself: alignDown(1078, 4)
        // = 1076, while alignDown(3, 4) = 4.
        return Math.max(step, value - value % step);
    }

    public NvsVideoResolution getVideoResolution() {
        return mCurrentTimeline == null ? null : mCurrentTimeline.getVideoResolution();
    }

    public int getMakeRatio() {
        return mMakeRatio;
    }

    /**
     * Resizes the current timeline to an aspect ratio code, keeping its short side; 0 goes back
     * to the ratio of the first main-track file.
     */
    public void changeRatio(int ratio) {
        NvsTimeline timeline = nvsTimeline();
        NvsVideoResolution resolution = getVideoResolution();
        if (timeline == null || resolution == null) {
            return;
        }
        // The new size keeps the current short side and only the long side follows the ratio: for
        // a 1080x1920 timeline, 16:9 gives 1920x1080 and 3:4 gives 1080x1440.
        int shortSide = Math.min(resolution.imageWidth, resolution.imageHeight);
        int width;
        int height;
        switch (ratio) {
            case ASPECT_RATIO_16V9:
                width = shortSide * 16 / 9;
                height = shortSide;
                break;
            case ASPECT_RATIO_1V1:
                width = shortSide;
                height = shortSide;
                break;
            case ASPECT_RATIO_9V16:
                width = shortSide;
                height = shortSide * 16 / 9;
                break;
            case ASPECT_RATIO_3V4:
                width = shortSide;
                height = shortSide * 4 / 3;
                break;
            case ASPECT_RATIO_4V3:
                width = shortSide * 4 / 3;
                height = shortSide;
                break;
            default:
                // Any other code, 0 included, goes back to the shape of the first main-track
                // clip's file, scaled to the current short side; with no clip, resolutionOf's
                // 1080x1920 default gives a 9:16 portrait.
                MeicamVideoClip first = getVideoClip(0, 0);
                NvsVideoResolution source = resolutionOf(first == null ? null : first.getFilePath());
                int sourceShort = Math.min(source.imageWidth, source.imageHeight);
                width = source.imageWidth * shortSide / sourceShort;
                height = source.imageHeight * shortSide / sourceShort;
                break;
        }
        // The ratio code is stored and listeners are told only when the SDK accepts the new size;
        // a refused resize leaves mMakeRatio as it was.
        if (timeline.changeVideoSize(alignDown(width, 4), alignDown(height, 2))) {
            mMakeRatio = ratio;
            for (OnTimelineChangeListener listener : new ArrayList<>(mTimelineChangeListeners)) {
                listener.onTimelineChanged(mCurrentTimeline, true);
            }
        }
    }

    /**
     * Export height for a short side of resolution px in the aspect ratio code (0: the current
     * timeline's ratio).
     */
    public int getCustomHeight(int resolution, int ratio) {
        // resolution is the short side: 720 gives 1280 for 9:16, 960 for 3:4, and 720 itself for
        // 16:9, 1:1 and 4:3, where the height is the short side.
        switch (ratio) {
            case ASPECT_RATIO_9V16:
                return alignDown(resolution * 16 / 9, 2);
            case ASPECT_RATIO_3V4:
                return alignDown(resolution * 4 / 3, 2);
            case ASPECT_RATIO_16V9:
            case ASPECT_RATIO_1V1:
            case ASPECT_RATIO_4V3:
                return alignDown(resolution, 2);
            default:
                // Other codes follow the current timeline's shape: for 1080x1920 and resolution
                // 720 the height is 1920*720/1080 = 1280. The long cast keeps the product in
                // 64-bit range before the division.
                NvsVideoResolution current = getVideoResolution();
                if (current == null || current.imageWidth <= 0 || current.imageHeight <= 0) {
                    return alignDown(resolution, 2);
                }
                int shortSide = Math.min(current.imageWidth, current.imageHeight);
                return alignDown((int) ((long) current.imageHeight * resolution / shortSide), 2);
        }
    }

    /**
     * Size of a media of width x height when fitted into the timeline frame.
     */
    public PointF getViewSizeInLiveWindow(long width, long height) {
        NvsVideoResolution resolution = getVideoResolution();
        if (resolution == null || width <= 0 || height <= 0) {
            return new PointF(width, height);
        }
        // The media is fitted inside the frame keeping its shape: in a 1080x1920 frame a 1920x1080
        // media gets scale min(0.5625, 1.78) = 0.5625, which gives 1080x607.5.
        float scale = Math.min(resolution.imageWidth / (float) width, resolution.imageHeight / (float) height);
        return new PointF(width * scale, height * scale);
    }

    public long getDurationByFrame(int frameCount) {
        NvsTimeline timeline = nvsTimeline();
        NvsRational fps = timeline == null ? null : timeline.getVideoFps();
        if (fps == null || fps.num <= 0) {
            // Without a timeline or with a non-positive rate the fixed 30 fps is used, so 30
            // frames give 1,000,000 µs; the long literal makes the product 64-bit before dividing.
            return frameCount * 1_000_000L / FPS;
        }
        // A frame lasts den/num seconds: at 30000/1001 fps, 30 frames give 30*1,000,000*1001/30000
        // = 1,001,000 µs.
        return frameCount * 1_000_000L * fps.den / fps.num;
    }

    // ---------------------------------------------------------------- playback

    public boolean connectTimeline(MeicamTimeline timeline, NvsLiveWindowExt liveWindow) {
        if (timeline == null || timeline.getObject() == null || liveWindow == null) {
            return false;
        }
        // Returns the SDK's result; the engine keeps no reference to the live window.
        return getStreamingContext().connectTimelineWithLiveWindowExt(timeline.getObject(), liveWindow);
    }

    public void playBackTimeline(long startTime, long endTime) {
        NvsTimeline timeline = nvsTimeline();
        if (timeline == null) {
            return;
        }
        // The callbacks are attached again before each playback, as init() and compileTimeline()
        // also do.
        EngineCallbackManager.get().attach();
        getStreamingContext().playbackTimeline(timeline, startTime, endTime,
                NvsStreamingContext.VIDEO_PREVIEW_SIZEMODE_LIVEWINDOW_SIZE, true, 0);
    }

    public void playVideo(long startTime, long endTime) {
        playBackTimeline(startTime, endTime);
    }

    public void seekTimeline(long position, int flags) {
        NvsTimeline timeline = nvsTimeline();
        if (timeline == null) {
            return;
        }
        getStreamingContext().seekTimeline(timeline, position,
                NvsStreamingContext.VIDEO_PREVIEW_SIZEMODE_LIVEWINDOW_SIZE, flags);
    }

    /**
     * Seeks again at the current position (redraws after an edit).
     */
    public void seekTimeline(int flags) {
        seekTimeline(getCurrentTimelinePosition(), flags);
    }

    public long getCurrentTimelinePosition() {
        NvsTimeline timeline = nvsTimeline();
        // 0 when no timeline is set, so callers see that as the start.
        return timeline == null ? 0 : getStreamingContext().getTimelineCurrentPosition(timeline);
    }

    public boolean isPlaying() {
        NvsStreamingContext context = getStreamingContext();
        // Any engine state other than playback, compiling for one, gives false.
        return context != null && context.getStreamingEngineState() == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK;
    }

    public void stop() {
        NvsStreamingContext context = getStreamingContext();
        if (context != null) {
            context.stop();
        }
    }

    /**
     * Ends the editing session: stops the engine, drops the timeline and the listeners.
     */
    public void clear() {
        // Stops first so the SDK is no longer streaming the timeline when it is removed.
        stop();
        NvsTimeline timeline = nvsTimeline();
        if (timeline != null) {
            getStreamingContext().removeTimeline(timeline);
        }
        mCurrentTimeline = null;
        // The listener lists are emptied too, so each screen has to register again for the next
        // session; the icon generator is kept.
        mMakeRatio = ASPECT_RATIO_ORIGINAL;
        mTimelineChangeListeners.clear();
        mTrackChangeListeners.clear();
    }

    /**
     * Writes [start, end) of a timeline to outPath. resolutionGrade 256 uses customHeight;
     * configurations go to the encoder.
     */
    public boolean compileTimeline(MeicamTimeline timeline, long start, long end, String outPath, int resolutionGrade,
                                   int customHeight, int bitrateGrade, int flags, Hashtable<String, Object> configurations) {
        if (timeline == null || timeline.getObject() == null || TextUtils.isEmpty(outPath)) {
            return false;
        }
        // Missing parent folders of outPath are created before compiling.
        File parent = new File(outPath).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        NvsStreamingContext context = getStreamingContext();
        EngineCallbackManager.get().attach();
        // The custom height is set only for the custom grade, for example a value from
        // getCustomHeight; other grades leave whatever height was set earlier.
        if (resolutionGrade == NvsStreamingContext.COMPILE_VIDEO_RESOLUTION_GRADE_CUSTOM) {
            context.setCustomCompileVideoHeight(customHeight);
        }
        context.setCompileConfigurations(configurations);
        return context.compileTimeline(timeline.getObject(), start, end, outPath, resolutionGrade, bitrateGrade, flags);
    }

    public NvsIconGenerator getIconGenerator() {
        // Created on first use and reused; it is not tied to the current timeline.
        if (mIconGenerator == null) {
            mIconGenerator = new NvsIconGenerator();
        }
        return mIconGenerator;
    }

    // ---------------------------------------------------------------- listeners

    public void setOnTimelineChangeListener(OnTimelineChangeListener listener) {
        // Null and duplicates are ignored, so registering the same listener twice still gives one
        // callback per event.
        if (listener != null && !mTimelineChangeListeners.contains(listener)) {
            mTimelineChangeListeners.add(listener);
        }
    }

    public void removeOnTimelineChangeListener(OnTimelineChangeListener listener) {
        mTimelineChangeListeners.remove(listener);
    }

    public void setOnTrackChangeListener(OnTrackChangeListener listener) {
        if (listener != null && !mTrackChangeListeners.contains(listener)) {
            mTrackChangeListeners.add(listener);
        }
    }

    public void removeOnTrackChangeListener(OnTrackChangeListener listener) {
        mTrackChangeListeners.remove(listener);
    }

    private void tip(int code) {
        // Iterates a copy so a listener can remove itself from inside onTips.
        for (OnTimelineChangeListener listener : new ArrayList<>(mTimelineChangeListeners)) {
            listener.onTips(code);
        }
    }

    // ---------------------------------------------------------------- media files

    public NvsAVFileInfo getFileInfo(MediaData mediaData) {
        if (mediaData == null || TextUtils.isEmpty(mediaData.getPath())) {
            return null;
        }
        return getStreamingContext().getAVFileInfo(mediaData.getPath());
    }

    /**
     * Length of a file on the timeline, µs (images get IMAGE_DURATION).
     */
    public long getFileDuration(MediaData mediaData) {
        // 0 when the file is missing or unreadable, which makes addVideoClipWithMax reject the
        // clip.
        NvsAVFileInfo info = getFileInfo(mediaData);
        if (info == null) {
            return 0;
        }
        // Images, and any file without a positive duration, get IMAGE_DURATION (3 s).
        if (info.getAVFileType() == NvsAVFileInfo.AV_FILE_TYPE_IMAGE || info.getDuration() <= 0) {
            return IMAGE_DURATION;
        }
        return info.getDuration();
    }

    // ---------------------------------------------------------------- video tracks and clips

    public MeicamVideoTrack getVideoTrack(int trackIndex) {
        return mCurrentTimeline == null ? null : mCurrentTimeline.getVideoTrack(trackIndex);
    }

    public MeicamVideoTrack appendVideoTrack() {
        return mCurrentTimeline == null ? null : mCurrentTimeline.appendVideoTrack();
    }

    public long getVideoTrackDuration(int trackIndex) {
        MeicamVideoTrack track = getVideoTrack(trackIndex);
        return track == null ? 0 : track.getDuration();
    }

    public MeicamVideoClip getVideoClip(int trackIndex, int clipIndex) {
        MeicamVideoTrack track = getVideoTrack(trackIndex);
        return track == null ? null : track.getVideoClip(clipIndex);
    }

    /**
     * The clip of the track starting at inPoint, else the one covering it.
     */
    public MeicamVideoClip getVideoClip(int trackIndex, long inPoint) {
        MeicamVideoTrack track = getVideoTrack(trackIndex);
        if (track == null) {
            return null;
        }
        // An exact start match wins over the covering lookup, so with clips [0, 5 s) and [5 s, 10
        // s) an inPoint of 5 s always returns the second clip.
        for (int i = 0; i < track.getClipCount(); i++) {
            MeicamVideoClip clip = track.getVideoClip(i);
            if (clip.getInPoint() == inPoint) {
                return clip;
            }
        }
        return track.getClipByTimelinePosition(inPoint);
    }

    public MeicamVideoClip getLastVideoClip(int trackIndex) {
        MeicamVideoTrack track = getVideoTrack(trackIndex);
        return track == null ? null : track.getVideoClip(track.getClipCount() - 1);
    }

    /**
     * Puts a whole file at inPoint of the track.
     */
    public MeicamVideoClip addVideoClip(MeicamVideoTrack track, long inPoint, MediaData mediaData) {
        return addVideoClipWithMax(track, inPoint, mediaData, Long.MAX_VALUE);
    }

    /**
     * Puts a file at inPoint of the track, cut so that it ends by maxOutPoint.
     */
    public MeicamVideoClip addVideoClipWithMax(MeicamVideoTrack track, long inPoint, MediaData mediaData, long maxOutPoint) {
        if (track == null || track.getObject() == null || mediaData == null || TextUtils.isEmpty(mediaData.getPath())) {
            return null;
        }
        // fileDuration stays the template's full length while duration may be shortened: file 10
        // s, inPoint 2 s, maxOutPoint 8 s gives duration = min(10, 8 - 2) = 6 s.
        long fileDuration = getFileDuration(mediaData);
        long duration = fileDuration;
        if (maxOutPoint != Long.MAX_VALUE) {
            duration = Math.min(duration, maxOutPoint - inPoint);
        }
        // Rejects unreadable files (duration 0) and a maxOutPoint at or before inPoint.
        if (duration <= 0) {
            return null;
        }
        NvsAVFileInfo info = getFileInfo(mediaData);
        boolean isImage = info != null && info.getAVFileType() == NvsAVFileInfo.AV_FILE_TYPE_IMAGE;
        // The template has no SDK object; track.addVideoClip gets it with trim-in 0 and trim-out
        // duration, and its type comes from the file info.
        MeicamVideoClip template = new MeicamVideoClip(null, isImage ? MeicamVideoClip.VIDEO_TYPE_IMAGE
                : MeicamVideoClip.VIDEO_TYPE_VIDEO, fileDuration);
        template.setFilePath(mediaData.getPath());
        return track.addVideoClip(template, inPoint, 0, duration);
    }

    /**
     * Index of the first picture-in-picture track (index 1 and up) free over [inPoint, outPoint);
     * the next new track's index when none is.
     */
    public int getPipTrackIndex(long inPoint, long outPoint) {
        // Track 0 is the main track, so the search starts at 1. If only track 2 of tracks 1 and 2
        // is free the answer is 2; with none free and 3 tracks it is 3, the index a new track
        // would get; with no timeline it is 1.
        int count = mCurrentTimeline == null ? 1 : mCurrentTimeline.videoTrackCount();
        for (int i = 1; i < count; i++) {
            if (findSuitableEmbedIndex(getVideoTrack(i), inPoint, outPoint) >= 0) {
                return i;
            }
        }
        return Math.max(1, count);
    }

    /**
     * Where a clip over [inPoint, outPoint) would go in the track, or -1 when it meets a clip.
     */
    public int findSuitableEmbedIndex(MeicamVideoTrack track, long inPoint, long outPoint) {
        if (track == null) {
            return -1;
        }
        int index = 0;
        for (int i = 0; i < track.getClipCount(); i++) {
            MeicamVideoClip clip = track.getVideoClip(i);
            // Ranges are half-open: a clip that ends exactly at inPoint or starts exactly at
            // outPoint does not collide.
            if (inPoint < clip.getOutPoint() && outPoint > clip.getInPoint()) {
                return -1;
            }
            // index ends one past the last clip ending at or before inPoint: clips [0, 2 s) and [5
            // s, 8 s) with a request [2 s, 5 s) meet no overlap, the first ends at 2 s, so the
            // index is 1.
            if (clip.getOutPoint() <= inPoint) {
                index = i + 1;
            }
        }
        return index;
    }

    /**
     * Inserts a copy of the clip right after it on its track.
     */
    public MeicamVideoClip copyVideoClip(MeicamVideoClip clip, int trackIndex) {
        MeicamVideoTrack track = getVideoTrack(trackIndex);
        return clip == null || track == null ? null : track.copyVideoClip(clip.getIndex());
    }

    /**
     * Removes a clip; keepSpace leaves its place empty.
     */
    public MeicamVideoClip deleteClip(MeicamVideoClip clip, int trackIndex, boolean keepSpace) {
        MeicamVideoTrack track = getVideoTrack(trackIndex);
        // The clip must still sit at its recorded index on this track; a stale or foreign clip
        // gives null instead of deleting whatever is at that index now.
        if (clip == null || track == null || track.getVideoClip(clip.getIndex()) != clip) {
            return null;
        }
        return track.removeVideoClip(clip.getIndex(), keepSpace);
    }

    /**
     * Trims a main-track clip: the head (trimIn) of a video, else the tail (trimOut).
     */
    public void changeVideoClipTrim(int clipIndex, long trim, boolean isHead) {
        MeicamVideoTrack track = getVideoTrack(0);
        MeicamVideoClip clip = track == null ? null : track.getVideoClip(clipIndex);
        if (clip == null) {
            return;
        }
        // Only video clips are trimmed at the head; for an image clip a head request becomes a
        // trim-out, so the value is taken as the new end.
        if (isHead && MeicamVideoClip.VIDEO_TYPE_VIDEO.equals(clip.getVideoType())) {
            clip.setTrimIn(trim, true);
        } else {
            clip.setTrimOut(trim, true);
        }
        // The track is refreshed after the trim, as changeNormalSpeed also does after a speed
        // change.
        track.refreshClips();
    }

    /**
     * Moves everything on the other tracks that starts at or after fromPoint by offset µs (the
     * main track got longer or shorter there).
     */
    public void timelineAddOrSubtract(long fromPoint, long offset) {
        // Offset 0 changes nothing. The main track (video index 0) is never moved; it is the track
        // whose change is being followed.
        if (mCurrentTimeline == null || offset == 0) {
            return;
        }
        // Caption and sticker clips, timeline effects and filter containers move by having their
        // points set through moveClip; each caption track is then re-sorted so its list follows
        // the new in points.
        for (MeicamStickerCaptionTrack track : mCurrentTimeline.getStickerCaptionTrackList()) {
            for (ClipInfo<?> clip : track.getClipInfoList()) {
                if (clip.getInPoint() >= fromPoint) {
                    moveClip(clip, offset);
                }
            }
            track.reSort();
        }
        for (MeicamTimelineVideoFxClip clip : mCurrentTimeline.getTimelineVideoFxClips()) {
            if (clip.getInPoint() >= fromPoint) {
                moveClip(clip, offset);
            }
        }
        for (MeicamTimelineVideoFilterAndAdjustClip clip : mCurrentTimeline.getFilterAndAdjustClips()) {
            if (clip.getInPoint() >= fromPoint) {
                moveClip(clip, offset);
            }
        }
        for (MeicamAudioTrack track : mCurrentTimeline.getAudioTrackList()) {
            List<MeicamAudioClip> toMove = new ArrayList<>();
            for (MeicamAudioClip clip : track.getClipList()) {
                if (clip.getInPoint() >= fromPoint) {
                    toMove.add(clip);
                }
            }
            // Audio clips move one at a time by removal and re-adding. Shifting right starts with
            // the latest clip and shifting left with the earliest, so each clip lands where no
            // unmoved clip still sits: clips at 4 s and 6 s pushed by +2 s move 6 to 8 first, then
            // 4 to 6.
            if (offset > 0) {
                java.util.Collections.reverse(toMove);
            }
            for (MeicamAudioClip clip : toMove) {
                // New in points are clamped at 0; the clip is removed with keepSpace true and
                // re-added with its old trims.
                long newInPoint = Math.max(0, clip.getInPoint() + offset);
                track.removeAudioClip(clip.getIndex(), true);
                track.addAudioClip(clip, newInPoint, clip.getTrimIn(), clip.getTrimOut());
            }
        }
        // Picture-in-picture tracks (index 1 and up) move the same way as the audio clips, in the
        // same order.
        for (int i = 1; i < mCurrentTimeline.videoTrackCount(); i++) {
            MeicamVideoTrack track = mCurrentTimeline.getVideoTrack(i);
            List<MeicamVideoClip> toMove = new ArrayList<>();
            for (MeicamVideoClip clip : track.getClipList()) {
                if (clip.getInPoint() >= fromPoint) {
                    toMove.add(clip);
                }
            }
            if (offset > 0) {
                java.util.Collections.reverse(toMove);
            }
            for (MeicamVideoClip clip : toMove) {
                long newInPoint = Math.max(0, clip.getInPoint() + offset);
                track.removeVideoClip(clip.getIndex(), true);
                MeicamVideoClip moved = track.addVideoClip(clip, newInPoint, clip.getTrimIn(), clip.getTrimOut());
                // A speed other than 1 is set again on the re-added clip, with the same keep-pitch
                // choice.
                if (moved != null && clip.getSpeed() != 1) {
                    moved.setSpeed(clip.getSpeed(), clip.isKeepAudioPitch());
                }
            }
        }
    }

    private static void moveClip(ClipInfo<?> clip, long offset) {
        // The length is kept and the new in point is clamped at 0: [10 s, 20 s) with offset -15 s
        // becomes [0, 10 s).
        long inPoint = Math.max(0, clip.getInPoint() + offset);
        long outPoint = inPoint + clip.getOutPoint() - clip.getInPoint();
        // The setter order keeps in ≤ out at every step: moving [10 s, 20 s) by +15 s sets out to
        // 35 s before in to 25 s, where setting in first would briefly give [25 s, 20 s).
        if (offset > 0) {
            clip.setOutPoint(outPoint);
            clip.setInPoint(inPoint);
        } else {
            clip.setInPoint(inPoint);
            clip.setOutPoint(outPoint);
        }
    }

    /**
     * After the head of the clip was trimmed by offset µs, its key frames keep their place in
     * the picture.
     */
    public void checkKeyFrame(MeicamVideoClip clip, long offset, boolean isHead) {
        if (clip == null || !isHead || offset == 0) {
            return;
        }
        // The key frames belong to the clip's property effect and are moved by the trimmed amount.
        MeicamVideoFx fx = clip.findPropertyVideoFx();
        fx.keyFrameProcessor().moveKeyFrames(offset);
    }

    /**
     * Checks that the clips' beauty/shape effects still exist in the SDK clips and drops the
     * ones that do not.
     */
    public void checkBeautyShape() {
        MeicamVideoTrack track = getVideoTrack(0);
        if (track == null) {
            return;
        }
        for (MeicamVideoClip clip : track.getClipList()) {
            // A copy is iterated because removeVideoFx changes the clip's list. An effect goes
            // only when its SDK object is missing while the clip's SDK object exists, so clips
            // without an SDK object keep every effect.
            for (MeicamVideoFx fx : new ArrayList<>(clip.getVideoFxList())) {
                if (fx.getObject() == null && clip.getObject() != null) {
                    clip.removeVideoFx(fx.getType(), fx.getSubType());
                }
            }
        }
    }

    /**
     * Changes a clip's constant speed; the later clips of its track move.
     */
    public void changeNormalSpeed(int trackIndex, MeicamVideoClip clip, float speed, boolean keepAudioPitch) {
        // Zero or negative speeds are ignored.
        if (clip == null || speed <= 0) {
            return;
        }
        // The curve speed and its name are cleared first so the constant speed is what the clip
        // keeps.
        clip.setCurveSpeed("");
        clip.setCurveSpeedName("");
        clip.setSpeed(speed, keepAudioPitch);
        MeicamVideoTrack track = getVideoTrack(trackIndex);
        if (track != null) {
            track.refreshClips();
        }
    }

    public void changeOpacity(MeicamVideoClip clip, float opacity) {
        if (clip != null) {
            clip.setOpacity(opacity);
        }
    }

    public void setBlendingMode(MeicamVideoClip clip, int blendingMode) {
        if (clip != null) {
            clip.setBlendingMode(blendingMode);
        }
    }

    /**
     * Turns the sound of every clip of a video track on (volume 1) or off.
     */
    public void toggleOriginalVoice(int trackIndex, boolean open, boolean addRevoke) {
        MeicamVideoTrack track = getVideoTrack(trackIndex);
        if (track == null) {
            return;
        }
        for (MeicamVideoClip clip : track.getClipList()) {
            // open sets volume 1, otherwise 0; addRevoke is passed on to
            // VideoClipCommand.setVolume for each clip.
            VideoClipCommand.setVolume(clip, open ? 1f : 0f, addRevoke);
        }
    }

    /**
     * Fills the frame around a clip: type 2 blurs the clip itself with radius value, type 0
     * paints the color value ("#AARRGGBB").
     */
    public void updateBlurAndColorBackground(MeicamVideoClip clip, String value, int type) {
        if (clip == null || TextUtils.isEmpty(value)) {
            return;
        }
        MeicamVideoFx fx = clip.findPropertyVideoFx();
        // Type 2 needs a number: "25.5" sets mode Blur with radius 25.5, while an unparsable value
        // is logged and nothing changes. Types other than 0 and 2 are ignored.
        if (type == 2) {
            float radius;
            try {
                radius = Float.parseFloat(value);
            } catch (NumberFormatException e) {
                LogUtils.e(e);
                return;
            }
            fx.setStringVal("Background Mode", "Blur");
            fx.setFloatVal("Background Blur Radius", radius);
        } else if (type == 0) {
            fx.setStringVal("Background Mode", "Color Solid");
            fx.setStringVal("Background Color", value);
        }
    }

    /**
     * The clip's mask effect, or null.
     */
    public MeicamVideoFx getMaskTargetFx(MeicamVideoClip clip) {
        if (clip == null) {
            return null;
        }
        for (MeicamVideoFx fx : clip.getVideoFxList()) {
            // The first effect described as "Mask Generator" is returned.
            if ("Mask Generator".equals(fx.getDesc())) {
                return fx;
            }
        }
        return null;
    }

    /**
     * The clip's in/out animation range, or null when it has none.
     */
    public AnimationData getVideoClipAnimation(MeicamVideoClip clip) {
        return clip == null ? null : clip.getAnimationData();
    }

    /**
     * Gives every other clip of the track the adjust effects (and their values) of clip.
     */
    public void applyClipAdjustToAll(MeicamVideoClip clip) {
        if (clip == null) {
            return;
        }
        MeicamVideoTrack track = getVideoTrack(clip.getTrackIndex());
        if (track == null) {
            return;
        }
        for (MeicamVideoClip other : track.getClipList()) {
            if (other == clip) {
                continue;
            }
            // Every effect in clip's list is appended to each other clip of the track and its
            // parameters are copied onto the new effect.
            for (MeicamVideoFx fx : clip.getVideoFxList()) {
                MeicamVideoFx target = other.appendVideoFx(fx.getType(), fx.getSubType(), fx.getDesc(), true);
                fx.copyParamsTo(target);
            }
        }
    }

    /**
     * Sets the transition after the main-track clip at clipIndex (AssetInfo effect id, "None"
     * removes it), shortened to what the two clips allow.
     */
    public MeicamTransition applyTransition(AssetInfo assetInfo, int clipIndex, long duration) {
        MeicamVideoTrack track = getVideoTrack(0);
        if (track == null || assetInfo == null) {
            return null;
        }
        long maxDuration = getMaxTransitionDurationByVideoClip(clipIndex);
        // Effect ids that are empty or contain "-" are treated as package transitions; the rest,
        // "None" included, as built-in names.
        String type = TextUtils.isEmpty(assetInfo.getEffectId()) || assetInfo.getEffectId().contains("-") ? "package" : "builtin";
        // The requested length is capped: a 4 s clip followed by a 2 s clip gives a 1 s cap, so
        // 1.5 s becomes 1 s.
        return track.buildTransition(clipIndex, type, assetInfo.getEffectId(), Math.min(duration, maxDuration));
    }

    /**
     * Longest transition after the main-track clip at clipIndex: half of the shorter of it and
     * the next clip.
     */
    public long getMaxTransitionDurationByVideoClip(int clipIndex) {
        MeicamVideoClip clip = getVideoClip(0, clipIndex);
        MeicamVideoClip next = getVideoClip(0, clipIndex + 1);
        // An unknown clip gives 0; the last clip, having no next, is limited by its own length
        // only.
        if (clip == null) {
            return 0;
        }
        long duration = clip.getOutPoint() - clip.getInPoint();
        if (next != null) {
            duration = Math.min(duration, next.getOutPoint() - next.getInPoint());
        }
        return duration / 2;
    }

    /**
     * Latest end of anything that is not on the main track.
     */
    public long getOtherTrackMaxDuration() {
        long max = 0;
        if (mCurrentTimeline == null) {
            return 0;
        }
        // Video tracks from index 1, every audio track and all effect and filter containers count;
        // the slice mark track is skipped.
        for (int i = 1; i < mCurrentTimeline.videoTrackCount(); i++) {
            max = Math.max(max, mCurrentTimeline.getVideoTrack(i).getDuration());
        }
        for (MeicamAudioTrack track : mCurrentTimeline.getAudioTrackList()) {
            max = Math.max(max, track.getDuration());
        }
        for (MeicamStickerCaptionTrack track : mCurrentTimeline.getStickerCaptionTrackList()) {
            if (track.isYoneSign()) {
                continue;
            }
            for (ClipInfo<?> clip : track.getClipInfoList()) {
                max = Math.max(max, clip.getOutPoint());
            }
        }
        for (MeicamTimelineVideoFxClip clip : mCurrentTimeline.getTimelineVideoFxClips()) {
            max = Math.max(max, clip.getOutPoint());
        }
        for (MeicamTimelineVideoFilterAndAdjustClip clip : mCurrentTimeline.getFilterAndAdjustClips()) {
            max = Math.max(max, clip.getOutPoint());
        }
        return max;
    }

    // ---------------------------------------------------------------- audio

    public void removeEmptyAudioTrackInTheEnd() {
        if (mCurrentTimeline == null) {
            return;
        }
        // Walks from the last track down and stops at the first one with clips, so only trailing
        // empty tracks go; an empty track between used ones stays.
        for (int i = mCurrentTimeline.getAudioTrackCount() - 1; i >= 0; i--) {
            if (mCurrentTimeline.getAudioTrack(i).getClipCount() > 0) {
                break;
            }
            mCurrentTimeline.removeAudioTrack(i);
        }
    }

    // ---------------------------------------------------------------- captions and stickers

    private MeicamStickerCaptionTrack newCaptionTrack() {
        // Uses mCurrentTimeline directly, so callers must have checked it for null first.
        return mCurrentTimeline.addStickCaptionTrack(nextCaptionTrackIndex());
    }

    private int nextCaptionTrackIndex() {
        // One past the highest index in use, 0 when there is none; gaps are not reused, so tracks
        // 0 and 3 give 4.
        int index = 0;
        for (MeicamStickerCaptionTrack track : mCurrentTimeline.getStickerCaptionTrackList()) {
            index = Math.max(index, track.getIndex() + 1);
        }
        return index;
    }

    /**
     * The first caption track (not the slice mark track) free over [inPoint, outPoint); a new
     * one when none is.
     */
    private MeicamStickerCaptionTrack findSuitableCaptionTrack(long inPoint, long outPoint) {
        for (MeicamStickerCaptionTrack track : mCurrentTimeline.getStickerCaptionTrackList()) {
            // The slice mark track is never chosen for captions; a new track is made when every
            // other track is busy over the range.
            if (!track.isYoneSign() && track.isFree(inPoint, outPoint, null)) {
                return track;
            }
        }
        return newCaptionTrack();
    }

    private MeicamCaptionClip putCaption(MeicamStickerCaptionTrack track, String text, long inPoint, long outPoint,
                                         boolean isTraditionCaption, int operationType) {
        MeicamCaptionClip clip = isTraditionCaption ? track.addNormalCaption(text, inPoint, outPoint)
                : track.addModularCaption(text, inPoint, outPoint);
        if (clip == null) {
            // Tip code 0 tells listeners that the caption could not be added.
            tip(0);
            return null;
        }
        // The operation type is stored on the clip and also handed to the listeners as editMode.
        clip.setOperationType(operationType);
        for (OnTimelineChangeListener listener : new ArrayList<>(mTimelineChangeListeners)) {
            listener.onAddStickerCaptionPicFx(clip, operationType);
        }
        return clip;
    }

    /**
     * Adds a caption over [inPoint, outPoint) on the first caption track with room.
     * isTraditionCaption picks a plain caption over a modular one.
     */
    public MeicamCaptionClip addCaption(String text, long inPoint, long outPoint, boolean isTraditionCaption,
                                        int operationType, boolean addRevoke) {
        // Empty or reversed ranges (outPoint ≤ inPoint) give null without a tip.
        if (mCurrentTimeline == null || outPoint <= inPoint) {
            return null;
        }
        return putCaption(findSuitableCaptionTrack(inPoint, outPoint), text, inPoint, outPoint, isTraditionCaption, operationType);
    }

    /**
     * Adds a caption on the given track, or on the first one with room when that track is
     * missing or taken there.
     */
    public MeicamCaptionClip addCaption(String text, long inPoint, long outPoint, MeicamStickerCaptionTrack track,
                                        boolean isTraditionCaption, int operationType, boolean addRevoke) {
        if (mCurrentTimeline == null || outPoint <= inPoint) {
            return null;
        }
        // The given track is kept only when it is free over the whole range; otherwise the search
        // runs over all caption tracks as usual.
        if (track == null || !track.isFree(inPoint, outPoint, null)) {
            track = findSuitableCaptionTrack(inPoint, outPoint);
        }
        return putCaption(track, text, inPoint, outPoint, isTraditionCaption, operationType);
    }

    /**
     * Adds a caption that belongs to a slice mark: on the given track when it has room, else on
     * a new track, so the captions of one mark stay together.
     */
    public MeicamCaptionClip addCaptionBySign(String text, long inPoint, long outPoint, MeicamStickerCaptionTrack track,
                                              boolean isTraditionCaption, int operationType) {
        if (mCurrentTimeline == null || outPoint <= inPoint) {
            return null;
        }
        // A busy track never falls back to another existing track: a new one is made, so the
        // captions of one mark do not mix into other tracks.
        if (track == null || !track.isFree(inPoint, outPoint, null)) {
            track = newCaptionTrack();
        }
        return putCaption(track, text, inPoint, outPoint, isTraditionCaption, operationType);
    }

    /**
     * Adds a caption like clip (text and look) over [inPoint, outPoint) on a track with room.
     */
    public MeicamCaptionClip addCaption(MeicamCaptionClip clip, long inPoint, long outPoint, boolean isTraditionCaption, boolean addRevoke) {
        if (clip == null || mCurrentTimeline == null || outPoint <= inPoint) {
            return null;
        }
        MeicamStickerCaptionTrack track = findSuitableCaptionTrack(inPoint, outPoint);
        return copyCaption(clip, track, inPoint, outPoint, isTraditionCaption);
    }

    /**
     * Adds a caption like clip over its own range on the given track.
     */
    public MeicamCaptionClip addCaption(MeicamCaptionClip clip, MeicamStickerCaptionTrack track, boolean isTraditionCaption, boolean addRevoke) {
        if (clip == null || track == null || mCurrentTimeline == null) {
            return null;
        }
        return copyCaption(clip, track, clip.getInPoint(), clip.getOutPoint(), isTraditionCaption);
    }

    private MeicamCaptionClip copyCaption(MeicamCaptionClip clip, MeicamStickerCaptionTrack track, long inPoint, long outPoint, boolean isTraditionCaption) {
        // Only the text is passed on creation and copyStyle then copies the look; a failed add
        // gives null without a tip.
        MeicamCaptionClip newClip = isTraditionCaption ? track.addNormalCaption(clip.getText(), inPoint, outPoint)
                : track.addModularCaption(clip.getText(), inPoint, outPoint);
        if (newClip == null) {
            return null;
        }
        newClip.copyStyle(clip);
        return newClip;
    }

    public void updateCaption(MeicamCaptionClip clip, String text) {
        if (clip != null) {
            clip.setText(text);
        }
    }

    public MeicamCaptionClip changeCaptionText(MeicamCaptionClip clip, String text) {
        if (clip == null) {
            return null;
        }
        // Goes through CaptionCommand, whereas updateCaption sets the text on the clip directly.
        CaptionCommand.setParam(clip, CaptionCommand.PARAM_TEXT, text);
        return clip;
    }

    /**
     * Sets one caption parameter (CaptionCommand.PARAM_*); oldValue is what undo restores.
     */
    public boolean changeCaptionParam(MeicamCaptionClip clip, int param, Object oldValue, Object newValue) {
        if (clip == null) {
            return false;
        }
        return CaptionCommand.setParamWidthOld(clip, param, oldValue, newValue);
    }

    /**
     * Takes a caption off its track.
     */
    public boolean removeCaption(MeicamCaptionClip clip) {
        if (clip == null || mCurrentTimeline == null) {
            return false;
        }
        // The clip's recorded track is tried first; if the clip is not there, every caption track
        // is tried, the slice mark track included.
        MeicamStickerCaptionTrack track = mCurrentTimeline.findStickCaptionTrack(clip.getTrackIndex());
        if (track != null && track.removeStickerCaptionClip(clip)) {
            return true;
        }
        for (MeicamStickerCaptionTrack other : mCurrentTimeline.getStickerCaptionTrackList()) {
            if (other.removeStickerCaptionClip(clip)) {
                return true;
            }
        }
        return false;
    }

    public ClipInfo<?> getCaptionStickerData(int trackIndex, long inPoint) {
        MeicamStickerCaptionTrack track = mCurrentTimeline == null ? null : mCurrentTimeline.findStickCaptionTrack(trackIndex);
        return track == null ? null : track.getCaptionStickerClip(inPoint);
    }

    /**
     * Moves a caption/sticker to another track (created when missing); returns the new clip.
     */
    public ClipInfo<?> removeAndAddCaptionStickerClip(ClipInfo<?> clip, int trackIndex) {
        if (clip == null || mCurrentTimeline == null) {
            return null;
        }
        MeicamStickerCaptionTrack from = mCurrentTimeline.findStickCaptionTrack(clip.getTrackIndex());
        // Already on the target track: the same clip comes back and nothing moves.
        if (from != null && from.getIndex() == trackIndex) {
            return clip;
        }
        // The clip is added to the target before it leaves its old track, so a failed add keeps it
        // where it was and returns null.
        MeicamStickerCaptionTrack to = mCurrentTimeline.addStickCaptionTrack(trackIndex);
        ClipInfo<?> newClip = to.addCaptionSticker(clip, true);
        if (newClip != null && from != null) {
            from.removeStickerCaptionClip(clip);
        }
        return newClip;
    }

    public void sortCaptionStickerClip(int trackIndex) {
        MeicamStickerCaptionTrack track = mCurrentTimeline == null ? null : mCurrentTimeline.findStickCaptionTrack(trackIndex);
        if (track != null) {
            track.reSort();
        }
    }

    /**
     * Drops empty caption/sticker tracks at the top (the slice mark track stays).
     */
    public void removeEmptyStickerCaptionTrackInTheEnd() {
        if (mCurrentTimeline == null) {
            return;
        }
        List<MeicamStickerCaptionTrack> tracks = mCurrentTimeline.getStickerCaptionTrackList();
        for (int i = tracks.size() - 1; i >= 0; i--) {
            MeicamStickerCaptionTrack track = tracks.get(i);
            // The slice mark track neither stops the walk nor gets removed; the walk simply passes
            // over it.
            if (track.isYoneSign()) {
                continue;
            }
            if (track.getClipCount() > 0) {
                break;
            }
            mCurrentTimeline.removeStickCaptionTrack(track.getIndex());
        }
    }

    // ---------------------------------------------------------------- slice marks

    private MeicamStickerCaptionTrack signTrack() {
        // Reuses the mark track, or makes a new caption track at the next free index and flags it
        // as the mark track.
        MeicamStickerCaptionTrack track = mCurrentTimeline.getYoneSignTrack();
        if (track == null) {
            track = newCaptionTrack();
            track.setYoneSign(true);
        }
        return track;
    }

    /**
     * Adds a slice mark from the playhead to the next mark (or the end).
     * Returns {start, end, mark track index, slice index}; end and slice index are -1 when the
     * playhead is inside a mark or too close to the next one.
     */
    public long[] addYoneSign(String label, int sliceIndex) {
        if (mCurrentTimeline == null) {
            return new long[]{-1, -1, -1, -1};
        }
        long start = getCurrentTimelinePosition();
        // The mark ends at the nearest mark starting after the playhead, else at the timeline's
        // end: with a 10 s timeline, the playhead at 2 s and a mark at [5 s, 7 s), end is 5 s.
        long end = mCurrentTimeline.getDuration();
        MeicamStickerCaptionTrack track = signTrack();
        for (ClipInfo<?> clip : track.getClipInfoList()) {
            if (clip.getInPoint() > start) {
                end = Math.min(end, clip.getInPoint());
            }
        }
        return addYoneSign(label, sliceIndex, start, end);
    }

    /**
     * Adds a slice mark over [start, end). Same result as addYoneSign(label, sliceIndex).
     */
    public long[] addYoneSign(String label, int sliceIndex, long start, long end) {
        if (mCurrentTimeline == null) {
            return new long[]{start, -1, -1, -1};
        }
        MeicamStickerCaptionTrack track = signTrack();
        // Rejected with tip 1 when shorter than 0.1 s or when any mark overlaps: 4.95 s to 5 s is
        // 50,000 µs and fails. The result then carries end and slice index -1 but the real track
        // index.
        if (end - start < MIN_SIGN_DURATION || !track.isFree(start, end, null)) {
            tip(1);
            return new long[]{start, -1, track.getIndex(), -1};
        }
        MeicamCaptionClip clip = track.addSign(label, start, end);
        if (clip == null) {
            tip(1);
            return new long[]{start, -1, track.getIndex(), -1};
        }
        // The slice index is stored as the clip's logic uid and returned as the fourth element on
        // success.
        clip.setLogicUid(sliceIndex);
        return new long[]{start, end, track.getIndex(), sliceIndex};
    }

    /**
     * Adds one slice mark over the whole timeline (replacing the marks there).
     */
    public long[] addYoneSignByAllSlice(String label, int sliceIndex) {
        if (mCurrentTimeline == null) {
            return new long[]{-1, -1, -1, -1};
        }
        MeicamStickerCaptionTrack track = signTrack();
        // Every mark on the track is removed before one mark from 0 to the timeline's duration is
        // added; a timeline shorter than 0.1 s then fails the minimum length.
        for (ClipInfo<?> clip : track.getClipInfoList()) {
            track.removeStickerCaptionClip(clip);
        }
        return addYoneSign(label, sliceIndex, 0, mCurrentTimeline.getDuration());
    }

    public boolean removeSign(MeicamCaptionClip clip) {
        MeicamStickerCaptionTrack track = mCurrentTimeline == null ? null : mCurrentTimeline.getYoneSignTrack();
        return track != null && track.removeStickerCaptionClip(clip);
    }

    // ---------------------------------------------------------------- timeline effects

    public MeicamTimelineVideoFxClip getTimelineVideoFxClip(int trackIndex, long inPoint) {
        if (mCurrentTimeline == null) {
            return null;
        }
        for (MeicamTimelineVideoFxClip clip : mCurrentTimeline.getTimelineVideoFxClips()) {
            // Both the track index and the exact start must match; a position inside a clip finds
            // nothing.
            if (clip.getTrackIndex() == trackIndex && clip.getInPoint() == inPoint) {
                return clip;
            }
        }
        return null;
    }

    /**
     * Puts a timeline effect on another effect track (its layer follows the track).
     */
    public MeicamTimelineVideoFxClip removeAndAddTimelineClip(MeicamTimelineVideoFxClip clip, int trackIndex) {
        if (clip != null) {
            // The layer follows the track number: moving to track 2 sets z value 2.
            clip.setTrackIndex(trackIndex);
            clip.setZValue(trackIndex);
        }
        return clip;
    }

    /**
     * Effect tracks exist only as the effects' track index, so nothing is left to remove.
     */
    public void removeEmptyTimelineFxTrackInTheEnd() {
    }

    public MeicamTimelineVideoFilterAndAdjustClip getTimelineFilterAndAdjustClip(int trackIndex, long inPoint) {
        if (mCurrentTimeline == null) {
            return null;
        }
        for (MeicamTimelineVideoFilterAndAdjustClip clip : mCurrentTimeline.getFilterAndAdjustClips()) {
            if (clip.getTrackIndex() == trackIndex && clip.getInPoint() == inPoint) {
                return clip;
            }
        }
        return null;
    }

    public MeicamTimelineVideoFilterAndAdjustClip removeAndAddFilterAndAdjustClip(MeicamTimelineVideoFilterAndAdjustClip clip, int trackIndex) {
        if (clip != null) {
            clip.setTrackIndex(trackIndex);
            clip.setZValue(trackIndex);
        }
        return clip;
    }

    /**
     * Filter/adjust tracks exist only as the containers' track index, so nothing is left to
     * remove.
     */
    public void removeEmptyFilterAndAdjustTrackInTheEnd() {
    }

    /**
     * Built-in effect that owns an adjust parameter ("Amount" → "Sharpen", ...).
     */
    public String getFxNameByEffectName(String effectName) {
        if (effectName == null) {
            return null;
        }
        switch (effectName) {
            // Unlisted names fall to "BasicImageAdjust"; null gives null.
            case "Amount":
                return "Sharpen";
            case "Temperature":
            case "Tint":
                return "Tint";
            case "Degree":
                return "Vignette";
            default:
                return "BasicImageAdjust";
        }
    }

    /**
     * Adds a filter/adjust container over the current timeline (from the playhead to the end)
     * on the first free filter track, holding the effect for effectName.
     */
    public MeicamTimelineVideoFilterAndAdjustClip addFilterAndAdjustTimelineFx(String clipType, String subType, String effectName, String text) {
        NvsTimeline timeline = nvsTimeline();
        if (timeline == null) {
            return null;
        }
        long inPoint = getCurrentTimelinePosition();
        // The container runs from the playhead to the end; at or past the end it spans the whole
        // timeline, and an empty timeline gives null.
        long duration = mCurrentTimeline.getDuration() - inPoint;
        if (duration <= 0) {
            inPoint = 0;
            duration = mCurrentTimeline.getDuration();
        }
        if (duration <= 0) {
            return null;
        }
        // The first filter track free over the range is found by raising trackIndex until no
        // container on it overlaps: containers [0, 5 s) on track 0 and [3 s, 8 s) on track 1 with
        // a new [4 s, 10 s) give track 2.
        int trackIndex = 0;
        List<MeicamTimelineVideoFilterAndAdjustClip> clips = mCurrentTimeline.getFilterAndAdjustClips();
        boolean taken = true;
        while (taken) {
            taken = false;
            for (MeicamTimelineVideoFilterAndAdjustClip clip : clips) {
                if (clip.getTrackIndex() == trackIndex && inPoint < clip.getOutPoint() && inPoint + duration > clip.getInPoint()) {
                    taken = true;
                    trackIndex++;
                    break;
                }
            }
        }
        MeicamTimelineVideoFilterAndAdjustClip container = new MeicamTimelineVideoFilterAndAdjustClip(timeline, subType, inPoint, duration);
        container.setTrackIndex(trackIndex);
        // The index is the list position the container will take; it joins the list only after its
        // effect was added, so a failure leaves the list unchanged.
        container.setIndex(clips.size());
        container.setDisplayText(text);
        if (container.addAdjustTimelineFx(clipType, subType, getFxNameByEffectName(effectName)) == null) {
            return null;
        }
        clips.add(container);
        return container;
    }

    /**
     * Puts the effect for effectName into the container (a filter replaces the filter there).
     */
    public MeicamTimelineVideoFilterAndAdjustClip replaceFilterAndAdjustTimelineFx(MeicamTimelineVideoFilterAndAdjustClip container, String clipType,
                                                                                   String subType, String effectName, String text) {
        if (container == null) {
            return null;
        }
        // Any subtype other than "timelineAdjust" first loses its effect of that subtype, so a
        // filter replaces the old one while adjust effects build up in one container.
        if (!"timelineAdjust".equals(subType)) {
            container.removeFilterAndAdjustClipFx(subType);
        }
        if (container.addAdjustTimelineFx(clipType, subType, getFxNameByEffectName(effectName)) == null) {
            return null;
        }
        // Empty text keeps the current label.
        if (!TextUtils.isEmpty(text)) {
            container.setDisplayText(text);
        }
        return container;
    }

    /**
     * Sets an adjust parameter from a slider value (-100..100; "Amount" 0..100 maps to 0..5).
     */
    public void setTimelineAdjustData(MeicamTimelineVideoFxClip fx, int value, String effectName) {
        if (fx == null || TextUtils.isEmpty(effectName)) {
            return;
        }
        // A slider value of 50 gives 50/20 = 2.5 for "Amount" and 0.5 for any other parameter;
        // -100 gives -1.
        float engineValue = "Amount".equals(effectName) ? value / 20f : value / 100f;
        fx.setFloatVal(effectName, engineValue);
    }
}
