/*
 * Holds one editing session: its mode, its source media, the current and cover clips, the shared
 * EditorEngine, and a YOneTransferCore whose settings the getters expose. setEditorSource builds a
 * new engine timeline from the sources and makes it current; on the first call it also creates the
 * transfer core and registers an engine observer. That observer passes playback stop, position and
 * state events to every registered IEngineEventCallback. The transfer-core getters therefore need
 * setEditorSource to have run. Drafts are saved from the transfer core, the first source and the
 * mode, either on the IO pool or on the calling thread.
 */
package com.zentazo.edit_platform;

import android.app.Application;

import com.meicam.sdk.NvsTimeline;
import com.veltatix.base.bean.MediaData;
import com.veltatix.base.utils.ThreadUtils;
import com.veltatix.base.utils.Utils;
import com.veltatix.base.utils.YOneLogger;
import com.veltatix.engine.EditorEngine;
import com.veltatix.engine.EngineCallbackManager;
import com.veltatix.engine.bean.MeicamTimeline;
import com.veltatix.engine.bean.MeicamVideoClip;
import com.veltatix.engine.observer.EngineCallbackObserver;
import com.veltatix.myvideo.ui.bean.BaseUIClip;
import com.zentazo.edit_platform.draft.DraftCore;
import com.zentazo.edit_platform.env.YoneCharLimitRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import com.zentazo.edit_platform.vo.MixMuxAutoClipVO;

public class YoneEditorContext {
	/**
	 * Listeners notified by the engine observer; addPlayerCallBack keeps out duplicates, so each
	 * listener hears every event once.
	 */
	List<IEngineEventCallback> eventCallbackList = new ArrayList<>();

	public enum EditorMode {
		mode_explain,
		mode_create,
		mode_mux,
		type_auto_ex,
		type_default,
		type_auto_mux,//全自动混剪
		type_plus_video,
		mode_mix_mux,
		mode_choose_wisely_will,
		mode_hot_news,
		null_type
	}

	/**
	 * Static and separate from any instance: it sets up the shared utilities and the engine with
	 * the app key.
	 */
	public static void init(Application application, String appKey) {
		Utils.init(application);
		EditorEngine.init(appKey);
	}

	public interface IEngineEventCallback {
		void onVideoChangeState(int state);
		void onVideoProgress(long position, long duration);
		void onVideoStop();
	}

	private EditorMode editorMode;
	private MediaData editorSource;
	/**
	 * Only assigned while editorSource is still null, so it keeps the first source ever set, and
	 * drafts are saved with it.
	 */
	private MediaData sourceEditorSource;
	private BaseUIClip curUIClip;
	private MeicamVideoClip mCurVideoClip;
	private EditorEngine editorEngine;
	private YOneTransferCore mTransferCore;
	private EngineCallbackObserver mEngineCallbackObserver;
	private final YoneCharLimitRule mLimitRule;
	/**
	 * Set true whenever a new source is loaded and cleared again by configAutoConfig.
	 */
	private boolean resourceReset;

	public EditorEngine getEditorEngine() {
		return editorEngine;
	}

	public MeicamTimeline getCoreTimeLine(){
		// Returns whichever timeline setEditorSource last made current.
		return editorEngine.getCurrentTimeline();
	}

	public EditorMode getEditorMode() {
		return editorMode;
	}

	public boolean checkCurrentEditor(EditorMode editorMode){
		return this.editorMode == editorMode;
	}

	/**
	 * True when the current mode is any of the given ones.
	 */
	public boolean checkCurrentEditor(EditorMode... editorModes){
		for (EditorMode mode : editorModes) {
			if (this.editorMode == mode) {
				return true;
			}
		}
		return false;
	}

	public void setEditorSource(MediaData editorSource) {
		if(this.editorSource==null){
			this.sourceEditorSource = editorSource;
		}
		this.editorSource = editorSource;
		resourceReset = true;
		// The anonymous ArrayList subclass wraps the single source in the list that createTimeline
		// expects.
		MeicamTimeline timeline = editorEngine.createTimeline(new ArrayList<MediaData>(){{add(editorSource);}});
		editorEngine.setCurrentTimeline(timeline);
		// The transfer core is built only once, so its display name comes from the first source
		// and later sources keep the existing settings.
		if(mTransferCore == null){
			mTransferCore = new YOneTransferCore(editorSource.getDisplayName());
		}
		// Registration happens only while no observer exists; releaseEditContext clears it, so a
		// later setEditorSource registers a fresh one.
		if(mEngineCallbackObserver == null){
			initEngineObserver();
			EngineCallbackManager.get().registerCallbackObserver(mEngineCallbackObserver);
		}
	}

	/**
	 * The first element becomes editorSource; an empty list throws IndexOutOfBoundsException at
	 * get(0).
	 */
	public void setEditorSource(ArrayList<MediaData> editorSource) {
		if(this.editorSource==null){
			this.sourceEditorSource = editorSource.get(0);
		}
		this.editorSource = editorSource.get(0);
		resourceReset = true;
		MeicamTimeline timeline = editorEngine.createTimeline(editorSource);
		editorEngine.setCurrentTimeline(timeline);
		if(mTransferCore == null){
			mTransferCore = new YOneTransferCore(editorSource.get(0).getDisplayName());
		}
		if(mEngineCallbackObserver == null){
			initEngineObserver();
			EngineCallbackManager.get().registerCallbackObserver(mEngineCallbackObserver);
		}
	}


	public YoneCharLimitRule getLimitRule() {
		return mLimitRule;
	}

	private void initEngineObserver() {
		mEngineCallbackObserver = new EngineCallbackObserver() {

			@Override
			public void onPlaybackEOF(NvsTimeline timeline) {
				YOneLogger.e("--------onPlaybackEOF-----");
			}

			@Override
			public void onPlaybackStopped(NvsTimeline nvsTimeline) {
				YOneLogger.e("--------onPlaybackStopped-----");
				for (IEngineEventCallback iEngineEventCallback : eventCallbackList) {
					iEngineEventCallback.onVideoStop();
				}
			}

			@Override
			public void onPlaybackTimelinePosition(NvsTimeline nvsTimeline, long position) {
				for (IEngineEventCallback iEngineEventCallback : eventCallbackList) {
					// The duration is read from the current timeline on every position tick, so it
					// follows timeline replacement.
					iEngineEventCallback.onVideoProgress(position,getCoreTimeLine().getDuration());
				}
			}

			@Override
			public void onStreamingEngineStateChanged(int state) {
				YOneLogger.e("--------onStreamingEngineStateChanged-----");
				for (IEngineEventCallback iEngineEventCallback : eventCallbackList) {
					iEngineEventCallback.onVideoChangeState(state);
				}
			}

			@Override
			public boolean isActive() {
				return true;
			}
		};
	};

	public MediaData getEditorSource() {
		return editorSource;
	}

	public MediaData getSourceEditorSource() {
		return sourceEditorSource;
	}

	/**
	 * These delegates throw NullPointerException until setEditorSource has created mTransferCore.
	 */
	public YOneTransferCore.YOneAIOptConfig getAiOptConfig() {
		return mTransferCore.getAiOptConfig();
	}

	public YOneTransferCore.YOneSliceSign getSliceSign() {
		return mTransferCore.getSliceSign();
	}

	public YOneTransferCore.YoneTxtSign getTxtSign() {
		return mTransferCore.getTxtSign();
	}

	public YOneTransferCore.YOneTxtCaption getTxtCaption() {
		return mTransferCore.getTxtCaption();
	}

	public YOneTransferCore.YoneMusicInfo getMusicInfo() {
		return mTransferCore.getMusicInfo();
	}

	public YOneTransferCore.YOneRole getRoleInfo() {
		return mTransferCore.getRoleInfo();
	}

	public YOneTransferCore.YoneSpeaker getSpeakerInfo() {
		return mTransferCore.getSpeakerInfo();
	}

	public YOneTransferCore.YoneSupply getSupply() {
		return mTransferCore.getSupply();
	}

	/**
	 * Clears the new-source flag and hands the clip count to the AI option config's caption setup.
	 */
	public void configAutoConfig(int clipSize){
		resourceReset = false;
		mTransferCore.getAiOptConfig().configAudoCaption(clipSize);
	}

	public YOneTransferCore getTransferCore() {
		return mTransferCore;
	}


	public void addPlayerCallBack(IEngineEventCallback iEngineEventCallback){
		if(!eventCallbackList.contains(iEngineEventCallback)){
			eventCallbackList.add(iEngineEventCallback);
		}
	}


	public void removePlayerCallBack(IEngineEventCallback iEngineEventCallback){
		if(eventCallbackList.contains(iEngineEventCallback)){
			eventCallbackList.remove(iEngineEventCallback);
		}
	}

	public void releaseEditContext(){
		// After this, events no longer reach the listeners until setEditorSource registers a new
		// observer.
		EngineCallbackManager.get().unregisterCallbackObserver(mEngineCallbackObserver);
		mEngineCallbackObserver = null;
	}

	public YoneEditorContext() {
		this.editorEngine = EditorEngine.getInstance();
		this.mLimitRule = new YoneCharLimitRule();
	}

	public void setCurrentVideoClip(MeicamVideoClip videoClip) {
		mCurVideoClip = videoClip;
	}

	public MeicamVideoClip getCurVideoClip() {
		return mCurVideoClip;
	}

	public void setCurrentUIClip(BaseUIClip currentUIClip) {
		this.curUIClip = currentUIClip;
	}

	public BaseUIClip getCurrentUIClip() {
		return curUIClip;
	}

	public void saveDraft(){
		if(mTransferCore != null){
			// The task reads mTransferCore, the first source and editorMode when it runs on the IO
			// pool, not at the time of this call.
			ThreadUtils.getIoPool().execute(()->{
				DraftCore.getInstance().saveDraft(mTransferCore, getSourceEditorSource(), editorMode);
			});
		}
	}
	/**
	 * Sets the mode that checkCurrentEditor compares against and that drafts record.
	 */
	public void initMode(EditorMode editorMode) {
		this.editorMode = editorMode;
	}


	/** Dedup tip progress (percent) registered by each part of the editor, by tag. */
	private final HashMap<String, Integer> mDupTipProgress = new HashMap<>();
	/** Clip whose frame is the cover, null when the cover is not from a clip. */
	private MeicamVideoClip mCoverVideoClip;
	private boolean mIsOpenGuide;
	/** Mix-mux clips kept by the user, keyed "inPoint-outPoint" of the source, in timeline order. */
	private final LinkedHashMap<String, MixMuxAutoClipVO> mMixMuxUIClip = new LinkedHashMap<>();
	private boolean mMixMuxIsAllSelected;
	private int mMixMuxCanUsedCount;

	public HashMap<String, Integer> getDupTipProgress() {
		return mDupTipProgress;
	}

	public void setDupTipProgress(String tag, int progress) {
		mDupTipProgress.put(tag, progress);
	}

	/**
	 * Takes the progress back from the tag's entry; the entry goes when nothing is left.
	 */
	public void removeTargetDupTipProgress(String tag, int progress) {
		Integer current = mDupTipProgress.get(tag);
		if (current == null) {
			return;
		}
		// Example: a stored 70 minus 30 keeps 40; minus 70 or 90 leaves nothing, so the tag is
		// removed.
		int left = current - progress;
		if (left > 0) {
			mDupTipProgress.put(tag, left);
		} else {
			mDupTipProgress.remove(tag);
		}
	}

	/**
	 * saveDraft on the calling thread.
	 */
	public void syscSaveDraft(){
		// Blocks the caller until the draft is written, unlike saveDraft.
		if(mTransferCore != null){
			DraftCore.getInstance().saveDraft(mTransferCore, getSourceEditorSource(), editorMode);
		}
	}

	public MeicamVideoClip getCoverVideoClip() {
		return mCoverVideoClip;
	}

	public void setCoverVideoClip(MeicamVideoClip coverVideoClip) {
		mCoverVideoClip = coverVideoClip;
	}

	/**
	 * True for a context editing several sources at once.
	 */
	public boolean isMultipleModel() {
		return false;
	}

	public boolean isOpenGuide() {
		return mIsOpenGuide;
	}

	public void setIsOpenGuide(boolean isOpenGuide) {
		mIsOpenGuide = isOpenGuide;
	}

	public void pausePlay() {
		editorEngine.stop();
	}

	/**
	 * No speech is made when the speaker's volume is 0.
	 */
	public boolean isSkipTTSAudio() {
		// Example: a speaker volume of 0 gives true; with no transfer core or no speaker info it
		// gives false.
		return mTransferCore != null && mTransferCore.getSpeakerInfo() != null
				&& mTransferCore.getSpeakerInfo().getSpeakerVolumn() <= 0;
	}

	public LinkedHashMap<String, MixMuxAutoClipVO> getMixMuxUIClip() {
		return mMixMuxUIClip;
	}

	public boolean isMixMuxIsAllSelected() {
		return mMixMuxIsAllSelected;
	}

	public void setMixMuxIsAllSelected(boolean allSelected) {
		mMixMuxIsAllSelected = allSelected;
	}

	public int getMixMuxCanUsedCount() {
		return mMixMuxCanUsedCount;
	}

	public void setMixMuxCanUsedCount(int count) {
		mMixMuxCanUsedCount = count;
	}
}
