/*
 * Renders the core timeline to the pre-compile path and, if that works, replaces the editor's
 * timeline with one built from the rendered file. Unlike the before-export step, it shows full
 * 0–100 progress. Failure signals are recorded in a flag and acted on only in onCompileCompleted,
 * with separate messages for cancel and failure. onProcessStart runs before the rebuild. The
 * observer isn't kept in a field, and logicFlowMode appears only in log output. The two-argument
 * constructor sends progress to the shared loading dialog through
 * DialogPoolHelper::setShowLoading.
 */
package com.dranero.yyjj.ui.yone.kit.common.processor;

import android.text.TextUtils;

import com.zentazo.edit_business.base.AbstractProcessor;
import com.zentazo.lib_base.view.DialogPoolHelper;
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

import java.util.ArrayList;
import java.util.Hashtable;

public class YoneExportProcessor extends AbstractProcessor {
    /**
     * isActive returns this; each terminal branch of onCompileCompleted sets it to false before
     * reporting.
     */
    boolean isCallbackIsActive = true;
    private CommonLoadingDialog.ICommonDialogProgress mDialogProgress;
    private YoneEditorContext mEditContext;
    private String mVideoSavePath;
    /**
     * Read only when logging onCompileFailed.
     */
    private final int logicFlowMode;

    public YoneExportProcessor(int code, YoneEditorContext editContext, IProcessorProgreeCallback progreeCallback) {
        super(progreeCallback);
        mEditContext = editContext;
        logicFlowMode = code;
    }

    /**
     * For a mode door: progress goes to the flow's shared loading dialog.
     */
    public YoneExportProcessor(int code, YoneEditorContext editContext) {
        // The method reference serves as the IProcessorProgreeCallback that onLoadDialog is called
        // on.
        this(code, editContext, DialogPoolHelper::setShowLoading);
    }


    @Override
    public String process() {
        mProgressCallback.onLoadDialog(new CommonLoadingDialog.IAttachProgress() {
            @Override
            public void onCallbackProgress(CommonLoadingDialog.ICommonDialogProgress progress) {
                mDialogProgress = progress;
            }
        });
        EngineCallbackManager.get().registerCallbackObserver(new EngineCallbackObserver() {
            // Set by onCompileFailed or onCompileError and read once, when the compile completes.
            private boolean compileFailed;

            @Override
            public boolean isActive() {
                return isCallbackIsActive;
            }

            @Override
            public void onCompileProgress(NvsTimeline timeline, int progress) {
                // Progress events that arrive before the dialog has handed over its handle are
                // dropped.
                if (mDialogProgress != null) {
                    // Progress is passed through unscaled: 50 shows 50 of 100.
                    mDialogProgress.onProgress(progress, 100);
                }
            }

            @Override
            public void onCompileFinished(NvsTimeline timeline) {
                YOneLogger.e("---compile--onCompileFinished");
            }

            @Override
            public void onCompileFailed(NvsTimeline timeline) {
                YOneLogger.e(logicFlowMode + ":logicFlowMode" + "---error--first compile out failed");
                // Nothing is reported here; onCompileCompleted turns this flag into a failure.
                compileFailed = true;
            }

            @Override
            public void onCompileError(int errorType, String info, int filePathBuf) {
                // Errors are logged and mark the compile as failed for the completion callback.
                YOneLogger.e("first compile error desc------errorType:" + errorType + "-----info:" + info + "--------flags:" + filePathBuf);
                compileFailed = true;
            }

            @Override
            public void onCompileCompleted(NvsTimeline timeline, boolean isCanceled) {
                YOneLogger.e("---compile--first compile completed");
                // A cancelled compile left no whole file to rebuild the timeline from.
                if (isCanceled) {
                    isCallbackIsActive = false;
                    onProcessFailed("合成已取消");
                    return;
                }
                // Checked after the cancel test, so a cancel that also raised an error reports the
                // cancel message.
                if (compileFailed) {
                    isCallbackIsActive = false;
                    onProcessFailed("合成失败");
                    return;
                }
                // Reached only for a compile that wasn't cancelled and raised no error, before the
                // file is probed.
                onProcessStart();
                mEditContext.getSupply().setMiddleFile(mVideoSavePath);//初步合成的地址
                ArrayList<MediaData> mediaDataArrayList = new ArrayList<>();
                // A null result means the SDK returned no info for the file; this still fails
                // after setMiddleFile has already recorded the path.
                MediaData mediaData = getMediaData(mVideoSavePath);
                if (mediaData == null) {
                    isCallbackIsActive = false;
                    onProcessFailed("合成失败");
                    return;
                }
                mediaDataArrayList.add(mediaData);
                mEditContext.setEditorSource(mediaData);
                // The one clip becomes a new timeline, made current on both the context's engine
                // and the singleton.
                MeicamTimeline coreTimeLine = mEditContext.getEditorEngine().createTimeline(mediaDataArrayList);
                mEditContext.getEditorEngine().setCurrentTimeline(coreTimeLine);
                EditorEngine.getInstance().setCurrentTimeline(coreTimeLine);
                isCallbackIsActive = false;
                onProcessSuccess();
            }

        });
        // The height comes from 1080 and the make ratio, for the custom resolution grade below.
        int customHeight = EditorEngine.getInstance().getCustomHeight(1080, mEditContext.getEditorEngine().getMakeRatio());
        Hashtable<String, Object> hashtable = new Hashtable<>(2);
        hashtable.put("fps", new NvsRational(30, 1));
        hashtable.put("encorder color transfer", "none");
        // This plain pre-compile path is what setMiddleFile records and getMediaData probes.
        mVideoSavePath = mEditContext.getTransferCore().getPreCompilePath();
        YOneLogger.e("---compile--first compile mVideoSavePath:" + mVideoSavePath);
        // Renders the full timeline from 0 to its duration with a 30/1 frame rate and colour
        // transfer "none".
        mEditContext.getEditorEngine().compileTimeline(mEditContext.getCoreTimeLine(), 0, mEditContext.getCoreTimeLine().getDuration()
                , mVideoSavePath, NvsStreamingContext.COMPILE_VIDEO_RESOLUTION_GRADE_CUSTOM, customHeight, 2, 2336, hashtable);
        // The empty string says nothing about the result, which comes only through the callbacks.
        return "";
    }


    /**
     * Returns null for a null or empty path or a file with no SDK info; otherwise a type 1 entry
     * with its duration divided by 1000.
     */
    private MediaData getMediaData(String path) {
        if (path == null || TextUtils.isEmpty(path)) {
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
}
