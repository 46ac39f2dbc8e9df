/*
 * Builds speaker-tagged subtitle data for the editor in two asynchronous stages: extract the audio
 * of the source video, then upload it for recognition. process() either finishes at once, when a
 * stored retry flag says the subtitles are already loaded, or starts the media conversion and
 * returns null; completion comes later through the convertor callback and then the upload
 * callback, ending in onProcessSuccess or onProcessFailed. Progress runs 0 to 50 during extraction
 * and 49 to 99 during upload, both sent through callProcess. On an upload result, the editor
 * context's slice sign is rebuilt as one slice covering the timeline, filled with one text entry
 * per utterance plus speaker and split groupings.
 */
package com.dranero.yyjj.ui.yone.kit.auto_mux_edit.processor;

import android.os.Bundle;

import com.dranero.yyjj.net.ProgressMultipartBody;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.NoPrintResponseSubscriber;
import com.dranero.yyjj.ui.yone.kit.vo.ResQueryConvertBean;
import com.dranero.yyjj.ui.yone.kit.vo.ResQueryConvertBean.TaskQueryDesc;
import com.dranero.yyjj.ui.yone.kit.vo.UploadConvertBean;
import com.meicam.sdk.NvsMediaFileConvertor;
import com.veltatix.base.utils.YOneLogger;
import com.zentazo.edit_business.base.AbstractProcessor;
import com.zentazo.edit_platform.YOneTransferCore.YOneAITextDesc;
import com.zentazo.edit_platform.YOneTransferCore.YOneSliceSign;
import com.zentazo.edit_platform.YOneTransferCore.YOneSliceSign.YOneAIText;
import com.zentazo.edit_platform.YoneEditorContext;
import com.zentazo.edit_platform.util.MMKVS;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AutoMuxProcessor extends AbstractProcessor {
    private YoneEditorContext mEditContext;
    private String mSourcePath;
    private Bundle mBundle;
    /**
     * Held only while a conversion runs; releaseConvertor frees and nulls it when the conversion
     * finishes or an exception is caught.
     */
    private NvsMediaFileConvertor mMediaFileConvert;

    public AutoMuxProcessor(YoneEditorContext mEditContext, String mSourcePath) {
        this.mEditContext = mEditContext;
        this.mSourcePath = mSourcePath;
        this.mBundle = new Bundle();
    }

    @Override
    public String process() {
        try {
            // AutoMuxRetryProcessor sets this flag after a subtitle query with a resp. When it is
            // true, extraction and upload are skipped and success is reported at once; the flag is
            // used up here, so the next run works on fresh data. It defaults to false.
            boolean autoMuxRetry = MMKVS.getMmkv().decodeBool("AutoMuxRetryProcessorStatus", false);
            if (autoMuxRetry) {
                MMKVS.getMmkv().encode("AutoMuxRetryProcessorStatus", false);
                onProcessMessage(mBundle);
                onEndProgress();
                onProcessSuccess();
                // Returns an empty string here, while the conversion path and the exception path
                // return null.
                return "";
            } else {
                // A fresh convertor for each run; the callback set next drives the rest of the
                // work once conversion ends.
                mMediaFileConvert = new NvsMediaFileConvertor();
                mMediaFileConvert.setMeidaFileConvertorCallback(new NvsMediaFileConvertor.MeidaFileConvertorCallback() {
                    // progress=0.6 reports 30 and progress=1 reports 50, the end of the extraction half.
                    @Override
                    public void onProgress(long taskId, float progress) {
                        //抽取声音占总进度的前一半
                        callProcess((int) (progress * 100 / 2f));
                    }

                    @Override
                    public void onFinish(long taskId, String srcFile, String dstFile, int errorCode) {
                        YOneLogger.e("----l:" + taskId + "----s:" + srcFile + "-----s1:" + dstFile + "-----i:" + errorCode);
                        // The convertor is released before the output is checked, so it is freed
                        // on both the failure path and the upload path.
                        releaseConvertor();
                        File file = new File(dstFile);
                        // An output under 2048 bytes counts as a failed extraction. It is deleted,
                        // not uploaded, and the failure is reported.
                        if (file.length() < 2048) {
                            YOneLogger.e("video compress size too small error");
                            file.delete();
                            onEndProgress();
                            onProcessFailed("视频未检测到声音");
                            return;
                        }
                        YOneLogger.e("----tarFileName2-------tmpFile:" + file.getName() + "-----tmpFile path:" + file.getParent());
                        // The upload starts from inside the convertor callback, so the network
                        // stage follows extraction only once the output file exists.
                        doNet(file);
                    }

                    @Override
                    public void notifyAudioMuteRage(long taskId, long muteStartTime, long muteEndTime) {

                    }
                }, false);
                // Creates the role sort directory if missing, before the conversion writes its
                // output.
                File file = new File(mEditContext.getRoleInfo().getRoleSortPath());
                if (!file.exists()) file.mkdirs();
                Hashtable<String, Object> videoAudioDictOptionions = new Hashtable<>();
                // Audio-only output: no video, resampled to 16000 Hz, one channel.
                videoAudioDictOptionions.put("convertor-no-video", true);
                videoAudioDictOptionions.put("custom-audio-sample-rate", 16000);
                videoAudioDictOptionions.put("custom-audio-channel", 1);
                // Converts from time 0 to the timeline duration into the pre-role file path, using
                // the options above.
                mMediaFileConvert.convertMeidaFile(mSourcePath, mEditContext.getRoleInfo().getPreRoleFilePath(), false, 0, mEditContext.getCoreTimeLine().getDuration(), videoAudioDictOptionions);
            }
        } catch (Exception e) {
            // An exception here is only logged and the convertor released; no success or failure
            // callback is sent from this path.
            YOneLogger.e("----" + getClass().getName() + "process --> " + e);
            releaseConvertor();
        }
        return null;
    }

    private void releaseConvertor() {
        // The null check lets both onFinish and the exception path call this without freeing the
        // convertor twice.
        if (mMediaFileConvert != null) {
            mMediaFileConvert.release();
            mMediaFileConvert = null;
        }
    }

    private void callProcess(int process) {
        // Progress is dropped when no handle is set; it is keyed by this processor's hashCode.
        if (getProgressHandle() != null) {
            getProgressHandle().sendProgress(hashCode(), process);
        }
    }

    private void doNet(File target) {
        // Posts the extracted audio as a multipart upload with an empty map of extra fields.
        RetrofitRequest.sendFileRequest("scenedetect/audio/upload/new", target, new HashMap<>(), new ProgressMultipartBody.UploadProgressListener() {
            @Override
            public void onProgress(long hasWrittenLen, long totalLen) {
                //上传占总进度的后一半,在49%之后累加
                int process = (int) (((float) hasWrittenLen / totalLen) * 50f);
                // Half written gives 0.5 * 50 + 49 = 74 and a full file gives 99; at 0 bytes
                // written the value is 49, one below the extraction stage's final 50.
                callProcess(process + 49);
            }
        }, new NoPrintResponseSubscriber<UploadConvertBean>() {
            @Override
            public void onResult(UploadConvertBean upload_config_t) {
                // onEndProgress runs for every result, including a null one, before any result
                // check.
                onEndProgress();
                if (null != upload_config_t) {
                    //刷新任务状态
                    mEditContext.getSliceSign().clearAll();
                    YOneSliceSign.YOneSlice yOneSlice = mEditContext.getSliceSign().addYOneSlice();
                    yOneSlice.sliceStartIndex = 0;
                    yOneSlice.sliceEndIndex = mEditContext.getCoreTimeLine().getDuration();
                    mEditContext.getSliceSign().getSlicesList().add(yOneSlice);
                    yOneSlice.setTaskId(upload_config_t.getTaskId());
                    // Stores the remaining point count returned by the upload.
                    mEditContext.getTransferCore().setCurrentSurplusNum(upload_config_t.getPointSurplusNum());
                    if (upload_config_t.getResult() != null) {
                        ResQueryConvertBean upload_te = upload_config_t.getResult();
                        // A result without a resp still ends in success, with no utterances added
                        // to the new slice.
                        if (upload_te != null && upload_te.getResp() != null) {
                            YOneAIText yOneAIText = yOneSlice.getSliceText();
                            TaskQueryDesc resp = upload_te.getResp();
                            if (null != resp) {
                                // Speaker name mapped to that speaker's entries, in utterance
                                // order.
                                Map<String, List<YOneAITextDesc>> roleDataHash = new HashMap<>();
                                // Distinct speaker names in first-seen order.
                                List<String> roleData = new ArrayList<>();
                                // Stays empty unless some utterance has role type 1; with several,
                                // the last one's speaker wins.
                                String autoMuxSpeaker = "";
                                // Split mark mapped to the entries sharing it, in utterance order;
                                // only utterances with split type above 0 are placed here.
                                Map<String, LinkedList<YOneAITextDesc>> mCombineList = new HashMap<>();
                                // Each utterance yields one entry, added to the slice text
                                // whatever its split type or role.
                                for (TaskQueryDesc.AIUtterances AIUtterance : resp.getUtterances()) {
                                    //编辑文本构建
                                    YOneAITextDesc yOneAITextDesc = yOneAIText.buildDesc(yOneAIText.sliceNameIndex, upload_config_t.getTaskId(), AIUtterance.getText(), "", "", AIUtterance.getStart_time(), AIUtterance.getEnd_time());
                                    //以上是必要配置
                                    yOneAITextDesc.setAutoMuxConfig(AIUtterance.getRoleType(), AIUtterance.getAdditions().getSpeaker(), AIUtterance.getEvent());
                                    //这里设置当前角色名
                                    yOneAITextDesc.setAutoMuxSpeaker(AIUtterance.getAdditions().getSpeaker());
                                    if (AIUtterance.getSplitType() > 0) {
                                        //存储待拆分数据,根据拆分规则来处理分割后的行数据
                                        if (mCombineList.containsKey(AIUtterance.getSplitMark())) {
                                            mCombineList.get(AIUtterance.getSplitMark()).add(yOneAITextDesc);
                                        } else {
                                            LinkedList<YOneAITextDesc> combine = new LinkedList<>();
                                            combine.add(yOneAITextDesc);
                                            mCombineList.put(AIUtterance.getSplitMark(), combine);
                                        }
                                        yOneAITextDesc.setMuxSplitMark(AIUtterance.getSplitMark());
                                    }
                                    //构建角色集合
                                    if (roleDataHash.containsKey(AIUtterance.getAdditions().getSpeaker())) {
                                        roleDataHash.get(AIUtterance.getAdditions().getSpeaker()).add(yOneAITextDesc);
                                    } else {
                                        List<YOneAITextDesc> roleTextList = new ArrayList<>();
                                        roleTextList.add(yOneAITextDesc);
                                        roleDataHash.put(AIUtterance.getAdditions().getSpeaker(), roleTextList);
                                    }
                                    // Role-type-1 entries are also registered through addAutoMux,
                                    // besides the addTextSlice every entry receives below.
                                    if (AIUtterance.getRoleType() == 1) {
                                        autoMuxSpeaker = AIUtterance.getAdditions().getSpeaker();
                                        //主角添加默认值
                                        yOneAIText.addAutoMux(yOneAITextDesc);
                                    }
                                    if (!roleData.contains(AIUtterance.getAdditions().getSpeaker())) {
                                        roleData.add(AIUtterance.getAdditions().getSpeaker());
                                    }
                                    yOneAIText.addTextSlice(yOneAITextDesc);
                                }
                                // The groupings are stored only after the loop, once every
                                // utterance has been placed.
                                yOneAIText.setAutoMuxCombineData(mCombineList);
                                //主角样例
                                yOneAIText.setAutoMuxData(autoMuxSpeaker, roleData, roleDataHash);
                                yOneAIText.totalText = resp.getText();
                            }
                        }
                        onProcessSuccess();
                    } else {
                        onEndProgress();
                        // A missing result is reported as a failure with an empty message.
                        onProcessFailed("");
                    }
                } else {
                    onEndProgress();
                    onProcessFailed("");
                }
            }

            @Override
            public void onAfterFailure(int code, String error) {
                super.onAfterFailure(code, error);
                // The bundle is sent before the failure is reported, as on the shortcut path in
                // process().
                onProcessMessage(mBundle);
                onEndProgress();
                // A failed upload is reported with the error text; unlike the subtitle query, no
                // retry is made.
                onProcessFailed(error);
            }
        });
    }
}
