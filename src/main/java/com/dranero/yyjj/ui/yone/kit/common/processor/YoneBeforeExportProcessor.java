/*
 * Renders the editor's core timeline to an intermediate file, then rebuilds the editor's timeline
 * from that single rendered file. The output path is the pre-compile path plus "-before-file".
 * process attaches to the loading dialog, registers an engine callback observer, deletes any stale
 * file and starts the compile. The outcome arrives through the observer, not the return value. On
 * completion a readable file becomes the only clip of a new timeline, set as current on both
 * engine references; a cancel, a compile error or an unreadable file reports failure instead. The
 * observer is kept in a field so unregisterCallbackObserver can remove it later.
 */
package com.dranero.yyjj.ui.yone.kit.common.processor;

import android.text.TextUtils;

import com.zentazo.edit_business.base.AbstractProcessor;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.veltatix.base.bean.MediaData;
import com.veltatix.base.utils.FileUtils;
import com.veltatix.base.utils.YOneLogger;
import com.veltatix.engine.EditorEngine;
import com.veltatix.engine.EngineCallbackManager;
import com.veltatix.engine.bean.MeicamTimeline;
import com.veltatix.engine.observer.EngineCallbackObserver;
import com.zentazo.lib_base.view.CommonLoadingDialog;
import com.zentazo.edit_platform.YoneEditorContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

public class YoneBeforeExportProcessor extends AbstractProcessor {
    /**
     * Shared by process and the observer; isActive returns it, and every terminal callback sets it
     * to false before reporting success or failure.
     */
    boolean isCallbackIsActive = true;
    private EngineCallbackObserver mEngineCallbackObserver;
    private CommonLoadingDialog.ICommonDialogProgress mDialogProgress;
    private YoneEditorContext mEditContext;
    private String mVideoSavePath;

    public YoneBeforeExportProcessor(YoneEditorContext editContext, IProcessorProgreeCallback progreeCallback) {
        super(progreeCallback);
        mEditContext = editContext;
    }


    @Override
    public String process() {
        mProgressCallback.onLoadDialog(new CommonLoadingDialog.IAttachProgress() {
            @Override
            public void onCallbackProgress(CommonLoadingDialog.ICommonDialogProgress progress) {
                // The dialog handle is stored here and used by onCompileProgress to show compile
                // progress.
                mDialogProgress = progress;
            }
        });
        EngineCallbackManager.get().registerCallbackObserver(mEngineCallbackObserver = new EngineCallbackObserver() {

            @Override
            public boolean isActive() {
                return isCallbackIsActive;
            }

            @Override
            public void onCompileProgress(NvsTimeline timeline, int progress) {
                // Compile progress fills only 60% of the dialog: 50 shows 30 of 100, and 100 shows
                // 60 of 100.
                mDialogProgress.onProgress((int) (0.6f * progress), 100);
            }

            @Override
            public void onCompileFinished(NvsTimeline timeline) {
                YOneLogger.e("---compile--onCompileFinished");
            }

            @Override
            public void onCompileFailed(NvsTimeline timeline) {
                // Only logs; failure is reported from onCompileError or onCompileCompleted.
                YOneLogger.e("---error--first compile out failed");
            }

            @Override
            public void onCompileError(int errorType, String desc, int filePathBuf) {
                YOneLogger.e("first compile error desc------errorType:" + errorType + "-----info:" + desc + "--------flags:" + filePathBuf);
                // Deactivated before reporting, so isActive returns false from here on.
                isCallbackIsActive = false;
                onProcessFailed("compile error,please retry");
            }

            @Override
            public void onCompileCompleted(NvsTimeline timeline, boolean isCanceled) {
                YOneLogger.e("---compile--first compile completed");
                // A cancelled compile skips the file probe and takes the same failure path as an
                // unreadable file.
                MediaData mediaData = isCanceled ? null : getMediaData(mVideoSavePath);
                if (mediaData == null) {
                    isCallbackIsActive = false;
                    onProcessFailed("compile error,please retry");
                    return;
                }
                // The rendered file is recorded as the middle file before the timeline is rebuilt
                // from it.
                mEditContext.getSupply().setMiddleFile(mVideoSavePath);//初步合成的地址
                ArrayList<MediaData> mediaDataArrayList = new ArrayList<>();
                mediaDataArrayList.add(mediaData);
                mEditContext.setEditorSource(mediaData);
                // The new timeline holds just the one rendered clip and is made current on both
                // the context's engine and the singleton.
                MeicamTimeline coreTimeLine = mEditContext.getEditorEngine().createTimeline(mediaDataArrayList);
                mEditContext.getEditorEngine().setCurrentTimeline(coreTimeLine);
                EditorEngine.getInstance().setCurrentTimeline(coreTimeLine);
                isCallbackIsActive = false;
                onProcessSuccess();
            }

        });
        // The height is derived from 1080 and the engine's make ratio, for the custom resolution
        // grade below.
        int customHeight = EditorEngine.getInstance().getCustomHeight(1080, mEditContext.getEditorEngine().getMakeRatio());
        // Compile settings: a 30/1 frame rate and the colour transfer entry set to "none".
        Hashtable<String, Object> hashtable = new Hashtable<>(2);
        hashtable.put("fps", new NvsRational(30, 1));
        hashtable.put("encorder color transfer", "none");
        // The suffix keeps this output apart from the plain pre-compile path that
        // YoneExportProcessor writes.
        mVideoSavePath = mEditContext.getTransferCore().getPreCompilePath() + "-before-file";
        File file = new File(mVideoSavePath);
        // Removes a leftover file so the completion probe can't read an earlier run's output as
        // this one's.
        if (file.exists()) {
            file.delete();
        }
        YOneLogger.e("---compile--first compile mVideoSavePath:" + mVideoSavePath);
        // Renders the whole timeline, from 0 to its duration.
        mEditContext.getEditorEngine().compileTimeline(mEditContext.getCoreTimeLine(), 0, mEditContext.getCoreTimeLine().getDuration()
                , mVideoSavePath, NvsStreamingContext.COMPILE_VIDEO_RESOLUTION_GRADE_CUSTOM, customHeight, 2, 2336, hashtable);
        return "";
    }


    /**
     * Returns null for an empty path or a file the SDK returns no info for; otherwise a type 1
     * entry whose duration is the SDK value divided by 1000, e.g. 5000000 becomes 5000.
     */
    private MediaData getMediaData(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        NvsStreamingContext streamingContext = NvsStreamingContext.getInstance();
        MediaData mediaData = new MediaData();
        mediaData.setPath(path);
        NvsAVFileInfo info = streamingContext.getAVFileInfo(path);
        if (info == null) {
            return null;
        }
        mediaData.setDisplayName(FileUtils.getFileName(path));
        mediaData.setType(1);
        mediaData.setDuration(info.getDuration() / 1000);
        return mediaData;
    }

    /**
     * Must follow process, which is where the observer field is assigned.
     */
    public void unregisterCallbackObserver() {
        EngineCallbackManager.get().unregisterCallbackObserver(mEngineCallbackObserver);
    }
}
