/*
 * Cuts text descriptions into pages, sends them to the server one page at a time, and writes the
 * returned texts back onto the matching descriptions. init must run before process. init walks
 * each slice's descriptions and fills two maps: listTasks holds the pages per task id, and
 * transferDic maps slice index and description id back to each description. process moves every
 * page into a static deque, which is shared by all instances, and posts the first page. Each reply
 * is added to reqTempNets, and doParamNext then posts the next page. Once the deque is empty,
 * doParamNext applies all gathered texts, submits them, and reports success.
 */
package com.dranero.yyjj.ui.yone.kit.common.processor;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.zentazo.edit_business.base.AbstractProcessor;
import com.dranero.yyjj.ui.yone.kit.vo.ReqTextTemp;
import com.veltatix.base.utils.YOneLogger;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.YoneEditorContext;
import com.zentazo.edit_platform.env.YoneCharLimitRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedDeque;

public class TxtToAudioProcessor extends AbstractProcessor {

    private final YoneEditorContext mEditContext;
    private YOneTransferCore.YOneSliceSign mSliceSign;
    private final YoneCharLimitRule mLimitRule;
    private final String key_param = "param";
    private final String key_taskId = "taskId";
    /**
     * Lookup from slice index, then description id, to the description a request row came from.
     * Filled in init and read in doParamNext to place returned texts; it is not cleared between
     * runs.
     */
    private Map<Long, Map<Long, YOneTransferCore.YOneAITextDesc>> transferDic = new HashMap<>();
    private static ConcurrentLinkedDeque<Map<String, Object>> tasksListTemp =
            new ConcurrentLinkedDeque<>();

    /**
     * Task id to its pages, each page holding at most 18 request rows. It is rebuilt by init and
     * read by process.
     */
    private Map<String, List<List<ReqTextTemp>>> listTasks = new HashMap<>();
    /**
     * Replies gathered across all pages of one run. It is emptied on any failure and after the
     * results are applied.
     */
    List<ReqTextTemp> reqTempNets = new ArrayList<>();

    /**
     * Upload UUID captured at every post. doParamNext compares it with the current one to tell
     * whether a newer text upload has replaced this one.
     */
    private String signUUID;

    public TxtToAudioProcessor(YoneEditorContext mEditContext) {
        this.mEditContext = mEditContext;
        mLimitRule = mEditContext.getLimitRule();
        mSliceSign = mEditContext.getSliceSign();
    }

    public void init() {
        listTasks.clear();
        for (YOneTransferCore.YOneSliceSign.YOneSlice yOneSlice : mSliceSign.getSlicesList()) {
            YOneTransferCore.YOneSliceSign.YOneAIText aiText = yOneSlice.getSliceText();
            // Page size. For example, 40 descriptions give ceil(40/18) = 3 pages, covering 0–18,
            // 18–36 and 36–40.
            int sliSize = 18;
            Map<String, String> header = new HashMap();
            header.put("alg", "HS256");
            header.put("sign_type", "SIGN");
            List<YOneTransferCore.YOneAITextDesc> descs = aiText.getTextSlices();
            if (!listTasks.containsKey(aiText.getTaskId())) {
                listTasks.put(aiText.getTaskId(), new ArrayList<>());
            }
            if (descs != null && descs.size() > 0) {

                long loopCount = (long) Math.ceil(descs.size() / (float) sliSize);

                for (int i = 0; i < loopCount; i++) {
                    List<ReqTextTemp> temps = new ArrayList<>();
                    int start = i * sliSize;
                    // The end index is the smaller of start + 18 and the list size, so the last
                    // page holds only what is left.
                    int end = descs.size() > ((i * sliSize) + sliSize) ? ((i * sliSize) + sliSize) : descs.size();
                    List<YOneTransferCore.YOneAITextDesc> viewPageList = new ArrayList<>();
                    if (start != end) {
                        // subList is a view over descs, not a copy, so the page reads the slice's
                        // own description objects.
                        viewPageList = descs.subList(start, end);
                    } else {
                        if (end == descs.size()) {
                            viewPageList.add(descs.get(end - 1));
                        }
                    }

                    for (YOneTransferCore.YOneAITextDesc viewDesc : viewPageList) {
                        ReqTextTemp temp = new ReqTextTemp();
                        temp.descId = (int) viewDesc.getTextDescId();
                        temp.aiTextIndex = aiText.getSliceIndex();
                        YOneLogger.e("YoneTag", "-----aiText.getSliceIndex():" + aiText.getSliceIndex());
                        // Text precedence is the user's edited text first, then the AI text, then
                        // the original slice text.
                        String prompt = viewDesc.getSliceText();
                        if (!TextUtils.isEmpty(viewDesc.getSliceEditText())) {
                            prompt = viewDesc.getSliceEditText();
                        } else if (!TextUtils.isEmpty(viewDesc.getSliceAIText())) {
                            prompt = viewDesc.getSliceAIText();
                        }
                        temp.text = prompt;

                        // The per-slice map is created lazily, the first time a slice index is
                        // seen.
                        if (transferDic.get((long) aiText.getSliceIndex()) == null) {
                            transferDic.put((long) aiText.getSliceIndex(), new HashMap<>());
                        }

                        Map<Long, YOneTransferCore.YOneAITextDesc> descMap = transferDic.get((long) aiText.getSliceIndex());
                        descMap.put(viewDesc.getTextDescId(), viewDesc);
                        temps.add(temp);
                    }
                    listTasks.get(aiText.getTaskId()).add(temps);
                }
                YOneLogger.e("YoneTag", "-----listTasks:" + listTasks.toString());
            }
        }
    }

    /**
     * Clears the static deque and refills it with one entry per page, each holding the page and
     * its task id. It then starts the chain with the first entry. If there are no pages, nothing
     * is posted and no success or failure is reported.
     */
    @Override
    public String process() {
        tasksListTemp.clear();
        for (Map.Entry<String, List<List<ReqTextTemp>>> entry : listTasks.entrySet()) {
            for (List<ReqTextTemp> tempPage : entry.getValue()) {
                Map<String, Object> map = new HashMap<>();
                map.put(key_param, tempPage);
                map.put(key_taskId, entry.getKey());
                tasksListTemp.add(map);
            }
        }
        if (tasksListTemp.size() > 0) {
            doPostIterable(tasksListTemp.pollFirst());
        }
        return "-----------------TTSAudioProcessor";
    }

    @Override
    public String processorName() {
        return "";
    }

    /**
     * A null entry, which is what pollFirst returns on an empty deque, ends the call silently. The
     * page is sent as a JSON string under the key "text".
     */
    private void doPostIterable(Map<String, Object> param) {
        if (param == null) return;
        this.signUUID = mSliceSign.getUpTxtUUID();
        YOneLogger.e("YoneTag", "--xxxx---listTasks:" + listTasks.toString());
        JSONObject params = new JSONObject();
        params.put("text", JSON.toJSONString(param.get(key_param)));
        RetrofitRequest.sendPostRequest("/scenedetect/get_zhipu_trans", params, new Subscriber<List<ReqTextTemp>>() {
            @Override
            public void onResult(List<ReqTextTemp> reqRextTemps) {
                // A null reply empties the rest of the deque, so doParamNext goes straight to
                // applying whatever was gathered so far.
                if (reqRextTemps != null) {
                    reqTempNets.addAll(reqRextTemps);
                    doParamNext();
                } else {
                    tasksListTemp.clear();
                    doParamNext();
                }
            }

            // On failure, gathered replies are dropped and the failure is reported. Pages still
            // queued stay in the deque until the next process clears it.
            @Override
            public void onAfterFailure(int code, String errorMsg) {
                super.onAfterFailure(code, errorMsg);
                reqTempNets.clear();
                onProcessFailed(errorMsg);
            }
        });
    }

    /**
     * Synchronized because reply callbacks call it, and it both reads and changes the shared deque
     * and the reply list.
     */
    private synchronized void doParamNext() {
        YOneLogger.e("...doParamNext.." + tasksListTemp.size());
        if (tasksListTemp.size() > 0) {
            try {
                // An exception from the post is only logged, which ends the chain without a
                // success or failure report.
                doPostIterable(tasksListTemp.pollFirst());
            } catch (Exception e) {
                YOneLogger.e("luyang...2...tasksMap1111.." + e.getMessage());
            }
        } else {
            if (reqTempNets.size() > 0) {
                // The illegal list is reset only while no newer upload has replaced this one, or
                // when no UUID was captured.
                if (this.signUUID == null || this.signUUID.equals(mSliceSign.getUpTxtUUID())) {
                    mSliceSign.getIllegalTextDesc().clear();
                }
                // a newer text upload replaced this one: skip submitting stale results
                boolean outdated = false;
                for (ReqTextTemp reqTemp : reqTempNets) {
                    Map<Long, YOneTransferCore.YOneAITextDesc> tempDescDic = transferDic.get(reqTemp.aiTextIndex);
                    if (tempDescDic != null) {
                        YOneTransferCore.YOneAITextDesc desc = tempDescDic.get((long) reqTemp.descId);

                        if (desc != null) {

                            // The check runs per matched reply. Texts already written before the
                            // change stay on their descriptions, and submission is skipped.
                            if (this.signUUID != null && !this.signUUID.equals(mSliceSign.getUpTxtUUID())) {
                                outdated = true;
                                break;
                            }
                            // setSliceAIText takes the returned text, the character limit rule and
                            // the original text. A non-null return is a description to record as
                            // illegal.
                            YOneTransferCore.YOneAITextDesc illegalDesc = desc.setSliceAIText(reqTemp.text, mLimitRule, desc.getSliceText());
                            if (illegalDesc != null) {
                                mSliceSign.addIllegalTextDesc(illegalDesc);
                            }
                        }
                    }
                }
                if (!outdated) {
                    mSliceSign.submitSliceTxt();
                }
            }
            // Success is reported even when the results were outdated or no replies came back.
            reqTempNets.clear();
            onProcessMessage(new Bundle());
            onProcessSuccess();
        }

    }

}
