/*
 * Compresses the editor's source video to a small silent MP4 and uploads it, storing the returned
 * file URL in the transfer core as the effect path. process() moves the work to a cached thread
 * pool and returns null at once, so the outcome arrives later through onProcessSuccess or
 * onProcessFailed. doSourceDuplicate either reuses an earlier output of at least 2048 bytes or
 * runs the SDK convertor, whose finish callback hands the file to doFileDuplicate for upload.
 * progressSign carries the conversion progress so the upload listener can add to it on the same
 * dialog.
 */
package com.dranero.yyjj.ui.yone.kit.common.processor;

import android.os.Bundle;

import com.dranero.yyjj.net.ProgressMultipartBody;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.zentazo.edit_business.base.AbstractProcessor;
import com.dranero.yyjj.ui.yone.kit.vo.UploadConvertBean;
import com.zentazo.lib_base.view.DialogPoolHelper;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsMediaFileConvertor;
import com.meicam.sdk.NvsSize;
import com.veltatix.base.utils.ThreadUtils;
import com.veltatix.base.utils.YOneLogger;
import com.veltatix.myvideo.util.AppCrashHandler;
import com.zentazo.lib_base.view.CommonLoadingDialog;
import com.zentazo.edit_platform.YoneEditorContext;

import java.io.File;
import java.util.Hashtable;
import java.util.Random;

/**
 * desc   : 强制压缩流程逻辑控制器
 */
public class ReDuplicateProcessor extends AbstractProcessor {

    private YoneEditorContext mEditContext;
    private NvsMediaFileConvertor mMediaFileConvert;
    /**
     * Last shown progress. Conversion sets it, upload adds to it, and it is reset to 0 after
     * success or a compression failure.
     */
    private int progressSign = 0;
    private CommonLoadingDialog.ICommonDialogProgress mDialogProgress;

    public ReDuplicateProcessor(YoneEditorContext editContext , IProcessorProgreeCallback callback) {
        super(callback);
        mEditContext = editContext;
    }

    /**
     * For a mode door: progress goes to the flow's shared loading dialog.
     */
    public ReDuplicateProcessor(YoneEditorContext editContext) {
        this(editContext, DialogPoolHelper::setShowLoading);
    }

    @Override
    public String process() {
        // Conversion setup and file checks run off the calling thread, and failures are posted
        // back with runOnUiThread.
        ThreadUtils.getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                mMediaFileConvert = new NvsMediaFileConvertor();
                mProgressCallback.onLoadDialog(new CommonLoadingDialog.IAttachProgress() {
                    @Override
                    public void onCallbackProgress(CommonLoadingDialog.ICommonDialogProgress dialog) {
                        mDialogProgress = dialog;
                    }
                });
                String path = mEditContext.getEditorSource().getPath();
                // Element 0 is used as the target file name without extension and element 1 as its
                // directory.
                String[] tmpPathinfo = mEditContext.getTransferCore().getDuplicateTarPath();
                doSourceDuplicate(path, tmpPathinfo[0], tmpPathinfo[1]);
            }
        });
        return null;
    }

    private void doSourceDuplicate(String oriPath,String tarFileName, String tarFilePath) {
        try {
            File tarFilePathDir = new File(tarFilePath);
            if (!tarFilePathDir.exists()) {
                tarFilePathDir.mkdirs();
            }
            String targetFile = tarFilePath + File.separator + tarFileName + ".mp4";
            File tmpsFile = new File(targetFile);
            // An earlier output under 2048 bytes is deleted and converted again; a larger one is
            // uploaded directly, without conversion.
            if (tmpsFile.exists()) {
                if (tmpsFile.length() < 2048) {
                    tmpsFile.delete();
                } else {
                    doFileDuplicate(tmpsFile);
                    return;
                }
            }
            mMediaFileConvert.setMeidaFileConvertorCallback(new NvsMediaFileConvertor.MeidaFileConvertorCallback() {
                Random ra = new Random();
                int max = 0;
                @Override
                public void onProgress(long taskId, float progress) {
                    // Conversion covers the first half of the bar: progress 0.4 becomes 40, then
                    // 20. A random 0 to 4 is added to a running bonus until the bonus reaches 30,
                    // so the bonus tops out at 33 and the shown value at 83. For example, 20 plus
                    // a bonus of 12 shows 32.
                    int progrInt = (int) (progress * 100);
                    progrInt = progrInt / 2;
                    if (progressSign == 0 || progressSign != progrInt) {
                        int extra = ra.nextInt(5);
                        extra = max >= 30 ? 0 : extra;
                        max += extra;
                        progressSign = progrInt + max;
                        if (mDialogProgress != null) {
                            mDialogProgress.onProgress(progressSign, 100);
                        }
                    }
                }

                @Override
                public void onFinish(long taskId, String inputPath, String outputPath, int result) {
                    File tmpFile = new File(outputPath);
                    // A failed conversion or output under 2048 bytes is deleted and the flow stops
                    // there, with no upload and the failure reported.
                    if (result != NvsMediaFileConvertor.CONVERTOR_ERROR_CODE_NO_ERROR || tmpFile.length() < 2048) {
                        YOneLogger.e("video compress size too small error");
                        tmpFile.delete();
                        if (mDialogProgress != null) {
                            mDialogProgress.onError();
                        }
                        progressSign = 0;
                        ThreadUtils.runOnUiThread(() -> onProcessFailed("视频压缩失败"));
                        return;
                    }
                    YOneLogger.e("----tarFileName2-------tmpFile:" + tmpFile.getName() + "-----tmpFile path:" + tmpFile.getParent());
                    doFileDuplicate(tmpFile);
                }

                public void notifyAudioMuteRage(long startNs, long endNs, long duration) {
                }
            }, false);
            NvsAVFileInfo avFileinfo = mEditContext.getEditorEngine().getFileInfo(mEditContext.getEditorSource());
            NvsSize size = avFileinfo.getVideoStreamDimension(0);
            long rotation = avFileinfo.getVideoStreamRotation(0);
            final int width = size.width;
            // Rotation codes 1 and 3 swap the sides, so sizeW is the width after rotation.
            int sizeW = rotation == 1 || rotation == 3 ? size.height : width;
            Hashtable<String, Object> paramMap = new Hashtable<>();
            paramMap.put("convertor-no-audio", true);
            // Audio is dropped. A rotated width over 1080 gets bitrate 128 and height 120;
            // anything else gets bitrate 300 and height 240.
            if (sizeW > 1080) {
                paramMap.put("bitrate", 128);
                paramMap.put("custom-video-height", 120);
            } else {
                paramMap.put("bitrate", 300);
                paramMap.put("custom-video-height", 240);
            }
            // The whole file is converted, from 0 to the source duration, into targetFile, and
            // onFinish continues the flow.
            mMediaFileConvert.convertMeidaFile(oriPath, targetFile, false, 0, avFileinfo.getDuration(), paramMap);
        } catch (Exception e) {
            // Any exception while preparing or starting the conversion is reported to the crash
            // handler and ends the run as a compression failure.
            AppCrashHandler.getInstance().handleException(Thread.currentThread()
                    , new Throwable("video compress error:" + e.getMessage()));
            e.printStackTrace();
            if (mDialogProgress != null) {
                mDialogProgress.onError();
            }
            progressSign = 0;
            ThreadUtils.runOnUiThread(() -> onProcessFailed("视频压缩失败"));
        }
    }

    private void doFileDuplicate(File tmpFile) {
        // The upload endpoint depends on the editor mode, and the default mode uses the dedup
        // path.
        RetrofitRequest.sendFileRequestWithProgress((mEditContext.checkCurrentEditor(YoneEditorContext.EditorMode.type_default)
                ? "/scenedetect/dedup/videofile/upload" : "scenedetect/videofile/upload"), tmpFile, new ProgressMultipartBody.UploadProgressListener() {
            @Override
            public void onProgress(long currentBytes, long totalBytes) {
                if (mDialogProgress != null) {
                    // Upload adds up to 20 on top of the conversion progress. For example, 70 at
                    // half upload shows 80. Values of 100 or more are held back so that only
                    // onResult shows 100.
                    int shownProgress = (int) (((float) currentBytes / totalBytes) * 20);
                    shownProgress = progressSign + shownProgress;
                    if (shownProgress < 100) {
                        mDialogProgress.onProgress(shownProgress, 100);
                    }
                }
            }
        }, new Subscriber<UploadConvertBean>() {
            @Override
            public void onResult(UploadConvertBean mData) {
                // A null response still completes: the effect path is left unchanged, the dialog
                // shows 100, and an empty Bundle message is sent before the success report.
                if (mData != null) {
                    mEditContext.getTransferCore().setEffectPath(mData.getFileUrl());
                }
                if (mDialogProgress != null) {
                    mDialogProgress.onProgress(100, 100);
                }
                onProcessMessage(new Bundle());
                onProcessSuccess();
                YOneLogger.e("----UploadConvertBean:" + mData);
                progressSign = 0;
            }

            @Override
            public void onAfterFailure(int code, String msg) {
                // progressSign is reset only when a dialog is attached, and the failure message is
                // passed on unchanged.
                super.onAfterFailure(code, msg);
                if (mDialogProgress != null) {
                    mDialogProgress.onError();
                    progressSign = 0;
                }
                onProcessFailed(msg);
            }
        });
    }
}
