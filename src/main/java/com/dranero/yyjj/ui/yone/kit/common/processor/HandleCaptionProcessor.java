/*
 * Turns AI-recognised speech sentences into timeline captions on two sticker-caption tracks: one
 * for sentences from the signed edit slices, one for automatic captions. process calls
 * handleAudoCaption, which queues three tasks on taskObservable and runs them with taskExecutor.
 * The first task collects and timestamps sentences from both sources, trims or drops automatic
 * sentences that overlap signed ones, prepares the tracks and sorts everything into totalDescs.
 * The second task turns each sentence into a caption clip through addToTxtSlice and
 * applyCaptionStyle, then applies the cached position, scale, rotation and alignment to every
 * clip. The third task reports completion.
 */
package com.dranero.yyjj.ui.yone.kit.common.processor;

import android.text.TextUtils;

import com.veltatix.base.utils.StringUtils;
import com.veltatix.base.utils.YOneLogger;
import com.veltatix.engine.EditorEngine;
import com.veltatix.engine.bean.MeicamCaptionClip;
import com.veltatix.engine.bean.MeicamStickerCaptionTrack;
import com.veltatix.engine.command.CaptionCommand;
import com.veltatix.engine.util.ColorUtil;
import com.zentazo.edit_business.base.AbstractProcessor;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.YOneTransferCore.YOneAITextDesc;
import com.zentazo.edit_platform.YOneTransferCore.YOneSliceSign;
import com.zentazo.edit_platform.YOneTransferCore.YOneSliceSign.YOneAIText;
import com.zentazo.edit_platform.YOneTransferCore.YOneTxtStyle;
import com.zentazo.edit_platform.YoneEditorContext;
import com.zentazo.edit_platform.thread.BaseGXTask;
import com.zentazo.edit_platform.thread.GXTaskExecutor;
import com.zentazo.edit_platform.thread.GXTaskObservable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Progress is reported through the inherited onProgress, wrapped by onLogicProgress, against the
 * budget from calculateProgressTotal.
 */
public class HandleCaptionProcessor extends AbstractProcessor{
    /**
     * Queue of tasks for one handleAudoCaption run; taskExecutor is built on it and runs what was
     * added.
     */
    GXTaskObservable taskObservable = new GXTaskObservable();
    GXTaskExecutor taskExecutor = new GXTaskExecutor(taskObservable);
    /**
     * Merged, sorted sentence list. handleAudoCaption replaces it on each call, the first task
     * fills it, and the second task reads it, so the first must finish before the second.
     */
    List<YOneAITextDesc> totalDescs;
    private final YoneEditorContext mEditContext;

    public HandleCaptionProcessor(YoneEditorContext editContext) {
        mEditContext = editContext;
    }

    @Override
    public String process(){
        // Uses the context's slice sign as the signed sentence source; the log reads the two track
        // indexes that prepareCaptionTrack may have set.
        handleAudoCaption(mEditContext.getSliceSign(),mEditContext);
        String sss = "---tttsss----auto:" + mEditContext.getSupply().getAutoCaptionTrackIndex() + "---------sign:" + mEditContext.getSupply().getSignCaptionTrackIndex();
        YOneLogger.e(sss);
        return null;
    }

    /**
     * Makes sure both caption tracks exist and stores their indexes in Supply; a negative stored
     * index means the track has not been created yet.
     */
    public void prepareCaptionTrack() {
        if(mEditContext.getAiOptConfig().getAutoCaption() > 0 && mEditContext.getSupply().getAutoCaptionTrackIndex() < 0) {
            // The automatic track is created only when auto captions are enabled and none exists
            // yet; passing the current track count appends it after all existing tracks.
            MeicamStickerCaptionTrack autoCaptionTrack = mEditContext.getCoreTimeLine().addStickCaptionTrack(mEditContext.getCoreTimeLine().getStickerCaptionTrackCount());
            mEditContext.getSupply().setAutoCaptionTrackIndex(autoCaptionTrack.getIndex());
        }
        //如果签名轨道不存在，清除已有的字幕后创建新的轨道
        if(mEditContext.getSupply().getSignCaptionTrackIndex() < 0) {
            if(!mEditContext.getTxtSign().getCaptionClips().isEmpty()) {
                // Removal goes through the entry iterator so entries can be dropped while
                // iterating. Each clip is removed from the engine, from the full clip list and
                // from the map, so no stale reference points at a deleted caption.
                Iterator<Map.Entry<Integer, MeicamCaptionClip>> iterator = mEditContext.getTxtSign().getCaptionClips().entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, MeicamCaptionClip> item = iterator.next();
                    mEditContext.getEditorEngine().removeCaption(item.getValue());
                    mEditContext.getTxtSign().getAllCaptionClips().remove(item.getValue());
                    iterator.remove();
                }
            }
            // Appended at the end, like the automatic track, after the old signed clips have been
            // cleared.
            MeicamStickerCaptionTrack signCaptionTrack = mEditContext.getCoreTimeLine().addStickCaptionTrack(mEditContext.getCoreTimeLine().getStickerCaptionTrackCount());
            mEditContext.getSupply().setSignCaptionTrackIndex(signCaptionTrack.getIndex());
        }
    }

    /**
     * autoDescs and captionDescs hold the two sentence sources before merging. autoDict and dict
     * map task ids to their AI text, so addToTxtSlice can later widen each text's time range.
     */
    public void handleAudoCaption(YOneSliceSign sSign, YoneEditorContext yoneEditorContext) {
        List<YOneAITextDesc> autoDescs = new ArrayList<>();
        List<YOneAITextDesc> captionDescs = new ArrayList<>();
        Map<String,YOneAIText> autoDict = new HashMap<>();
        Map<String,YOneAIText> dict = new HashMap<>();
        totalDescs = new ArrayList<>();
        YOneSliceSign autoCaptionSign = yoneEditorContext.getSupply().getAutoCaptionSign();
        // First task: collects sentences, resolves overlaps with signed sentences taking priority,
        // creates tracks and sorts. It returns early when no signed sentence exists.
        taskObservable.addTask(new BaseGXTask.GXRunnableTask(3) {
            @Override
            public void execute() {
                if(yoneEditorContext.getAiOptConfig().getAutoCaption() > 0 && autoCaptionSign != null){
                    List<YOneSliceSign.YOneAIText> aiTexts = autoCaptionSign.getAiTextsList();
                    if(aiTexts != null && !aiTexts.isEmpty()) {
                        // Only the first slice and first AI text of the automatic sign are used;
                        // every automatic sentence is offset by that slice's start.
                        YOneSliceSign.YOneSlice slice = autoCaptionSign.getSlicesList().get(0);
                        YOneAIText aiText = aiTexts.get(0);
                        autoDict.put(aiText.getTaskId(),aiText);
                        // Automatic sentences are collected only while the sign has no track yet,
                        // and the sign is then bound to the automatic track. On a later run
                        // autoDescs stays empty, but autoDict still gets the AI text.
                        if(autoCaptionSign.getSliceTrackIndex() < 0) {
                            autoCaptionSign.setSliceTrackIndex(yoneEditorContext.getSupply().getAutoCaptionTrackIndex());
                            for (YOneTransferCore.YOneAITextDesc desc : aiText.getTextSlices()) {
                                desc.setAutoAiText(true);
                                // Sentences already flagged as added are skipped, so they are not
                                // placed twice.
                                if (!desc.isTextAdd()){
                                    // Sentence times are scaled by 1000 into the logic time base,
                                    // which the 200 * 1000 check below treats as microseconds.
                                    // Example: sliceStartIndex 2,000,000 with start_time 1500 and
                                    // end_time 3200 gives 3,500,000 to 5,200,000.
                                    long out = slice.sliceStartIndex + desc.getEnd_time() * 1000L;
                                    long start = slice.sliceStartIndex + desc.getStart_time() * 1000L;
                                    desc.setLogicStartTime(start);
                                    desc.setLogicEndTime(out);
                                    autoDescs.add(desc);
                                }
                            }
                        }
                    }
                    onLogicProgress();
                }

                for(YOneSliceSign.YOneSlice slice: sSign.getSlicesList()){
                    YOneSliceSign.YOneAIText aiText = slice.getSliceText();
                    dict.put(aiText.getTaskId(),aiText);
                    if(!aiText.getTextSlices().isEmpty()) {
                        for (YOneTransferCore.YOneAITextDesc desc : aiText.getTextSlices()) {
                            desc.setAutoAiText(false);
                            if(!desc.isTextAdd()){
                                // In these editor modes sentence times are used as they are,
                                // without a slice offset. In every other mode they are shifted by
                                // the slice start.
                                if(yoneEditorContext.checkCurrentEditor(YoneEditorContext.EditorMode.mode_create
                                        ,YoneEditorContext.EditorMode.type_auto_mux
                                        ,YoneEditorContext.EditorMode.mode_choose_wisely_will)){//自由编辑和素材组装时，直接使用
                                    // Only the very first collected signed sentence snaps to zero
                                    // when it starts under 1000. Example: start_time 400 gives
                                    // logic start 0 instead of 400,000.
                                    if(captionDescs.isEmpty() && desc.getStart_time() < 1000){
                                        desc.setLogicStartTime(0);
                                    }else {
                                        desc.setLogicStartTime(desc.getStart_time() * 1000L);
                                    }
                                    desc.setLogicEndTime(desc.getEnd_time() * 1000L);
                                    // aiStartIndex of -1 means unset; it takes the first
                                    // sentence's start, and aiEndIndex grows to the latest
                                    // sentence end seen.
                                    if(aiText.aiStartIndex == -1){
                                        aiText.aiStartIndex = desc.getLogicStartTime();
                                    }
                                    if(aiText.aiEndIndex < desc.getLogicEndTime()){
                                        aiText.aiEndIndex = desc.getLogicEndTime();
                                    }
                                }else {
                                    long out = slice.sliceStartIndex + desc.getEnd_time() * 1000L;
                                    // The end is clamped to the slice end. Example:
                                    // sliceStartIndex 10,000,000 and end_time 3000 give
                                    // 13,000,000, which becomes 12,500,000 if the slice ends
                                    // there.
                                    if(out >= slice.sliceEndIndex){
                                        out = slice.sliceEndIndex;
                                    }
                                    long start = slice.sliceStartIndex + desc.getStart_time() * 1000L;
                                    // In offset mode the text's start is the slice start, not the
                                    // first sentence's start, and aiEndIndex is not updated here.
                                    if(aiText.aiStartIndex == -1){
                                        aiText.aiStartIndex = slice.sliceStartIndex;
                                    }
                                    desc.setLogicStartTime(start);
                                    desc.setLogicEndTime(out);
                                }
                                captionDescs.add(desc);
                            }
                        }
                        YOneLogger.e(aiText.getTextSlices().size() + ":size-----------sign---start:" + aiText.aiStartIndex + "-----end:" + aiText.aiEndIndex + "-------aiTextlabel:" + aiText.getAItextLabel());
                    }
                    onLogicProgress();
                }
                //如果所有剪辑的句子为空时return;
                if(captionDescs.isEmpty()){
                    return;
                }
                //剔除掉重叠(重合)部分的句子，保证以Sign为准
                if(!autoDescs.isEmpty()) {
                    // Each signed sentence is checked against the automatic list. A fresh iterator
                    // is used per signed sentence, so clips added during one pass are visited in
                    // the next.
                    for (YOneAITextDesc sDesc : captionDescs) {
                        ListIterator<YOneAITextDesc> iterator = autoDescs.listIterator();
                        while (iterator.hasNext()) {
                            YOneAITextDesc aiDesc = iterator.next();
                            // Every automatic sentence the loop reaches is marked as added,
                            // including ones skipped by the continue below.
                            aiDesc.setTextAdd(true);
                            if(aiDesc.getLogicEndTime() <= sDesc.getLogicStartTime()){
                                continue;
                            }
                            //不参与交集计算，直接break当前循环。
                            if(aiDesc.getLogicStartTime() >= sDesc.getLogicEndTime()){//此处需要处理，当非重叠时，直接break
                                // The break assumes autoDescs is in ascending start order;
                                // automatic sentences after this one are not checked against this
                                // signed sentence.
                                break;
                            }

                            //需要处理的是
                            //1，ai部分不在签名剪辑范围内
                            if(aiDesc.getLogicStartTime() < sDesc.getLogicStartTime() && aiDesc.getLogicEndTime() <= sDesc.getLogicEndTime()){
                                aiDesc.setLogicStartTime(aiDesc.getLogicStartTime());
                                aiDesc.setLogicEndTime(sDesc.getLogicStartTime());
                                if (aiDesc.getLogicEndTime() - aiDesc.getLogicStartTime() < 200 * 1000){//当时间间隔小于200ms时，忽略。
                                    iterator.remove();
                                }
                            }else if(aiDesc.getLogicStartTime() >= sDesc.getLogicStartTime() && aiDesc.getLogicEndTime() > sDesc.getLogicEndTime()){
                                aiDesc.setLogicStartTime(sDesc.getLogicEndTime());
                                aiDesc.setLogicEndTime(aiDesc.getLogicEndTime());
                                if (aiDesc.getLogicEndTime() - aiDesc.getLogicStartTime() < 200 * 1000){//当时间间隔小于200ms时，忽略。
                                    iterator.remove();
                                }
                            }else if(aiDesc.getLogicStartTime() < sDesc.getLogicStartTime() && sDesc.getLogicEndTime() < aiDesc.getLogicEndTime()){
                                //2.签名句子在ai句子内部，拆分成前后两段
                                YOneAITextDesc childDesc = aiDesc.cloneDesc(sDesc.getLogicEndTime(),aiDesc.getLogicEndTime());
                                aiDesc.setLogicStartTime(aiDesc.getLogicStartTime());
                                aiDesc.setLogicEndTime(sDesc.getLogicStartTime());

                                // ListIterator.add inserts before the cursor, so the clone is not
                                // revisited for this signed sentence.
                                iterator.add(childDesc);
                            }else if(sDesc.getLogicStartTime() <= aiDesc.getLogicStartTime() && sDesc.getLogicEndTime() >= aiDesc.getLogicEndTime()){
                                // An automatic sentence fully covered by the signed one is
                                // dropped.
                                iterator.remove();
                            }
                        }
                    }
                }
                // Automatic sentences go in first. Collections.sort is stable, so at equal start
                // times an automatic sentence stays ahead of a signed one.
                totalDescs.addAll(autoDescs);
                totalDescs.addAll(captionDescs);

                // Passes 1 when any automatic sentence survived the trimming, otherwise -1.
                yoneEditorContext.configAutoConfig(autoDescs.isEmpty()?-1:1);
                // Tracks are prepared here, before the second task reads their indexes from
                // Supply.
                prepareCaptionTrack();

                //排序
                Collections.sort(totalDescs, new Comparator<YOneTransferCore.YOneAITextDesc>() {
                    @Override
                    public int compare(YOneTransferCore.YOneAITextDesc o1, YOneTransferCore.YOneAITextDesc o2) {
                        // Progress is also reported on every comparison, so the number of calls
                        // depends on the sort's work.
                        onLogicProgress();
                        //如果当前的开始时间小于第二个的开始时间，我们则认为其实小的
                        return (o1.getLogicStartTime() < o2.getLogicStartTime()) ? -1 : ((o1.getLogicStartTime() == o2.getLogicStartTime()) ? 0 : 1);
                    }
                });
            }
        });

        // Second task: creates or refreshes a caption clip for each sorted sentence, restores
        // earlier signed clips and lays out every caption.
        taskObservable.addTask(new BaseGXTask.GXMainThreadTask(2) {
            @Override
            public void execute() {
                if(totalDescs.size() <= 0){
                    return;
                }
                //加载并编辑clip
                Iterator<YOneAITextDesc> it = totalDescs.iterator();
                // Unlike the first task, type_auto_mux is not part of this check, so its existing
                // text clips are left in place.
                boolean isCreate =  (yoneEditorContext.checkCurrentEditor(YoneEditorContext.EditorMode.mode_create) || yoneEditorContext.checkCurrentEditor(YoneEditorContext.EditorMode.mode_choose_wisely_will));
                HashMap<Integer,MeicamCaptionClip> signClips = null;
                if(isCreate) {
                    Map<Integer,MeicamCaptionClip> clips = yoneEditorContext.getTxtSign().getTxtClips();
                    List<MeicamCaptionClip> lists = yoneEditorContext.getTxtSign().getTxtListClips();
                    //一键成片时的编辑已经有数据，所以，把原始数据移除掉
                    signClips = new HashMap<>(clips);
                    clips.clear();
                    lists.clear();
                    for(Map.Entry<Integer,MeicamCaptionClip> item : signClips.entrySet()){
                        yoneEditorContext.getEditorEngine().removeCaption(item.getValue());
                    }
                    //删除异常的
                    if(yoneEditorContext.getTxtSign().getAllTextDescs(false).isEmpty() && !yoneEditorContext.getTxtSign().getCaptionClips().isEmpty()){
                        Iterator<Map.Entry<Integer, MeicamCaptionClip>> ite = yoneEditorContext.getTxtSign().getCaptionClips().entrySet().iterator();
                        while (ite.hasNext()) {
                            Map.Entry<Integer, MeicamCaptionClip> item = ite.next();
                            yoneEditorContext.getEditorEngine().removeCaption(item.getValue());
                            ite.remove();
                        }
                    }
                }

                // Snapshot of the existing clips used to look up each sentence's old clip.
                Map<Integer, MeicamCaptionClip> curClips = new HashMap<>(yoneEditorContext.getTxtSign().getCaptionClips());
                while (it.hasNext()) {
                    YOneAITextDesc desc = it.next();

                    //移除已存在的字幕，让这种句子重新添加
                    if(!curClips.isEmpty() && desc.getClipIndex() >= 0){
                        MeicamCaptionClip existText = curClips.get(desc.getClipIndex());
                        if(existText != null){
                            yoneEditorContext.getTxtSign().rmCaptionClipByIndex(desc.getClipIndex());
                            yoneEditorContext.getEditorEngine().removeCaption(existText);
                            desc.setClipIndex(-1);
                            desc.setClipUid(-1);
                        }
                    }
                    YOneLogger.e(desc.getSliceText() + "----1-------desc time start:" + desc.getLogicStartTime() + "---标记--end:" + desc.getLogicEndTime() + "----desc.autoAI:" + desc.isAutoAiText());
                    // Automatic sentences go to the automatic sign's track with autoDict; they
                    // exist only when that sign was non-null. All others go to the signed track
                    // with dict.
                    addToTxtSlice(desc,desc.isAutoAiText()?autoCaptionSign.getSliceTrackIndex():yoneEditorContext.getSupply().getSignCaptionTrackIndex(),desc.isAutoAiText()?autoDict:dict);
                    onLogicProgress();
                }
                //把原来签名上的句子重新附加上去
                if(signClips != null){
                    for(Map.Entry<Integer,MeicamCaptionClip> item : signClips.entrySet()){
                        // Each restored clip gets its own newly appended track. Its stored text
                        // style is copied from the old clip before the shared caption style is
                        // applied.
                        MeicamStickerCaptionTrack signCaptionTrack = yoneEditorContext.getCoreTimeLine().addStickCaptionTrack(yoneEditorContext.getEditorEngine().getCurrentTimeline().getStickerCaptionTrackCount());
                        MeicamCaptionClip curCaption = yoneEditorContext.getEditorEngine().addCaption(item.getValue(), signCaptionTrack, true, true);
                        YOneTxtStyle style = yoneEditorContext.getTxtCaption().getTxtStyle(item.getValue());
                        yoneEditorContext.getTxtCaption().setTxtStyle(curCaption,style);
                        yoneEditorContext.getTxtSign().addTextClip(curCaption);
                        applyCaptionStyle(curCaption);
                    }
                }
                //其余的配置使用Supply缓存的。
                float scale[] = yoneEditorContext.getSupply().getScaleCaption();
                float rotation = yoneEditorContext.getSupply().getRotation();
                int alignment = yoneEditorContext.getSupply().getCaptionAlign();
                // doCaptionPos must hold at least two values, x then y, because both are read
                // unchecked below. A null scale array only skips the scaling step.
                float doCaptionPos[] = yoneEditorContext.getSupply().getMoveCaptionXY();
                //字幕重新布局。
                for(MeicamCaptionClip caption : yoneEditorContext.getTxtSign().getAllCaptionClips()) {
                    if (caption != null) {
                        YOneLogger.e(caption.getText() + ":txt-------" + caption.getScaleY() + "-----doCaptionPos:" + doCaptionPos);
                        //位置
                        CaptionCommand.setParamWidthOld(caption, CaptionCommand.PARAM_TRANS_X, caption.getTranslationX(), doCaptionPos[0]);
                        CaptionCommand.setParamWidthOld(caption, CaptionCommand.PARAM_TRANS_Y, caption.getTranslationY(), doCaptionPos[1]);
                        if (scale != null) {
                            //缩放
                            CaptionCommand.setParam(caption, CaptionCommand.PARAM_SCALE_X, scale[0]);
                            CaptionCommand.setParam(caption, CaptionCommand.PARAM_SCALE_Y, scale[1]);
                        }
                        //角度
                        CaptionCommand.setParam(caption, CaptionCommand.PARAM_ROTATION, rotation);
                        //对齐方式
                        CaptionCommand.setParam(caption, CaptionCommand.PARAM_TEXT_ALIGNMENT, alignment);
                    }
                    onLogicProgress();
                }
                onEndProgress();
            }
        });
        // Third task: reports the end of progress and success once the clip work is done.
        taskObservable.addTask(new BaseGXTask.GXMainThreadTask(1) {
            @Override
            public void execute() {
                onEndProgress();
                onProcessSuccess();
            }
        });
        taskExecutor.executeTasks();
    }

    private void onLogicProgress() {
        onProgress();
    }

    /**
     * Creates or updates one caption clip for a sentence on track eTrackIndex, registers it with
     * the text sign and widens the AI text's time range in dict.
     */
    public void addToTxtSlice(YOneAITextDesc desc,int eTrackIndex,Map<String,YOneSliceSign.YOneAIText> dict) {
        EditorEngine engine = mEditContext.getEditorEngine();
        // Text priority: edited text if non-empty, else AI text, else raw slice text, then
        // formatted with formatOnlyTxt.
        String captionText = StringUtils.formatOnlyTxt(TextUtils.isEmpty(desc.getSliceEditText())?(TextUtils.isEmpty(desc.getSliceAIText())?desc.getSliceText():desc.getSliceAIText()):desc.getSliceEditText());

        MeicamCaptionClip curCaption;
        Map<Integer, MeicamCaptionClip> errorClip = mEditContext.getTxtSign().getCaptionClips();

        // A sentence whose clip index is already in the caption map only has its text updated;
        // nothing new is added.
        if(errorClip.containsKey(desc.getClipIndex())){//说明句子已经存在了，那么更新即可
            curCaption = errorClip.get(desc.getClipIndex());
            engine.updateCaption(curCaption, captionText);
        }else {
            // With a negative track index, or a track that cannot be found, the engine's own track
            // choice is used.
            if(eTrackIndex < 0) {
                curCaption = engine.addCaption(captionText, desc.getLogicStartTime(), desc.getLogicEndTime(), false, 1, true);
            }else {
                MeicamStickerCaptionTrack captionTrack = mEditContext.getCoreTimeLine().findStickCaptionTrack(eTrackIndex);
                if(captionTrack != null) {
                    curCaption = engine.addCaption(captionText, desc.getLogicStartTime(), desc.getLogicEndTime(), captionTrack, false, 1, true);
                }else {
                    curCaption = engine.addCaption(captionText, desc.getLogicStartTime(), desc.getLogicEndTime(), false, 1, true);
                }
            }
        }

        if(curCaption != null && curCaption.getIndex() >= 0) {
            MeicamStickerCaptionTrack captionTrack = mEditContext.getCoreTimeLine().findStickCaptionTrack(curCaption.getTrackIndex());
            // A caption with no uid gets the current clip count of its track.
            if(curCaption.getLogicUid() < 0){
                curCaption.setLogicUid(captionTrack.getClipCount());
            }
            desc.setTrackIndex(curCaption.getTrackIndex());
            YOneLogger.e(curCaption.getIndex() + "：curCaption.getIndex()----------uid:----kkkk----curCaption " + curCaption.getText() + " start:" + curCaption.getInPoint() + "----out:" + curCaption.getOutPoint());
            desc.setClipIndex(curCaption.getIndex());
            desc.setTextAdd(true);

            // On the signed track, a caption whose new index is already registered stops here.
            // This skips restyling, registration and the time-range update.
            if(eTrackIndex == mEditContext.getSupply().getSignCaptionTrackIndex() && errorClip.containsKey(desc.getClipIndex())){
                return;
            }
            // Only sentences without a uid are stored as text descriptions; the second argument
            // says whether they belong to the signed track.
            if(desc.getClipUid() < 0) {
                desc.setClipUid(curCaption.getLogicUid());
                //将切分成的字幕片段存到待保存中
                mEditContext.getTxtSign().addTextDesc(desc,eTrackIndex == mEditContext.getSupply().getSignCaptionTrackIndex());
            }
            //当前句子，需要把之前的样式进行转换
            applyCaptionStyle(curCaption);
            YOneLogger.e("---doCaption time----child--start---startIndex:" + curCaption.getInPoint() + "------endIndex:" + curCaption.getOutPoint());
            //签名句子时放到签名句子，否则加入Clip到总
            mEditContext.getTxtSign().addCaptionClip(curCaption,eTrackIndex == mEditContext.getSupply().getSignCaptionTrackIndex());
            if (eTrackIndex == mEditContext.getSupply().getSignCaptionTrackIndex()) {
                YOneLogger.e(curCaption.getText() + "----handle----videoFx:" + curCaption.getInPoint() + "-----out:" + curCaption.getOutPoint());
            } else {
                //将其归档至autoCaption类型中。
                curCaption.setType("auto_caption");
                YOneLogger.e(curCaption.getText() + "--auto--handle----videoFx:" + curCaption.getInPoint() + "-----out:" + curCaption.getOutPoint());
            }
            YOneSliceSign.YOneAIText slices = dict.get(desc.getSliceTaskId());
            if(slices != null){
                // -1 means the range is unset. The start becomes the caption's in point when unset
                // or later than this sentence's start, and the end becomes the out point when it
                // ends before this sentence.
                if(-1L == slices.aiStartIndex || slices.aiStartIndex > desc.getLogicStartTime()){//不存的话赋值，存在且当前大于标记值则刷新
                    slices.aiStartIndex = curCaption.getInPoint();
                }
                if(slices.aiEndIndex < desc.getLogicEndTime()){//如果初始无值，或者超过老值。则替换
                    slices.aiEndIndex = curCaption.getOutPoint();
                }
            }

            onLogicProgress();
        }

    }

    /**
     * Per-caption text style for "txt" clips, otherwise the shared caption style. A null caption
     * returns after logging, before any change is made.
     */
    public void applyCaptionStyle(MeicamCaptionClip curCaption) {
        YOneTxtStyle style;
        if(curCaption != null && "txt".equals(curCaption.getType())){
            style = mEditContext.getTxtCaption().getTxtStyle(curCaption);
        }else{
            style = mEditContext.getTxtCaption().getCaptionStyle();
        }
        YOneLogger.e(curCaption + "------applyCaptionStyle------------curCaption:" + mEditContext.getTxtCaption().getTxtBoxStyleId());
        if(curCaption == null){
            return;
        }
        curCaption.setStyleId(mEditContext.getTxtCaption().getTxtBoxStyleId());
        EditorEngine engine = mEditContext.getEditorEngine();
        //粗体
        if(style.getBold() > 0) {
            // When the style is not bold, the old value passed is false instead of the caption's
            // current value.
            engine.changeCaptionParam(curCaption, CaptionCommand.PARAM_IS_BOLD, curCaption == null?null:curCaption.isBold(), style.getBold() > 0);
        }else {
            engine.changeCaptionParam(curCaption, CaptionCommand.PARAM_IS_BOLD, false, style.getBold() > 0);
        }
        // Every styled caption gets a fixed 1.1 scale and a 6.6 outline width, whatever the style
        // says.
        CaptionCommand.setParam(curCaption, CaptionCommand.PARAM_SCALE_X, 1.1f);
        CaptionCommand.setParam(curCaption, CaptionCommand.PARAM_SCALE_Y, 1.1f);

        //应用人工智能句子是进行样式的描边大小设置
        YOneLogger.e(curCaption + "------2-------cx------------oldwidht:" + (curCaption == null?null:curCaption.getOutlineWidth()));
            engine.changeCaptionParam(curCaption,CaptionCommand.PARAM_OUTLINE_WIDTH,curCaption == null?null:curCaption.getOutlineWidth(),6.6f);
            if(style.getItalitic() > 0) {
            engine.changeCaptionParam(curCaption, CaptionCommand.PARAM_IS_ITALIC, curCaption == null?null:curCaption.isItalic(), style.getItalitic() > 0);
        }else {
            engine.changeCaptionParam(curCaption, CaptionCommand.PARAM_IS_ITALIC, false, style.getItalitic() > 0);
        }
        //下划线
        if(style.getUnderline() > 0) {
            engine.changeCaptionParam(curCaption, CaptionCommand.PARAM_IS_UNDERLINE, curCaption == null?null:curCaption.isUnderLine(), style.getUnderline() > 0);
        }else {
            engine.changeCaptionParam(curCaption, CaptionCommand.PARAM_IS_UNDERLINE, false, style.getUnderline() > 0);
        }
        //文字颜色
        if(style.getColor() != 0) {
            String strColor = ColorUtil.intColorToHexString(style.getColor());
            if(!TextUtils.isEmpty(strColor)) {
                float colorList[] = ColorUtil.stringColorToColor(strColor);
                engine.changeCaptionParam(curCaption, CaptionCommand.PARAM_TEXT_COLOR, curCaption == null?null:curCaption.getTextColor(), colorList);
            }
        }
        //字体
        if (style.getFontPath() != null && !style.getFontPath().isEmpty()) {
            mEditContext.getEditorEngine().changeCaptionParam(curCaption, CaptionCommand.PARAM_FONT_PATH, curCaption != null ? curCaption.getFontPath() : null, style.getFontPath());
        } else {
            mEditContext.getEditorEngine().changeCaptionParam(curCaption, CaptionCommand.PARAM_FONT_PATH, "", "");
        }
    }

    @Override
    protected int calculateProgressTotal() {
        // Progress budget: signed slices plus 2, automatic slices, every text slice of both signs
        // and the existing caption clips, times three. Example: 4 slices, no automatic sign, 10
        // text slices and 5 clips give 21, returned as 63.
        YOneSliceSign sSign = mEditContext.getSliceSign();
        YOneSliceSign autoCaptionSign = mEditContext.getSupply().getAutoCaptionSign();
        int total = sSign.getSlicesList().size() + 2;
        if (autoCaptionSign != null) {
            total += autoCaptionSign.getSlicesList().size();
            for (YOneSliceSign.YOneAIText aiText : autoCaptionSign.getAiTextsList()) {
                total += aiText.getTextSlices().size();
            }
        }
        for(YOneSliceSign.YOneAIText aiText: sSign.getAiTextsList()){
            total += aiText.getTextSlices().size();
        }
        //增加剪辑的数量.
        total += mEditContext.getTxtSign().getAllCaptionClips().size();

        return total + total * 2;
    }
}
