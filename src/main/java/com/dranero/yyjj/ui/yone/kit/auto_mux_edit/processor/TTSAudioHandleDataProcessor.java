/*
 * Rebuilds the audio, caption and blur layout of the current timeline from the AI text ranges, and
 * reports steps through the base processor's progress hooks. calculateProgressTotal must run
 * before process: it caches the first audio and video tracks, appends a background-music track and
 * sums the expected step count. process then does the work on the UI thread. That work clears old
 * captions and background clips, splits the captions into a linked chain of supply chunks, runs
 * chunk, speed and volume logic, lays out the captions, and lays background music over volume
 * sessions. Outside the mix and default editor modes, existing blur effects are removed first and
 * re-applied at the end.
 */
package com.dranero.yyjj.ui.yone.kit.auto_mux_edit.processor;

import android.graphics.PointF;
import android.text.TextUtils;

import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.config.vo.ConfigVo;
import com.dranero.yyjj.ui.yone.kit.common.editor.CaptionViewHelper;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsStreamingContext;
import com.veltatix.base.utils.LogUtils;
import com.veltatix.base.utils.ThreadUtils;
import com.veltatix.base.utils.YOneLogger;
import com.veltatix.engine.bean.MeicamAudioClip;
import com.veltatix.engine.bean.MeicamAudioTrack;
import com.veltatix.engine.bean.MeicamCaptionClip;
import com.veltatix.engine.bean.MeicamStickerCaptionTrack;
import com.veltatix.engine.bean.MeicamTimeline;
import com.veltatix.engine.bean.MeicamTimelineVideoFxClip;
import com.veltatix.engine.bean.MeicamVideoTrack;
import com.veltatix.engine.command.AudioCommand;
import com.veltatix.engine.command.AudioTrackCommand;
import com.veltatix.engine.command.TimelineCommand;
import com.veltatix.engine.command.TimelineFxCommand;
import com.zentazo.edit_business.base.AbstractProcessor;
import com.zentazo.edit_business.base.IViewHelper;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.YOneTransferCore.YOneSliceSign;
import com.zentazo.edit_platform.YOneTransferCore.YoneSpeakText;
import com.zentazo.edit_platform.YOneTransferCore.YoneSupply.YoneSupplyBox;
import com.zentazo.edit_platform.YOneTransferCore.YoneSupply.YoneSupplyChunk;
import com.zentazo.edit_platform.YoneEditorContext;
import com.zentazo.edit_platform.util.AudioUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TTSAudioHandleDataProcessor extends AbstractProcessor {

    /**
     * Shared context that supplies the engine, timeline, caption lists, supply chain and music
     * settings to every step.
     */
    private final YoneEditorContext mEditorContext;
    /**
     * First audio track of the timeline, cached by calculateProgressTotal; used for volume
     * handling and commentary ranges.
     */
    MeicamAudioTrack audioTrack;
    /**
     * Track returned by appendAudioTrack in handleBgMusic; it receives the repeated
     * background-music clips.
     */
    private MeicamAudioTrack bgAudioTrack;
    MeicamVideoTrack mVideoTrack;
    private CaptionViewHelper captionViewHelper;
    /**
     * Point lists of the removed blur effects, keyed by their removal order from 0;
     * doWaterMarkLogic reads the same index from here and from maskRegionGroup.
     */
    Map<Integer, List<PointF>> maskPosGroup = new HashMap<>();
    Map<Integer, float[]> maskRegionGroup = new HashMap<>();
    /**
     * Selected background music; when it is null, every background-music step is skipped.
     */
    private AudioUtil.MusicInfo mMusicInfo;

    public TTSAudioHandleDataProcessor(YoneEditorContext mEditorContext) {
        this.mEditorContext = mEditorContext;
    }

    /**
     * Caches the tracks and prepares the background track as a side effect, so it has to run
     * before process. It returns the number of progress steps the work is expected to report.
     */
    @Override
    protected int calculateProgressTotal() {
        audioTrack = mEditorContext.getEditorEngine().getCurrentTimeline().getAudioTrack(0);
        mVideoTrack = mEditorContext.getEditorEngine().getCurrentTimeline().getVideoTrack(0);

        // Each call stores a new track from appendAudioTrack as bgAudioTrack.
        handleBgMusic(mEditorContext.getMusicInfo().getBgSelectMusic());
        int total = 0;
        if (bgAudioTrack != null && mMusicInfo != null && bgAudioTrack.getClipCount() > 0) {
            total += bgAudioTrack.getClipCount();
        }

        // Mirrors the early return in handleAudioClip: when the speech step is skipped and music
        // exists, only the background-clip removals are counted.
        if (mEditorContext.isSkipTTSAudio() && bgAudioTrack != null && mMusicInfo != null) {
            YOneLogger.e("-----------cxbk---zzz:doBgMusic------" + "startIndex:" + 0 + "------" + "endIndex:" + mEditorContext.getEditorEngine().getCurrentTimeline().getDuration());
            return total;
        }
        total += mEditorContext.getTxtSign().getAllCaptionClips().size();

        List<MeicamStickerCaptionTrack> stickerCaptionTrackList = mEditorContext.getCoreTimeLine().getStickerCaptionTrackList();
        if (stickerCaptionTrackList != null && stickerCaptionTrackList.size() > 0) {
            for (int i = 0; i < stickerCaptionTrackList.size(); i++) {
                MeicamStickerCaptionTrack stickCaptionTrack = mEditorContext.getCoreTimeLine().findStickCaptionTrack(i);
                if (stickCaptionTrack != null) {
                    List clipInfoList = stickCaptionTrack.getClipInfoList();
                    if (clipInfoList != null && clipInfoList.size() > 0) {
                        total += clipInfoList.size();
                    }
                }
            }
        }
        // Counts three steps per slice; for example, 4 slices add 12.
        total += mEditorContext.getSliceSign().getSlicesList().size() * 3;

        if (mEditorContext.isSkipTTSAudio()) {
            total++;
        }

        // Adds one step per speak text of each slice that has slice text.
        for (YOneTransferCore.YOneSliceSign.YOneSlice slice : mEditorContext.getSliceSign().getSlicesList()) {
            if (slice.getSliceText() != null) {
                total += slice.getSliceText().getSpeakTexts().size();
            }
        }
        return total;

    }

    @Override
    public String process() {
        // The work is posted to the UI thread, so the empty string returns at once. Completion is
        // signalled by onEndProgress and onProcessSuccess inside the runnable.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // In the mix or default modes, blur effects are neither removed nor
                    // re-applied; only the audio, picture-in-picture and text alignment run.
                    boolean isContinue = mEditorContext.checkCurrentEditor(YoneEditorContext.EditorMode.mode_mix_mux) || mEditorContext.checkCurrentEditor(YoneEditorContext.EditorMode.type_default);
                    if (!isContinue) {
                        applyRemoveWaterMark();
                    }
                    handleAudioClip();
                    alignPipLen();
                    alignTxt();

                    if (!isContinue) {
                        applyMask();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                onEndProgress();
                onProcessSuccess();
            }
        });

        return "";
    }

    /**
     * Runs the whole audio and caption rebuild and catches any exception. The AI texts must be
     * sorted before doSupplyDataTrunck consumes them from the front, and the chunk chain must
     * exist before the chunk, speed, volume and caption passes walk it.
     */
    public void handleAudioClip() {
        try {
            List<YOneSliceSign.YOneAIText> aiTextsList = mEditorContext.getSliceSign().getAiTextsList();
            // Sorts the AI texts by start index, in ascending order. Progress ticks once per
            // comparison, so the number of ticks depends on how many comparisons the sort makes.
            Collections.sort(aiTextsList, (aiText, t1) -> {
                onLogicProgress();
                if (aiText.aiStartIndex < t1.aiStartIndex) {
                    return -1;
                } else {
                    return aiText.aiStartIndex == t1.aiStartIndex ? 0 : 1;
                }
            });

            //remove existing bg audio clips
            if (bgAudioTrack != null && mMusicInfo != null && bgAudioTrack.getClipCount() > 0) {
                // Removes clips from last to first, so the indexes still to be removed stay valid.
                for (int i = bgAudioTrack.getClipCount() - 1; i >= 0; i--) {
                    bgAudioTrack.removeAudioClip(i, false);
                    onLogicProgress();
                }
            }

            // When speech audio is skipped, one series of background clips covers the whole
            // timeline and captions are left untouched.
            if (mEditorContext.isSkipTTSAudio() && bgAudioTrack != null && mMusicInfo != null) {
                YOneLogger.e("-----------cxbk---zzz:doBgMusic------" + "startIndex:" + 0 + "------" + "endIndex:" + mEditorContext.getEditorEngine().getCurrentTimeline().getDuration());
                doBgMusic(mEditorContext, mMusicInfo, 0, mEditorContext.getEditorEngine().getCurrentTimeline().getDuration(), bgAudioTrack);
                onLogicProgress();
                return;
            }

            /*---------------------------------delete caption------------------------------------------*/
            try {
                // Each caption is removed from the engine before the caption list is cleared.
                for (MeicamCaptionClip captionClip : mEditorContext.getTxtSign().getAllCaptionClips()) {
                    mEditorContext.getEditorEngine().removeCaption(captionClip);
                    onLogicProgress();
                }
                mEditorContext.getTxtSign().getCaptionListClips().clear();
            } catch (Exception e) {
                YOneLogger.e("-----------cxbk---zzz:doBgMusic------ stickerCaptionTrackList remove :" + e);
            }

            /*---------------------------------build model------------------------------------------*/

            doSupplyDataTrunck(aiTextsList);

            /*---------------------------------supply logic------------------------------------------*/

            ConfigVo.SpeedConfig speedConfig = UserConfig.getInstance().getConfig().getSpeedConfig();
            // The chain head built by doSupplyDataTrunck. The passes below each walk the whole
            // chain through getNextSupplyChunk.
            YOneTransferCore.YoneSupply.YoneSupplyChunk rootCaptionChunk = mEditorContext.getSupply().getRootCaptionChunk();
            YOneTransferCore.YoneSupply.YoneSupplyChunk rootChunk = rootCaptionChunk;

            for (; rootChunk != null; rootChunk = rootChunk.getNextSupplyChunk()) {
                rootChunk.doChunkLogic();
            }

            // Speed logic runs once from the head, with the configured time interval and min/max
            // speed pair.
            rootCaptionChunk.doSpeedLogic(speedConfig.getTimeInterval(), new float[]{
                    speedConfig.getMinSpeed(), speedConfig.getMaxSpeed()
            });

            for (rootChunk = rootCaptionChunk; rootChunk != null; rootChunk = rootChunk.getNextSupplyChunk()) {

                boolean isVolumeSession = rootChunk.handleVolume(audioTrack, mEditorContext);
                // Background music is laid only over chunks whose volume handling returns true,
                // spanning that chunk's start to end time.
                if (isVolumeSession && bgAudioTrack != null && mMusicInfo != null) {
                    YOneLogger.e("-----------cxbk---zzz:doBgMusic------" + "startIndex:" + 0 + "------" + "endIndex:" + mEditorContext.getEditorEngine().getCurrentTimeline().getDuration());
                    doBgMusic(mEditorContext, mMusicInfo, rootChunk.getChunkTime()[0], rootChunk.getChunkTime()[1], bgAudioTrack);
                }
            }
            // The caption helper is created once per processor and reused on later runs.
            if (captionViewHelper == null) {
                captionViewHelper = new CaptionViewHelper(new IViewHelper.IViewCore() {
                    @Override
                    public void handleViewExtra(Map<Integer, Object> map) {

                    }
                }, mEditorContext);
            }

            // Callback that handleCaption uses to style each caption it creates.
            YoneSupplyBox.IChunkSupplyInterface icsi = captionClip -> captionViewHelper.applyCaptionStyle(captionClip);
            rootChunk = rootCaptionChunk;
            for (; rootChunk != null; rootChunk = rootChunk.getNextSupplyChunk()) {
                YOneLogger.e("------rootChunk start:" + rootChunk.getChunkTime()[0] + "-------end:" + rootChunk.getChunkTime()[1]);
                List<YoneSupplyBox> supplyBoxes = rootChunk.getSupplyBoxes();
                YOneLogger.e("------rootChunk--------------------------start--------------------------------------------");
                YOneTransferCore.YoneSupply.YoneSupplyChunk nextSupplyChunk = rootChunk.getNextSupplyChunk();
                YoneSupplyBox lastBox = null;
                // Only boxes with text are placed, and lastBox tracks only those boxes.
                for (YoneSupplyBox supplyBox : supplyBoxes) {
                    if (!TextUtils.isEmpty(supplyBox.getBoxString())) {
                        YOneLogger.e(supplyBox.getBoxString() + "------rootChunk---box start:" + supplyBox.getBoxStartIndex() + "-------end:" + supplyBox.getBoxEndIndex()
                                + "-----relax start:" + supplyBox.getRelaxBoxTime()[0] + "------relax end:" + supplyBox.getRelaxBoxTime()[1]);

                        if (lastBox != null) {
                            // Keeps boxes from overlapping. For example, if the previous box ends
                            // at 5000 and this one spans 4000–7000, it becomes 5000–7000.
                            if (supplyBox.getBoxStartIndex() < lastBox.getBoxEndIndex()) {
                                supplyBox.resetBoxTimes(lastBox.getBoxEndIndex(), supplyBox.getBoxEndIndex());
                            }
                        }
                        if (nextSupplyChunk != null) {
                            // Clips a box that runs into the next chunk. With the next chunk
                            // starting at 6000, the 5000–7000 box above becomes 5000–6000.
                            if (supplyBox.getBoxEndIndex() > nextSupplyChunk.getChunkTime()[0]) {
                                supplyBox.resetBoxTimes(supplyBox.getBoxStartIndex(), nextSupplyChunk.getChunkTime()[0]);
                            }
                        }

                        supplyBox.handleCaption(mEditorContext, icsi);
                        lastBox = supplyBox;
                    }
                }
                YOneLogger.e("------rootChunk--------------------------end-------------------------------------------");
            }

            if (audioTrack != null) {
                // Records each clip's in/out range on the first audio track as commentary data.
                for (int i = 0; i < audioTrack.getClipCount(); i++) {
                    MeicamAudioClip audioClip = audioTrack.getAudioClip(i);
                    mEditorContext.getSupply().buildCommentaryData(new long[]{audioClip.getInPoint(), audioClip.getOutPoint()});
                }
            }
            // Seeks the timeline back to its start after the rebuild.
            mEditorContext.getEditorEngine().seekTimeline(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            YOneLogger.e(" ---" + getClass().getName() + " handleAudioClip --> " + e);
        }
    }

    /**
     * Walks the caption linked list once, together with the sorted AI texts, and builds a doubly
     * linked chain of chunks. Captions that lie before an AI range become empty-box chunks, and
     * each AI range becomes a chunk holding its speak texts. chunkOffSet adds up the extra time
     * returned by doChunkSplit, so later captions are shifted by it. The first removal throws on
     * an empty list, which handleAudioClip catches. The list ends empty.
     */
    private void doSupplyDataTrunck(List<YOneTransferCore.YOneSliceSign.YOneAIText> aiTextList) {
        YOneTransferCore.YoneSupply.YoneSupplyCaption rootCaption = mEditorContext.getSupply().getRootSupplyCaption();
        YOneTransferCore.YOneSliceSign.YOneAIText aiText = aiTextList.remove(0);
        YOneTransferCore.YoneSupply.YoneSupplyChunk currentChunk = null;
        long lastChunkOffset = 0;
        YOneTransferCore.YoneSupply.YoneSupplyChunk lastChunk = null;
        long chunkOffSet = 0;
        while (aiText != null) {
            YOneLogger.e("------aiText start:" + aiText.aiStartIndex + "-------end:" + aiText.aiEndIndex);

            currentChunk = mEditorContext.getSupply().buildCaptionChunk(mVideoTrack);
            long[] currentChunkTime = new long[]{-1, -1};
            while (rootCaption != null) {
                YOneTransferCore.YoneSupply.YoneSupplyCaption box = rootCaption;
                long[] boxDescTime = rootCaption.getDescTime();
                YOneLogger.e(rootCaption.getTxt() + "--handle---box start:" + boxDescTime[0] + "-------end:" + boxDescTime[1]);

                //----------在当前slice内------普通box
                if (boxDescTime[0] <= aiText.aiEndIndex && (boxDescTime[0] >= aiText.aiStartIndex || boxDescTime[1] > aiText.aiStartIndex)) {
                    rootCaption = rootCaption.getNextSupplyCaption();
                    // The caption has already been consumed. The chunk closes on a caption that
                    // reaches the AI end, or when the captions run out, and takes the AI range
                    // shifted by the offset.
                    if (boxDescTime[1] >= aiText.aiEndIndex || rootCaption == null) {
                        currentChunk.setChunkTime(new long[]{aiText.aiStartIndex + chunkOffSet, aiText.aiEndIndex + chunkOffSet});
                        // fill the gap between the previous chunk and this one
                        if (lastChunk != null && currentChunk.getLastSupplyChunk() == null) {
                            YOneTransferCore.YoneSupply.YoneSupplyChunk gapChunk = mEditorContext.getSupply().buildCaptionChunk(mVideoTrack);
                            gapChunk.setChunkTime(new long[]{lastChunk.getChunkTime()[1], currentChunk.getChunkTime()[0]});
                            gapChunk.doChunkSplit();
                            lastChunk.setNextChunk(gapChunk);
                            gapChunk.setLastChunk(lastChunk);
                            gapChunk.setNextChunk(currentChunk);
                            currentChunk.setLastChunk(currentChunk);
                            gapChunk.setNextChunk(currentChunk);
                            currentChunk.setLastChunk(gapChunk);
                        }
                        break;
                    }
                }
                //----------在当前slice前------空Box
                else if (boxDescTime[1] <= aiText.aiStartIndex) {
                    if (currentChunkTime[0] < 0) {
                        currentChunkTime[0] = lastChunk == null ? boxDescTime[0] + chunkOffSet : lastChunk.getChunkTime()[1];
                    }
                    currentChunkTime[1] = boxDescTime[1] + chunkOffSet;
                    currentChunk.setChunkTime(currentChunkTime);
                    currentChunk.appendSupplyBox(box.getTxt(),
                            box.getDescTime()[0] + chunkOffSet,
                            box.getDescTime()[1] + chunkOffSet);

                    rootCaption = rootCaption.getNextSupplyCaption();
                    // When this chunk's end meets the shifted AI start, it is closed and linked,
                    // and a fresh chunk is started for the AI range.
                    if (currentChunkTime[1] == aiText.aiStartIndex + chunkOffSet) {
                        if (lastChunk != null && currentChunk.getLastSupplyChunk() == null) {
                            lastChunk.setNextChunk(currentChunk);
                            currentChunk.setLastChunk(lastChunk);
                        }
                        currentChunk.doChunkSplit();
                        YOneTransferCore.YoneSupply.YoneSupplyChunk nextChunk = mEditorContext.getSupply().buildCaptionChunk(mVideoTrack);
                        currentChunk.setNextChunk(nextChunk);
                        nextChunk.setLastChunk(currentChunk);

                        currentChunk = nextChunk;
                    } else {
                        // The next caption overlaps the AI start, so this chunk is closed here.
                        // Unless that caption ends exactly at the AI start, an extra chunk spans
                        // from the last caption's end to the AI start.
                        if (rootCaption != null && rootCaption.getDescTime()[1] > aiText.aiStartIndex) {
                            if (lastChunk != null && currentChunk.getLastSupplyChunk() == null) {
                                lastChunk.setNextChunk(currentChunk);
                                currentChunk.setLastChunk(lastChunk);
                            }
                            currentChunk.doChunkSplit();
                            YOneTransferCore.YoneSupply.YoneSupplyChunk nextChunk = mEditorContext.getSupply().buildCaptionChunk(mVideoTrack);
                            currentChunk.setNextChunk(nextChunk);
                            nextChunk.setLastChunk(currentChunk);

                            if (rootCaption.getDescTime()[1] != aiText.aiStartIndex) {
                                nextChunk.setChunkTime(new long[]{currentChunkTime[1], aiText.aiStartIndex + chunkOffSet});
                                nextChunk.doChunkSplit();
                                currentChunk = mEditorContext.getSupply().buildCaptionChunk(mVideoTrack);
                                nextChunk.setNextChunk(currentChunk);
                                currentChunk.setLastChunk(nextChunk);
                            } else {
                                currentChunk = nextChunk;
                            }
                        }
                    }
                }
                //----------在当前slice后------大于本slice范围
                else if (boxDescTime[0] > aiText.aiEndIndex) {
                    break;
                }
                onLogicProgress();
            }

            // Attaches the AI text's local file, its speech duration and the text itself to the
            // chunk.
            currentChunk.setChunkExtra(aiText.getLocalFile(), aiText.ttsDuration, aiText);
            long descEnd = 0;

            for (YoneSpeakText speakText : aiText.getSpeakTexts()) {
                // Speak texts are added with their own times. descEnd keeps the end of the last
                // box that overruns the chunk end, or stays 0 if none does.
                YoneSupplyBox box = currentChunk.appendSupplyBox(speakText.getText(), speakText.getTxtStartTime(), speakText.getTxtEndTime());
                if (box.getBoxEndIndex() > currentChunk.getChunkTime()[1]) {
                    descEnd = box.getBoxEndIndex();
                }
            }

            // doChunkSplit returns extra time that is added to the offset. For example, a result
            // of 500 shifts every later caption by 500.
            chunkOffSet += currentChunk.doChunkSplit(descEnd > 0, descEnd);
            // An align offset is set only on chunks where the running offset has changed.
            if (lastChunkOffset != chunkOffSet) {
                currentChunk.setChunkAlignOffset(chunkOffSet);
                lastChunkOffset = chunkOffSet;
            }

            aiText = aiTextList.isEmpty() ? null : aiTextList.remove(0);
            onLogicProgress();
            lastChunk = currentChunk;
        }

        // Captions left after the last AI text go into one tail chunk. It runs from the first
        // leftover caption's start to the last one's end, plus the offset.
        if (rootCaption != null) {
            YOneTransferCore.YoneSupply.YoneSupplyChunk tailChunk = mEditorContext.getSupply().buildCaptionChunk(mVideoTrack);
            long[] currentChunkTime = new long[]{rootCaption.getDescTime()[0] + chunkOffSet, -1};
            currentChunk.setNextChunk(tailChunk);
            tailChunk.setLastChunk(currentChunk);

            for (; rootCaption != null; ) {
                currentChunkTime[1] = rootCaption.getDescTime()[1] + chunkOffSet;
                tailChunk.setChunkTime(currentChunkTime);

                tailChunk.appendSupplyBox(rootCaption.getTxt(),
                        rootCaption.getDescTime()[0] + chunkOffSet,
                        rootCaption.getDescTime()[1] + chunkOffSet);
                rootCaption = rootCaption.getNextSupplyCaption();
            }
            tailChunk.doChunkSplit();
        } else {
            // With no captions left, a filler chunk extends the chain from the last chunk's end to
            // the timeline duration.
            if (currentChunk != null && currentChunk.getChunkTime()[1] < mEditorContext.getCoreTimeLine().getDuration()) {
                YOneTransferCore.YoneSupply.YoneSupplyChunk fillerChunk = mEditorContext.getSupply().buildCaptionChunk(mVideoTrack);
                fillerChunk.setChunkTime(new long[]{currentChunk.getChunkTime()[1], mEditorContext.getCoreTimeLine().getDuration()});
                fillerChunk.setLastChunk(currentChunk);
                currentChunk.setNextChunk(fillerChunk);
                fillerChunk.doChunkSplit();
            }
        }
    }

    /**
     * Stores the music info, which may be null, and keeps the track returned by appendAudioTrack
     * as the background track.
     */
    private void handleBgMusic(AudioUtil.MusicInfo musicInfo) {
        mMusicInfo = musicInfo;
        MeicamTimeline timeline = mEditorContext.getEditorEngine().getCurrentTimeline();
        bgAudioTrack = TimelineCommand.appendAudioTrack(timeline);
    }

    /**
     * Fills the range from startSliceDuration to endSliceDuration with repeated clips of the
     * trimmed music. Each clip is capped at the trim-out point, and the method recurses from the
     * clip's out point. For example, range 0–25000 with trim 0–10000 gives clips at 0, 10000 and
     * 20000; the last ends at 25000, because the remaining 5000 caps it. The recursion stops on a
     * null clip or an exception.
     */
    private void doBgMusic(YoneEditorContext mEditorContext, AudioUtil.MusicInfo musicInfo, long startSliceDuration, long endSliceDuration, MeicamAudioTrack audioTrack) {

        long totalDuration = endSliceDuration - startSliceDuration;
        try {
            YOneLogger.e(musicInfo.getTrimOut() + ".......doBgMusic.....startDuration:" + startSliceDuration + "-----endSliceDuration:" + endSliceDuration);
            MeicamAudioClip bgAudioClip = AudioTrackCommand.addAudioClip(audioTrack, musicInfo.getFilePath(), startSliceDuration, musicInfo.getTrimIn(), Math.min(musicInfo.getTrimIn() + totalDuration, musicInfo.getTrimOut()));
            if (bgAudioClip != null) {
                long trimDuration = bgAudioClip.getOutPoint() - bgAudioClip.getInPoint();
                // When file info is found, the clip's original duration is set to the source
                // file's full duration; otherwise only a log entry is written.
                NvsAVFileInfo nvsAVFileInfo = NvsStreamingContext.getInstance().getAVFileInfo(musicInfo.getFilePath());
                if (nvsAVFileInfo != null) {
                    bgAudioClip.setOriginalDuration(nvsAVFileInfo.getDuration());
                } else {
                    YOneLogger.e(".......doBgMusic.....nvsAVFileInfo is null");
                }
                AudioCommand.setParam(bgAudioClip, AudioCommand.PARAM_AUDIO_TYPE, 3);
                AudioCommand.setParam(bgAudioClip, AudioCommand.PARAM_DRAW_TEXT, "bg audio" + startSliceDuration);

                YOneLogger.e(".......doBgMusic.....volumn:" + mEditorContext.getMusicInfo().getMusicVolumn() + "------transfer:" + mEditorContext.getMusicInfo().getMusicVolumn() / 100f);
                // Volume is stored as a percentage; for example, 80 becomes 0.8.
                bgAudioClip.setVolume(mEditorContext.getMusicInfo().getMusicVolumn() / 100f);
                if (totalDuration - trimDuration > 0) {
                    doBgMusic(mEditorContext, musicInfo, bgAudioClip.getOutPoint(), endSliceDuration, audioTrack);
                }
            } else {
                YOneLogger.e("bgAudioClip null error");
            }
        } catch (Exception e) {
            YOneLogger.e(" ----- " + getClass().getName() + "doBgMusic --> " + e);
        }
    }

    /**
     * Aligns picture-in-picture data to the first video track's duration.
     */
    private void alignPipLen() {
        MeicamVideoTrack videoTrack = mEditorContext.getEditorEngine().getVideoTrack(0);
        mEditorContext.getTransferCore().alignPipInfo(mEditorContext, videoTrack.getDuration());
    }

    /**
     * Stretches every text caption so that it ends at the first video track's duration.
     */
    private void alignTxt() {
        long duration = mEditorContext.getEditorEngine().getVideoTrack(0).getDuration();
        for (MeicamCaptionClip cap : mEditorContext.getTxtSign().getTxtListClips()) {
            cap.setOutPoint(duration);
        }
    }

    /**
     * 移除水印
     * 并保存所有水印数据
     */
    private void applyRemoveWaterMark() {
        List<MeicamTimelineVideoFxClip> timelineVideoFxClips = mEditorContext.getCoreTimeLine().getTimelineVideoFxClips();
        List<MeicamTimelineVideoFxClip> clipList = new ArrayList<>(timelineVideoFxClips);
        if (!clipList.isEmpty()) {
            int groupIndex = 0;
            for (MeicamTimelineVideoFxClip clip : clipList) {
                maskPosGroup.put(groupIndex, clip.getPointList());
                maskRegionGroup.put(groupIndex, clip.getRegionData());
                mEditorContext.getCoreTimeLine().removeTimelineFxFromClipList(clip);
                groupIndex++;
                onProgress();
            }
        }
    }

    /**
     * 应用模版中的水印信息到剪辑时间线中
     */
    private void applyMask() {
        if (!maskPosGroup.isEmpty() && !maskRegionGroup.isEmpty()) {
            if (!mEditorContext.checkCurrentEditor(YoneEditorContext.EditorMode.type_auto_mux)) {
                YoneSupplyChunk rootChunk = mEditorContext.getSupply().getRootCaptionChunk();
                for (; rootChunk != null; rootChunk = rootChunk.getNextSupplyChunk()) {
                    if (rootChunk.getIsNullBox() >= 0) {
                        continue;
                    }
                    long[] chunkTime = rootChunk.getChunkTime();
                    doWaterMarkLogic(mEditorContext, chunkTime[0], chunkTime[1] - chunkTime[0]);
                }
            } else {
                doWaterMarkLogic(mEditorContext, 0, mEditorContext.getCoreTimeLine().getDuration());
            }
        }
    }

    /**
     * Adds one regional Gaussian blur per stored group over the given range, using that group's
     * points and region. A null clip returns at once, so later groups are not added. The radius
     * keeps the clip's existing value, or 80 when it has none.
     */
    private void doWaterMarkLogic(YoneEditorContext mEditContext, long startIndex, long duration) {
        int groupSize = maskPosGroup.size();
        for (int groupIndex = 0; groupIndex < groupSize; groupIndex++) {

            MeicamTimelineVideoFxClip clip = TimelineCommand.addTimelineVideoFxInClipList(mEditContext.getCoreTimeLine(), "builtin", startIndex, duration, "Gaussian Blur");
            YOneLogger.e("------addWaterMark startIndex:" + startIndex + "----duration:" + duration);
            if (clip == null) {
                LogUtils.e("MainViewHelper -> doWaterMarkLogic -> clip is null, logic continue");
                return;
            }

            TimelineFxCommand.setIntensity(clip, 1f);
            TimelineFxCommand.setRegionalFeatherWidth(clip, 12f);
            TimelineFxCommand.setFloatVal(clip, "Radius", clip.getFloatVal("Radius", 80f));
            clip.updatePointList(maskPosGroup.get(groupIndex));
            float[] regionData = maskRegionGroup.get(groupIndex);
            TimelineFxCommand.setObjectVal(clip, "region", regionData);
            TimelineFxCommand.setRegionData(clip, regionData);
            TimelineFxCommand.setRegional(clip, true);
            onProgress();
        }
    }

    /**
     * Forwards to onProgress, so every logic step counts toward the total from
     * calculateProgressTotal.
     */
    private void onLogicProgress() {
        onProgress();
    }
}
