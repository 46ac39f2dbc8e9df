/*
 * Fetches the role and subtitle result for an existing role task by its id, without converting or
 * uploading anything, and writes it into the editor's role info. process() shows the loading
 * dialog and sends a GET request with the task id. On a non-null result the callback sets the
 * dialog to 100, stores the returned task id and posts code 0. It then replaces the roles if a
 * list is present, appends utterance text entries and the total text, posts the bundle again and
 * reports success. Unlike the upload path, it never updates the remaining points count.
 */
package com.dranero.yyjj.ui.yone.kit.create_edit.processor;

import android.os.Bundle;

import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.zentazo.edit_business.base.AbstractProcessor;
import com.zentazo.edit_business.base.YoneProcessorGroup;
import com.dranero.yyjj.ui.yone.kit.vo.ResQueryConvertBean;
import com.dranero.yyjj.ui.yone.kit.vo.ResRole;
import com.dranero.yyjj.ui.yone.kit.vo.UploadConvertBean;
import com.zentazo.lib_base.view.CommonLoadingDialog;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.YoneEditorContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoleConfigRetryProcessor extends AbstractProcessor {
    private final YoneEditorContext mEditContext;
    /**
     * The dialog's progress handle stays null until the dialog hands it over, so it is checked
     * before each use.
     */
    private CommonLoadingDialog.ICommonDialogProgress mDialogProgress;
    /**
     * Reused for every message and cleared before a new result code is put in.
     */
    Bundle mBundle;

    public RoleConfigRetryProcessor(YoneEditorContext yoneEditorContext, IProcessorProgreeCallback callback) {
        super(callback);
        mEditContext = yoneEditorContext;
        mBundle = new Bundle();
    }

    @Override
    public String process() {
        mProgressCallback.onLoadDialog(new CommonLoadingDialog.IAttachProgress() {
            @Override
            public void onCallbackProgress(CommonLoadingDialog.ICommonDialogProgress dialogProgress) {
                if (dialogProgress != null) {
                    mDialogProgress = dialogProgress;
                }
            }
        });
        // The query uses whatever role task id the editor context holds at the moment process()
        // runs.
        doNet(mEditContext.getRoleInfo().getRoleTaskId());
        return null;
    }

    private void doNet(String roleTaskId) {
        Map<String, Object> params = new HashMap<>();
        params.put("task_id", roleTaskId);
        RetrofitRequest.sendGetRequest("scenedetect/original/subtitle", params, new Subscriber<UploadConvertBean>() {
            @Override
            public void onResult(UploadConvertBean result) {
                if (result != null) {
                    // The dialog reaches 100 only for a non-null result; on a null result no
                    // callback fires at all.
                    if (mDialogProgress != null) {
                        mDialogProgress.onProgress(100, 100);
                    }

                    YOneTransferCore.YOneRole mRole = mEditContext.getRoleInfo();
                    // The stored task id is overwritten with the one the server returns.
                    mRole.setTaskId(result.getTaskId());

                    mBundle.clear();
                    mBundle.putInt(YoneProcessorGroup.PROCESSOR_RESULT_MSG, 0);
                    onProcessMessage(mBundle);
                    // Without a result object, the only changes are the task id and the code 0
                    // message.
                    if (result.getResult() != null) {
                        List<ResRole> resRoleList = result.getRoleList();
                        // As in RoleConfigProcessor, a result without a role list keeps the roles.
                        if (resRoleList != null) {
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
                                // Utterance entries are appended, each with index 0, the server's
                                // task id and the times as received.
                                for (ResQueryConvertBean.TaskQueryDesc.AIUtterances aiUtterances : queryDesc.getUtterances()) {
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
                                mRole.totalText = queryDesc.getText();
                            }
                        }
                    }
                    // The bundle still holds code 0 and is posted a second time right before
                    // success.
                    onProcessMessage(mBundle);
                    onProcessSuccess();
                }
            }

            @Override
            public void onAfterFailure(int code, String msg) {
                super.onAfterFailure(code, msg);
                // Failure forwards only the message. No -1 code is posted, and the dialog is not
                // switched to its error state.
                onProcessFailed(msg);
            }
        });
    }
}
