/*
 * Turns each slice's text into a synthesized audio file with a chosen TTS actor, one text after
 * another, and records the file path and duration on the text object. setActor() comes before
 * process(): it stores the actor, captures the loading dialog's progress handle and picks a
 * timestamp suffix for this run's file and folder names. process() queues the texts whose audio is
 * missing or must be redone, and doTransfer() speaks the head of the queue. When the player
 * reports done, the file is measured and its folder renamed, then the next text is taken. The run
 * ends with onProcessSuccess() after the last file, or with onProcessFailed() on an error.
 */
package com.dranero.yyjj.ui.yone.kit.common.processor;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Bundle;
import android.text.TextUtils;

import com.zentazo.edit_business.base.AbstractProcessor;
import com.zentazo.edit_business.base.YoneProcessorGroup;
import com.zentazo.lib_base.view.DialogPoolHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsStreamingContext;
import com.veltatix.base.utils.ToastUtils;
import com.veltatix.base.utils.Utils;
import com.veltatix.base.utils.YOneLogger;
import com.zentazo.lib_base.view.CommonLoadingDialog;
import com.zentazo.edit_platform.YOnePlayer;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.YoneEditorContext;
import com.zentazo.edit_platform.tts.NTTSTransferCore;
import com.zentazo.edit_platform.tts.TTSRes;
import com.zentazo.edit_platform.tts.TtsActor;
import com.zentazo.edit_platform.util.MMKVS;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TTSAudioProcessor extends AbstractProcessor {
    private final YoneEditorContext mEditContext;
    private final YOneTransferCore.YOneSliceSign mSliceSign;
    private TtsActor actor;
    private YOnePlayer mYOnePlayer;
    private final Gson mGson ;
    /**
     * Reused message bundle. It is cleared before each onProcessMessage(), so each message is
     * either empty or holds only the clip index.
     */
    private Bundle mBundle = new Bundle();
    /**
     * Set from the clock in setActor() and appended to task ids and folder names, so files from a
     * new run get names distinct from older ones.
     */
    private long randomSignUUID;
    /**
     * Progress handle of the loading dialog, filled in through the IAttachProgress callback
     * registered in setActor(). The error paths call onError() on it.
     */
    private CommonLoadingDialog.ICommonDialogProgress mDialogProgress;

    public TTSAudioProcessor(YoneEditorContext mEditContext, YOnePlayer mYOnePlayer,AbstractProcessor.IProcessorProgreeCallback callback) {
        super(callback);
        this.mEditContext = mEditContext;
        // The slice sign is read from the context once, so a slice sign object the context gets
        // later is not seen here.
        this.mSliceSign = mEditContext.getSliceSign();
        this.mYOnePlayer = mYOnePlayer;
        mGson = new Gson();
    }

    /**
     * For a mode door: speaks with its own TTS player (an init error fails the processor) and shows
     * progress in the flow's shared loading dialog. The texts come from the editor's transfer core.
     */
    public TTSAudioProcessor(YoneEditorContext mEditContext, NTTSTransferCore ttsTransferCore) {
        this(mEditContext, new YOnePlayer(), DialogPoolHelper::setShowLoading);
        mYOnePlayer.init(Utils.getApp(), this::onProcessFailed);
    }

    /**
     * Queue of texts still to synthesize. process() fills it, and doTransfer() takes from the
     * front until it is empty.
     */
    private List<YOneTransferCore.YOneSliceSign.YOneAIText> audioTexts = new ArrayList<>();
    public void setActor(TtsActor actor) {
        if (actor==null)return;
        mProgressCallback.onLoadDialog(new CommonLoadingDialog.IAttachProgress() {
            @Override
            public void onCallbackProgress(CommonLoadingDialog.ICommonDialogProgress dialogProgress) {
                TTSAudioProcessor.this.mDialogProgress = dialogProgress;
            }
        });
        TtsActor selectActor = mEditContext.getSpeakerInfo().getActor();
        // An actor with the same name and emotion as the one in use counts as no change. Reset is
        // turned off, an empty message is sent and the processor fails, while this.actor keeps its
        // earlier value.
        if (selectActor!=null&&selectActor.getSelectEmotion().equals(actor.getSelectEmotion())&&selectActor.getName().equals(actor.getName())){
            YOneLogger.e("---tts----selectActor.getSelectEmotion()："+selectActor+"------tActor:"+actor);
            mEditContext.getSpeakerInfo().setReset(false);
            mBundle.clear();
            onProcessMessage(mBundle);
            onProcessFailed("音色无变化。。。。");
        }else{
            this.actor = actor;
            // A new actor marks the speaker info for reset, which makes process() drop every
            // text's existing local file.
            mEditContext.getSpeakerInfo().setReset(true);
        }
        randomSignUUID = System.currentTimeMillis();
    }

    @Override
    public String process() {
        log("[YOneSlice]tts语音识别转换使用...");
        // Without a slice sign or an actor nothing can be spoken, so the user gets a retry toast
        // and the dialog shows an error.
        if(mSliceSign==null || actor==null){
            YOneLogger.e("error:语音转换错误 slice Sign:"+mSliceSign+"--actor:"+actor);
            ToastUtils.showLong("语音转换错误，请重试");
            onProcessFailed("语音转换错误，请重试");
            mDialogProgress.onError();
            return "-----------------TTSAudioProcessor";
        }
        log("---tts----process hashcode："+this.getClass().hashCode()+"------actor:"+actor);
        List<YOneTransferCore.YOneSliceSign.YOneSlice> slicesList = mSliceSign.getSlicesList();
        if (slicesList!=null&&slicesList.size()>0){
            for (YOneTransferCore.YOneSliceSign.YOneSlice slice:slicesList){
                YOneTransferCore.YOneSliceSign.YOneAIText sliceText = slice.getSliceText();
                // With reset on, every text loses its file, so all are queued; otherwise only
                // texts whose file is unset or gone from disk are queued.
                if (mEditContext.getSpeakerInfo().isReset()){
                    sliceText.setLocalFile(null);
                }
                if (sliceText.getLocalFile()==null||(sliceText.getLocalFile()!=null&&!sliceText.getLocalFile().exists())){
                    audioTexts.add(sliceText);
                }
            }
            // Only the first text starts here; the rest are chained from the done callback. With
            // nothing to synthesize the run fails with a no-change message. A null or empty slice
            // list reports neither success nor failure.
            if (audioTexts.size()>0){
                doTransfer(audioTexts.remove(0));
            }else{
                mBundle.clear();
                onProcessMessage(mBundle);
                onProcessFailed("音色无更改");
                mDialogProgress.onError();
            }
        }

        return "-----------------TTSAudioProcessor";
    }

    private void doTransfer(YOneTransferCore.YOneSliceSign.YOneAIText aiText) {
        // The done callback does the per-file work after speaking finishes. It is registered
        // before doSpeak() is called below.
        mYOnePlayer.addTaskProgress(new YOnePlayer.ITTSProgressCallBack() {
            @Override
            public void doDone() {
                try {
                    // This key holds a JSON list of ids, and each id is itself a key holding a TTS
                    // extra record. Each record's front end is merged into this text through
                    // combineLogicWords().
                    String uuidJson = MMKVS.getMmkv().decodeString("yone-uuid");
                    List<String> uuids = new ArrayList<>();
                    if (!TextUtils.isEmpty(uuidJson)){
                        uuids = mGson.fromJson(uuidJson, new TypeToken<List<String>>() {
                        }.getType());
                        for (String uuid:uuids){
                            String extraJson = MMKVS.getMmkv().decodeString(uuid);
                            TTSRes.InnerTTSExtra ttsExtra = mGson.fromJson(extraJson, TTSRes.InnerTTSExtra.class);
                            if (ttsExtra!=null){
                                TTSRes.InnerTTSFrontEnd frontEnd = ttsExtra.getRealFrontend();
                                if (frontEnd!=null){
                                    frontEnd.combineLogicWords(aiText);
                                }
                            }
                        }
                    }

                    // Expected output is the temp folder, then task id, run suffix and ".aac";
                    // task id 7 with suffix 55 gives "755.aac" inside the temp folder.
                    String filePath = aiText.getTmpSliceTTSPath()+File.separator + aiText.getTaskId()+randomSignUUID+".aac";
                    YOneLogger.e("---------pre path："+filePath);
                    MediaExtractor extractor = new MediaExtractor();
                    if (new File(filePath).exists()) {
                        try {
                            extractor.setDataSource(filePath);
                            // Duration comes from the first track's format; a value of 0 or less
                            // is only logged and left to the fallback below.
                            long duration = extractor.getTrackFormat(0).getLong(MediaFormat.KEY_DURATION);
                            if (duration > 0) {
                                aiText.ttsDuration = duration;
                            } else {
                                YOneLogger.e("---aiText.TTSDuration is 0");
                            }
                        } catch (Exception e) {
                            YOneLogger.e(e);
                        }finally {
                            // fall back to the SDK's file info when the extractor gave no duration
                            if (aiText.ttsDuration<=0){
                                NvsAVFileInfo avFileInfo = NvsStreamingContext.getInstance().getAVFileInfo(filePath);
                                if (avFileInfo!=null){
                                    aiText.ttsDuration = avFileInfo.getDuration();
                                }else{
                                    // With no SDK file info either, the run fails and the return
                                    // ends the callback here, before the message, the rename and
                                    // the key removal.
                                    ToastUtils.showLong("语音转换错误，请重试");
                                    onProcessFailed("语音转换错误，请重试");
                                    mDialogProgress.onError();
                                    return;
                                }
                            }
                        }


                        mBundle.clear();
                        // Each finished file sends its audio clip index as progress before the
                        // next text starts.
                        mBundle.putInt(YoneProcessorGroup.PROCESSOR_RESULT_MSG, aiText.getAudioClipIndex());
                        onProcessMessage(mBundle);

                        File mParentFile = new File(aiText.getTmpSliceTTSPath());
                        YOneLogger.e(mParentFile.exists()+"---------pre mParentFile："+mParentFile.getAbsoluteFile());
                        if (mParentFile.exists()){
                            // The whole temp folder is renamed to the slice TTS path plus the run
                            // suffix, and the local file is pointed at the same file name inside
                            // that folder.
                            mParentFile.renameTo(new File(aiText.getSliceTTSPath()+randomSignUUID));
                        }
                        YOneLogger.e("---------rename target："+aiText.getSliceTTSPath()+randomSignUUID);
                        YOneLogger.e("---------rename mParentFile："+mParentFile.getAbsoluteFile());
                        aiText.setLocalFile(aiText.getSliceTTSPath()+randomSignUUID+ File.separator + aiText.getTaskId()+randomSignUUID+".aac");
                        MMKVS.getMmkv().remove("yone-uuid");
                    // Recursion moves to the next queued text. Only once the queue empties is the
                    // actor saved on the speaker info, so a later setActor() with that actor
                    // counts as no change.
                    if (audioTexts.size()>0){
                        doTransfer(audioTexts.remove(0));
                    }else{
                        mEditContext.getSpeakerInfo().setActor(actor);
                        log("---tts----result success hashcode："+this.getClass().hashCode());
                        onProcessSuccess();
                    }
                    }else{
                        YOneLogger.e("error: file not exist");
                        ToastUtils.showLong("语音转换错误，请重试");
                        onProcessFailed("语音转换错误，请重试");
                        mDialogProgress.onError();
                    }
                    extractor.release();
                    // uuids stays an empty list when the stored key is empty; the null check
                    // covers Gson returning null.
                    if (uuids!=null){
                        for (String uuid:uuids){
                            MMKVS.getMmkv().remove(uuid);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    YOneLogger.e("error: 音频合成失败，try");
                    YOneLogger.e(e);
                    ToastUtils.showLong("语音转换错误，请重试");
                    onProcessFailed("语音转换错误，请重试");
                    mDialogProgress.onError();
                }

            }

            @Override
            public void doStart() {

            }
        });
        String preText = "";
        for (YOneTransferCore.YOneAITextDesc textDesc:aiText.getTextSlices()){
            // Each text slice uses its edited text if set, else its AI text, else its original
            // text. The choices are joined without a separator, so an empty edit, AI "Hi" and
            // original "Hello" gives "Hi".
            String speakText = TextUtils.isEmpty(textDesc.getSliceEditText()) ? TextUtils.isEmpty(textDesc.getSliceAIText())?textDesc.getSliceText():textDesc.getSliceAIText() : textDesc.getSliceEditText();
            YOneLogger.e("----tts speak----edit text:"+textDesc.getSliceEditText()+"---------ai text:"+(textDesc.getSliceEditText())+"------------pre text"+textDesc.getSliceText());
            YOneLogger.e("----tts speak----speak text:"+speakText);
            preText+=TextUtils.isEmpty(textDesc.getSliceEditText()) ? TextUtils.isEmpty(textDesc.getSliceAIText())?textDesc.getSliceText():textDesc.getSliceAIText() : textDesc.getSliceEditText();
        }

        File mParentFile = new File(aiText.getTmpSliceTTSPath());
        // The temp folder is created before it is passed to initFileDesc(), where the done
        // callback later looks for the file.
        if (!mParentFile.exists()){
            mParentFile.mkdirs();
        }

        // Task id plus run suffix, matching the name the done callback checks.
        String fileNameId = aiText.getTaskId()+randomSignUUID;
        mYOnePlayer.initFileDesc(aiText.getTmpSliceTTSPath(),fileNameId);
        YOneLogger.e("--------aiText.getTaskId():"+aiText.getTaskId());
        if(!TextUtils.isEmpty(preText)){
            mYOnePlayer.doSpeak(actor,preText,fileNameId,mEditContext.getSpeakerInfo().getSpeakerVolumn(),false);
        }else{
            if (audioTexts.size()>0){
                doTransfer(audioTexts.remove(0));
            }else{
                mBundle.clear();
                mBundle.putInt(YoneProcessorGroup.PROCESSOR_RESULT_MSG, aiText.getAudioClipIndex());
                onProcessMessage(mBundle);
            }
        }
    }

    @Override
    public String processorName() {
        return "TTSAudioProcessor";
    }
}
