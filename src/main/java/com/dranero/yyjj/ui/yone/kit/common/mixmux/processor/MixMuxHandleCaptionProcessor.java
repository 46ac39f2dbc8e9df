/*
 * Trims draft video clips, then turns the AI caption descriptions from the slice sign into
 * timeline captions and cuts the main video track at each caption's edges. process runs its steps
 * in order: a head and tail trim on video track 0 for drafts, a network query for the remaining
 * use count, caption track preparation, and then handleAudoCaption. handleAudoCaption works out
 * timeline times for every description in a task and sorts them into the totalDescs field. It then
 * hands off to doTextSlice, which adds each caption through addToTxtSlice and applies the shared
 * placement, scale, rotation and alignment from the context supply. Success or failure is reported
 * from the task callbacks, not from process's return value.
 */
package com.dranero.yyjj.ui.yone.kit.common.mixmux.processor;

import android.text.TextUtils;

import com.alibaba.fastjson2.JSONObject;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.veltatix.base.utils.StringUtils;
import com.veltatix.base.utils.TimeConverterKt;
import com.veltatix.base.utils.YOneLogger;
import com.veltatix.engine.EditorEngine;
import com.veltatix.engine.bean.MeicamCaptionClip;
import com.veltatix.engine.bean.MeicamStickerCaptionTrack;
import com.veltatix.engine.bean.MeicamVideoClip;
import com.veltatix.engine.bean.MeicamVideoTrack;
import com.veltatix.engine.command.CaptionCommand;
import com.veltatix.engine.command.VideoTrackCommand;
import com.veltatix.engine.util.ColorUtil;
import com.zentazo.edit_business.base.AbstractProcessor;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.YoneEditorContext;
import com.zentazo.edit_platform.vo.VideoPlusSplitVO;
import com.zentazo.lib_base.YOneTaskCoroutine;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A processor step that reads and writes everything through the given editor context: the
 * timeline, the editor engine, the text sign, the slice sign and the supply settings.
 */
public class MixMuxHandleCaptionProcessor extends AbstractProcessor {

    /**
     * Serves as both the processor name and the string that process returns.
     */
    public static final String TAG = "mix-mux-handle-caption-processor";
    /**
     * The single source of timeline, engine, caption and settings state. Every method here reads
     * from it or changes it.
     */
    private final YoneEditorContext mEditContext;

    /**
     * Holds the descriptions that handleAudoCaption collects, sorted by logic start time. It is
     * replaced on each handleAudoCaption call, and doTextSlice reads it afterwards.
     */
    private List<YOneTransferCore.YOneAITextDesc> totalDescs;

    public MixMuxHandleCaptionProcessor(YoneEditorContext context) {
        mEditContext = context;
    }

    @Override
    public String processorName() {
        return TAG;
    }

    @Override
    protected int calculateProgressTotal() {
        return 100;
    }

    /**
     * The index after which doSplitToTxtSlice begins its search. It starts at -1 so that the first
     * search begins at clip 0, and it only moves forward when a start split is made there.
     */
    int lastSplitIndex = -1;

    @Override
    public String process() {
        //草稿中按每一段的起止点裁掉视频片段的首尾
        if (mEditContext.getTransferCore().isDraft()) {
            if (mEditContext.getTransferCore().getVideoPlusSplitVOList() != null) {
                List<VideoPlusSplitVO> videoSplitPlusList  = mEditContext.getTransferCore().getVideoPlusSplitVOList();
                MeicamVideoTrack videoTrack = mEditContext.getCoreTimeLine().getVideoTrack(0);
                // Each trim below splits once and then removes one piece, so the clip count stays
                // the same and clipIndex keeps pointing at the same segment. videoSplitPlusList needs at
                // least getClipCount() entries, because get(clipIndex) is called for every clip.
                for (int clipIndex = 0; clipIndex < videoTrack.getClipCount(); clipIndex++) {
                    VideoPlusSplitVO videoPlusSplitVO = videoSplitPlusList.get(clipIndex);
                    // Both offsets are added up so that both trims are checked together. For
                    // example, a clip trimmed from 0 to 5,000,000 with a start of 500,000 and an
                    // end of 1,000,000 keeps 3,500,000, which passes the one-second test below.
                    long outLimit = videoPlusSplitVO.getStartPoint() + videoPlusSplitVO.getEndPoint();
                    if((videoPlusSplitVO.getStartPoint() > 0 || videoPlusSplitVO.getEndPoint() > 0)){
                        MeicamVideoClip videoClip = videoTrack.getVideoClip(clipIndex);
                        // A clip is only trimmed when at least the span returned by
                        // secondsToMicroseconds(1L) would remain after both offsets are taken off.
                        // Shorter clips are left whole.
                        if(videoClip != null && videoClip.getTrimOut() - videoClip.getTrimIn() - outLimit >= TimeConverterKt.secondsToMicroseconds(1L)){
                            if(videoPlusSplitVO.getEndPoint() > 0){
                                // The cut is placed at the clip's out point minus the end offset.
                                // For example, an out of 8,000,000 with an end of 1,000,000 cuts
                                // at 7,000,000.
                                long endPoint = videoClip.getOutPoint() - videoPlusSplitVO.getEndPoint();
                                // Removing the clip that split returns drops the piece after the
                                // cut. The start trim below instead removes the piece just before
                                // its returned clip.
                                MeicamVideoClip currentVideoClip = VideoTrackCommand.split(videoTrack, videoClip.getIndex(), endPoint);
                                if(currentVideoClip != null){
                                    VideoTrackCommand.removeVideoClip(videoTrack, currentVideoClip.getIndex(), false);
                                }
                            }
                            if(videoPlusSplitVO.getStartPoint() > 0){
                                // The start offset is added to the clip's in point. For example,
                                // in 3,000,000 with start 500,000 splits at 3,500,000, while in 0
                                // with start 500,000 splits at 500,000.
                                long startPoint =  videoClip.getInPoint() + videoPlusSplitVO.getStartPoint();
                                // videoClip is read again here after the end trim, so its index
                                // and in point are those left by the first split and removal.
                                MeicamVideoClip splitClip = VideoTrackCommand.split(videoTrack, videoClip.getIndex(), startPoint);
                                if(splitClip != null){
                                    VideoTrackCommand.removeVideoClip(videoTrack, splitClip.getIndex() - 1, false);
                                }
                            }
                        }
                    }
                }
            }
        }
        //1、查询剩余可用次数
        List<YOneTransferCore.YOneSliceSign.YOneSlice> slicesList = mEditContext.getSliceSign().getSlicesList();
        // The remaining-count query only runs when there is at least one slice, and it uses the
        // first slice's task id as the video id.
        if(slicesList != null && !slicesList.isEmpty()){
            doSurplusNumNet(slicesList.get(0).getSliceText().getTaskId());
        }
        //2、若没有文本轨道，需要添加一条文本轨道
        prepareCaptionTrack();
        //3、渲染AI文本
        handleAudoCaption(mEditContext.getSliceSign(), mEditContext);
        // handleAudoCaption has only started its task at this point, so these indices may be
        // logged before the captions exist.
        YOneLogger.e("MixMuxHandleCaptionProcessor ---tttsss----auto:" + mEditContext.getSupply().getAutoCaptionTrackIndex() + "---------sign:" + mEditContext.getSupply().getSignCaptionTrackIndex());
        return processorName();
    }

    /**
     * 如果没有文本 则增加一个文本轨道
     */
    public void prepareCaptionTrack() {
        // This only runs when no sign caption track index is set, that is, when it is negative.
        // Otherwise the existing clips and tracks are kept as they are.
        if (mEditContext.getSupply().getSignCaptionTrackIndex() < 0) {
            //清除已有的字幕片段
            if (!mEditContext.getTxtSign().getCaptionClips().isEmpty()) {
                // Each clip is removed from the engine and from the all-clips list, and then
                // through iterator.remove, which avoids the ConcurrentModificationException that
                // removing from the map directly during iteration would raise.
                Iterator<Map.Entry<Integer, MeicamCaptionClip>> iterator = mEditContext.getTxtSign().getCaptionClips().entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, MeicamCaptionClip> entry = iterator.next();
                    mEditContext.getEditorEngine().removeCaption(entry.getValue());
                    mEditContext.getTxtSign().getAllCaptionClips().remove(entry.getValue());
                    iterator.remove();
                }
            }
            YOneTransferCore.YOneRole roleInfo = mEditContext.getRoleInfo();
            // An empty list is handed to loadCaptionTrack for it to fill. It is not read again
            // here.
            ArrayList<Integer> indexList = new ArrayList<>();
            if (roleInfo != null) {
                roleInfo.loadCaptionTrack(mEditContext, indexList, mEditContext.getSliceSign().getAiTextsList());
            }
        }
    }


    /**
     * Converts each description's times, which are multiplied by 1000 here, into timeline logic
     * times. Descriptions already marked as added are skipped, so running this again does not add
     * them twice.
     */
    public void handleAudoCaption(YOneTransferCore.YOneSliceSign captionSign, YoneEditorContext context) {
        List<YOneTransferCore.YOneAITextDesc> textDescs = new ArrayList<>();
        // Maps each task id to its AI text, so that addToTxtSlice can widen that text's start and
        // end range. The same task id is written once for every description it holds, and the same
        // object is stored each time.
        Map<String, YOneTransferCore.YOneSliceSign.YOneAIText> dictSlices = new HashMap<>();
        totalDescs = new ArrayList<>();
        YOneTaskCoroutine.create(captionSign.getSlicesList(), datas -> {
            for (YOneTransferCore.YOneSliceSign.YOneSlice slice : datas) {
                YOneTransferCore.YOneSliceSign.YOneAIText slicesText = slice.getSliceText();
                if (!slicesText.getTextSlices().isEmpty()) {
                    for (YOneTransferCore.YOneAITextDesc textDesc : slicesText.getTextSlices()) {
                        dictSlices.put(slicesText.getTaskId(), slicesText);
                        textDesc.setAutoAiText(false);
                        // isTextAdd is set by addToTxtSlice, so only descriptions that have not
                        // been placed yet are timed and collected.
                        if (!textDesc.isTextAdd()) {
                            // A description with a clip index of zero or more already has a
                            // caption, so its logic times are left untouched and it is still
                            // collected for an update.
                            if (textDesc.getClipIndex() < 0) {
                                if (!(context.getEditorMode() == YoneEditorContext.EditorMode.mode_create || context.getEditorMode() == YoneEditorContext.EditorMode.type_auto_mux || context.getEditorMode() == YoneEditorContext.EditorMode.mode_choose_wisely_will)) {
                                    // In the other modes, times are offset from the slice's start
                                    // and the end is held to the slice's end. For example, a slice
                                    // from 2,000,000 to 5,000,000 with a description from 500 to
                                    // 3,500 gives a start of 2,500,000 and an end of 5,500,000,
                                    // which is then cut to 5,000,000.
                                    long endIn = slice.sliceStartIndex + textDesc.getEnd_time() * 1000L;
                                    if (endIn >= slice.sliceEndIndex) {
                                        endIn = slice.sliceEndIndex;
                                    }
                                    long startIn = slice.sliceStartIndex + textDesc.getStart_time() * 1000L;
                                    // Records the slice start as the AI text's start only while it
                                    // is still unset (-1). addToTxtSlice can lower it later.
                                    if (slicesText.aiStartIndex == -1) {
                                        slicesText.aiStartIndex = slice.sliceStartIndex;
                                    }
                                    textDesc.setLogicStartTime(startIn);
                                    textDesc.setLogicEndTime(endIn);
                                } else {
                                    // textDescs being empty means this is the first description
                                    // collected across all slices. For example, a start of 800
                                    // becomes 0, while a first start of 1,200 becomes 1,200,000.
                                    if (textDescs.isEmpty() && textDesc.getStart_time() < 1000L) {
                                        //第一条字幕开始时间不足1S时从0S开始
                                        textDesc.setLogicStartTime(0);
                                    } else {
                                        textDesc.setLogicStartTime(textDesc.getStart_time() * 1000L);
                                    }
                                    textDesc.setLogicEndTime(textDesc.getEnd_time() * 1000L);
                                }
                            }
                            YOneLogger.e("MixMuxHandleCaptionProcessor --- " + textDesc.getSliceText() + "----slice time start:" + slice.sliceStartIndex + "-----end:" + slice.sliceEndIndex);
                            YOneLogger.e("MixMuxHandleCaptionProcessor --- " + textDesc.getSliceText() + "--pre--textDesc time start:" + textDesc.getStart_time() + "-----end:" + textDesc.getEnd_time());
                            YOneLogger.e("MixMuxHandleCaptionProcessor --- " + textDesc.getSliceText() + "--logic--textDesc time start:" + textDesc.getLogicStartTime() + "-----end:" + textDesc.getLogicEndTime());
                            textDescs.add(textDesc);
                        }
                    }
                }
                // Progress advances once per slice, not once per description.
                onProgress();
            }
            return null;
        }, () -> {
            // The completion callback runs after every slice has been handled. Sorting by logic
            // start means doTextSlice adds the captions in timeline order.
            totalDescs.addAll(textDescs);
            totalDescs.sort((o1, o2) -> {
                // Progress is advanced once per comparison made by the sort.
                onProgress();
                return Long.compare(o1.getLogicStartTime(), o2.getLogicStartTime());
            });
            doTextSlice(dictSlices);
            return null;
        }, () -> {
            // On failure, progress is ended and a failure with an empty message is reported, and
            // doTextSlice is never reached.
            onEndProgress();
            onProcessFailed("");
            return null;
        },30);

    }

    /**
     * Adds every sorted description as a caption and then applies the placement settings from the
     * supply to all caption clips before reporting success.
     */
    private void doTextSlice(Map<String, YOneTransferCore.YOneSliceSign.YOneAIText> dictSlices) {
        YOneLogger.e("MixMuxHandleCaptionProcessor ---  开始执行  doTextSlice ----- " + System.currentTimeMillis());
        MeicamVideoTrack videoTrack = mEditContext.getCoreTimeLine().getVideoTrack(0);
        YOneTaskCoroutine.create(totalDescs, datas -> {
            for (int i = 0; i < datas.size(); i++) {
                YOneTransferCore.YOneAITextDesc textDesc = datas.get(i);
                YOneLogger.e("MixMuxHandleCaptionProcessor --- " + textDesc.getSliceText() + "----1-------desc time start:" + textDesc.getLogicStartTime() + "---标记--end:" + textDesc.getLogicEndTime() + "----desc.autoAI:" + textDesc.isAutoAiText() + "---trackIndex:" + textDesc.getTrackIndex());
                // The description's stored track index decides which caption track gets the new
                // caption. Inside addToTxtSlice, a negative value means the engine's default track
                // is used.
                addToTxtSlice(videoTrack, textDesc, textDesc.getTrackIndex(), dictSlices);
                onProgress();
            }
            return null;
        }, () -> {
            YOneLogger.e("MixMuxHandleCaptionProcessor ---  结束执行  doTextSlice ----- " + System.currentTimeMillis());
            // These settings are read once and applied to every clip in the text sign, which
            // includes clips added in earlier runs.
            float[] scaleCaption = mEditContext.getSupply().getScaleCaption();
            float rotation = mEditContext.getSupply().getRotation();
            int captionAlign = mEditContext.getSupply().getCaptionAlign();
            float[] doCaptionPos = mEditContext.getSupply().getMoveCaptionXY();
            for (MeicamCaptionClip meicamCaptionClip : mEditContext.getTxtSign().getAllCaptionClips()) {
                if (meicamCaptionClip != null) {
                    YOneLogger.e("MixMuxHandleCaptionProcessor --- " + meicamCaptionClip.getText() + ":txt-------" + meicamCaptionClip.getScaleY() + "-----doCaptionPos:" + doCaptionPos);
                    // Translation goes through setParamWidthOld, which passes the clip's current
                    // translation along with the new value from moveCaptionXY.
                    CaptionCommand.setParamWidthOld(meicamCaptionClip, CaptionCommand.PARAM_TRANS_X, meicamCaptionClip.getTranslationX(), doCaptionPos[0]);
                    CaptionCommand.setParamWidthOld(meicamCaptionClip, CaptionCommand.PARAM_TRANS_Y, meicamCaptionClip.getTranslationY(), doCaptionPos[1]);
                    // This runs after applyCaptionStyle has set a scale of 1.1, so a non-null
                    // supply scale replaces it. With a null scale, the 1.1 stays.
                    if (scaleCaption != null) {
                        CaptionCommand.setParam(meicamCaptionClip, CaptionCommand.PARAM_SCALE_X, scaleCaption[0]);
                        CaptionCommand.setParam(meicamCaptionClip, CaptionCommand.PARAM_SCALE_Y, scaleCaption[1]);
                    }
                    CaptionCommand.setParam(meicamCaptionClip, CaptionCommand.PARAM_ROTATION, rotation);
                    CaptionCommand.setParam(meicamCaptionClip, CaptionCommand.PARAM_TEXT_ALIGNMENT, captionAlign);
                }
                onProgress();
            }
            // Success is reported only here, after the captions have been both placed and styled.
            onEndProgress();
            onProcessSuccess();
            return null;
        }, () -> {
            onEndProgress();
            onProcessFailed("");
            return null;
        },30);
    }


    /**
     * Creates or updates the caption for one description, cuts the video track at the caption's
     * edges, and writes the caption's track, index and uid back into the description.
     */
    public void addToTxtSlice(MeicamVideoTrack videoTrack, YOneTransferCore.YOneAITextDesc textDesc, int trackIndex, Map<String, YOneTransferCore.YOneSliceSign.YOneAIText> dictSlices) {

        EditorEngine startEditor = mEditContext.getEditorEngine();
        //SDK 增加字幕
        MeicamCaptionClip curCaption = null;
        String captionStr;
        // Text is chosen in this order: the edited text, then the AI text, then the original slice
        // text. For example, an empty edit with an AI text of "x" gives "x".
        if (TextUtils.isEmpty(textDesc.getSliceEditText())) {
            if (TextUtils.isEmpty(textDesc.getSliceAIText())) {
                captionStr = textDesc.getSliceText();
            } else {
                captionStr = textDesc.getSliceAIText();
            }
        } else {
            captionStr = textDesc.getSliceEditText();
        }

        captionStr = StringUtils.formatOnlyTxt(captionStr);
        Map<Integer, MeicamCaptionClip> captionClips = mEditContext.getTxtSign().getCaptionClips();
        // This membership check is made before anything is added, and it decides both the branch
        // here and whether registration and styling are skipped at the end.
        boolean updated = captionClips.containsKey(textDesc.getClipIndex());
        if (updated) {
            curCaption = captionClips.get(textDesc.getClipIndex());
            startEditor.updateCaption(curCaption, captionStr);
        } else if (trackIndex < 0) {
            // A negative track index passes a null track to the engine, and so does a track that
            // cannot be found below.
            curCaption = startEditor.addCaptionBySign(captionStr, textDesc.getLogicStartTime(), textDesc.getLogicEndTime(), null, false, 1);
        } else {
            MeicamStickerCaptionTrack captionTrack = mEditContext.getCoreTimeLine().findStickCaptionTrack(trackIndex);
            if (captionTrack != null) {
                curCaption = startEditor.addCaptionBySign(captionStr, textDesc.getLogicStartTime(), textDesc.getLogicEndTime(), captionTrack, false, 1);
            } else {
                curCaption = startEditor.addCaptionBySign(captionStr, textDesc.getLogicStartTime(), textDesc.getLogicEndTime(), null, false, 1);
            }
        }
        // When the engine returns no caption, nothing is split or written back to the description.
        if (curCaption == null) {
            return;
        }
        YOneLogger.e("VideoTrackCommand -->", curCaption.getText() + "curCaption" + " start:" + curCaption.getInPoint() + "  end:" + curCaption.getOutPoint());

        for (int k = 0; k < videoTrack.getClipCount(); k++) {
            MeicamVideoClip currentVideoClip = videoTrack.getVideoClip(k);
            if(currentVideoClip == null){
                continue;
            }
            // Looks for the first clip that ends at or after the caption's out point, which is
            // where the caption ends.
            if (curCaption.getOutPoint() <= currentVideoClip.getOutPoint()) {
                //找到当期视频片段为止
                YOneLogger.e("VideoTrackCommand split null --> 1 " + curCaption.getText() + " currentVideoCLip: inPoint:" + currentVideoClip.getInPoint() + " outPoint:" + currentVideoClip.getOutPoint() + " trimIn:" + currentVideoClip.getTrimIn() + " trimOut:" + currentVideoClip.getTrimOut() + "  splitTargetCaption: inPoint:" + curCaption.getInPoint() + " outPoint:" + curCaption.getOutPoint());
                // For example, with one clip from 0 to 10,000,000 and a caption from 2,000,000 to
                // 4,000,000, this cuts at 4,000,000. The clip before the returned piece, at index
                // - 1, runs from 0 to 4,000,000, and the second cut at 2,000,000 leaves the
                // caption's span as a clip of its own.
                MeicamVideoClip videoClip = VideoTrackCommand.split(videoTrack, currentVideoClip.getIndex(), curCaption.getOutPoint());
                if (videoClip == null) {
                    break;
                }
                int index = videoClip.getIndex() - 1;
                MeicamVideoClip targetVideoClip = videoTrack.getVideoClip(index);
                // If the caption starts slightly before that clip, say at 1,990,000 against
                // 2,000,000, its in point is moved to 2,000,000. The second split is then skipped
                // because the two points are equal.
                if (targetVideoClip != null && curCaption.getInPoint() < targetVideoClip.getInPoint()) {
                    //误差导致的处理
                    curCaption.setInPoint(targetVideoClip.getInPoint());
                }
                YOneLogger.e("VideoTrackCommand split null --> 2 " + curCaption.getText() + " inPoint:" + targetVideoClip.getInPoint() + " outPoint:" + targetVideoClip.getOutPoint() + " trimIn:" + targetVideoClip.getTrimIn() + " trimOut:" + targetVideoClip.getTrimOut());
                if (curCaption.getInPoint() != targetVideoClip.getInPoint()) {
                    MeicamVideoClip splitStartClip = VideoTrackCommand.split(videoTrack, index, curCaption.getInPoint());
                    if (splitStartClip != null) {
                        YOneLogger.e("VideoTrackCommand split null --> 3 " + curCaption.getText() + " inPoint:" + splitStartClip.getInPoint() + " outPoint:" + splitStartClip.getOutPoint() + " trimIn:" + splitStartClip.getTrimIn() + " trimOut:" + splitStartClip.getTrimOut());
                    }
                    break;
                } else {
                    YOneLogger.e("VideoTrackCommand split null --> 3 targetVideoClip inPoint:" + targetVideoClip.getInPoint() + " outPoint:" + targetVideoClip.getOutPoint() + " split inPoint:" + curCaption.getInPoint() + " split logic is skipping");
                }
            }
        }

        // The uid is the clip count of the caption's track after adding. For example, a track
        // holding three clips, including this one, gives a uid of 3.
        curCaption.setLogicUid(mEditContext.getCoreTimeLine().findStickCaptionTrack(curCaption.getTrackIndex()).getClipCount());
        // Writing these values back makes later runs skip this description in handleAudoCaption,
        // and it lets the clip index match a captionClips key so the next call updates the caption
        // rather than adding it.
        textDesc.setTrackIndex(curCaption.getTrackIndex());
        textDesc.setClipIndex(curCaption.getIndex());
        textDesc.setClipUid(curCaption.getLogicUid());
        textDesc.setTextAdd(true);
        // Uses the check made before the caption was added or updated. A desc on the sign track
        // whose clip is already in captionClips is only updated, and is not registered or styled again.
        if (!(trackIndex == mEditContext.getSupply().getSignCaptionTrackIndex() && updated)) {
            // The second argument is true only for the sign caption track. The same flag is passed
            // to addCaptionClip.
            mEditContext.getTxtSign().addTextDesc(textDesc, trackIndex == mEditContext.getSupply().getSignCaptionTrackIndex());
            applyCaptionStyle(curCaption);
            YOneLogger.e("MixMuxHandleCaptionProcessor --- doCaption time----child--start---startIndex:" + curCaption.getInPoint() + "------endIndex:" + curCaption.getOutPoint());
            mEditContext.getTxtSign().addCaptionClip(curCaption, trackIndex == mEditContext.getSupply().getSignCaptionTrackIndex() ? true : false);
            if (trackIndex == mEditContext.getSupply().getSignCaptionTrackIndex()) {
                YOneTransferCore.YOneSliceSign.YOneAIText aiText = dictSlices.get(textDesc.getSliceTaskId());
                if (aiText != null) {
                    // Widens the AI text's range to cover this caption. The start takes the
                    // caption's in point when it is unset (-1) or later than this description's
                    // logic start, and the end takes the caption's out point when it is earlier
                    // than this description's logic end.
                    if (-1 == aiText.aiStartIndex || aiText.aiStartIndex > textDesc.getLogicStartTime()) {
                        aiText.aiStartIndex = curCaption.getInPoint();
                    }
                    if (aiText.aiEndIndex < textDesc.getLogicEndTime()) {
                        aiText.aiEndIndex = curCaption.getOutPoint();
                    }
                }
                YOneLogger.e("MixMuxHandleCaptionProcessor --- " + curCaption.getText() + "----handle----videoFx:" + curCaption.getInPoint() + "-----out:" + curCaption.getOutPoint());
            } else {
                // The type is set after applyCaptionStyle has run. The style therefore came from
                // getCaptionStyle, unless the type was already "txt".
                curCaption.setType("auto_caption");
                YOneLogger.e("MixMuxHandleCaptionProcessor --- " + curCaption.getText() + "--auto--handle----videoFx:" + curCaption.getInPoint() + "-----out:" + curCaption.getOutPoint());
            }
        }
    }

    /**
     * Chooses a text style by caption type and applies bold, scale, outline, italic, underline,
     * color and font through the editor engine. Each call passes the old value together with the
     * new one.
     */
    public void applyCaptionStyle(MeicamCaptionClip curCaption) {
        YOneTransferCore.YOneTxtStyle txtStyle;
        // Captions of type "txt" take a style that is looked up per caption. Every other type
        // shares the general caption style.
        if ("txt".equals(curCaption.getType())) {
            txtStyle = mEditContext.getTxtCaption().getTxtStyle(curCaption);
        } else {
            txtStyle = mEditContext.getTxtCaption().getCaptionStyle();
        }
        YOneLogger.e("MixMuxHandleCaptionProcessor --- " + curCaption + "------applyCaptionStyle------------curCaption:" + mEditContext.getTxtCaption().getTxtBoxStyleId());
        if (curCaption == null) {
            return;
        }
        curCaption.setStyleId(mEditContext.getTxtCaption().getTxtBoxStyleId());
        EditorEngine startEditor = mEditContext.getEditorEngine();
        //加粗
        if (txtStyle.getBold() > 0) {
            startEditor.changeCaptionParam(curCaption, CaptionCommand.PARAM_IS_BOLD, curCaption == null ? null : curCaption.isBold(), txtStyle.getBold() > 0);
        } else {
            startEditor.changeCaptionParam(curCaption, CaptionCommand.PARAM_IS_BOLD, false, txtStyle.getBold() > 0);
        }
        //缩放比例
        CaptionCommand.setParam(curCaption, CaptionCommand.PARAM_SCALE_X, 1.1f);
        CaptionCommand.setParam(curCaption, CaptionCommand.PARAM_SCALE_Y, 1.1f);

        //描边
        Float cx = curCaption == null ? null : curCaption.getOutlineWidth();
        YOneLogger.e("MixMuxHandleCaptionProcessor --- " + curCaption + "------2-------cx------------oldwidht:" + cx);
        // The outline width is always set to 6.6, and the current width is passed as the old
        // value.
        startEditor.changeCaptionParam(curCaption, CaptionCommand.PARAM_OUTLINE_WIDTH, cx, 6.6f);
        //斜体
        if (txtStyle.getItalitic() > 0) {
            startEditor.changeCaptionParam(curCaption, CaptionCommand.PARAM_IS_ITALIC, curCaption == null ? null : curCaption.isItalic(), txtStyle.getItalitic() > 0);
        } else {
            startEditor.changeCaptionParam(curCaption, CaptionCommand.PARAM_IS_ITALIC, false, txtStyle.getItalitic() > 0);
        }

        //下划线
        if (txtStyle.getUnderline() > 0) {
            startEditor.changeCaptionParam(curCaption, CaptionCommand.PARAM_IS_UNDERLINE, curCaption == null ? null : curCaption.isUnderLine(), txtStyle.getUnderline() > 0);
        } else {
            startEditor.changeCaptionParam(curCaption, CaptionCommand.PARAM_IS_UNDERLINE, false, txtStyle.getUnderline() > 0);
        }
        //颜色配置
        if (txtStyle.getColor() != 0) {
            String textColor = ColorUtil.intColorToHexString(txtStyle.getColor());
            if (!TextUtils.isEmpty(textColor)) {
                float[] textColorArray = ColorUtil.stringColorToColor(textColor);
                startEditor.changeCaptionParam(curCaption, CaptionCommand.PARAM_TEXT_COLOR, curCaption == null ? null : curCaption.getTextColor(), textColorArray);
            }
        }
        // When no font path is given, the font is set to an empty path and the old value passed is
        // also empty.
        if (txtStyle.getFontPath() != null && !txtStyle.getFontPath().isEmpty()) {
            String path = curCaption == null ? null : curCaption.getFontPath();
            mEditContext.getEditorEngine().changeCaptionParam(curCaption, CaptionCommand.PARAM_FONT_PATH, path, txtStyle.getFontPath());
        } else {
            mEditContext.getEditorEngine().changeCaptionParam(curCaption, CaptionCommand.PARAM_FONT_PATH, "", "");
        }
    }

    /**
     * Posts the video id and stores the returned count on the context. A failure is ignored, so
     * the count keeps whatever value it had before.
     */
    private void doSurplusNumNet(String videoId) {
        JSONObject params = new JSONObject();
        params.put("videoId", videoId);
        RetrofitRequest.sendPostRequest("/scenedetect/montage/narrate/surplusNum", params, new Subscriber<Integer>() {
            @Override
            public void onResult(Integer data) {
                mEditContext.setMixMuxCanUsedCount(data);
            }

            @Override
            public void onAfterFailure(int code, String msg) {
            }
        });
    }


    /**
     * Does the same edge splitting as addToTxtSlice, but on a copy of the clips sorted by out
     * point. The copy and its length are taken before any split, so clips created by a split are
     * not visited.
     */
    private void doSplitToTxtSlice2(MeicamVideoTrack videoTrack, MeicamCaptionClip curCaption) {
        List<MeicamVideoClip> sortedList = new ArrayList<>();
        for (int k = 0; k < videoTrack.getClipCount(); k++) {
            sortedList.add(videoTrack.getVideoClip(k));
        }
        sortedList.sort(Comparator.comparingDouble(MeicamVideoClip::getOutPoint));
        int length = sortedList.size();
        for (int k = 0; k < length; k++) {
            //找到当期视频片段为止
            MeicamVideoClip currentVideoCLip = sortedList.get(k);
            if (curCaption.getOutPoint() <= currentVideoCLip.getOutPoint()) {
                YOneLogger.e("VideoTrackCommand split null --> 1 " + curCaption.getText() + " currentVideoCLip: inPoint:" + currentVideoCLip.getInPoint() + " outPoint:" + currentVideoCLip.getOutPoint() + " trimIn:" + currentVideoCLip.getTrimIn() + " trimOut:" + currentVideoCLip.getTrimOut() + " splitTargetCaption: inPoint:" + curCaption.getInPoint() + " outPoint:" + curCaption.getOutPoint());
                MeicamVideoClip videoClip = VideoTrackCommand.split(videoTrack, currentVideoCLip.getIndex(), curCaption.getOutPoint());
                if (videoClip == null) {
                    break;
                }
                int index = videoClip.getIndex() - 1;
                MeicamVideoClip targetVideoClip = videoTrack.getVideoClip(index);
                // Stops when no clip sits just before the returned piece, because there is no clip
                // whose in point could be compared.
                if (targetVideoClip == null) {
                    break;
                }
                if (curCaption.getInPoint() < targetVideoClip.getInPoint()) {
                    //误差导致的处理
                    curCaption.setInPoint(targetVideoClip.getInPoint());
                }
                YOneLogger.e("VideoTrackCommand split null --> 2 " + curCaption.getText() + " inPoint:" + targetVideoClip.getInPoint() + " outPoint:" + targetVideoClip.getOutPoint() + " trimIn:" + targetVideoClip.getTrimIn() + " trimOut:" + targetVideoClip.getTrimOut());

                // A start split is made only when the caption starts inside the target clip. Once
                // one is made, the search ends.
                if (curCaption.getInPoint() != targetVideoClip.getInPoint()) {
                    MeicamVideoClip splitStartClip = VideoTrackCommand.split(videoTrack, index, curCaption.getInPoint());
                    if (splitStartClip != null) {
                        YOneLogger.e("VideoTrackCommand split null --> 4 " + curCaption.getText() + " inPoint:" + splitStartClip.getInPoint() + " outPoint:" + splitStartClip.getOutPoint() + " trimIn:" + splitStartClip.getTrimIn() + " trimOut:" + splitStartClip.getTrimOut());
                    }
                    break;
                } else {
                    YOneLogger.e("VideoTrackCommand split null --> 3 targetVideoClip inPoint:" + targetVideoClip.getInPoint() + " outPoint:" + targetVideoClip.getOutPoint() + " split inPoint:" + curCaption.getInPoint() + " split logic is skipping");

                }
            }
        }
    }


    /**
     * Does the same edge splitting, but resumes after lastSplitIndex. This fits captions that are
     * handled in time order, because clips already cut for earlier captions are passed over.
     */
    private void doSplitToTxtSlice(MeicamVideoTrack videoTrack, MeicamCaptionClip curCaption) {
        for (int k = lastSplitIndex + 1; k < videoTrack.getClipCount(); k++) {
            //找到当期视频片段为止
            MeicamVideoClip currentVideoCLip = videoTrack.getVideoClip(k);
            if (currentVideoCLip == null) {
                continue;
            }
            if (curCaption.getOutPoint() <= currentVideoCLip.getOutPoint()) {
                YOneLogger.e("VideoTrackCommand split null --> 1 " + curCaption.getText() + " currentVideoCLip: inPoint:" + currentVideoCLip.getInPoint() + " outPoint:" + currentVideoCLip.getOutPoint() + " trimIn:" + currentVideoCLip.getTrimIn() + " trimOut:" + currentVideoCLip.getTrimOut() + " splitTargetCaption: inPoint:" + curCaption.getInPoint() + " outPoint:" + curCaption.getOutPoint());
                MeicamVideoClip videoClip = VideoTrackCommand.split(videoTrack, currentVideoCLip.getIndex(), curCaption.getOutPoint());
                if (videoClip == null) {
                    break;
                }
                int index = videoClip.getIndex() - 1;
                MeicamVideoClip targetVideoClip = videoTrack.getVideoClip(index);
                if (targetVideoClip == null) {
                    break;
                }
                if (curCaption.getInPoint() < targetVideoClip.getInPoint()) {
                    //误差导致的处理
                    curCaption.setInPoint(targetVideoClip.getInPoint());
                }
                YOneLogger.e("VideoTrackCommand split null --> 2 " + curCaption.getText() + " inPoint:" + targetVideoClip.getInPoint() + " outPoint:" + targetVideoClip.getOutPoint() + " trimIn:" + targetVideoClip.getTrimIn() + " trimOut:" + targetVideoClip.getTrimOut());

                if (curCaption.getInPoint() != targetVideoClip.getInPoint()) {
                    MeicamVideoClip splitStartClip = VideoTrackCommand.split(videoTrack, index, curCaption.getInPoint());
                    if (splitStartClip != null) {
                        YOneLogger.e("VideoTrackCommand split null --> 4 " + curCaption.getText() + " inPoint:" + splitStartClip.getInPoint() + " outPoint:" + splitStartClip.getOutPoint() + " trimIn:" + splitStartClip.getTrimIn() + " trimOut:" + splitStartClip.getTrimOut());
                    }
                    // The index is only moved forward when a start split was made. When the
                    // caption already starts on a clip boundary, the next call begins its search
                    // from the old position.
                    lastSplitIndex = index;
                    break;
                } else {
                    YOneLogger.e("VideoTrackCommand split null --> 3 targetVideoClip inPoint:" + targetVideoClip.getInPoint() + " outPoint:" + targetVideoClip.getOutPoint() + " split inPoint:" + curCaption.getInPoint() + " split logic is skipping");

                }
            }
        }
    }
}
