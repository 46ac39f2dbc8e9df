/*
 * Makes a silent, lower-resolution copy of the editor's source video at a path supplied by the
 * transfer core. process starts the work on a pooled thread. An existing output of at least 2048
 * bytes is reused; otherwise the source is transcoded, and progress is reported through the
 * convertor callback. Both outcomes free the convertor and end progress, then report either
 * success or failure.
 */
package com.dranero.yyjj.ui.yone.kit.common.processor;

import android.os.Bundle;

import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsMediaFileConvertor;
import com.meicam.sdk.NvsSize;
import com.veltatix.base.utils.ThreadUtils;
import com.veltatix.base.utils.YOneLogger;
import com.veltatix.myvideo.util.AppCrashHandler;
import com.zentazo.edit_business.base.AbstractProcessor;
import com.zentazo.edit_platform.YoneEditorContext;

import java.io.File;
import java.util.Hashtable;

/**
 * duplicate video silent file
 */
public class PreDuplicateProcessor extends AbstractProcessor {
    private NvsMediaFileConvertor mMediaFileConvert;
    private YoneEditorContext mEditContext;

    /**
     * Holds the last reported half-percent; it is reset to 0 after success so a later run reports
     * progress from the start.
     */
    private int progressSign = 0;

    public PreDuplicateProcessor(YoneEditorContext editContext) {
        this.mEditContext = editContext;
    }
    @Override
    protected int calculateProgressTotal() {
        return 100;
    }

    @Override
    public String process() {
        // The work runs on a cached-pool thread, so process returns null at once and the result
        // arrives through callbacks.
        ThreadUtils.getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                mMediaFileConvert = new NvsMediaFileConvertor();
                String sourcePath = mEditContext.getEditorSource().getPath();
                // Index 0 is the file name without extension and index 1 is its folder; the output
                // is folder/name.mp4.
                String[] tarFileInfo = mEditContext.getTransferCore().getSeneTarPath();
                String tarFileName = tarFileInfo[0];
                String tarFilePath = tarFileInfo[1];
                doSourceDuplicate(sourcePath,tarFileName,tarFilePath);
            }
        });
        return null;
    }
    private void doSourceDuplicate(String sourcePath, String tarFileName, String tarFilePath) {
        try {
            File tarPath = new File(tarFilePath);
            if (!tarPath.exists()) {
                tarPath.mkdirs();
            }
            File tmpFile = new File(tarFilePath + File.separator + tarFileName + ".mp4");
            // An existing output of at least 2048 bytes is reused without transcoding; a smaller
            // one is deleted and rebuilt.
            if (tmpFile.exists()) {
                if (tmpFile.length() < 2048) {
                    tmpFile.delete();
                } else {
                    doFileDuplicate(tmpFile);
                    return;
                }
            }
            mMediaFileConvert.setMeidaFileConvertorCallback(new NvsMediaFileConvertor.MeidaFileConvertorCallback() {
                @Override
                public void onProgress(long id, float progress) {
                    // A progress of 0.37 gives percent 37 and halfPercent 18.
                    int percent = (int) (progress * 100);
                    int halfPercent = percent / 2;
                    // Progress is reported only when the half-percent changes: 0.36 and 0.37 both
                    // give 18 and report once. While the value is 0, every callback reports.
                    if (progressSign == 0 || progressSign != halfPercent) {
                        progressSign = halfPercent;
                        PreDuplicateProcessor.this.onProgress();
                    }

                }

                @Override
                public void onFinish(long id, String srcFile, String destFile, int ret) {
                    File tmpFile = new File(destFile);
                    // An output under 2048 bytes, or none from a failed transcode, is deleted and
                    // reported as a failure.
                    if (tmpFile.length() < 2048) {
                        YOneLogger.e("video compress size too small error");
                        tmpFile.delete();
                        releaseConvertor();
                        onEndProgress();
                        onProcessFailed("处理失败，请重试");
                        return;
                    }
                    YOneLogger.e("----tarFileName2-------tmpFile:" + tmpFile.getName()+ "-----tmpFile path:" + tmpFile.getParent());
                    doFileDuplicate(tmpFile);
                }

                @Override
                public void notifyAudioMuteRage(long id, long audioMuteFrom, long audioMuteTo) {
                }
            }, false);
            NvsAVFileInfo avFileInfo = mEditContext.getEditorEngine().getFileInfo(mEditContext.getEditorSource());
            NvsSize size = avFileInfo.getVideoStreamDimension(0);
            int videoRotation = avFileInfo.getVideoStreamRotation(0);
            int videoWidth = size.width;//宽
            if (videoRotation == 1 || videoRotation == 3) { // 旋转90 或 270
                int videoHeight = size.height;//高
            }
            // 转码降低视频分辨率和比特率
            Hashtable<String, Object> configVideo = new Hashtable<>();
            // 消音
            configVideo.put("convertor-no-audio", true);
            // 比特率
            configVideo.put("bitrate", 800 * 256);
            int maxMasterSide = 640;
            // The output height is fixed at 640, whatever the source rotation.
            configVideo.put("custom-video-height", maxMasterSide);
            String targetPath = tarFilePath + File.separator + tarFileName + ".mp4";
            // Converts from 0 to the full source duration; the result arrives in onFinish.
            mMediaFileConvert.convertMeidaFile(sourcePath, targetPath, false, 0, avFileInfo.getDuration(), configVideo);
        } catch (Exception e) {
            // On an exception the processor ends and reports a failure.
            AppCrashHandler.getInstance().handleException(Thread.currentThread(),e);
            e.printStackTrace();
            releaseConvertor();
            onEndProgress();
            onProcessFailed("处理失败，请重试");
        }
    }
    private void doFileDuplicate(final File targetTar) {
        // The convertor is released before success is reported; the bundle sent with the message
        // is empty.
        releaseConvertor();
        Bundle bundle = new Bundle();
        onProcessMessage(bundle);
        progressSign = 0;
        onEndProgress();
        onProcessSuccess();
    }

    private void releaseConvertor() {
        // The null check and reset make repeated calls harmless, since both the failure path and
        // the success path call this.
        if (mMediaFileConvert != null) {
            mMediaFileConvert.release();
            mMediaFileConvert = null;
        }
    }
}
