/*
 * Extracts the audio track from a source video, uploads it, and fills the editor's role info from
 * the server's answer. process() shows the loading dialog and starts converting the source into an
 * audio-only, 16000 Hz mono file at the role file path. When the convertor finishes, it either
 * fails on a near-empty output or hands the file to doNet. doNet uploads the file; on a result it
 * stores the task id, the remaining points, the roles and the utterance texts, posting result
 * messages before success. The dialog shows 0 to 50 for conversion and 50 to 100 for the upload.
 */
package com.dranero.yyjj.ui.yone.kit.create_edit.processor;

import android.os.Bundle;

import com.dranero.yyjj.net.ProgressMultipartBody;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.zentazo.edit_business.base.AbstractProcessor;
import com.zentazo.edit_business.base.YoneProcessorGroup;
import com.dranero.yyjj.ui.yone.kit.vo.ResQueryConvertBean;
import com.dranero.yyjj.ui.yone.kit.vo.ResRole;
import com.dranero.yyjj.ui.yone.kit.vo.UploadConvertBean;
import com.zentazo.lib_base.view.DialogPoolHelper;
import com.dranero.yyjj.utils.DeviceUtils;
import com.meicam.sdk.NvsMediaFileConvertor;
import com.veltatix.base.utils.Utils;
import com.veltatix.base.utils.YOneLogger;
import com.zentazo.lib_base.view.CommonLoadingDialog;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.YoneEditorContext;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RoleConfigProcessor extends AbstractProcessor {
    private YoneEditorContext mEditContext;
    private String mSourcePath;
    private NvsMediaFileConvertor mMediaFileConvert;
    /**
     * Set when the dialog hands over its progress handle. Every progress update checks it for
     * null, because updates can arrive before the handle does.
     */
    private CommonLoadingDialog.ICommonDialogProgress mDialogProgress;
    private Bundle mBundle;

    public RoleConfigProcessor(YoneEditorContext yoneEditorContext, String sourcePath, IProcessorProgreeCallback callback) {
        super(callback);
        mEditContext = yoneEditorContext;
        mSourcePath = sourcePath;
        mBundle = new Bundle();
    }

    /**
     * For a mode door: progress goes to the flow's shared loading dialog.
     */
    public RoleConfigProcessor(YoneEditorContext yoneEditorContext, String sourcePath) {
        this(yoneEditorContext, sourcePath, DialogPoolHelper::setShowLoading);
    }

    @Override
    public String process() {
        try {
            mMediaFileConvert = new NvsMediaFileConvertor();
            // A null handle from the dialog is ignored, so any handle already stored is kept.
            mProgressCallback.onLoadDialog(new CommonLoadingDialog.IAttachProgress() {
                @Override
                public void onCallbackProgress(CommonLoadingDialog.ICommonDialogProgress dialogProgress) {
                    if (dialogProgress != null) {
                        mDialogProgress = dialogProgress;
                    }
                }
            });
            mMediaFileConvert.setMeidaFileConvertorCallback(new NvsMediaFileConvertor.MeidaFileConvertorCallback() {
                @Override
                public void onFinish(long taskId, String srcFile, String dstFile, int errorCode) {
                    YOneLogger.e("----l:" + taskId + "----s:" + srcFile + "-----s1:" + dstFile + "-----i:" + errorCode);
                    // The convertor is released as soon as it finishes, before the output is
                    // checked; process() creates a new one on each run.
                    mMediaFileConvert.release();
                    File f = new File(dstFile);
                    // Output under 2 * 1024 = 2048 bytes counts as having no sound: the file is
                    // deleted and the run fails. errorCode is only logged.
                    if (f.length() < 2 * 1024) {
                        YOneLogger.e("video compress size too small error");
                        f.delete();
                        onProcessFailed("视频未检测到声音");
                    } else {
                        YOneLogger.e("----tarFileName2-------tmpFile" + ":" + f.getName()
                                + "-----tmpFile path:" + f.getParent());
                        doNet(f);
                    }
                }

                @Override
                public void onProgress(long taskId, float progress) {
                    if (mDialogProgress != null) {
                        // Conversion fills the first half of the dialog. The int cast happens
                        // before the division, so progress 0.61 gives 61 / 2 = 30.
                        mDialogProgress.onProgress((int) (progress * 100) / 2, 100);
                    }
                }

                @Override
                public void notifyAudioMuteRage(long taskId, long muteStartTime, long muteEndTime) {
                }
            }, false);
            // The role directory is created up front, including any missing parents, before the
            // convertor writes its output.
            File mRoleRootDir = new File(mEditContext.getRoleInfo().getRoleSortPath());
            if (!mRoleRootDir.exists()) {
                mRoleRootDir.mkdirs();
            }
            // Convertor options: drop the video stream, resample the audio to 16000 Hz, and keep
            // one channel.
            Hashtable<String, Object> config = new Hashtable<>();
            config.put("convertor-no-video", true);
            config.put("custom-audio-sample-rate", 16000);
            config.put("custom-audio-channel", 1);
            // Converts from time 0 to the timeline's full duration into the pre-role file path.
            // The outcome is delivered later through onFinish, not returned here.
            mMediaFileConvert.convertMeidaFile(mSourcePath, mEditContext.getRoleInfo().getPreRoleFilePath(), false, 0, mEditContext.getCoreTimeLine().getDuration(), config);
        } catch (Exception e) {
            // On an exception the error is logged and the convertor released; no failure callback
            // is made from this path.
            YOneLogger.e("----" + this.getClass().getName() + "process --> " + e);
            if (mMediaFileConvert != null) {
                mMediaFileConvert.release();
            }
        }
        return null;
    }

    private void doNet(File file) {
        Map headerMaps = new HashMap<>();
        // The sign header is the device id followed by a random UUID, so it differs on every
        // upload. The index header is always "0".
        headerMaps.put("sign", DeviceUtils.getDeviceId(Utils.getApp()) + UUID.randomUUID().toString());
        headerMaps.put("index", String.valueOf(0));
        RetrofitRequest.sendFileRequest("scenedetect/original/upload", file, headerMaps, new ProgressMultipartBody.UploadProgressListener() {
            @Override
            public void onProgress(long progress, long size) {
                // upload covers the second half of the dialog progress
                if (mDialogProgress != null) {
                    // The float cast keeps the fraction from truncating to zero. For example, 250
                    // of 1000 bytes gives (int)(0.25 * 50) + 50 = 12 + 50 = 62.
                    mDialogProgress.onProgress((int) ((float) progress / size * 50) + 50, 100);
                }
            }
        }, new Subscriber<UploadConvertBean>() {
            @Override
            public void onResult(UploadConvertBean result) {
                if (mDialogProgress != null) {
                    // The dialog is set to 100 as soon as any response arrives, before the result
                    // is checked for null.
                    mDialogProgress.onProgress(100, 100);
                }
                if (result != null) {
                    YOneTransferCore.YOneRole mRole = mEditContext.getRoleInfo();
                    mRole.setTaskId(result.getTaskId());

                    mBundle.clear();
                    // Code 0 is posted to the processor group right away. The same bundle is
                    // posted again just before success, after the role info has been filled.
                    mBundle.putInt(YoneProcessorGroup.PROCESSOR_RESULT_MSG, 0);
                    onProcessMessage(mBundle);
                    // The remaining points count is updated from every non-null result, whether or
                    // not it carries role data.
                    mEditContext.getTransferCore().setCurrentSurplusNum(result.getPointSurplusNum());
                    // Roles and utterances are read only when the response has a result object;
                    // otherwise only the task id and the points count change.
                    if (result.getResult() != null) {
                        List<ResRole> resRoleList = result.getRoleList();
                        if (resRoleList != null) {
                            // Existing roles are replaced only when the response includes a role
                            // list; a null list leaves the current roles in place.
                            mRole.getRoleInfos().clear();
                            for (ResRole resRole : resRoleList) {
                                mRole.addRole(
                                        resRole.getEndTime(),
                                        resRole.getStartTime(),
                                        resRole.getRoleId(),
                                        resRole.getRoleName()
                                );
                            }
                        }

                        ResQueryConvertBean resQueryConvertBean = result.getResult();
                        if (resQueryConvertBean != null) {
                            ResQueryConvertBean.TaskQueryDesc queryDesc = resQueryConvertBean.getResp();
                            if (queryDesc != null) {
                                for (ResQueryConvertBean.TaskQueryDesc.AIUtterances aiUtterances : queryDesc.getUtterances()) {
                                    // Each utterance becomes a text entry with index 0, the new
                                    // task id, its text, two empty fields and its own times.
                                    // Entries are appended, and earlier text entries are not
                                    // cleared here.
                                    mRole.addTextSlice(
                                            mRole.buildDesc(
                                                    0,
                                                    result.getTaskId(),
                                                    aiUtterances.getText(),
                                                    "",
                                                    "",
                                                    aiUtterances.getStart_time(),
                                                    aiUtterances.getEnd_time()
                                            )
                                    );
                                }
                                // totalText holds the full transcript string from the response.
                                mRole.totalText = queryDesc.getText();
                            }
                        }
                    }
                    onProcessMessage(mBundle);
                    onProcessSuccess();
                }
            }

            @Override
            public void onAfterFailure(int code, String msg) {
                super.onAfterFailure(code, msg);
                mBundle.clear();
                // On failure the group first receives code -1. The dialog is then pushed to 100,
                // the failure is reported, and finally the dialog is switched to its error state.
                mBundle.putInt(YoneProcessorGroup.PROCESSOR_RESULT_MSG, -1);
                onProcessMessage(mBundle);
                if (mDialogProgress != null) {
                    mDialogProgress.onProgress(100, 100);
                }
                onProcessFailed(msg);
                if (mDialogProgress != null) {
                    mDialogProgress.onError();
                }
            }
        });
    }

}
