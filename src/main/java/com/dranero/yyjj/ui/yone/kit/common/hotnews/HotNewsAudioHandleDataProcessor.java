/*
 * Rebuilds a timeline so its video, captions and background music follow the generated speech. The
 * AI texts are sorted, and the old background music clips and captions are cleared. The existing
 * captions and the AI texts are then merged into a linked chain of supply chunks, and speed and
 * volume logic run over that chain. Main-track clips are trimmed or extended to match the speech
 * track, music is laid over the full length, and caption boxes are placed chunk by chunk.
 * handleAudioClip relies on calculateProgressTotal having set audioTrack, mVideoTrack,
 * bgAudioTrack and mMusicInfo, and the onLogicProgress ticks draw on the total it returns.
 */
package com.dranero.yyjj.ui.yone.kit.common.hotnews;

import android.text.TextUtils;

import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.config.vo.ConfigVo;
import com.dranero.yyjj.ui.yone.kit.common.editor.CaptionViewHelper;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsStreamingContext;
import com.veltatix.base.utils.ThreadUtils;
import com.veltatix.base.utils.YOneLogger;
import com.veltatix.engine.bean.MeicamAudioClip;
import com.veltatix.engine.bean.MeicamAudioTrack;
import com.veltatix.engine.bean.MeicamCaptionClip;
import com.veltatix.engine.bean.MeicamStickerCaptionTrack;
import com.veltatix.engine.bean.MeicamTimeline;
import com.veltatix.engine.bean.MeicamVideoClip;
import com.veltatix.engine.bean.MeicamVideoTrack;
import com.veltatix.engine.command.AudioCommand;
import com.veltatix.engine.command.AudioTrackCommand;
import com.veltatix.engine.command.TimelineCommand;
import com.veltatix.engine.command.VideoTrackCommand;
import com.zentazo.edit_business.base.AbstractProcessor;
import com.zentazo.edit_business.base.IViewHelper;
import com.zentazo.edit_platform.YOneTransferCore.YOneSliceSign.YOneAIText;
import com.zentazo.edit_platform.YOneTransferCore.YOneSliceSign.YOneSlice;
import com.zentazo.edit_platform.YOneTransferCore.YoneSpeakText;
import com.zentazo.edit_platform.YOneTransferCore.YoneSupply.YoneSupplyBox;
import com.zentazo.edit_platform.YOneTransferCore.YoneSupply.YoneSupplyBox.IChunkSupplyInterface;
import com.zentazo.edit_platform.YOneTransferCore.YoneSupply.YoneSupplyCaption;
import com.zentazo.edit_platform.YOneTransferCore.YoneSupply.YoneSupplyChunk;
import com.zentazo.edit_platform.YoneEditorContext;
import com.zentazo.edit_platform.util.AudioUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class HotNewsAudioHandleDataProcessor extends AbstractProcessor {

    /**
     * Speech track: the current timeline's first audio track, or a newly appended one. Its clip
     * ranges become the commentary data at the end of handleAudioClip.
     */
    MeicamAudioTrack audioTrack;
    /**
     * Main video track (index 0) of the current timeline, handed to every buildCaptionChunk call.
     */
    MeicamVideoTrack mVideoTrack;

    /**
     * Set together with mMusicInfo by handleBgMusic to a freshly appended track; music is only
     * built when both are non-null.
     */
    private MeicamAudioTrack bgAudioTrack;
    private AudioUtil.MusicInfo mMusicInfo;
    private final YoneEditorContext mEditorContext;

    /**
     * Created on the first successful pass of handleAudioClip and reused afterwards; only its
     * applyCaptionStyle is used.
     */
    private CaptionViewHelper captionViewHelper;

    public HotNewsAudioHandleDataProcessor(YoneEditorContext mEditContext) {
        mEditorContext = mEditContext;
    }

    @Override
    public String process() {

        // The whole rebuild runs on the UI thread and process returns at once with an empty
        // string. Completion is signalled through onProcessSuccess or onProcessFailed rather than
        // the return value.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failed rebuild has been reported as a failure, so nothing more runs.
                if (!handleAudioClip()) {
                    return;
                }
                // These run after the video clips have been resized, so the picture-in-picture and
                // text lengths follow the new main-track duration.
                alignPipLen();
                alignTxt();
                onEndProgress();
                onProcessSuccess();
            }
        });

        return "";
    }


    /**
     * Returns true when every step completes. Any exception is logged, ends the progress, reports
     * failure through onProcessFailed and returns false.
     */
    public boolean handleAudioClip() {
        try {

            List<YOneAIText> aiTexts = mEditorContext.getSliceSign().getAiTextsList();
            // Sorted ascending by start, because doSupplyDataTrunck walks the captions forward
            // only once and takes the AI texts from the head of this same list, emptying it. Each
            // comparison also ticks progress.
            Collections.sort(aiTexts, (o1, o2) -> {
                onLogicProgress();
                if (o1.aiStartIndex < o2.aiStartIndex) {
                    return -1;
                } else if (o1.aiStartIndex == o2.aiStartIndex) {
                    return 0;
                } else {
                    return 1;
                }
            });


            //清除背景音乐音轨上已有的片段
            if (bgAudioTrack != null && mMusicInfo != null && bgAudioTrack.getClipCount() > 0) {
                for (int index = 0; index < bgAudioTrack.getClipCount(); index++) {
                    bgAudioTrack.removeAudioClip(index, false);
                    onLogicProgress();
                }


            }

            try {
                // Every caption known to the text sign is removed from the engine before the
                // caption list is cleared. A failure here is only logged, so the rebuild
                // continues.
                List<MeicamCaptionClip> stickerCaptionTrackList = mEditorContext.getTxtSign().getAllCaptionClips();
                for (MeicamCaptionClip stickerCaptionTrack : stickerCaptionTrackList){
                    mEditorContext.getEditorEngine().removeCaption(stickerCaptionTrack);
                    onLogicProgress();
                }

                mEditorContext.getTxtSign().getCaptionListClips().clear();
            }catch (Exception e){
                YOneLogger.e("-----------cxbk---zzz:doBgMusic------ stickerCaptionTrackList remove :"+e);
            }

            doSupplyDataTrunck(aiTexts);

            //根据快速语速配置 处理快速语速
            ConfigVo.SpeedConfig config = UserConfig.getInstance().getConfig().getSpeedConfig();
            // The chain is walked through getNextSupplyChunk so each chunk gets doChunkLogic.
            // doSpeedLogic is then called once on the root with the configured interval and the
            // [min, max] speed range.
            YoneSupplyChunk rootChunk = mEditorContext.getSupply().getRootCaptionChunk();
            YoneSupplyChunk chunk = rootChunk;
            while (chunk != null) {
                chunk.doChunkLogic();
                chunk = chunk.getNextSupplyChunk();
            }
            chunk = rootChunk;
            chunk.doSpeedLogic(config.getTimeInterval(), new float[]{config.getMinSpeed(), config.getMaxSpeed()});


            MeicamAudioTrack ttsAudioTrack = audioTrack;
            // The result gates the background music step further down.
            boolean isVolumeOK = chunk.handleVolume(ttsAudioTrack, mEditorContext);


            // The timeline is longer than the speech, so the excess is spread evenly over the
            // main-track clips and the tail of each is cut off. Example: a 10 s timeline, 8 s of
            // speech and 4 clips give per = 0.5 s, and each clip loses its last 0.5 s. Any
            // remainder from the integer division is left in place. An empty track throws on the
            // division, and the outer catch reports it.
            if (mEditorContext.getCoreTimeLine().getDuration() > ttsAudioTrack.getDuration()) {
                long diff = mEditorContext.getCoreTimeLine().getDuration() - ttsAudioTrack.getDuration();
                MeicamVideoTrack videoTrack = mEditorContext.getCoreTimeLine().getVideoTrack(0);
                long per = diff / videoTrack.getClipCount();
                for (int i = 0; i < videoTrack.getClipCount(); i++) {
                    MeicamVideoClip videoClip = videoTrack.getVideoClip(i);
                    long splitPoint = videoClip.getOutPoint() - per;
                    MeicamVideoClip newVideo = VideoTrackCommand.split(videoTrack, videoClip.getIndex(), splitPoint);
                    VideoTrackCommand.removeVideoClip(videoTrack, newVideo.getIndex(), false);
                }

            } else {
                long keyInPoint = mEditorContext.getCoreTimeLine().getDuration();
                long diff =  ttsAudioTrack.getDuration() - keyInPoint;
                MeicamVideoTrack videoTrack = mEditorContext.getCoreTimeLine().getVideoTrack(0);
                long per = diff / videoTrack.getClipCount();
                for (int i = videoTrack.getClipCount() - 1; i >= 0; i--) {
                    MeicamVideoClip videoClip = videoTrack.getVideoClip(i);
                    long splitPoint = videoClip.getOutPoint() - per;
                    MeicamVideoClip newVideo = VideoTrackCommand.split(videoTrack, videoClip.getIndex(), splitPoint);
                    if (newVideo != null) {
                        mEditorContext.getEditorEngine().copyVideoClip(newVideo, newVideo.getTrackIndex());
                    }
                }

            }

            // Music covers 0 to the current timeline duration, and only when handleVolume
            // succeeded and a track is selected.
            if (isVolumeOK && bgAudioTrack != null && mMusicInfo != null) {
                YOneLogger.e("-----------cxbk---zzz:doBgMusic------startIndex:0------endIndex:" + mEditorContext.getEditorEngine().getCurrentTimeline().getDuration());
                doBgMusic(mEditorContext, mMusicInfo, 0, mEditorContext.getEditorEngine().getCurrentTimeline().getDuration(), bgAudioTrack);
            }


            if (captionViewHelper == null) {
                // The view callback is left empty; the helper is only needed to style the new
                // captions.
                captionViewHelper = new CaptionViewHelper(new IViewHelper.IViewCore() {
                    @Override
                    public void handleViewExtra(Map<Integer, Object> map) {

                    }
                }, mEditorContext);
            }

            IChunkSupplyInterface captionStyleApplier = clip -> captionViewHelper.applyCaptionStyle(clip);
            chunk = rootChunk;
            // Second walk over the chain creates the captions. Within a chunk, a box that starts
            // before the previous box ends is moved to that end. A box that ends past the next
            // chunk's start is cut back to that start. Example: the previous box ends at 3000 and
            // this one starts at 2800, so it starts at 3000. The next chunk starts at 5000 and
            // this box ends at 5200, so it ends at 5000.
            while (chunk != null) {
                YOneLogger.e("------rootChunk start:" + chunk.getChunkTime()[0] + "-------end:" + chunk.getChunkTime()[1]);
                List<YoneSupplyBox> boxList = chunk.getSupplyBoxes();
                YOneLogger.e("------rootChunk--------------------------start--------------------------------------------");
                // Reset for every chunk, so overlap clamping never crosses chunk borders. Boxes
                // with empty text are skipped and never become lastBox.
                YoneSupplyBox lastBox = null;
                YoneSupplyChunk nextChunk = chunk.getNextSupplyChunk();
                for (YoneSupplyBox box : boxList) {
                    if (!TextUtils.isEmpty(box.getBoxString())) {
                        long boxStart = box.getBoxStartIndex();
                        YOneLogger.e(box.getBoxString() + "------rootChunk---box start:" + box.getBoxStartIndex() + "-------end:" + box.getBoxEndIndex() + "-----relax start:" + box.getRelaxBoxTime()[0] + "------relax end:" + box.getRelaxBoxTime()[1]);
                        if (lastBox != null) {
                            if (boxStart < lastBox.getBoxEndIndex()) {
                                boxStart = lastBox.getBoxEndIndex();
                                box.resetBoxTimes(boxStart, box.getBoxEndIndex());
                            }
                        }
                        if (nextChunk != null) {
                            long boxEnd = box.getBoxEndIndex();
                            if (boxEnd > nextChunk.getChunkTime()[0]) {
                                box.resetBoxTimes(box.getBoxStartIndex(), nextChunk.getChunkTime()[0]);
                            }
                        }

                        box.handleCaption(mEditorContext, captionStyleApplier);
                        lastBox = box;

                    }
                }

                YOneLogger.e("------rootChunk--------------------------end-------------------------------------------");
                chunk = chunk.getNextSupplyChunk();
            }



            // Each speech clip's [inPoint, outPoint] is recorded as commentary data.
            if (audioTrack != null) {
                for (int index = 0; index < audioTrack.getClipCount(); index++) {
                    MeicamAudioClip clip = audioTrack.getAudioClip(index);
                    mEditorContext.getSupply().buildCommentaryData(new long[]{clip.getInPoint(), clip.getOutPoint()});
                }
            }

            mEditorContext.getEditorEngine().seekTimeline(0, 0);

        } catch (Exception e) {
            e.printStackTrace();
            YOneLogger.e(" ---" + getClass().getName() + " handleAudioClip --> " + e);
            onEndProgress();
            onProcessFailed("处理失败，请重试");
            return false;
        }
        return true;
    }

    /**
     * Merges two ascending time sequences, the linked supply captions and the AI texts, into the
     * chunk chain. Captions before an AI text become boxes in a plain chunk, which is split at the
     * AI start. Captions overlapping the AI text are taken up without boxes. The AI text's own
     * chunk is filled with its speak texts. totalAlign adds up the shift returned by each AI
     * chunk's split, and every later time is offset by it.
     */
    private void doSupplyDataTrunck(List<YOneAIText> aiTexts) {
        YoneSupplyCaption supplyCaption = mEditorContext.getSupply().getRootSupplyCaption();
        YoneSupplyChunk trunk = null;
        // The list must not be empty. If it is, the exception reaches the outer catch in
        // handleAudioClip, which reports the step as failed.
        YOneAIText aiCaption = aiTexts.remove(0);
        // lastAlign remembers the last offset written to a chunk, so it is only set again when it
        // changes.
        long lastAlign = 0;
        long totalAlign  = 0;
        YoneSupplyChunk lastChunk = null;
        while (aiCaption != null) {
            YOneLogger.e("------aiText start:" + aiCaption.aiStartIndex + "-------end:" + aiCaption.aiEndIndex);
            // One chunk per AI text; the split branches below may replace it with a newer chunk
            // that then receives the AI text.
            trunk = mEditorContext.getSupply().buildCaptionChunk(mVideoTrack);
            // A start of -1 means it is not yet set. The first caption before the AI text sets it
            // to the previous chunk's end, or to the caption's own start for the first chunk.
            long[] times = new long[]{-1, -1};
            while (supplyCaption != null) {
                long[] box = supplyCaption.getDescTime();
                YOneLogger.e(supplyCaption.getTxt() + "--handle---box start:" + box[0] + "-------end:" + box[1]);
                // This caption starts inside the AI text's range, or crosses its start, and is
                // taken up by it. The chunk is closed once a caption reaches the AI text's end, or
                // when no captions remain.
                if (box[0] <= aiCaption.aiEndIndex && (box[0] >= aiCaption.aiStartIndex || box[1] > aiCaption.aiStartIndex)) {
                    supplyCaption = supplyCaption.getNextSupplyCaption();
                    if (box[1] >= aiCaption.aiEndIndex || supplyCaption == null) {
                        //当前chunk为最后一段，可以直接吧分段赋值到chunk的值；
                        trunk.setChunkTime(new long[]{aiCaption.aiStartIndex + totalAlign, aiCaption.aiEndIndex + totalAlign});

                        // When an earlier chunk exists and this one has no predecessor yet, a gap
                        // chunk fills the space between them. Example: the previous chunk ends at
                        // 4000, the AI text starts at 6000 and totalAlign is 0, so the gap chunk
                        // spans 4000 to 6000.
                        if (lastChunk != null && trunk.getLastSupplyChunk() == null) {
                            YoneSupplyChunk linkedChunk = mEditorContext.getSupply().buildCaptionChunk(mVideoTrack);
                            linkedChunk.setChunkTime(new long[]{lastChunk.getChunkTime()[1], trunk.getChunkTime()[0]});
                            linkedChunk.doChunkSplit();
                            lastChunk.setNextChunk(linkedChunk);
                            linkedChunk.setLastChunk(lastChunk);
                            linkedChunk.setNextChunk(trunk);
                            trunk.setLastChunk(trunk);

                            linkedChunk.setNextChunk(trunk);
                            trunk.setLastChunk(linkedChunk);
                        }


                        break;
                    }
                } else if (box[1] <= aiCaption.aiStartIndex) {
                    //bottom临界
                    if (times[0] < 0) {
                        times[0] = lastChunk == null ? box[0] + totalAlign : lastChunk.getChunkTime()[1];
                    }

                    times[1] = box[1] + totalAlign;
                    trunk.setChunkTime(times);
                    trunk.appendSupplyBox(supplyCaption.getTxt(), supplyCaption.getDescTime()[0] + totalAlign, supplyCaption.getDescTime()[1] + totalAlign);
                    supplyCaption = supplyCaption.getNextSupplyCaption();
                    // The caption ends exactly at the AI start. The plain chunk is closed and
                    // split, and a fresh chunk becomes the one for the AI text.
                    if (box[1] == aiCaption.aiStartIndex) {
                        //恰好锁定start
                        if (lastChunk != null && trunk.getLastSupplyChunk() == null) {
                            lastChunk.setNextChunk(trunk);
                            trunk.setLastChunk(lastChunk);
                        }

                        trunk.doChunkSplit();
                        YoneSupplyChunk newTrunk = mEditorContext.getSupply().buildCaptionChunk(mVideoTrack);

                        trunk.setNextChunk(newTrunk);
                        newTrunk.setLastChunk(trunk);

                        trunk = newTrunk;

                    } else if (supplyCaption != null && supplyCaption.getDescTime()[1] > aiCaption.aiStartIndex) {
                        //未恰好锁定start临界值
                        if (lastChunk != null && trunk.getLastSupplyChunk() == null) {
                            lastChunk.setNextChunk(trunk);
                            trunk.setLastChunk(lastChunk);
                        }
                        trunk.doChunkSplit();
                        YoneSupplyChunk newTrunk = mEditorContext.getSupply().buildCaptionChunk(mVideoTrack);
                        trunk.setNextChunk(newTrunk);
                        newTrunk.setLastChunk(trunk);

                        //再次检测 是否越过了当前text的start临界值
                        if (supplyCaption.getDescTime()[1] != aiCaption.aiStartIndex) {
                            //未越过，
                            newTrunk.setChunkTime(new long[]{times[1], aiCaption.aiStartIndex + totalAlign});
                            newTrunk.doChunkSplit();
                            YoneSupplyChunk aftetSplitTrunk = mEditorContext.getSupply().buildCaptionChunk(mVideoTrack);
                            newTrunk.setNextChunk(aftetSplitTrunk);
                            aftetSplitTrunk.setLastChunk(newTrunk);

                            trunk = aftetSplitTrunk;
                        } else {
                            trunk = newTrunk;
                        }
                    }
                } else if (box[0] > aiCaption.aiEndIndex) {
                    break;
                }

                onLogicProgress();
            }
            // Attaches the AI text's local file and TTS duration to its chunk.
            trunk.setChunkExtra(aiCaption.getLocalFile(), aiCaption.ttsDuration, aiCaption);
            long last = 0;
            List<YoneSpeakText> textList = aiCaption.getSpeakTexts();
            // Each speak text becomes a box. last keeps the end of the last box, in list order,
            // that runs past the chunk's end.
            for (YoneSpeakText speak : textList) {
                YoneSupplyBox box = trunk.appendSupplyBox(speak.getText(), speak.getTxtStartTime(), speak.getTxtEndTime());
                if (box.getBoxEndIndex() > trunk.getChunkTime()[1]) {
                    last = box.getBoxEndIndex();
                }
            }
            //do split;

            long split = trunk.doChunkSplit(last > 0, last);
            totalAlign += split;

            if (lastAlign != totalAlign) {
                lastAlign = totalAlign;
                trunk.setChunkAlignOffset(totalAlign);
            }

            if (!aiTexts.isEmpty()) {
                aiCaption = aiTexts.remove(0);
            } else {
                aiCaption = null;
            }
            lastChunk = trunk;
            onLogicProgress();
        }

        // Captions left after the last AI text go into one final chunk. It starts at the first
        // leftover caption and its end grows to the last caption's end.
        if (supplyCaption != null) {
            YoneSupplyChunk last = mEditorContext.getSupply().buildCaptionChunk(mVideoTrack);
            long[] lastBox = new long[]{supplyCaption.getDescTime()[0] + totalAlign, -1};
            trunk.setNextChunk(last);
            last.setLastChunk(trunk);
            while (supplyCaption != null) {
                lastBox[1] = supplyCaption.getDescTime()[1] + totalAlign;
                last.setChunkTime(lastBox);
                last.appendSupplyBox(supplyCaption.getTxt(), supplyCaption.getDescTime()[0] + totalAlign, supplyCaption.getDescTime()[1] + totalAlign);
                supplyCaption = supplyCaption.getNextSupplyCaption();
            }
            last.doChunkSplit();
        } else {
            //要进行内容追加
            if (trunk != null && trunk.getChunkTime()[1] < mEditorContext.getCoreTimeLine().getDuration()) {
                YoneSupplyChunk last = mEditorContext.getSupply().buildCaptionChunk(mVideoTrack);
                last.setChunkTime(new long[]{trunk.getChunkTime()[1], mEditorContext.getCoreTimeLine().getDuration()});
                last.setLastChunk(trunk);
                trunk.setNextChunk(last);
                last.doChunkSplit();
            }

        }

    }


    /**
     * Stores the chosen music and appends a new audio track for it on each call.
     */
    private void handleBgMusic(AudioUtil.MusicInfo musicInfo) {
        mMusicInfo = musicInfo;
        bgAudioTrack = TimelineCommand.appendAudioTrack(mEditorContext.getEditorEngine().getCurrentTimeline());
    }

    /**
     * Lays music over [startSliceDuration, endSliceDuration] one clip per call. Each clip is cut
     * from trimIn to at most trimOut, and the method recurses from the clip's outPoint while time
     * remains. Example: a 30 s range with a 0–12 s trim gives clips at 0, 12 and 24 s, the last
     * one 6 s long. Errors are only logged.
     */
    private void doBgMusic(YoneEditorContext editorContext, AudioUtil.MusicInfo mMusicInfo, long startSliceDuration, long endSliceDuration, MeicamAudioTrack mMusicAudioTrack) {
        long totolDuration = endSliceDuration - startSliceDuration;
        try {

            YOneLogger.e(mMusicInfo.getTrimOut() + ".......doBgMusic.....startDuration:" + startSliceDuration + "-----endSliceDuration:" + endSliceDuration);
            MeicamAudioClip bgAudioClip = AudioTrackCommand.addAudioClip(mMusicAudioTrack,
                    mMusicInfo.getFilePath(), startSliceDuration, mMusicInfo.getTrimIn(), Math.min(mMusicInfo.getTrimIn() + totolDuration, mMusicInfo.getTrimOut()));
            if (bgAudioClip != null) {
                long thisDuration = bgAudioClip.getOutPoint() - bgAudioClip.getInPoint();
                NvsAVFileInfo nvsAVFileInfo = NvsStreamingContext.getInstance().getAVFileInfo(mMusicInfo.getFilePath());
                if (nvsAVFileInfo != null) {
                    bgAudioClip.setOriginalDuration(nvsAVFileInfo.getDuration());
                } else {
                    YOneLogger.e(".......doBgMusic.....nvsAVFileInfo is null");
                }
                // Tags the clip with an audio type and a label that carries its start time.
                AudioCommand.setParam(bgAudioClip, AudioCommand.PARAM_AUDIO_TYPE, 3);
                AudioCommand.setParam(bgAudioClip, AudioCommand.PARAM_DRAW_TEXT, "bg audio" + startSliceDuration);
                YOneLogger.e(".......doBgMusic.....volumn:" + editorContext.getMusicInfo().getMusicVolumn() + "------transfer:" + editorContext.getMusicInfo().getMusicVolumn() / 100f);
                // The volume is stored as a percentage and scaled to 0–1, so 80 becomes 0.8.
                bgAudioClip.setVolume(editorContext.getMusicInfo().getMusicVolumn() / 100f);
                if (totolDuration - thisDuration > 0) {
                    doBgMusic(editorContext, mMusicInfo, bgAudioClip.getOutPoint(), endSliceDuration, mMusicAudioTrack);
                }
            } else {
                YOneLogger.e("bgAudioClip null error");
            }

        } catch (Exception e) {
            YOneLogger.e(" ----- " + getClass().getName() + "doBgMusic --> " + e);
        }
    }


    /**
     * Hands the resized main track's duration to the transfer core to align picture-in-picture
     * content.
     */
    private void alignPipLen() {
        MeicamVideoTrack mainTrack = mEditorContext.getEditorEngine().getVideoTrack(0);
        mEditorContext.getTransferCore().alignPipInfo(mEditorContext, mainTrack.getDuration());
    }

    /**
     * Stretches every text clip so it ends where the main track ends.
     */
    private void alignTxt() {
        long mainTrackDuration = mEditorContext.getEditorEngine().getVideoTrack(0).getDuration();
        for (MeicamCaptionClip caption : mEditorContext.getTxtSign().getTxtListClips()) {
            caption.setOutPoint(mainTrackDuration);
        }
    }


    /**
     * One tick of the base progress per logical step.
     */
    private void onLogicProgress() {

        onProgress();

    }


    @Override
    protected int calculateProgressTotal() {
        int amount = 0;

        MeicamTimeline timeline = mEditorContext.getEditorEngine().getCurrentTimeline();
        audioTrack = timeline.getAudioTrack(0);
        // A timeline built from pictures has no audio track yet: the speech takes the first one.
        if (audioTrack == null) {
            audioTrack = TimelineCommand.appendAudioTrack(timeline);
        }
        mVideoTrack = mEditorContext.getEditorEngine().getCurrentTimeline().getVideoTrack(0);
        handleBgMusic(mEditorContext.getMusicInfo().getBgSelectMusic());
        if (bgAudioTrack != null && mMusicInfo != null && bgAudioTrack.getClipCount() > 0) {
            amount = bgAudioTrack.getClipCount();

        }

        // With TTS skipped and music chosen, only the music clip count is returned.
        if (mEditorContext.isSkipTTSAudio() && bgAudioTrack != null && mMusicInfo != null) {
            YOneLogger.e("-----------cxbk---zzz:doBgMusic------startIndex:0------endIndex:" + mEditorContext.getEditorEngine().getCurrentTimeline().getDuration());
            return amount;
        }

        amount += mEditorContext.getTxtSign().getAllCaptionClips().size();

        List<MeicamStickerCaptionTrack> stickerCaptionTrackList = mEditorContext.getCoreTimeLine().getStickerCaptionTrackList();
        if (stickerCaptionTrackList != null && stickerCaptionTrackList.size() > 0) {
            for (int index = 0; index <  stickerCaptionTrackList.size(); index++){
                MeicamStickerCaptionTrack stickerCaptionTrack = mEditorContext.getCoreTimeLine().findStickCaptionTrack(index);
                if (stickerCaptionTrack != null){
                    List<?> stickerCaptionClips = stickerCaptionTrack.getClipInfoList();
                    if (stickerCaptionClips != null && stickerCaptionClips.size() > 0){
                        amount += stickerCaptionClips.size();
                    }
                }

            }

        }


        // Three progress units are counted for each slice.
        amount += (mEditorContext.getSliceSign().getSlicesList().size() * 3);
        if(mEditorContext.isSkipTTSAudio()){
            amount++;
        }
        for (YOneSlice slice : mEditorContext.getSliceSign().getSlicesList()) {
            if (slice.getSliceText() != null) {
                amount += slice.getSliceText().getSpeakTexts().size();
            }
        }
        return amount;
    }
}
