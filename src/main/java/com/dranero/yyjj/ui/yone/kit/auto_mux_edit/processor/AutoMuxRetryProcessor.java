/*
 * Checks whether a subtitle task from an earlier run already has results and, if so, loads them
 * into the editor context without a new upload. process() queries the first slice's task id; on a
 * response with a resp it rebuilds the slice sign as one full-length slice holding one entry per
 * utterance and sets the stored AutoMuxRetryProcessorStatus flag to true, which AutoMuxProcessor
 * reads and clears. Every outcome of a completed request ends in onProcessSuccess; only repeated
 * request failures end in onProcessFailed.
 */
package com.dranero.yyjj.ui.yone.kit.auto_mux_edit.processor;

import android.os.Bundle;

import com.alibaba.fastjson2.JSONObject;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.ui.yone.kit.vo.ResQueryConvertBean;
import com.dranero.yyjj.ui.yone.kit.vo.ResQueryConvertBean.TaskQueryDesc;
import com.veltatix.base.utils.ThreadUtils;
import com.zentazo.edit_business.base.AbstractProcessor;
import com.zentazo.edit_platform.YOneTransferCore.YOneAITextDesc;
import com.zentazo.edit_platform.YOneTransferCore.YOneSliceSign;
import com.zentazo.edit_platform.YOneTransferCore.YOneSliceSign.YOneAIText;
import com.zentazo.edit_platform.YoneEditorContext;
import com.zentazo.edit_platform.util.MMKVS;

import java.util.List;

public class AutoMuxRetryProcessor extends AbstractProcessor {
    private final YoneEditorContext mEditContext;
    Bundle mBundle;

    public AutoMuxRetryProcessor(YoneEditorContext mEditContext) {
        this.mEditContext = mEditContext;
        this.mBundle = new Bundle();
    }

    /**
     * Starts at -1 and is not reset by process(). Retry delays are 500, 1000, 1500, ... 4000 ms.
     * If the eighth retry also fails, the error is reported.
     */
    int retryCount = -1;

    @Override
    public String process() {
        // Only the first slice's task id is queried. With no slices there is nothing to query yet,
        // so the chain goes on to AutoMuxProcessor.
        List<YOneSliceSign.YOneSlice> slicesList = mEditContext.getSliceSign().getSlicesList();
        if (slicesList != null && !slicesList.isEmpty()) {
            // The task id is read here, before the request, because a successful query clears all
            // slices.
            String taskId = slicesList.get(0).getSliceText().getTaskId();
            doNet(taskId);
        } else {
            onProcessSuccess();
        }
        return null;
    }

    private void doNet(final String roleTaskId) {
        JSONObject object = new JSONObject();
        // The request body is a JSON object holding only task_id.
        object.put("task_id", roleTaskId);
        RetrofitRequest.sendPostRequest("scenedetect/query/subtitle/new", object, new Subscriber<ResQueryConvertBean>() {
            @Override
            public void onResult(ResQueryConvertBean queryResult) {
                if (null != queryResult) {
                    //刷新任务状态
                    mEditContext.getSliceSign().clearAll();
                    YOneSliceSign.YOneSlice yOneSlice = mEditContext.getSliceSign().addYOneSlice();
                    yOneSlice.sliceStartIndex = 0;
                    yOneSlice.sliceEndIndex = mEditContext.getCoreTimeLine().getDuration();
                    mEditContext.getSliceSign().getSlicesList().add(yOneSlice);
                    yOneSlice.setTaskId(roleTaskId);
                    if (queryResult.getResp() != null) {
                        // The flag is set before the entries are built, so it is true even if the
                        // response lists no utterances.
                        MMKVS.getMmkv().encode("AutoMuxRetryProcessorStatus", true);
                        YOneAIText yOneAIText = yOneSlice.getSliceText();
                        TaskQueryDesc resp = queryResult.getResp();
                        if (null != resp) {
                            // Unlike the upload path, entries are not grouped by speaker or split
                            // mark and no auto-mux speaker is stored.
                            for (TaskQueryDesc.AIUtterances AIUtterance : resp.getUtterances()) {
                                //编辑文本构建
                                YOneAITextDesc yOneAITextDesc = yOneAIText.buildDesc(yOneAIText.sliceNameIndex, roleTaskId, AIUtterance.getText(), "", "", AIUtterance.getStart_time(), AIUtterance.getEnd_time());
                                //以上是必要配置
                                yOneAITextDesc.setAutoMuxConfig(AIUtterance.getRoleType(), AIUtterance.getAdditions().getSpeaker(), AIUtterance.getEvent());
                                if (AIUtterance.getRoleType() == 1) {
                                    //主角添加默认值
                                    yOneAIText.addAutoMux(yOneAITextDesc);
                                }
                                yOneAIText.addTextSlice(yOneAITextDesc);
                            }
                            yOneAIText.totalText = resp.getText();
                        }
                        onProcessSuccess();
                    } else {
                        // No result yet: AutoMuxProcessor extracts and uploads anew.
                        MMKVS.getMmkv().encode("AutoMuxRetryProcessorStatus", false);
                        onProcessSuccess();
                    }
                } else {
                    // An empty result succeeds without touching the stored flag, so
                    // AutoMuxProcessor acts on whatever value it already holds.
                    onProcessSuccess();
                }
            }

            @Override
            public void onAfterFailure(int code, String error) {
                super.onAfterFailure(code, error);
                // Each failure schedules the next try on the UI thread; retryCount rises only when
                // the delayed task runs, so the delay uses the old count, e.g. first failure: (-1
                // + 2) * 500 = 500 ms.
                if (retryCount <= 6) {
                    ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            retryCount++;
                            // Sends a new request for the same task id, whose failure reaches this
                            // handler again with the raised count.
                            doNet(roleTaskId);
                        }
                    }, (retryCount + 2) * 500);
                } else {
                    // Reported with the last error text once the retries have run out.
                    onProcessFailed(error);
                }
            }
        });
    }
}
