/*
 * Requests narration segments for the editor's role task and rebuilds the editor's slice list from
 * them. The constructor fills a request with the role list and role task id from the editor
 * context. process() asks the progress callback for a loading dialog and posts the request. The
 * asynchronous response clears any existing slices. It then adds one slice per narration segment,
 * with that segment's sentences as text entries, and reports success or failure through the
 * inherited callbacks.
 */
package com.dranero.yyjj.ui.yone.kit.create_edit.processor;

import android.os.Bundle;

import com.alibaba.fastjson2.JSONObject;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.zentazo.edit_business.base.AbstractProcessor;
import com.dranero.yyjj.ui.yone.kit.vo.ReqRoleCaption;
import com.dranero.yyjj.ui.yone.kit.vo.ResRoleCaption;
import com.meicam.sdk.NvsMediaFileConvertor;
import com.zentazo.lib_base.view.CommonLoadingDialog;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.YoneEditorContext;

import java.util.List;

public class RoleCaptionGainProcessor extends AbstractProcessor {
    private ReqRoleCaption roleCaption;
    private NvsMediaFileConvertor mMediaFileConvert;
    private CommonLoadingDialog.ICommonDialogProgress mDialogProgress;
    private YoneEditorContext mEditContext;
    private Bundle mBundle;

    public RoleCaptionGainProcessor(YoneEditorContext editorContext, IProcessorProgreeCallback callback) {
        super(callback);
        if (roleCaption == null) {
            roleCaption = new ReqRoleCaption();
        }
        roleCaption.transferRoleList(editorContext.getRoleInfo().getRoleInfos());
        roleCaption.setTask_id(editorContext.getRoleInfo().getRoleTaskId());
        mEditContext = editorContext;
        mBundle = new Bundle();
    }

    @Override
    public String process() {
        mProgressCallback.onLoadDialog(new CommonLoadingDialog.IAttachProgress() {
            @Override
            public void onCallbackProgress(CommonLoadingDialog.ICommonDialogProgress dialogProgress) {
                mDialogProgress = dialogProgress;
            }
        });
        doNet(roleCaption);
        // process() returns null at once; the outcome arrives later through onProcessSuccess or
        // onProcessFailed from the network callback.
        return null;
    }

    private void doNet(ReqRoleCaption req) {
        JSONObject object = new JSONObject();
        // The JSON body carries only these two keys, roleList and task_id.
        object.put("roleList",req.getRoleList());
        object.put("task_id",req.getTask_id());
        RetrofitRequest.sendPostRequest("scenedetect/produce/narrate", object, new Subscriber<ResRoleCaption>() {
            @Override
            public void onResult(ResRoleCaption result) {
                if (result != null) {
                    YOneTransferCore.YOneSliceSign sliceSign = mEditContext.getSliceSign();
                    List<YOneTransferCore.YOneSliceSign.YOneSlice> sliceList = sliceSign.getSlicesList();
                    if (sliceList != null) {
                        // Clearing first means a repeated run replaces the previous slices rather
                        // than appending to them.
                        sliceList.clear();
                    }
                    // An empty narration list fails with the same message as a null response.
                    // Here, though, the slice list has already been cleared, so the old slices are
                    // gone.
                    if (result.getNarrateList().size()!= 0){
                        for (ResRoleCaption.ResNarrate resNarrate : result.getNarrateList()) {
                            YOneTransferCore.YOneSliceSign.YOneSlice slice = sliceSign.addYOneSlice();
                            // Segment times are scaled by 1000 before they are stored, so a
                            // segment from 3 to 7 becomes 3000 to 7000. The sentence times passed
                            // to buildDesc below are left unscaled.
                            slice.sliceStartIndex = resNarrate.getStartTime() * 1000L;
                            slice.sliceEndIndex = resNarrate.getEndTime() * 1000L;
                            // Each slice takes the request's task id, which is read back through
                            // slice.getTaskId() when the text entries are built.
                            slice.setTaskId(req.getTask_id());
                            sliceList.add(slice);
                            YOneTransferCore.YOneSliceSign.YOneAIText aiText = slice.getSliceText();
                            // The slice's AI text range is set to the same scaled bounds as the
                            // slice itself.
                            aiText.aiStartIndex = resNarrate.getStartTime() * 1000L;
                            aiText.aiEndIndex = resNarrate.getEndTime() * 1000L;
                            for (ResRoleCaption.ResNarrate.ResSentence resSentence : resNarrate.getSentenceInfoList()) {
                                // Adds one text entry per sentence: the text's sliceNameIndex, the
                                // task id, the sentence, two empty string fields and the
                                // sentence's own start and end times.
                                aiText.addTextSlice(
                                        aiText.buildDesc(
                                                aiText.sliceNameIndex,
                                                slice.getTaskId(),
                                                resSentence.getSentence(),
                                                "",
                                                "",
                                                resSentence.getStartTime(),
                                                resSentence.getEndTime()

                                        )
                                );
                            }
                        }
                        // Success is reported only after every segment and all of its sentences
                        // have been written into the slice list.
                        onProcessSuccess();
                    }else {
                        onProcessFailed("视频未检测到对话内容");
                    }
                } else {
                    onProcessFailed("视频未检测到对话内容");
                }
            }

            @Override
            public void onAfterFailure(int code, String msg) {
                super.onAfterFailure(code, msg);
                // After the base handler runs, the server's failure message is passed straight to
                // onProcessFailed.
                onProcessFailed(msg);
            }
        });
    }
}
