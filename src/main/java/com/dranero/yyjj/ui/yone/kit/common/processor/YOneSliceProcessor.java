/*
 * Cuts each slice of the source media into an audio-only file (no video, 16000 Hz, one channel)
 * and uploads each file. The timed utterances the server returns become the slice's text
 * descriptions. process starts one conversion per slice and records the converter task id against
 * its slice in taskIds. onFinish passes each finished file to doNet. Each upload reply removes its
 * slice from taskIds, and success is reported once the map is empty. Slice statuses move from -2
 * while working to 0 on a result, or to -3 on a short file or a failure. Each change is announced
 * through onProcessMessage with a Bundle holding a slice index.
 */
package com.dranero.yyjj.ui.yone.kit.common.processor;

import android.os.Bundle;

import com.dranero.yyjj.net.ProgressMultipartBody;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.zentazo.edit_business.base.AbstractProcessor;
import com.zentazo.edit_business.base.YoneProcessorGroup;
import com.dranero.yyjj.ui.yone.kit.vo.ResQueryConvertBean;
import com.dranero.yyjj.ui.yone.kit.vo.UploadConvertBean;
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

public class YOneSliceProcessor extends AbstractProcessor {

    private final YoneEditorContext mEditContext;
    private final YOneTransferCore.YOneSliceSign mSliceSign;
    private final String mSourcePath;
    private CommonLoadingDialog.ICommonDialogProgress mDialogProgress;
    private final String processName = "slice-processor";
    private final String processSuccess = "slice-processor-success";
    /**
     * Pending work, keyed by converter task id. It serves as the completion counter and as the
     * progress divisor, and emptying it is what ends a run.
     */
    private final Map<Long, YOneTransferCore.YOneSliceSign.YOneSlice> taskIds = new HashMap<>();
    private NvsMediaFileConvertor mMediaFileConvert;
    /**
     * One Bundle reused for every message, so it is cleared before each put.
     */
    Bundle mBundle = new Bundle();
    /**
     * Last conversion progress value. The upload progress is scaled from it and added to it, and
     * it is reset to 0 when a run ends.
     */
    private int progressSign = 0;

    public YOneSliceProcessor(YoneEditorContext mEditContext, IProcessorProgreeCallback callback) {
        super(callback);
        this.mEditContext = mEditContext;
        mSliceSign = mEditContext.getSliceSign();
        mSourcePath = mEditContext.getEditorSource().getPath();
    }

    @Override
    public String process() {
        try {
            taskIds.clear();
            // The previous converter is released before a new one replaces it.
            if (mMediaFileConvert != null) {
                mMediaFileConvert.release();
            }
            mMediaFileConvert = new NvsMediaFileConvertor();
            // The dialog arrives through a callback and is kept only when non-null. Progress calls
            // check for null, since it may not have arrived yet.
            mProgressCallback.onLoadDialog((mDialogProgress) -> {
                if (mDialogProgress != null)
                    YOneSliceProcessor.this.mDialogProgress = mDialogProgress;
            });
            mMediaFileConvert.setMeidaFileConvertorCallback(new NvsMediaFileConvertor.MeidaFileConvertorCallback() {

                @Override
                public void notifyAudioMuteRage(long taskId, long muteStartTimeMs, long muteEndTimeMs) {
                }

                @Override
                public void onProgress(long taskId, float progress) {
                    // Guards against dividing by the size of an empty map once a run has ended or
                    // failed.
                    if (taskIds.isEmpty()) return;
                    // 100 / size is integer division. With 2 tasks and progress 0.5, this gives
                    // (int)(0.5 × 50) / 2 = 12, so conversion alone fills at most the first half
                    // of the bar.
                    int realProgress = (int) (progress * (100 / taskIds.size())) / 2;
                    progressSign = realProgress;
                    if (mDialogProgress != null)
                        mDialogProgress.onProgress(realProgress, 100);
                }

                @Override
                public void onFinish(long taskId, String sourceFilePath, String convertedFilePath, int appendingTrackIndex) {

                    File file = new File(convertedFilePath);
                    YOneTransferCore.YOneSliceSign.YOneSlice mSlice = taskIds.get(taskId);
                    if (mSlice == null) return;
                    // A converted file under 2048 bytes fails the whole run. Clearing taskIds
                    // makes conversions that finish later return early at the null slice lookup,
                    // and the message names the slice index.
                    if (file.length() < 2048) {
                        mSlice.setStatus(-3);
                        taskIds.clear();
                        onProcessFailed("第" + appendingTrackIndex + "段片段较短,请调整片段大小");
                        mBundle.clear();
                        mBundle.putInt(YoneProcessorGroup.PROCESSOR_RESULT_MSG, mSlice.getSliceIndex());
                        onProcessMessage(mBundle);
                        return;
                    }
                    doNet(file, mSlice);
                }
            }, false);
            final File fileDir = new File(mSliceSign.getSliceSignRootPath());
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }

            for (int i = 0; i < mSliceSign.getSlicesList().size(); i++) {
                YOneTransferCore.YOneSliceSign.YOneSlice mSlice = mSliceSign.getSlicesList().get(i);
                String fileName = mSlice.getAssetName();
                String targetPath = mSliceSign.getSliceSignRootPath() + File.separator + fileName;
                // Marking each slice as working and announcing its index lets the list refresh
                // that row before conversion starts.
                mSlice.setStatus(-2);
                mBundle.clear();
                mBundle.putInt(YoneProcessorGroup.PROCESSOR_RESULT_MSG, mSlice.getSliceIndex());
                onProcessMessage(mBundle);
                File mFile = new File(targetPath);
                // An existing output means the slice is being heard again, so the old file is
                // deleted and its texts are cleared. A missing one is created empty.
                if (!mFile.exists()) {
                    mFile.createNewFile();
                } else {
                    mFile.delete();
                    // 重置tts翻译字幕
                    if (mSlice.getSliceText() != null) {
                        mSlice.getSliceText().clearTextSlices();
                    }
                }
                YOneLogger.e(mSlice.getSliceIndex() + "---------mSlice.sliceStartIndex+" + mSlice.sliceEndIndex + "------mSlice.sliceEndIndex:" + mSlice.sliceStartIndex);
                Hashtable<String, Object> convertOption = new Hashtable<>();
                convertOption.put("convertor-no-video", true);
                convertOption.put("custom-audio-sample-rate", 16000);
                convertOption.put("custom-audio-channel", 1);
                // The slice's start and end indexes bound the cut. The returned task id is stored
                // both on the slice as upId and in taskIds, and upId is what the upload callbacks
                // use to remove the entry.
                long taskId = mMediaFileConvert.convertMeidaFile(mSourcePath, targetPath, false, mSlice.sliceStartIndex, mSlice.sliceEndIndex, convertOption);
                mSlice.upId = taskId;
                taskIds.put(taskId, mSlice);
            }

        } catch (Exception e) {
            YOneLogger.e("---" + getClass().getName() + "process -->" + e);
            onProcessFailed(e.getMessage());
            return processSuccess;
        }
        // With no slices, no callback will ever fire, so success is reported here directly. For a
        // draft, the effect config is also reset.
        if (taskIds.size() == 0) {
            onProcessSuccess();
            if (mEditContext != null && mEditContext.getTransferCore().isDraft()) {
                mEditContext.getTransferCore().setEffectConfig(null);
            }
        }
        return processSuccess;
    }

    @Override
    public String processorName() {
        return processName;
    }

    /**
     * Uploads one converted file. The editor mode selects between the two upload paths. Headers
     * carry the parent sign UUID, a per-request sign made of the device id plus a random UUID, and
     * the slice index.
     */
    private void doNet(File file, YOneTransferCore.YOneSliceSign.YOneSlice mSlice) {
        String requestUrl = "scenedetect/videofile/upload";
        if (mEditContext.checkCurrentEditor(YoneEditorContext.EditorMode.type_default)) {
            requestUrl = "/scenedetect/dedup/videofile/upload";
        }
        Map<String, String> header = new HashMap();
        header.put("unique", mSliceSign.getSignParentUUID());
        header.put("sign", DeviceUtils.getDeviceId(Utils.getApp()) + UUID.randomUUID().toString());
        header.put("index", String.valueOf(mSlice.getSliceIndex()));
        RetrofitRequest.sendFileRequest(requestUrl, file, header, new ProgressMultipartBody.UploadProgressListener() {
            @Override
            public void onProgress(long progress, long max) {
                // Upload progress adds a share of progressSign to progressSign. With progressSign
                // 50 and half the bytes sent, this gives 25 + 50 = 75. Exactly 100 is left for the
                // final report.
                int sign = (int) (((float) progress / max) * progressSign);
                int realProgress = sign + progressSign;
                if (realProgress == 100) return;
                if (mDialogProgress != null)
                    mDialogProgress.onProgress(realProgress, 100);
            }
        }, new Subscriber<UploadConvertBean>() {

            @Override
            public void onResult(UploadConvertBean uploadConvertBean) {
                if (uploadConvertBean != null) {
                    //确定文件段落属于哪个slice，在fileConvert返回
                    YOneTransferCore.YOneSliceSign.YOneSlice slice = taskIds.remove(mSlice.upId);
                    // A slice already removed, for example after the map was cleared by a failure,
                    // is ignored.
                    if (slice == null) return;
                    slice.setTaskId(uploadConvertBean.getTaskId());
                    mBundle.clear();
                    // This message carries the slice's layout position, whereas the other messages
                    // carry the slice index.
                    mBundle.putInt(YoneProcessorGroup.PROCESSOR_RESULT_MSG, mSlice.getLayoutPosition());
                    onProcessMessage(mBundle);
                    // The server's remaining point count is stored on the transfer core with each
                    // reply.
                    mEditContext.getTransferCore().setCurrentSurplusNum(uploadConvertBean.getPointSurplusNum());
                    if (uploadConvertBean.getResult() != null) {
                        mSlice.setStatus(0);
                        mSlice.setSignUUId(mSliceSign.getSignParentUUID());

                        ResQueryConvertBean convert = uploadConvertBean.getResult();

                        if (convert != null && convert.getResp() != null) {
                            YOneTransferCore.YOneSliceSign.YOneAIText mSliceText = slice.getSliceText();
                            ResQueryConvertBean.TaskQueryDesc taskQueryDesc = convert.getResp();
                            if (taskQueryDesc != null) {
                                List<ResQueryConvertBean.TaskQueryDesc.AIUtterances> utterancesList = taskQueryDesc.getUtterances();
                                // The utterances are timed from the slice's own sound. Where the
                                // slice's sentences carry the video's times (HandleCaptionProcessor
                                // takes them as they are in these modes), they take the slice's start.
                                long offset = mEditContext.checkCurrentEditor(YoneEditorContext.EditorMode.mode_create, YoneEditorContext.EditorMode.type_auto_mux,
                                        YoneEditorContext.EditorMode.mode_choose_wisely_will) ? slice.sliceStartIndex / 1000 : 0;
                                // Slices of these modes hold the sentences of their own speech already (the
                                // marked ones, the montage's hearing): the heard ones take their place, as on
                                // a re-hearing.
                                if (mEditContext.checkCurrentEditor(YoneEditorContext.EditorMode.type_auto_mux, YoneEditorContext.EditorMode.mode_mix_mux)) {
                                    mSliceText.clearTextSlices();
                                }
                                for (ResQueryConvertBean.TaskQueryDesc.AIUtterances tDesc : utterancesList) {
                                    // Each utterance becomes one description under the server's
                                    // task id, with two empty text fields, and is appended to the
                                    // slice text.
                                    YOneTransferCore.YOneAITextDesc aiDesc = mSliceText.buildDesc(mSliceText.sliceNameIndex, uploadConvertBean.getTaskId(), tDesc.getText(), "", "", tDesc.getStart_time() + offset, tDesc.getEnd_time() + offset);
                                    mSliceText.addTextSlice(aiDesc);
                                }
                                mSliceText.totalText = taskQueryDesc.getText();
                            }
                        }

                    } else {
                        // A reply without a result marks the slice failed. Its entry has already
                        // been removed, so it still counts toward completion.
                        mSlice.setStatus(-3);
                    }
                    // The last reply ends the run with an empty message, success, and a full bar.
                    if (taskIds.size() == 0) {
                        mBundle.clear();
                        onProcessMessage(mBundle);
                        onProcessSuccess();
                        if (mDialogProgress != null)
                            mDialogProgress.onProgress(100, 100);
                        progressSign = 0;
                    }
                }
            }

            // A failed upload marks its slice and announces its index. Failure is reported only
            // when it was the last pending entry, while the dialog's error is signalled on every
            // failed upload.
            @Override
            public void onAfterFailure(int code, String errorMsg) {
                super.onAfterFailure(code, errorMsg);
                mSlice.setStatus(-3);
                mBundle.clear();
                mBundle.putInt(YoneProcessorGroup.PROCESSOR_RESULT_MSG, mSlice.getSliceIndex());
                onProcessMessage(mBundle);
                taskIds.remove(mSlice.upId);
                if (taskIds.size() == 0) {
                    if (mDialogProgress != null)
                        mDialogProgress.onProgress(100, 100);
                    onProcessFailed(errorMsg);
                }
                progressSign = 0;
                if (mDialogProgress != null) {
                    mDialogProgress.onError();
                }
            }
        });
    }


}
