/*
 * Wraps an Android TextToSpeech engine so that text can be spoken at once or written to an .aac
 * file, using per-actor voice parameters. Call init first to create or reuse the engine, then
 * addTaskProgress to receive start and done events, and initFileDesc before any file synthesis.
 * doSpeak builds one parameter Bundle from a TtsActor and passes the caller's uuid as the
 * utterance id, which links each request to its progress callbacks.
 */
package com.zentazo.edit_platform;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.zentazo.edit_platform.tts.TtsActor;

import java.io.File;
import java.util.Locale;

public class YOnePlayer{

	public interface ITTSStatusCallBack {
		void doError(String errorInfo);
	}

	public interface ITTSProgressCallBack {
		void doStart();
		void doDone();
	}

	private TextToSpeech mTTS;
	private String  parentDir;
	private String  fileName;
	private Context mContext;
	/**
	 * Kept across init calls: a null callback passed to init leaves the earlier one in place.
	 */
	private ITTSStatusCallBack statusCallback;

	public YOnePlayer(){
	}

	/**
	 * When the probe below fails, the old engine is shut down and a new one is built, bound to
	 * this app's package name and set to Locale.CHINA once it reports SUCCESS.
	 */
	public void init(Context context, ITTSStatusCallBack ttsStatusCallBack){
		mContext = context;
		if(ttsStatusCallBack != null){
			statusCallback = ttsStatusCallBack;
		}

		// Reuse the existing engine if it still accepts requests
		if(mTTS != null && mTTS.speak("", TextToSpeech.QUEUE_ADD, null, null) == TextToSpeech.SUCCESS) {
			return;
		}
		if(mTTS != null) {
			mTTS.shutdown();
		}
		mTTS = new TextToSpeech(context, status -> {
			if(status == TextToSpeech.SUCCESS){
				int result = mTTS.setLanguage(Locale.CHINA);
				if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
				{
					if (statusCallback != null) {
						statusCallback.doError("yone tts local unsupport");
					}
				}
			}
		},context.getPackageName());
	}

	/**
	 * Needs init to have run, because mTTS is used without a null check. Each call replaces the
	 * engine's single listener, and onError also calls doDone, so a caller sees doDone for both
	 * success and failure.
	 */
	public void addTaskProgress(ITTSProgressCallBack doneCallback){
		mTTS.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
				Log.d("testTTS", "generating audio files... ");
				doneCallback.doStart();
			}

			@Override
			public void onDone(String utteranceId) {
				Log.d("testTTS", "Generation complete.");
				doneCallback.doDone();
			}

			@Override
			public void onError(String utteranceId) {
				Log.d("testTTS","error.");
				doneCallback.doDone();
			}

		});
	}

	public void stop(){
		if (mTTS != null) {
			mTTS.stop();
		}
	}

	/**
	 * mTTS keeps its reference after shutdown; the next init probe decides whether it is replaced.
	 */
	public void shutDown(){
		if (mTTS != null) {
			mTTS.stop();
			mTTS.shutdown();
		}
	}

	public void restart(){

	}

	/**
	 * speakDirect flushes the queue and plays the text; otherwise the audio goes to
	 * parentDir/fileName.aac (for example "/a" and "b" give "/a/b.aac"). A true getGender selects
	 * "Female".
	 */
	public void doSpeak(TtsActor currentActor, String speakTxt, String uuid, int speakerVolume,boolean speakDirect){

		if (mTTS != null) {
			Locale actorLocale = currentActor.getLocale();
			Bundle params = new Bundle();
			params.putString("voiceName",currentActor.getShortName());
			params.putString("language", actorLocale.getISO3Language());
			params.putString("country", actorLocale.getISO3Country());
			params.putString("variant",currentActor.getGender() ? "Female" : "Male");
			params.putString("utteranceId",uuid);
			params.putInt("tts_default_rate", 200);
			params.putString("voiceEmotion", currentActor.getSelectEmotion().getEmotionParam());

			params.putString("yone-uuid",uuid);
			params.putInt("yone-speakerVolumn",speakerVolume);
			if(speakDirect){
				mTTS.speak(speakTxt, TextToSpeech.QUEUE_FLUSH, params, uuid);
			}
			else{
				mTTS.synthesizeToFile(speakTxt, params, new File(parentDir + File.separator + fileName + ".aac"), uuid);
			}

		}
	}

	/**
	 * Sets the output path for file synthesis; it must be called before doSpeak with speakDirect
	 * false.
	 */
	public void initFileDesc(String parentPath,String outputFile){
		this.parentDir = parentPath;
		this.fileName = outputFile;
	}

}
