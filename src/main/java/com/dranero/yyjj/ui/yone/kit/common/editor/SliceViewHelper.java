/*
 * Links the slices of the editor's slice sign to the timeline engine and to a server text query,
 * all through the YoneEditorContext given at construction. addSlice puts a slice's label on the
 * timeline and writes the engine's placement back into the slice and the sign. findSlicebyPosition
 * picks the slice that covers a playhead time. gainText fetches recognized utterances for a
 * slice's task id and appends them to its AI text, and removeAllSignClip empties the sign track.
 */
package com.dranero.yyjj.ui.yone.kit.common.editor;

import com.alibaba.fastjson2.JSONObject;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.zentazo.edit_business.base.IViewHelper;
import com.dranero.yyjj.ui.yone.kit.vo.ResQueryConvertBean;
import com.veltatix.base.utils.ToastUtils;
import com.veltatix.engine.EditorEngine;
import com.veltatix.engine.bean.MeicamStickerCaptionTrack;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.YoneEditorContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @Description: 执行一些片段的动作
 */
public class SliceViewHelper extends IViewHelper {
    private final YoneEditorContext mEditorContext;
    /**
     * Working copy of the sign's slice list; it is refilled only when its size differs from the
     * source and is re-sorted by start time on each lookup.
     */
    List<YOneTransferCore.YOneSliceSign.YOneSlice> tmpSlicesList = new ArrayList<>();


    public SliceViewHelper(IViewCore viewCore, YoneEditorContext context) {
        super(viewCore);
        this.mEditorContext = context;
    }

    /**
     * 往时间线添加字幕轨道
     */
    public boolean addSlice(YOneTransferCore.YOneSliceSign.YOneSlice slice) {
        EditorEngine engine = mEditorContext.getEditorEngine();

        YOneTransferCore.YOneSliceSign mSign = mEditorContext.getSliceSign();
        // The code reads four entries from the engine's result: [0] start, [1] end, [2] track
        // index (-1 for none) and [3] slice index.
        long[] tmpRes = engine.addYoneSign(slice.getSliceText().getAItextLabel(),
                slice.getSliceIndex());
        slice.sliceStartIndex = tmpRes[0];
        slice.sliceEndIndex = tmpRes[1];
        // The track index is stored only once, the first time the engine reports one while the
        // sign has none, and later adds never overwrite it.
        if (mSign.getSliceTrackIndex() == -1 && tmpRes[2] != -1) {
            mSign.setSliceTrackIndex((int) tmpRes[2]);
        }
        slice.setSliceIndex((int) tmpRes[3]);

        // Counts as success only when both end and slice index are non-negative, but the values
        // are written into the slice even on failure.
        return tmpRes[1] >= 0 && tmpRes[3] >= 0;
    }

    /**
     * @param seekPosition 随着播放头每次位移的时候，会重新放置
     */
    public YOneTransferCore.YOneSliceSign.YOneSlice findSlicebyPosition(YOneTransferCore
            .YOneSliceSign mSign, long seekPosition) {
        // The sign's current choice is the fallback, returned unchanged when no slice covers
        // seekPosition.
        YOneTransferCore.YOneSliceSign.YOneSlice mChooseSlice = mSign.mChooseSlice;
        List<YOneTransferCore.YOneSliceSign.YOneSlice> ylist = mSign.getSlicesList();
        if (tmpSlicesList.size() != ylist.size()) {
            tmpSlicesList.clear();
            tmpSlicesList.addAll(ylist);
        }
        Collections.sort(tmpSlicesList, new Comparator<YOneTransferCore.YOneSliceSign.YOneSlice>() {
            @Override
            public int compare(YOneTransferCore.YOneSliceSign.YOneSlice o1, YOneTransferCore
                    .YOneSliceSign.YOneSlice o2) {
                return Long.compare(o1.sliceStartIndex, o2.sliceStartIndex);
            }
        });

        for (int index = 0; index < ylist.size(); index++) {
            YOneTransferCore.YOneSliceSign.YOneSlice ys = ylist.get(index);
            // The ranges are half-open, and the first match in list order wins. With a slice from
            // 1000 to 3000, seek 3000 doesn't match it, so a slice starting at 3000 is picked.
            if (ys.sliceStartIndex <= seekPosition && ys.sliceEndIndex > seekPosition) {
                mChooseSlice = ys;
                break;
            }
        }
        return mChooseSlice;
    }


    /**
     * 获取文本
     */
    public void gainText(YOneTransferCore.YOneSliceSign.YOneSlice item) {
        JSONObject params = new JSONObject();
        // Without a task id there is nothing to query, so a toast saying the slice has no text is
        // shown and no request is sent.
        if (item.getTaskId() == null) {
            ToastUtils.showShort("该片段无文本，请检查再进行处理");
            return;
        }
        params.put("task_id", item.getTaskId());
        RetrofitRequest.sendPostRequest("scenedetect/task_query",
                params, new Subscriber<ResQueryConvertBean>() {

                    @Override
                    public void onResult(ResQueryConvertBean res) {
                        if (res != null) {
                            // On any non-null result the slice is marked status 0 and given the
                            // sign's parent UUID before the utterances are read.
                            item.setStatus(0);
                            item.setSignUUId(mEditorContext.getSliceSign().getSignParentUUID());
                            if (res != null && res.getResp() != null) {
                                YOneTransferCore.YOneSliceSign.YOneAIText mAIText =
                                        item.getSliceText();
                                ResQueryConvertBean.TaskQueryDesc queryDesc = res.getResp();
                                if (queryDesc != null) {
                                    for (ResQueryConvertBean.TaskQueryDesc.AIUtterances desc :
                                            queryDesc.getUtterances()) {
                                        // Each utterance becomes a text slice with its own start
                                        // and end times and empty strings for the two extra
                                        // fields. They are appended to whatever the AI text
                                        // already holds.
                                        mAIText.addTextSlice(mAIText.buildDesc(
                                                mAIText.sliceNameIndex,
                                                item.getTaskId(),
                                                desc.getText(), "", "",
                                                desc.getStart_time(), desc.getEnd_time()));
                                    }
                                    // The full recognized text replaces totalText rather than
                                    // being appended.
                                    mAIText.totalText = queryDesc.getText();
                                }

                            }
                        }
                    }

                    @Override
                    public void onAfterFailure(int code, String error) {
                        super.onAfterFailure(code, error);
                        // A failed request marks the slice with status -3 after the base class has
                        // handled the failure.
                        item.setStatus(-3);
                    }
                });
    }

    public void removeAllSignClip() {
        MeicamStickerCaptionTrack mTrack = mEditorContext.getCoreTimeLine().getYoneSignTrack();
        // Keeps removing the clip at index 0 until the count reaches zero, so the loop ends only
        // if each removal lowers getClipCount.
        while (mTrack.getClipCount() > 0) {
            mTrack.removeStickerCaptionClip(mTrack.getCaptionStickerClip(0));
        }
    }
}
