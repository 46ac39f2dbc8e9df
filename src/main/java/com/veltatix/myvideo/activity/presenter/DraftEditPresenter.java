/*
 * Connects the draft editor screen to the editor engine. initEngine must run first: it fetches the
 * EditorEngine singleton and builds the timeline, and almost every other method dereferences the
 * engine. Video track 0 is treated as the main track; reading it yields the thumbnails, the insert
 * index and the cover, while edits go through the command classes and their outcome goes back
 * through the DraftEditView callbacks. checkTrackDuration keeps a blank holder at the main track's
 * end, and drag handling removes a clip and adds it again at its new place.
 */
package com.veltatix.myvideo.activity.presenter;

import android.text.TextUtils;

import com.meicam.sdk.NvsStreamingContext;
import com.veltatix.base.bean.MediaData;
import com.veltatix.base.utils.LogUtils;
import com.veltatix.base.utils.Utils;
import com.veltatix.engine.EditorEngine;
import com.veltatix.engine.bean.AnimationData;
import com.veltatix.engine.bean.ClipInfo;
import com.veltatix.engine.bean.KeyFrameProcessor;
import com.veltatix.engine.bean.MeicamAudioClip;
import com.veltatix.engine.bean.MeicamAudioTrack;
import com.veltatix.engine.bean.MeicamKeyFrame;
import com.veltatix.engine.bean.MeicamStickerCaptionTrack;
import com.veltatix.engine.bean.MeicamTimeline;
import com.veltatix.engine.bean.MeicamTimelineVideoFilterAndAdjustClip;
import com.veltatix.engine.bean.MeicamTimelineVideoFxClip;
import com.veltatix.engine.bean.MeicamTransition;
import com.veltatix.engine.bean.MeicamVideoClip;
import com.veltatix.engine.bean.MeicamVideoFx;
import com.veltatix.engine.bean.MeicamVideoTrack;
import com.veltatix.engine.command.AudioCommand;
import com.veltatix.engine.command.AudioTrackCommand;
import com.veltatix.engine.command.ClipCommand;
import com.veltatix.engine.command.TransitionCommand;
import com.veltatix.engine.command.VideoClipCommand;
import com.veltatix.engine.command.VideoTrackCommand;
import com.veltatix.engine.interf.IKeyFrameProcessor;
import com.veltatix.myvideo.R;
import com.veltatix.myvideo.activity.iview.DraftEditView;
import com.veltatix.myvideo.ui.bean.AnimationInfo;
import com.veltatix.myvideo.ui.bean.BaseUIClip;
import com.veltatix.myvideo.ui.bean.ITrackClip;
import com.veltatix.myvideo.ui.bean.KeyFrameInfo;
import com.veltatix.myvideo.ui.bean.LineRegionClip;
import com.veltatix.myvideo.ui.bean.SpeedInfo;
import com.veltatix.myvideo.ui.bean.ThumbnailClip;
import com.veltatix.myvideo.ui.tools.ConvertUtil;
import com.veltatix.player.fragment.VideoFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Presenter of the draft editor: builds the timeline from the chosen media and carries out the
 * edits the screen asks for on the engine.
 */
public class DraftEditPresenter {
    /**
     * Passed to onCheckTrackResult to say whether the end holder was added, removed or resized.
     */
    public static final int ADD_HOLDER = 0;
    public static final int DELETE_HOLDER = 1;
    public static final int CHANGE_HOLDER = 2;
    /**
     * Blank picture that fills the main track up to the end of the other tracks.
     */
    private static final String HOLDER_PATH = "assets:/9d388abb-ab09-4b9f-953e-daba77e9037a.png";
    /**
     * Key frames of a clip's property effect are shown for this parameter.
     */
    private static final String KEY_FRAME_PROPERTY = "Trans X";
    /**
     * Parameters a transform key frame records.
     */
    private static final String[] TRANSFORM_KEYS = {"Trans X", "Trans Y", "Scale X", "Scale Y", "Rotation"};

    private final DraftEditView mView;
    /**
     * Null until initEngine runs.
     */
    private EditorEngine mEditorEngine;
    /**
     * Stays null when the engine could not build a timeline; then no current timeline is set.
     */
    private MeicamTimeline mTimeline;

    /**
     * Gives the region lines of picture-in-picture clips once their pictures are known.
     */
    public interface LineRegionDataCallBack {
        /**
         * Receives the finished list of picture-in-picture region lines.
         */
        void onResultCallback(List<LineRegionClip> regions);
    }

    public DraftEditPresenter(DraftEditView view) {
        mView = view;
    }

    /**
     * Builds a timeline of the media and makes it the engine's current one.
     */
    public void initEngine(ArrayList<MediaData> mediaList) {
        // The engine is fetched again on each call.
        mEditorEngine = EditorEngine.getInstance();
        mTimeline = mEditorEngine.createTimeline(mediaList);
        if (mTimeline != null) {
            // Only a built timeline becomes current; on failure the engine's current timeline is
            // left as it was.
            mEditorEngine.setCurrentTimeline(mTimeline);
        }
    }

    public EditorEngine getEngine() {
        return mEditorEngine;
    }

    public MeicamTimeline getTimeline() {
        return mTimeline;
    }

    /**
     * Whether a theme with a title is applied to the timeline.
     */
    public boolean isAddTitleTheme() {
        // True only when a theme exists and has a non-empty package id.
        return mTimeline != null && mTimeline.getMeicamTheme() != null
                && !TextUtils.isEmpty(mTimeline.getMeicamTheme().getThemePackageId());
    }

    /**
     * Whether the track width must make room for a theme title.
     */
    public boolean checkThemeCaption() {
        return isAddTitleTheme();
    }

    /**
     * Length of the theme title. The engine's theme keeps no separate title, so it takes no time of
     * its own.
     */
    public long getTitleThemeDuration() {
        return 0;
    }

    public int getStreamingEngineState() {
        // Read from the streaming context directly, not through EditorEngine.
        return NvsStreamingContext.getInstance().getStreamingEngineState();
    }

    public long getTimelineCurrentPosition() {
        return mEditorEngine.getCurrentTimelinePosition();
    }

    /**
     * Where a new clip goes on the main track: after the clip under the playhead when the playhead
     * is in its second half, before it otherwise; at the end when no clip is there.
     */
    public int getInsertVideoClipIndex() {
        MeicamVideoTrack track = mEditorEngine.getVideoTrack(0);
        if (track == null) {
            return 0;
        }
        long position = getTimelineCurrentPosition();
        MeicamVideoClip clip = track.getClipByTimelinePosition(position);
        if (clip == null) {
            return track.getClipCount();
        }
        // Example: clip covering 1000..3000, playhead 1800: 800 is less than 1200, so the clip's
        // own index (insert before); playhead 2500: 1500 is not less than 500, so index + 1.
        // Exactly in the middle also inserts after.
        return position - clip.getInPoint() < clip.getOutPoint() - position ? clip.getIndex() : clip.getIndex() + 1;
    }

    /**
     * The cover of the draft: the first clip of the main track.
     */
    public void getCover() {
        MeicamVideoTrack track = mEditorEngine.getVideoTrack(0);
        MeicamVideoClip clip = track == null ? null : track.getVideoClip(0);
        // The view receives null when there is no main track or it has no clip.
        mView.setCover(clip == null ? null : clip.getFilePath());
    }

    // ---------------------------------------------------------------- main track

    public List<ITrackClip> getMainTrackThumbnailList() {
        List<ITrackClip> trackClipList = new ArrayList<>();
        MeicamVideoTrack videoTrack = mEditorEngine.getVideoTrack(0);
        if (videoTrack == null) {
            LogUtils.e("video track is null");
            return trackClipList;
        }
        for (int i = 0; i < videoTrack.getClipCount(); i++) {
            MeicamVideoClip videoClip = videoTrack.getVideoClip(i);
            ThumbnailClip clip = getThumbnailClip(videoClip);
            // The position in the loop overrides the index the clip reported in getThumbnailClip.
            clip.setIndexInTrack(i);
            ThumbnailClip.TailInfo tailInfo = new ThumbnailClip.TailInfo();
            // The transition stored at a clip's index is the one after that clip, so it is shown
            // at the clip's tail; a clip without one still gets an empty tail info.
            MeicamTransition transition = videoTrack.getTransition(videoClip.getIndex());
            if (transition != null) {
                tailInfo.setId(transition.getDesc()).setCoverId(R.mipmap.ic_transition_added);
            }
            clip.setTailInfo(tailInfo);
            trackClipList.add(clip);
        }
        return trackClipList;
    }

    private ThumbnailClip getThumbnailClip(MeicamVideoClip clip) {
        ThumbnailClip trackClip = new ThumbnailClip();
        trackClip.setInPoint(clip.getInPoint());
        trackClip.setOutPoint(clip.getOutPoint());
        trackClip.setTrimIn(clip.getTrimIn());
        trackClip.setTrimOut(clip.getTrimOut());
        String filePath = clip.getFilePath();
        // Clips other than images show their remote path when one is set; images keep the local
        // file.
        if (!"image".equals(clip.getVideoType()) && !TextUtils.isEmpty(clip.getRemotePath())) {
            filePath = clip.getRemotePath();
        }
        MeicamVideoClip.ThumbNailInfo thumbNailInfo = clip.getThumbNailInfo();
        if (thumbNailInfo != null) {
            trackClip.setThumbNailInfo(new ITrackClip.ThumbNailInfo(thumbNailInfo.urlPrefix,
                    thumbNailInfo.interval, thumbNailInfo.extension, "image".equals(clip.getVideoType())));
        }
        // A reversed clip shows its reversed file, whatever path was picked above.
        trackClip.setAssetPath(clip.getVideoReverse() ? clip.getReverseFilePath() : filePath);
        SpeedInfo speedInfo = trackClip.getSpeedInfo();
        speedInfo.setSpeed(clip.getSpeed());
        speedInfo.setSpeedName(clip.getCurveSpeedName());
        trackClip.setTrackIndex(0);
        trackClip.setIndexInTrack(clip.getIndex());
        String videoType = clip.getVideoType();
        // Any type other than video or image is shown as the holder.
        trackClip.setType("video".equals(videoType) || "image".equals(videoType) ? videoType : "holder");
        AnimationData data = mEditorEngine.getVideoClipAnimation(clip);
        if (data != null) {
            AnimationInfo animationInfo = trackClip.getAnimationInfo();
            animationInfo.copy(data);
            animationInfo.setTempType();
        }
        trackClip.setOriginalDuration(clip.getOrgDuration());
        // Only the Trans X key frames of the clip's property effect mark the thumbnail.
        trackClip.setKeyFrameInfo(getKeyFrameInfo(clip.findPropertyVideoFx(), KEY_FRAME_PROPERTY));
        trackClip.setHasProp(!TextUtils.isEmpty(clip.getPropId()));
        // Only video clips carry their own volume; others are shown at 1.
        trackClip.setVolume("video".equals(videoType) ? clip.getVolume() : 1f);
        return trackClip;
    }

    private KeyFrameInfo getKeyFrameInfo(IKeyFrameProcessor<?> processor, String key) {
        KeyFrameInfo keyFrameInfo = new KeyFrameInfo();
        // An absent processor or map leaves the info empty; times are added in the map's iteration
        // order.
        if (processor != null && processor.keyFrameProcessor() != null) {
            Map<Long, MeicamKeyFrame> keyFrameMap = processor.keyFrameProcessor().getKeyFrameMap(key);
            if (keyFrameMap != null) {
                for (MeicamKeyFrame keyFrame : keyFrameMap.values()) {
                    keyFrameInfo.addKeyFrame(keyFrame.getAtTime());
                }
            }
        }
        return keyFrameInfo;
    }

    /**
     * Moves a main-track clip from one place to another; the clips between close up.
     *
     * @return whether the clip was moved
     */
    public boolean dealWithVideoClipMove(int fromIndex, int toIndex) {
        MeicamVideoTrack track = mEditorEngine.getVideoTrack(0);
        // Same index, a negative index or any index past the last clip changes nothing.
        if (track == null || fromIndex == toIndex || fromIndex < 0 || toIndex < 0
                || fromIndex >= track.getClipCount() || toIndex >= track.getClipCount()) {
            return false;
        }
        MeicamVideoClip clip = track.getVideoClip(fromIndex);
        if (clip == null) {
            return false;
        }
        // Trims are read before removal so the clip comes back with the same source range.
        long trimIn = clip.getTrimIn();
        long trimOut = clip.getTrimOut();
        VideoTrackCommand.removeVideoClip(track, fromIndex, false);
        // Indexes are looked up after the removal, with one clip fewer. Example with four clips:
        // moving 1 to 3 finds no clip at 3, so it goes at the track's end; moving 3 to 1 takes the
        // in point of the clip now at 1, placing it before that clip.
        long inPoint = toIndex < track.getClipCount() ? track.getVideoClip(toIndex).getInPoint() : track.getDuration();
        MeicamVideoClip moved = VideoTrackCommand.addVideoClip(track, clip, inPoint, trimIn, trimOut);
        return moved != null;
    }

    // ---------------------------------------------------------------- tracks

    /**
     * Keeps the main track as long as the other tracks: a blank filler at its end grows, shrinks
     * or goes away as needed.
     */
    public void checkTrackDuration() {
        long otherTrackMaxDuration = mEditorEngine.getOtherTrackMaxDuration();
        // How much further the other tracks reach than the main track; negative when the main
        // track is longer.
        long offsetDuration = otherTrackMaxDuration - mEditorEngine.getVideoTrackDuration(0);
        MeicamVideoClip lastClip = mEditorEngine.getLastVideoClip(0);
        if (lastClip == null) {
            return;
        }
        boolean isHolder = "holder".equals(lastClip.getVideoType());
        // Example: other tracks end at 10 s, main track at 8 s, offset 2 s: an existing holder is
        // lengthened by 2 s, otherwise a new holder of 2 s is added after the last clip.
        if (offsetDuration > 0) {
            if (isHolder) {
                lastClip.setTrimOut(lastClip.getTrimOut() + offsetDuration, true);
                lastClip.updateInAndOutPoint();
                mView.onCheckTrackResult(lastClip, CHANGE_HOLDER);
            } else {
                // Inserted right after the last clip, with offsetDuration as its length.
                MeicamVideoClip videoClip = mEditorEngine.getVideoTrack(0).addVideoClip(HOLDER_PATH, lastClip.getIndex() + 1, 0, offsetDuration);
                if (videoClip == null) {
                    LogUtils.e("holder clip not added");
                    return;
                }
                // Marked as holder so later checks and the thumbnail list recognise it; opacity 0
                // keeps it invisible in the picture.
                videoClip.setVideoType("holder");
                videoClip.setOrgDuration(Long.MAX_VALUE);
                videoClip.setOpacity(0);
                mView.onCheckTrackResult(videoClip, ADD_HOLDER);
            }
        } else if (isHolder) {
            // Example: holder from 7 s to 10 s. Other tracks ending at 6 s reach no further than
            // its start, so it is removed; ending at 9 s, the offset is -1 s and the holder is cut
            // by 1 s.
            if (otherTrackMaxDuration <= lastClip.getInPoint()) {
                MeicamVideoTrack track = mEditorEngine.getVideoTrack(0);
                track.removeVideoClip(track.getClipCount() - 1, false);
                // lastClip is already off the track but is still passed to the view.
                mView.onCheckTrackResult(lastClip, DELETE_HOLDER);
            } else {
                lastClip.setTrimOut(lastClip.getTrimOut() + offsetDuration, true);
                lastClip.updateInAndOutPoint();
                mView.onCheckTrackResult(lastClip, CHANGE_HOLDER);
            }
        }
    }

    /**
     * A clip shorter than six frames loses the transitions on both its sides; otherwise those
     * transitions are cut to what the clip allows.
     */
    public void updateTransitionByVideoClipDuration(int index) {
        if (mTimeline == null) {
            return;
        }
        MeicamVideoTrack videoTrack = mTimeline.getVideoTrack(0);
        MeicamVideoClip videoClip = videoTrack == null ? null : videoTrack.getVideoClip(index);
        if (videoClip == null) {
            return;
        }
        long duration = videoClip.getOutPoint() - videoClip.getInPoint();
        // The limit is six frames' worth of time as the engine converts it.
        if (duration < mEditorEngine.getDurationByFrame(6)) {
            // The index holds the transition after the clip and index - 1 the one before it.
            VideoTrackCommand.removeTransition(videoTrack, index);
            VideoTrackCommand.removeTransition(videoTrack, index - 1);
            mView.onDeleteTransition(index);
            return;
        }
        // Otherwise each neighbouring transition longer than the clip allows is shortened to that
        // maximum; shorter ones stay.
        long maxDuration = mEditorEngine.getMaxTransitionDurationByVideoClip(index);
        MeicamTransition transitionNext = videoTrack.getTransition(index);
        if (transitionNext != null && maxDuration < transitionNext.getDuration()) {
            TransitionCommand.setParam(transitionNext, TransitionCommand.PARAM_DURATION, maxDuration);
        }
        MeicamTransition transitionFront = videoTrack.getTransition(index - 1);
        if (transitionFront != null && maxDuration < transitionFront.getDuration()) {
            TransitionCommand.setParam(transitionFront, TransitionCommand.PARAM_DURATION, maxDuration);
        }
    }

    /**
     * Moves a clip dropped in the track view to trackIndex at inPoint, keeping its length.
     *
     * @return the clip that was added again, or null (captions and stickers, failures)
     */
    public Object dealWidthTrackDragEnd(String type, BaseUIClip uiClip, long inPoint, int trackIndex, MeicamTimeline timeline) {
        if (uiClip == null) {
            return null;
        }
        long oldInPoint = uiClip.getInPoint();
        // The length is kept: a clip from 2 s to 5 s dropped at 4 s ends at 7 s.
        long newOutPoint = inPoint + (uiClip.getOutPoint() - uiClip.getInPoint());
        // Captions and stickers are moved, given a z value equal to their new track index, and the
        // target track is sorted; this branch always returns null.
        if ("caption".equals(type) || "compound_caption".equals(type) || "sticker".equals(type)) {
            ClipInfo<?> clipInfo = mEditorEngine.getCaptionStickerData(uiClip.getTrackIndex(), oldInPoint);
            ClipInfo<?> info = mEditorEngine.removeAndAddCaptionStickerClip(clipInfo, trackIndex);
            if (info != null) {
                ClipCommand.setZValue(info, trackIndex);
                ClipCommand.changeInAndOutPoint(info, inPoint, newOutPoint);
            }
            mEditorEngine.sortCaptionStickerClip(trackIndex);
            // Trailing empty tracks are dropped after every move, even when nothing was moved.
            mEditorEngine.removeEmptyStickerCaptionTrackInTheEnd();
            return null;
        } else if ("timelineVideoFx".equals(type)) {
            MeicamTimelineVideoFxClip fxClip = mEditorEngine.getTimelineVideoFxClip(uiClip.getTrackIndex(), oldInPoint);
            MeicamTimelineVideoFxClip newClip = mEditorEngine.removeAndAddTimelineClip(fxClip, trackIndex);
            if (newClip != null) {
                ClipCommand.changeInAndOutPoint(newClip, inPoint, newOutPoint);
            }
            mEditorEngine.removeEmptyTimelineFxTrackInTheEnd();
            return newClip;
        } else if ("filter".equals(type) || "adjust".equals(type)) {
            MeicamTimelineVideoFilterAndAdjustClip clip = mEditorEngine.getTimelineFilterAndAdjustClip(uiClip.getTrackIndex(), oldInPoint);
            MeicamTimelineVideoFilterAndAdjustClip newClip = mEditorEngine.removeAndAddFilterAndAdjustClip(clip, trackIndex);
            if (newClip != null) {
                ClipCommand.changeInAndOutPoint(newClip, inPoint, newOutPoint);
            }
            mEditorEngine.removeEmptyFilterAndAdjustTrackInTheEnd();
            return newClip;
        } else if ("image".equals(type) || "video".equals(type)) {
            return movePipClip(uiClip, oldInPoint, inPoint, newOutPoint, trackIndex);
        } else if ("audio".equals(type)) {
            return moveAudioClip(uiClip, oldInPoint, inPoint, newOutPoint, trackIndex, timeline);
        }
        // Unknown types change nothing.
        return null;
    }

    /**
     * Picture-in-picture rows stand for video tracks one above (track 0 is the main track).
     */
    private MeicamVideoClip movePipClip(BaseUIClip uiClip, long oldInPoint, long inPoint, long outPoint, int trackIndex) {
        // UI rows count from the first track above the main track, so one is added here and for
        // the target row below.
        int oldTrackIndex = uiClip.getTrackIndex() + 1;
        MeicamVideoClip clip = mEditorEngine.getVideoClip(oldTrackIndex, oldInPoint);
        if (clip == null) {
            return null;
        }
        clip = VideoTrackCommand.removeVideoClipWidthSpace(mEditorEngine.getVideoTrack(oldTrackIndex), clip.getIndex());
        if (clip == null) {
            return null;
        }
        MeicamVideoTrack targetTrack = mEditorEngine.getVideoTrack(trackIndex + 1);
        int addIndex;
        if (targetTrack == null) {
            // A row past the last track gets a new track, with the clip as its first.
            targetTrack = mEditorEngine.appendVideoTrack();
            addIndex = 0;
        } else {
            addIndex = mEditorEngine.findSuitableEmbedIndex(targetTrack, inPoint, outPoint);
        }
        // -1 is taken as no room on the target track.
        if (addIndex == -1) {
            // The clip goes back to its old track and place, keeping its speed.
            targetTrack = mEditorEngine.getVideoTrack(oldTrackIndex);
            // Computed before inPoint is changed, so it still uses the dropped length.
            outPoint = oldInPoint + outPoint - inPoint;
            inPoint = oldInPoint;
        }
        long oldTrimOut = clip.getTrimOut();
        String oldCurveSpeed = clip.getCurveSpeed();
        double oldSpeed = clip.getSpeed();
        // Example: speed 2, trimIn 0, trimOut 4 s, 2 s on the timeline: the clip is added at speed
        // 1 with trimOut 2 s so it fills 2 s, then speed 2 and trimOut 4 s are restored below. At
        // speed 1 the trims are unchanged and nothing is restored.
        long trimOut = oldSpeed != 1 ? clip.getTrimIn() + outPoint - inPoint : oldTrimOut;
        // The speed is reset before adding so the trim range maps one to one onto the timeline.
        VideoClipCommand.setCurveSpeed(clip, "", clip.getCurveSpeedName());
        VideoClipCommand.setSpeed(clip, 1, clip.isKeepAudioPitch());
        MeicamVideoClip newClip = VideoTrackCommand.addVideoClip(targetTrack, clip, inPoint, clip.getTrimIn(), trimOut);
        if (newClip != null && trimOut != oldTrimOut) {
            // A curve speed is restored in preference to the constant speed.
            if (!TextUtils.isEmpty(oldCurveSpeed)) {
                VideoClipCommand.setCurveSpeed(newClip, oldCurveSpeed, newClip.getCurveSpeedName());
            } else {
                VideoClipCommand.setSpeed(newClip, oldSpeed, newClip.isKeepAudioPitch());
            }
            VideoClipCommand.setTrimOut(newClip, oldTrimOut, true);
        }
        // When the clip went back to its old place, null is returned although it was added again.
        return addIndex == -1 ? null : newClip;
    }

    private MeicamAudioClip moveAudioClip(BaseUIClip uiClip, long oldInPoint, long inPoint, long outPoint, int trackIndex, MeicamTimeline timeline) {
        if (timeline == null) {
            return null;
        }
        MeicamAudioClip oldClip = null;
        // The outer loop stops once a clip is found; within a track, clips are scanned from the
        // last one. The match is by UI track index and in point, and the matching clip is removed
        // at once.
        for (int i = 0; i < timeline.getAudioTrackCount() && oldClip == null; i++) {
            MeicamAudioTrack track = timeline.getAudioTrack(i);
            for (int j = track.getClipCount() - 1; j >= 0; j--) {
                MeicamAudioClip audioClip = track.getAudioClip(j);
                if (audioClip.getTrackIndex() == uiClip.getTrackIndex() && audioClip.getInPoint() == oldInPoint) {
                    AudioTrackCommand.removeAudioClip(track, j, true);
                    oldClip = audioClip;
                    break;
                }
            }
        }
        MeicamAudioTrack targetTrack = timeline.getAudioTrack(trackIndex);
        if (targetTrack == null && oldClip != null) {
            // A row below the last audio track gets a new track, as picture-in-picture rows do.
            targetTrack = timeline.appendAudioTrack();
        }
        // When the clip is not found or no target track exists, trailing empty audio tracks are
        // still dropped before returning null.
        if (targetTrack == null || oldClip == null) {
            mEditorEngine.removeEmptyAudioTrackInTheEnd();
            return null;
        }
        long oldTrimOut = oldClip.getTrimOut();
        double oldSpeed = oldClip.getSpeed();
        // Same speed handling as for picture-in-picture clips: added at speed 1 with the timeline
        // length as trim range, then speed and trim out restored.
        long trimOut = oldSpeed != 1 ? oldClip.getTrimIn() + outPoint - inPoint : oldTrimOut;
        AudioCommand.setSpeed(oldClip, 1, true);
        MeicamAudioClip newClip = AudioTrackCommand.addAudioClip(targetTrack, oldClip, inPoint, oldClip.getTrimIn(), trimOut);
        if (newClip != null && trimOut != oldTrimOut) {
            AudioCommand.setSpeed(newClip, oldSpeed, true);
            AudioCommand.setTrimOut(newClip, oldTrimOut, true);
        }
        // Drops empty audio tracks at the end, which may include the one the clip left.
        mEditorEngine.removeEmptyAudioTrackInTheEnd();
        return newClip;
    }

    // ---------------------------------------------------------------- key frames

    /**
     * Writes a key frame of the effect's transform at the selected key frame, or at the playhead
     * when none is selected, and shows it.
     *
     * @param isMainTrack whether the key frame info belongs to the selected main-track clip
     */
    public void updateOrAddKeyFrame(IKeyFrameProcessor<?> processor, KeyFrameInfo keyFrameInfo, VideoFragment videoFragment, boolean isMainTrack) {
        // Only MeicamVideoFx processors with key frame info are handled; anything else is ignored.
        if (!(processor instanceof MeicamVideoFx) || keyFrameInfo == null) {
            return;
        }
        MeicamVideoFx videoFx = (MeicamVideoFx) processor;
        KeyFrameProcessor<?> keyFrameProcessor = videoFx.keyFrameProcessor();
        if (keyFrameProcessor == null) {
            return;
        }
        // A new key frame's time is relative to the effect: playhead at 5 s and effect starting at
        // 3 s give 2 s.
        long atTime = keyFrameInfo.hasSelected() ? keyFrameInfo.getSelectedPoint()
                : getTimelineCurrentPosition() - videoFx.getInPoint();
        MeicamKeyFrame keyFrame = null;
        for (String key : TRANSFORM_KEYS) {
            // Each transform parameter gets a key frame holding its current value; keyFrame ends
            // as the last one written, the Rotation key frame, which the view receives.
            keyFrame = keyFrameProcessor.addKeyFrame(key, atTime, videoFx.getFloatVal(key));
        }
        // The shown key frame info gains the time and selects it, so the next call rewrites the
        // same key frame.
        keyFrameInfo.addKeyFrame(atTime);
        keyFrameInfo.setSelectedPoint(atTime);
        if (videoFragment != null) {
            videoFragment.checkVideoClipOperationBoxVisible();
        }
        mView.onAddKeyFrame(keyFrame, isMainTrack);
    }

    // ---------------------------------------------------------------- region lines

    /**
     * Collects the region lines under the main track and hands them to the screen.
     */
    public void getMainTrackLineRegion() {
        List<LineRegionClip> captionClips = new ArrayList<>();
        List<LineRegionClip> compoundCaptionClips = new ArrayList<>();
        List<LineRegionClip> stickerClips = new ArrayList<>();
        List<LineRegionClip> signClips = new ArrayList<>();
        MeicamTimeline timeline = mEditorEngine.getCurrentTimeline();
        if (timeline == null) {
            return;
        }
        // Clips are sorted into lists by type; other types are left out.
        for (int i = 0; i < timeline.getStickerCaptionTrackCount(); i++) {
            MeicamStickerCaptionTrack track = timeline.findStickCaptionTrack(i);
            if (track == null) {
                continue;
            }
            for (int j = 0; j < track.getClipCount(); j++) {
                ClipInfo<?> clipInfo = track.getCaptionStickerClip(j);
                if (clipInfo == null) {
                    continue;
                }
                // The line's track index is the track's own index, not the loop counter.
                LineRegionClip clip = getLineRegionClip(clipInfo, track.getIndex(), false);
                if ("caption".equals(clipInfo.getType())) {
                    captionClips.add(clip);
                } else if ("compound_caption".equals(clipInfo.getType())) {
                    compoundCaptionClips.add(clip);
                } else if ("sticker".equals(clipInfo.getType())) {
                    stickerClips.add(clip);
                } else if ("sign".equals(clipInfo.getType())) {
                    signClips.add(clip);
                }
            }
        }
        // getPipLineRegion calls back before returning, so the view is told once, with all five
        // lists.
        getPipLineRegion(pipRegions -> mView.onMainTrackLineRegionChange(captionClips, compoundCaptionClips,
                stickerClips, signClips, pipRegions));
    }

    private LineRegionClip getLineRegionClip(ClipInfo<?> clipInfo, int trackIndex, boolean isPip) {
        LineRegionClip lineClip = new LineRegionClip();
        lineClip.setTrackIndex(trackIndex);
        lineClip.setInPoint(clipInfo.getInPoint());
        lineClip.setOutPoint(clipInfo.getOutPoint());
        if (isPip) {
            // Only picture-in-picture lines carry a picture description, built from the file path
            // and trim-in.
            lineClip.setBitmapDesc(new LineRegionClip.BitmapDesc(clipInfo.getFilePath(), clipInfo.getTrimIn()));
        }
        return lineClip;
    }

    /**
     * Region lines of the picture-in-picture tracks; each carries the first picture of its clip
     * when it is cached, else the task that makes it.
     */
    private void getPipLineRegion(LineRegionDataCallBack callBack) {
        List<LineRegionClip> pipRegions = new ArrayList<>();
        MeicamTimeline timeline = mEditorEngine.getCurrentTimeline();
        // Starts at 1 to skip the main track; relies on the caller having checked the timeline.
        for (int i = 1; i < timeline.videoTrackCount(); i++) {
            MeicamVideoTrack track = timeline.getVideoTrack(i);
            if (track == null) {
                continue;
            }
            for (int j = 0; j < track.getClipCount(); j++) {
                LineRegionClip clip = getLineRegionClip(track.getVideoClip(j), i, true);
                ConvertUtil.BitmapResult result = ConvertUtil.getBitmapFromClipInfoAsync(Utils.getApp(), clip.getBitmapDesc());
                // A ready picture is attached; otherwise the task id is stored; a null result
                // leaves the line with neither.
                if (result != null) {
                    if (result.bitmap != null) {
                        clip.setBitmap(result.bitmap);
                    } else {
                        clip.setBitmapTaskId(result.task);
                    }
                }
                pipRegions.add(clip);
            }
        }
        // Called once, after every track has been walked.
        callBack.onResultCallback(pipRegions);
    }
}
