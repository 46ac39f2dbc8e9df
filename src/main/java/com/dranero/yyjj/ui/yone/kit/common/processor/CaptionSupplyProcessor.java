/*
 * Rebuilds the editor's slices and AI texts from the text descs, then chains one caption node per
 * kept desc. The old AI texts are sorted by end time and the old slices by start time, and both
 * serve as queues while the live lists are cleared and refilled. Each AI text's text slices form a
 * group, and the kept descs of a group go into one new slice. Removed descs only shrink their
 * group and may split it or close it. All of this runs in one main-thread task, which ends by
 * reporting end of progress and success.
 */
package com.dranero.yyjj.ui.yone.kit.common.processor;

import com.zentazo.edit_business.base.AbstractProcessor;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.YoneEditorContext;
import com.zentazo.edit_platform.thread.BaseGXTask;
import com.zentazo.edit_platform.thread.GXTaskExecutor;
import com.zentazo.edit_platform.thread.GXTaskObservable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 字幕 Supply 处理
 */
public class CaptionSupplyProcessor extends AbstractProcessor {
    /**
     * Context whose slice sign, text sign and supply are rebuilt; process passes this same context
     * into handleAudoCaption.
     */
    private final YoneEditorContext mEditContext;
    GXTaskObservable taskObservable = new GXTaskObservable();
    /**
     * The executor is built over taskObservable, so tasks added to that observable are the ones
     * executeTasks runs.
     */
    GXTaskExecutor taskExecutor = new GXTaskExecutor(taskObservable);

    public CaptionSupplyProcessor(YoneEditorContext editContext) {
        this.mEditContext = editContext;
    }

    @Override
    protected int calculateProgressTotal() {
        return 100;
    }

    @Override
    public String process() {
        // The outcome is reported through onEndProgress and onProcessSuccess at the end of the
        // task, not through this null return.
        handleAudoCaption(mEditContext);
        return null;
    }


    public void handleAudoCaption(YoneEditorContext yoneEditContext) {
        // All rebuilding happens inside a single main-thread task, created with argument 1 and
        // started by executeTasks below.
        this.taskObservable.addTask(new BaseGXTask.GXMainThreadTask(1) {
            @Override
            public void execute() {
                // 排序
                List<YOneTransferCore.YOneSliceSign.YOneAIText> sourceAITextsCache = new ArrayList<>(
                        yoneEditContext.getSliceSign().getAiTextsList());
                // This copy, sorted by aiEndIndex ascending, acts as a queue: whenever the current
                // group is used up, the next AI text is taken from its front.
                Collections.sort(sourceAITextsCache, new Comparator<YOneTransferCore.YOneSliceSign.YOneAIText>() {
                    @Override
                    public int compare(YOneTransferCore.YOneSliceSign.YOneAIText o1, YOneTransferCore.YOneSliceSign.YOneAIText o2) {
                        return Long.compare(o1.aiEndIndex, o2.aiEndIndex);
                    }
                });
                // The live list is cleared so it holds only what the loop rebuilds; the sorted
                // copy keeps the old entries.
                yoneEditContext.getSliceSign().getAiTextsList().clear();

                List<YOneTransferCore.YOneSliceSign.YOneSlice> sourceYOneSlicesCache = new ArrayList<>(
                        yoneEditContext.getSliceSign().getSlicesList());
                // Source slices are sorted by start ascending; the first kept desc of each group
                // takes the next one to seed the new slice's start.
                Collections.sort(sourceYOneSlicesCache, new Comparator<YOneTransferCore.YOneSliceSign.YOneSlice>() {
                    @Override
                    public int compare(YOneTransferCore.YOneSliceSign.YOneSlice o1, YOneTransferCore.YOneSliceSign.YOneSlice o2) {
                        return Long.compare(o1.sliceStartIndex, o2.sliceStartIndex);
                    }
                });
                yoneEditContext.getSliceSign().getSlicesList().clear();

                // slice is the last source slice taken, sourceYOneSliceRef marks it as used by the
                // current group, targetYOneSlkiceRef receives kept descs, and beforeFlag is the
                // previous caption node.
                YOneTransferCore.YOneSliceSign.YOneSlice slice = null;
                YOneTransferCore.YOneSliceSign.YOneSlice sourceYOneSliceRef = null;
                YOneTransferCore.YOneSliceSign.YOneSlice targetYOneSlkiceRef = null;
                YOneTransferCore.YoneSupply.YoneSupplyCaption beforeFlag = null;
                Iterator<YOneTransferCore.YOneAITextDesc> iterator = yoneEditContext.getTxtSign().getAllTextDescs(true).iterator();

                List<YOneTransferCore.YOneAITextDesc> textSlices = null;
                while (iterator.hasNext()) {
                    YOneTransferCore.YOneAITextDesc nextCpationDesc = iterator.next();
                    // 判断当前 yoneslice 与 sourceYOneSliceref 是否时同一条信息  iterator.hasNext() 判断是不是当前文本集合最后个 yoneslice
                    if (slice != null && !yoneEditContext.getSliceSign().getSlicesList().isEmpty() && (iterator.hasNext() || (sourceYOneSliceRef != null && sourceYOneSliceRef.getSliceIndex() != nextCpationDesc.getAiTextIndex()))) {
                        // 当前 yoneslice 结束关系处理
                        YOneTransferCore.YOneSliceSign.YOneSlice yOneSlice = yoneEditContext.getSliceSign().getSlicesList().get(yoneEditContext.getSliceSign().getSlicesList().size() - 1);
                        yOneSlice.sliceEndIndex = slice.sliceEndIndex;
                    }
                    // 取下一条 aitext 的文本
                    if (!sourceAITextsCache.isEmpty() && (textSlices == null || textSlices.isEmpty())) {
                        textSlices = sourceAITextsCache.remove(0).getTextSlices();
                        sourceYOneSliceRef = null;
                        targetYOneSlkiceRef = null;
                    }
                    // 判断是否被移除的文本
                    if (nextCpationDesc.isRemoveFlag()) {
                        if (textSlices != null && textSlices.contains(nextCpationDesc)) {
                            textSlices.remove(nextCpationDesc);
                        }
                        if (!iterator.hasNext()) {
                            // On the last desc, a pending target whose end is still 0 or less is
                            // dropped together with its slice text.
                            if (targetYOneSlkiceRef != null && targetYOneSlkiceRef.sliceEndIndex <= 0) {
                                YOneTransferCore.YOneSliceSign.YOneAIText sliceText = targetYOneSlkiceRef.getSliceText();
                                yoneEditContext.getSliceSign().getSlicesList().remove(targetYOneSlkiceRef);
                                yoneEditContext.getSliceSign().getAiTextsList().remove(sliceText);
                            }
                        } else {
                            if (textSlices != null && !textSlices.isEmpty()) {
                                // When the current slice already has an end, a removed desc inside
                                // a group opens a new slice, so kept descs after the gap land in a
                                // separate slice. Its index is the list size before adding, e.g. 0
                                // for the first slice.
                                if (targetYOneSlkiceRef == null || targetYOneSlkiceRef.sliceEndIndex > 0) {
                                    targetYOneSlkiceRef = yoneEditContext.getSliceSign().addYOneSlice();
                                    targetYOneSlkiceRef.setSliceIndex(yoneEditContext.getSliceSign().getSlicesList().size());
                                    // 存放切片
                                    yoneEditContext.getSliceSign().getSlicesList().add(targetYOneSlkiceRef);
                                    targetYOneSlkiceRef.setStatus(0);
                                }
                            }
                        }
                        // 被移除的文本不生成字幕
                        continue;
                    } else {
                        // 处理有效文字刷新 slice 索引信息
                        if (textSlices != null && textSlices.contains(nextCpationDesc)) {
                            if (targetYOneSlkiceRef == null) {
                                targetYOneSlkiceRef = yoneEditContext.getSliceSign().addYOneSlice();
                                targetYOneSlkiceRef.setSliceIndex(yoneEditContext.getSliceSign().getSlicesList().size());
                                // 取第一个原切片的开始时间
                                if (!sourceYOneSlicesCache.isEmpty() && sourceYOneSliceRef == null) {
                                    slice = sourceYOneSlicesCache.remove(0);
                                    targetYOneSlkiceRef.sliceStartIndex = slice.sliceStartIndex;
                                    sourceYOneSliceRef = slice;
                                }
                                // 存放切片
                                yoneEditContext.getSliceSign().getSlicesList().add(targetYOneSlkiceRef);
                                targetYOneSlkiceRef.setStatus(0);
                            }
                            // aitext 内 存放文本
                            YOneTransferCore.YOneSliceSign.YOneAIText sliceText = targetYOneSlkiceRef.getSliceText();
                            // An aiStartIndex below 0 means unset, so the first kept desc fixes
                            // the start and later descs only widen the end.
                            if (sliceText.aiStartIndex < 0) {
                                sliceText.aiStartIndex = nextCpationDesc.getLogicStartTime();
                            }
                            sliceText.aiEndIndex = Math.max(sliceText.aiEndIndex, nextCpationDesc.getLogicEndTime());
                            // 切片开始时间取 第一个 自动字幕 开始，以 aiText 为标准
                            if (targetYOneSlkiceRef.sliceStartIndex < 0 || targetYOneSlkiceRef.sliceStartIndex > sliceText.aiStartIndex) {
                                targetYOneSlkiceRef.sliceStartIndex = sliceText.aiStartIndex;
                            }
                            targetYOneSlkiceRef.sliceEndIndex = sliceText.aiEndIndex;

                            // 讲解录音界面将 aiText 合并
                            if (yoneEditContext.checkCurrentEditor(YoneEditorContext.EditorMode.mode_explain)) {
                                // In explain mode the slice text is stretched to the slice bounds,
                                // so in the 800 example its start moves from 1000 to 800.
                                targetYOneSlkiceRef.getSliceText().aiStartIndex = targetYOneSlkiceRef.sliceStartIndex;
                                targetYOneSlkiceRef.getSliceText().aiEndIndex = targetYOneSlkiceRef.sliceEndIndex;
                            }
                            targetYOneSlkiceRef.getSliceText().addTextSlice(nextCpationDesc);
                            textSlices.remove(nextCpationDesc);
                        }
                    }
                    // Nodes are chained in desc order and linked both ways to the previous one;
                    // removed descs continue before this point, so they are not in the chain.
                    YOneTransferCore.YoneSupply.YoneSupplyCaption targetNextCaption = yoneEditContext.getSupply().buildCaptionTree(nextCpationDesc);
                    if (beforeFlag != null) {
                        targetNextCaption.setLastSupply(beforeFlag);
                        beforeFlag.setNextSupply(targetNextCaption);
                    }
                    targetNextCaption.initUUID();
                    beforeFlag = targetNextCaption;
                    onLogicProgress();
                }
                if (beforeFlag != null) {
                    beforeFlag.setNextSupply(null);
                }
                onEndProgress();
                onProcessSuccess();
            }
        });
        this.taskExecutor.executeTasks();
    }

    private void onLogicProgress() {
        onProgress();
    }
}
