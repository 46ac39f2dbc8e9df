/*
 * Keeps the editor's timeline tracks and the track view in step. It moves dragged clips between
 * tracks, pads or trims a "holder" clip on main video track 0 so that track ends with the others,
 * and caps or drops transitions on short clips. It also collects region data for the bottom track
 * view, and lays voice-over slices onto the main track with speed changes, captions and looped
 * background music. View updates go out through viewCore.handleViewExtra as a map from an event
 * key to a parameter map. The shared fields targetVal and paramVal carry that map, and the
 * background music fields are filled by handleBgMusic before doBgMusic reads them.
 */
package com.dranero.yyjj.ui.yone.kit.common.editor;

import android.text.TextUtils;

import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.config.vo.ConfigVo;
import com.zentazo.edit_business.base.INodeHelper;
import com.zentazo.edit_business.base.IViewHelper;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsStreamingContext;
import com.veltatix.base.utils.LogUtils;
import com.veltatix.base.utils.StringUtils;
import com.veltatix.base.utils.Utils;
import com.veltatix.base.utils.YOneLogger;
import com.veltatix.engine.EditorEngine;
import com.veltatix.engine.bean.ClipInfo;
import com.veltatix.engine.bean.CommonData;
import com.veltatix.engine.bean.MeicamAudioClip;
import com.veltatix.engine.bean.MeicamAudioTrack;
import com.veltatix.engine.bean.MeicamCaptionClip;
import com.veltatix.engine.bean.MeicamStickerCaptionTrack;
import com.veltatix.engine.bean.MeicamTimeline;
import com.veltatix.engine.bean.MeicamTimelineVideoFilterAndAdjustClip;
import com.veltatix.engine.bean.MeicamTimelineVideoFxClip;
import com.veltatix.engine.bean.MeicamTransition;
import com.veltatix.engine.bean.MeicamVideoClip;
import com.veltatix.engine.bean.MeicamVideoTrack;
import com.veltatix.engine.command.AudioCommand;
import com.veltatix.engine.command.AudioTrackCommand;
import com.veltatix.engine.command.CaptionCommand;
import com.veltatix.engine.command.ClipCommand;
import com.veltatix.engine.command.TimelineCommand;
import com.veltatix.engine.command.TransitionCommand;
import com.veltatix.engine.command.VideoClipCommand;
import com.veltatix.engine.command.VideoTrackCommand;
import com.veltatix.myvideo.activity.presenter.DraftEditPresenter;
import com.veltatix.myvideo.ui.bean.BaseUIClip;
import com.veltatix.myvideo.ui.bean.LineRegionClip;
import com.veltatix.myvideo.ui.tools.ConvertUtil;
import com.veltatix.myvideo.view.MYEditorTimeLine;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.YoneEditorContext;
import com.zentazo.edit_platform.util.AudioUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 轨道数据辅助类
 */
public class TrackViewHelper extends IViewHelper {

    /**
     * Action code put under "param_01" when checkTrackDuration removes the trailing holder clip,
     * so the view drops its copy.
     */
    public static final int DELETE_HOLDER = 0;
    /**
     * Action code for a new holder clip appended to the end of main track 0.
     */
    public static final int ADD_HOLDER = 1;
    /**
     * Action code for a clip whose in and out points changed. Both the holder resize and the
     * short-clip transition removal send it.
     */
    public static final int CHANGE_HOLDER = 2;

    /**
     * Timeline operations and lookups all go through this engine, which is passed in at
     * construction.
     */
    private final EditorEngine mEditorEngine;

    /**
     * Event key to payload map handed to viewCore.handleViewExtra. It is cleared and refilled
     * before each send, so only one event goes out at a time.
     */
    private Map<Integer, Object> targetVal = new HashMap<>();

    /**
     * Payload map shared by updateTransitionByVideoClipDuration and getMainTrackLineRegion. The
     * region method adds its keys without clearing first, so any keys left from an earlier call
     * stay in the same map.
     */
    private Map<String, Object> paramVal = new HashMap<>();

    /**
     * Created on first use in handleAudioClip and then reused to style every voice-over caption.
     */
    private CaptionViewHelper captionViewHelper;

    /**
     * Audio track that holds the background music. handleBgMusic appends a fresh one on each
     * handleAudioClip call, and the clips of the previous one are removed first.
     */
    private MeicamAudioTrack bgAudioTrack;
    /**
     * Background music picked in the editor context, kept for doBgMusic. Music is laid only when
     * both this and bgAudioTrack are set.
     */
    private AudioUtil.MusicInfo mMusicInfo;

    /**
     * The view core goes to the base class and becomes the viewCore used for every handleViewExtra
     * call here.
     */
    public TrackViewHelper(IViewCore viewCore, EditorEngine editorEngine) {
        super(viewCore);
        mEditorEngine = editorEngine;
    }

    /**
     * Moves the dragged clip to trackIndex, starting at startTime, with the same length. The clip
     * is found by its old UI track and in point, and the branch is picked by trackType. The moved
     * clip is returned for timeline fx, filter/adjust, video/image and audio. Caption and sticker
     * moves, unknown types and failed moves return null.
     */
    public Object dealWidthTrackDragEnd(String trackType, BaseUIClip baseUIClip, long startTime, int trackIndex, MeicamTimeline meicamTimeline) {
        if (baseUIClip == null) {
            LogUtils.e("onDragEnd: oldUiClip is null!");
            return null;
        }

        // The old in point is saved because the video and audio branches look the clip up by it
        // after newInPoint has been overwritten.
        long old_in_point = baseUIClip.getInPoint();
        long newInPoint = startTime;
        // The end keeps the clip's length: a clip from 2 s to 5 s dropped at 7 s gets 7 s to 10 s.
        long newOutPoint = startTime + (baseUIClip.getOutPoint() - baseUIClip.getInPoint());

        // Captions, compound captions and stickers share sticker/caption tracks, so they move
        // through one engine call.
        if ("caption".equals(trackType) ||
                "compound_caption".equals(trackType) ||
                "sticker".equals(trackType)) {
            // The data is fetched by the clip's old track and in point, and
            // removeAndAddCaptionStickerClip places it on the target track.
            ClipInfo<?> clipInfo = mEditorEngine.getCaptionStickerData(baseUIClip.getTrackIndex(), baseUIClip.getInPoint());
            ClipInfo<?> info = mEditorEngine.removeAndAddCaptionStickerClip(clipInfo, trackIndex);
            if (info != null) {
                // The z value is set to the new track index, so the layer order follows the track
                // the clip sits on.
                ClipCommand.setZValue(info, trackIndex);
                ClipCommand.changeInAndOutPoint(info, newInPoint, newOutPoint);
            }
            // Sorting runs even when the move returned null, so the target track's clips stay in
            // time order. Empty sticker/caption tracks left at the end are then dropped.
            mEditorEngine.sortCaptionStickerClip(trackIndex);
            mEditorEngine.removeEmptyStickerCaptionTrackInTheEnd();
            return null;
        } else if ("timelineVideoFx".equals(trackType)) {
            MeicamTimelineVideoFxClip videoFxClipInfo = mEditorEngine.getTimelineVideoFxClip(baseUIClip.getTrackIndex(), baseUIClip.getInPoint());
            MeicamTimelineVideoFxClip newVideoFxClipInfo = mEditorEngine.removeAndAddTimelineClip(videoFxClipInfo, trackIndex);
            if (newVideoFxClipInfo != null) {
                ClipCommand.changeInAndOutPoint(newVideoFxClipInfo, newInPoint, newOutPoint);
            }
            mEditorEngine.removeEmptyTimelineFxTrackInTheEnd();
            return newVideoFxClipInfo;
        } else if ("filter".equals(trackType) || "adjust".equals(trackType)) {
            MeicamTimelineVideoFilterAndAdjustClip filterAndAdjustClip = mEditorEngine.getTimelineFilterAndAdjustClip(baseUIClip.getTrackIndex(), baseUIClip.getInPoint());
            MeicamTimelineVideoFilterAndAdjustClip newClipInfo = mEditorEngine.removeAndAddFilterAndAdjustClip(filterAndAdjustClip, trackIndex);
            if (newClipInfo != null) {
                ClipCommand.changeInAndOutPoint(newClipInfo, newInPoint, newOutPoint);
            }
            mEditorEngine.removeEmptyFilterAndAdjustTrackInTheEnd();
            return newClipInfo;
        } else if ("image".equals(trackType) || "video".equals(trackType)) {

            // UI track n maps to video track n + 1, because video track 0 is the main track and is
            // not counted among these UI tracks.
            MeicamVideoClip meicamVideoClip = mEditorEngine.getVideoClip(baseUIClip.getTrackIndex() + 1, old_in_point);
            if (meicamVideoClip != null) {
                int audioVideoTrackIndex = baseUIClip.getTrackIndex() + 1;
                MeicamVideoTrack oldVideoTrack = mEditorEngine.getVideoTrack(audioVideoTrackIndex);
                // The clip is taken off its old track first. If the removal yields null, nothing
                // is added and null is returned.
                meicamVideoClip = VideoTrackCommand.removeVideoClipWidthSpace(oldVideoTrack, meicamVideoClip.getIndex());

                if (meicamVideoClip != null) {
                    int addClipIndex = -1;
                    // A target index with no video track yet gets a newly appended track, and the
                    // clip goes at index 0.
                    MeicamVideoTrack meicamVideoTrack = mEditorEngine.getVideoTrack(trackIndex + 1);

                    if (meicamVideoTrack == null) {
                        meicamVideoTrack = mEditorEngine.appendVideoTrack();
                        addClipIndex = 0;
                    } else {
                        // -1 means the range does not fit the track, and the clip goes back to its
                        // old track and place.
                        addClipIndex = mEditorEngine.findSuitableEmbedIndex(meicamVideoTrack, newInPoint, newOutPoint);
                    }

                    // When the new range does not fit, the clip is put back on its old track at
                    // its old in and out points. The method then returns null.
                    boolean putBack = addClipIndex == -1;
                    if (putBack) {
                        meicamVideoTrack = oldVideoTrack;
                        newInPoint = old_in_point;
                        newOutPoint = baseUIClip.getOutPoint();
                    }

                    if (putBack || addClipIndex != -1) {

                        // The trim out, curve speed and plain speed are saved, because speed is
                        // reset to 1 below while the clip is re-added.
                        long oldOutPoint = meicamVideoClip.getTrimOut();
                        String oldComSpeed = meicamVideoClip.getCurveSpeed();
                        double oldSpeed = meicamVideoClip.getSpeed();
                        // At a speed other than 1, the clip is re-added at speed 1 with a trim
                        // span equal to its timeline length. For example, trimIn 1 s, trimOut 7 s,
                        // speed 2 and a timeline length of 3 s give out = 4 s. After the add, the
                        // speed and the 7 s trim out are restored. At speed 1, the old trim out is
                        // used as it is.
                        long out = oldSpeed != 1 ? meicamVideoClip.getTrimIn() + newOutPoint - newInPoint : oldOutPoint;

                        // Both the curve speed and the plain speed are cleared before adding, so
                        // the trim values passed to addVideoClip are read at speed 1.
                        VideoClipCommand.setCurveSpeed(meicamVideoClip, "", meicamVideoClip.getCurveSpeedName());
                        VideoClipCommand.setSpeed(meicamVideoClip, 1, meicamVideoClip.isKeepAudioPitch());

                        // addVideoClip returns the clip as placed on the track. That clip replaces
                        // the local reference, and the speed restore below applies to it.
                        meicamVideoClip = VideoTrackCommand.addVideoClip(meicamVideoTrack,
                                meicamVideoClip, newInPoint, meicamVideoClip.getTrimIn(), out);

                        // The speed and trim out are restored only when a clip came back and out
                        // was recomputed. A curve speed, if there was one, wins over the plain
                        // speed.
                        if (!(meicamVideoClip == null || out == oldOutPoint)) {
                            if (!TextUtils.isEmpty(oldComSpeed)) {
                                VideoClipCommand.setCurveSpeed(meicamVideoClip, oldComSpeed, meicamVideoClip.getCurveSpeedName());
                            } else VideoClipCommand.setSpeed(meicamVideoClip, oldSpeed, meicamVideoClip.isKeepAudioPitch());

                            VideoClipCommand.setTrimOut(meicamVideoClip, oldOutPoint, true);
                        }
                        // A put-back clip is on the timeline again, but null is returned so the
                        // caller sees that the drag did not move it.
                        if (putBack) {
                            meicamVideoClip = null;
                        }
                    }
                }

                // If the clip was not found on the old track, this branch falls through and the
                // method returns null at the end.
                return meicamVideoClip;
            }

        } else if ("audio".equals(trackType)) {
            // The audio branch reads tracks from the timeline passed in, not from the engine, so a
            // null timeline ends the drag with nothing changed.
            if (meicamTimeline == null) {
                LogUtils.e("timeline is null");
                return null;
            }
            // For audio, the UI track index is used directly as the audio track index, with no
            // offset.
            int oldTrackIndex = baseUIClip.getTrackIndex();
            MeicamAudioTrack audioTrack = meicamTimeline.getAudioTrack(oldTrackIndex);
            if (audioTrack == null) {
                LogUtils.e(" video -> audioTrack is null! track index = " + oldTrackIndex + "  trackCount= " + meicamTimeline.videoTrackCount());
                return null;
            }

            MeicamAudioTrack audioTrack2 = meicamTimeline.getAudioTrack(trackIndex);
            // Checked before the old clip is removed, so a missing track leaves it in place. Empty
            // trailing audio tracks are trimmed before returning null.
            if (audioTrack2 == null) {
                mEditorEngine.removeEmptyAudioTrackInTheEnd();
                LogUtils.e(" video -> newAudioClip is null! trackindex = " + trackIndex + "  trackCount= " + meicamTimeline.videoTrackCount());
                return null;
            }

            // Every audio track is scanned for the clip that records the old track index and the
            // old in point. The first match removes it from its track and keeps it as
            // oldAudioInfo.
            MeicamAudioClip oldAudioInfo = null;
            int trackCount = meicamTimeline.getAudioTrackCount();// 获取音频轨道数量
            if (trackCount > 0) {
                for (int i = 0; i < trackCount; i++) {
                    MeicamAudioTrack audioTrack1 = meicamTimeline.getAudioTrack(i);
                    int clipCount = audioTrack1.getClipCount();
                    if (clipCount <= 0) {
                        continue;
                    }
                    // The scan goes from the last clip down, so removing clip j does not shift the
                    // indexes still to be checked. The break leaves only the inner loop, so the
                    // outer loop still visits the remaining tracks.
                    for (int j = clipCount - 1; j >= 0; j--) {
                        MeicamAudioClip audioClip = audioTrack1.getAudioClip(j);
                        if (audioClip.getTrackIndex() == oldTrackIndex && audioClip.getInPoint() == old_in_point) {
                            AudioTrackCommand.removeAudioClip(audioTrack1, j, true);
                            oldAudioInfo = audioClip;
                            break;
                        }
                    }
                }
            }


            // When no clip matched, nothing was removed and the method ends with null.
            if (oldAudioInfo != null) {
                long oldTrimOut = oldAudioInfo.getTrimOut();
                double oldSpeed = oldAudioInfo.getSpeed();
                // The trim end is recalculated for any speed other than 1. With trimIn 0, 3 s on the
                // timeline and speed 2, newTrimOut is 3 s before the speed and trimOut are restored.
                long newTrimOut = oldSpeed != 1 ? oldAudioInfo.getTrimIn() + newOutPoint - newInPoint : oldTrimOut;

                // The speed is set to 1 before the add, so the trim span passed in equals the
                // target timeline length.
                AudioCommand.setSpeed(oldAudioInfo, 1, true);
                MeicamAudioClip newClip = AudioTrackCommand.addAudioClip(audioTrack2, oldAudioInfo, newInPoint, oldAudioInfo.getTrimIn(), newTrimOut);

                // The speed and the original trim out are restored only when the trim end was
                // recomputed and the add gave back a clip.
                if (newTrimOut != oldTrimOut && newClip != null) {
                    AudioCommand.setSpeed(newClip, oldSpeed, true);
                    AudioCommand.setTrimOut(newClip, oldTrimOut, true);
                }

                // Removing the clip may leave empty audio tracks at the end, and these are trimmed
                // before the new clip is returned.
                mEditorEngine.removeEmptyAudioTrackInTheEnd();
                return newClip;
            }
        }
        return null;
    }

    /**
     * 检查时间线轨道，保持主轨道与其它轨道时长一致
     */
    public void checkTrackDuration() {
        // The difference is the longest other track minus main track 0. A positive value means
        // track 0 is shorter by that much.
        long otherTrackMaxDuration = mEditorEngine.getOtherTrackMaxDuration();
        long offsetDuration = otherTrackMaxDuration - mEditorEngine.getVideoTrackDuration(0);
        LogUtils.d("offsetDuration=" + offsetDuration);
        MeicamVideoClip lastClip = mEditorEngine.getLastVideoClip(0);
        // targetVal is cleared even when no branch below matches, so handleViewExtra may be called
        // with an empty map.
        targetVal.clear();
        // A local map builds this event's payload and hides the paramVal field, so the field is
        // not touched here.
        Map<String, Object> paramVal = new HashMap<>();
        // Main track shorter: an existing trailing holder grows by the gap, or else a new holder
        // clip is appended after the last clip.
        if (offsetDuration > 0) {
            if (lastClip != null) {
                // The trim out grows by the gap, and updateInAndOutPoint makes the clip's timeline
                // points follow.
                if ("holder".equals(lastClip.getVideoType())) {
                    lastClip.setTrimOut(lastClip.getTrimOut() + offsetDuration, true);
                    lastClip.updateInAndOutPoint();

                    paramVal.put("param_01", CHANGE_HOLDER);
                    paramVal.put("param_02", lastClip);
                    targetVal.put(INodeHelper.ViewHelperEvent.helper_event_view_check_track, paramVal);
                } else {
                    // A still image is added after the last clip with trim 0 to offsetDuration, so
                    // it fills exactly the gap.
                    MeicamVideoClip videoClip = mEditorEngine.getVideoTrack(0).addVideoClip("assets:/9d388abb-ab09-4b9f-953e-daba77e9037a.png", lastClip.getIndex() + 1, 0, offsetDuration);
                    if (videoClip == null) {
                        LogUtils.e("补黑视频片段添加失败");
                        return;
                    }
                    // The "holder" type lets later calls find this clip and resize or remove it
                    // instead of adding another. Opacity 0 keeps it from showing.
                    videoClip.setVideoType("holder");
                    videoClip.setOrgDuration(Long.MAX_VALUE);
                    videoClip.setOpacity(0);

                    LogUtils.d("add,inPoint=" + videoClip.getInPoint() + ",outPoint=" + videoClip.getOutPoint());

                    paramVal.put("param_01", ADD_HOLDER);
                    paramVal.put("param_02", videoClip);
                    targetVal.put(INodeHelper.ViewHelperEvent.helper_event_view_check_track, paramVal);
                }
            }

        } else {
            // Main track as long as or longer than the others: only a trailing holder is adjusted.
            // A track that ends in real content is left as it is.
            if (lastClip != null) {
                if ("holder".equals(lastClip.getVideoType())) {
                    // If the other tracks end at or before the holder's start, the holder is
                    // removed entirely. It is the last clip, so its index is clip count minus 1.
                    if (otherTrackMaxDuration <= lastClip.getInPoint()) {
                        MeicamVideoTrack track = mEditorEngine.getVideoTrack(0);
                        // The false flag is passed to removeVideoClip as it stands.
                        track.removeVideoClip(track.getClipCount() - 1, false);

                        paramVal.put("param_01", DELETE_HOLDER);
                        paramVal.put("param_02", lastClip);
                        targetVal.put(INodeHelper.ViewHelperEvent.helper_event_view_check_track, paramVal);
                    } else {
                        // Otherwise the holder shrinks by the non-positive offset. For example,
                        // with the main track at 12 s, a holder from 10 s to 12 s and other tracks
                        // ending at 11 s, the offset is -1 s and the holder ends at 11 s.
                        lastClip.setTrimOut(lastClip.getTrimOut() + offsetDuration, true);
                        lastClip.updateInAndOutPoint();

                        paramVal.put("param_01", CHANGE_HOLDER);
                        paramVal.put("param_02", lastClip);
                        targetVal.put(INodeHelper.ViewHelperEvent.helper_event_view_check_track, paramVal);
                    }
                }
            }
        }
        // The view gets at most one check-track event, with the action code and the affected clip.
        viewCore.handleViewExtra(targetVal);
    }

    /**
     * 更新视频片段转场
     */
    public void updateTransitionByVideoClipDuration(MeicamTimeline currentTimeline, int index) {
        // Only main track 0 is handled. A null timeline, track or clip index ends the call with
        // nothing changed.
        if (currentTimeline == null) {
            return;
        }
        MeicamVideoTrack videoTrack = currentTimeline.getVideoTrack(0);
        if (videoTrack == null) {
            return;
        }
        MeicamVideoClip videoClip = videoTrack.getVideoClip(index);
        if (videoClip == null) {
            return;
        }
        // The clip's length on the timeline decides between dropping and capping its transitions.
        long duration = videoClip.getOutPoint() - videoClip.getInPoint();
        // Six frames, turned into a time by the engine's frame duration, is the shortest clip that
        // may keep its transitions.
        long minDuration = mEditorEngine.getDurationByFrame(6);
        // Too short: both the transition after the clip (index) and the one before it (index - 1)
        // are removed. The view then gets a CHANGE_HOLDER event for the clip.
        if (duration < minDuration) {//remove
            VideoTrackCommand.removeTransition(videoTrack, index);
            VideoTrackCommand.removeTransition(videoTrack, index - 1);

            targetVal.clear();
            paramVal.clear();

            paramVal.put("param_01", CHANGE_HOLDER);
            paramVal.put("param_02", videoClip);
            targetVal.put(INodeHelper.ViewHelperEvent.helper_event_view_check_track, paramVal);

            viewCore.handleViewExtra(targetVal);
        } else {
            // Long enough: each transition next to the clip is cut down to the maximum the engine
            // allows for this clip. Shorter transitions keep their length.
            MeicamTransition transitionNext = videoTrack.getTransition(index);
            if (transitionNext != null) {
                long maxDuration = mEditorEngine.getMaxTransitionDurationByVideoClip(index);
                if (maxDuration < transitionNext.getDuration()) {
                    TransitionCommand.setParam(transitionNext, TransitionCommand.PARAM_DURATION, maxDuration);
                }
            }

            // The transition before the clip is capped by the same maximum, which is computed from
            // this clip's index.
            MeicamTransition transitionFront = videoTrack.getTransition(index - 1);
            if (transitionFront != null) {
                long maxDuration = mEditorEngine.getMaxTransitionDurationByVideoClip(index);
                if (maxDuration < transitionFront.getDuration()) {
                    TransitionCommand.setParam(transitionFront, TransitionCommand.PARAM_DURATION, maxDuration);
                }
            }
        }
    }

    /**
     * 更新底部轨道的分界线数据
     * 1. 字幕，花字的左右两边的分界线
     * 2. 画中画的 两个轨道之间的分界线
     */
    public void getMainTrackLineRegion() {
        // Sticker/caption clips are sorted into four lists by their type string, and
        // picture-in-picture regions come from getPipLineRegionAsync.
        List<LineRegionClip> captionClips = new ArrayList<>();
        List<LineRegionClip> complexCaptionClips = new ArrayList<>();
        List<LineRegionClip> stickerRegions = new ArrayList<>();
        List<LineRegionClip> signRegions = new ArrayList<>();
        // A null track returns at once, and the view then gets no region event from this call.
        for (int i = 0; i < mEditorEngine.getCurrentTimeline().getStickerCaptionTrackCount(); i++) {
            MeicamStickerCaptionTrack track = mEditorEngine.getCurrentTimeline().findStickCaptionTrack(i);
            // Track lookups are by position i, but each region records track.getIndex() as its
            // track index.
            if (track == null) {
                return;
            }
            for (int j = 0; j < track.getClipCount(); j++) {
                ClipInfo<?> clipInfo = track.getCaptionStickerClip(j);
                LineRegionClip clip = getLineRegionClip(clipInfo, track.getIndex(), false);
                if ("caption".equals(clipInfo.getType())) {
                    captionClips.add(clip);
                } else if ("compound_caption".equals(clipInfo.getType())) {
                    complexCaptionClips.add(clip);
                } else if ("sticker".equals(clipInfo.getType())) {
                    stickerRegions.add(clip);
                } else if ("sign".equals(clipInfo.getType())) {
                    signRegions.add(clip);
                }
            }
        }
        // The lists are sent from inside the callback, so the view gets them together with the
        // picture-in-picture regions. They are sent every time the callback fires.
        getPipLineRegionAsync(pipRegions -> {
            // The five lists go into the shared paramVal under their region keys, and the payload
            // goes out as a region-data event.
            paramVal.put("captionRegion", captionClips);
            paramVal.put("compoundCaptionRegion", complexCaptionClips);
            paramVal.put("stickerRegion", stickerRegions);
            paramVal.put("signRegion", signRegions);
            paramVal.put("pipRegion", pipRegions);
            targetVal.clear();
            targetVal.put(INodeHelper.ViewHelperEvent.helper_event_view_region_data, paramVal);
            viewCore.handleViewExtra(targetVal);
        });
    }

    /**
     * Copies the track index and the clip's in and out points into a region. A null clipInfo
     * leaves the points at the region's defaults.
     */
    public LineRegionClip getLineRegionClip(ClipInfo<?> clipInfo, int trackIndex, boolean isPip) {
        LineRegionClip lineClip = new LineRegionClip();
        lineClip.setTrackIndex(trackIndex);
        if (clipInfo != null) {
            lineClip.setInPoint(clipInfo.getInPoint());
            lineClip.setOutPoint(clipInfo.getOutPoint());
        }
        // Only picture-in-picture video clips get a bitmap description, the file path and trim in,
        // from which a thumbnail is made later.
        if (isPip && clipInfo instanceof MeicamVideoClip) {
            String filePath = clipInfo.getFilePath();
            long trimIn = clipInfo.getTrimIn();
            lineClip.setBitmapDesc(new LineRegionClip.BitmapDesc(filePath, trimIn));
        }
        return lineClip;
    }

    /**
     * 获取画中画主轨道分界线
     */
    private void getPipLineRegionAsync(DraftEditPresenter.LineRegionDataCallBack callBack) {
        // Regions are gathered from every video track above the main one. Each clip becomes one
        // region with a bitmap description.
        List<LineRegionClip> pipRegions = new ArrayList<>();
        for (int i = 1; i < mEditorEngine.getCurrentTimeline().videoTrackCount(); i++) {
            MeicamVideoTrack track = mEditorEngine.getCurrentTimeline().getVideoTrack(i);
            if (track == null) {
                continue;
            }
            for (int j = 0; j < track.getClipCount(); j++) {
                LineRegionClip clip = getLineRegionClip(track.getVideoClip(j), i, true);
                pipRegions.add(clip);
            }
        }
        // A one-slot array holds the count of regions still waiting for a bitmap, since the lambda
        // below can only use effectively final locals.
        final int[] count = new int[]{pipRegions.size()};
        if (count[0] > 0) {
            // The icon generator's callback matches a finished task id to its region, stores the
            // bitmap and counts it down. At zero it hands the list to callBack.
            EditorEngine.getInstance().getIconGenerator().setIconCallback((bitmap, outPoint, id) -> {
                LogUtils.d("onIconReady: 查询新数据");
                if (bitmap != null) {
                    for (LineRegionClip clip : pipRegions) {
                        // Regions with no task id recorded are not matched here, because only
                        // cache misses below set one.
                        if (id == clip.getBitmapTaskId()) {
                            clip.setBitmap(bitmap);
                            count[0]--;
                        }
                    }
                }
                // The list is delivered only once every region is counted down, either from the
                // cache or by a finished task.
                if (count[0] == 0 && callBack != null) {
                    callBack.onResultCallback(pipRegions);
                }
            });
            // Each region is first looked up in the bitmap cache. A hit sets the bitmap and counts
            // down at once, and a miss records the task id for the icon callback.
            for (int j = 0; j < pipRegions.size(); j++) {
                LineRegionClip clip = pipRegions.get(j);
                LineRegionClip.BitmapDesc bitmapDesc = clip.getBitmapDesc();
                if (bitmapDesc != null) {
                    // getBitmapFromClipInfoAsync returns either a cached bitmap or a task handle
                    // for one still being made.
                    ConvertUtil.BitmapResult result = ConvertUtil.getBitmapFromClipInfoAsync(Utils.getApp(), bitmapDesc);
                    if (result != null) {
                        if (result.bitmap != null) {
                            LogUtils.d("onIconReady: 查询缓存数据");
                            clip.setBitmap(result.bitmap);
                            count[0]--;
                        } else {
                            clip.setBitmapTaskId(result.task);
                        }
                    }
                } else {
                    // Regions without a bitmap description need no thumbnail, so they count as
                    // done.
                    count[0]--;
                }
            }
        }
        // The callback is also called here once, with the list as it stands at this point, whether
        // or not all bitmaps have arrived.
        if (callBack != null) {
            callBack.onResultCallback(pipRegions);
        }
    }

    /**
     * 移除某一个滑句点数据
     */
    public void removeSlice(YoneEditorContext yoneEditorContext, YOneTransferCore.YOneSliceSign.YOneSlice yoneSlice) {
        // The slice's layout position is used as the clip index on the sign track, and that
        // caption clip is removed through the engine. Without a sign track, nothing happens.
        MeicamStickerCaptionTrack yoneSignTrack = yoneEditorContext.getCoreTimeLine().getYoneSignTrack();
        if (yoneSignTrack != null) {
            // The cast assumes the sign track holds caption clips at that position.
            MeicamCaptionClip meicamCaptionClip = ((MeicamCaptionClip) yoneSignTrack.getCaptionStickerClip(yoneSlice.getLayoutPosition()));
            yoneEditorContext.getEditorEngine().removeSign(meicamCaptionClip);
        }
    }

    /**
     * Lays the voice-over slices onto main track 0. Each slice's range is split into its own clip,
     * muted, and sped so that it lasts as long as its TTS audio. TTS audio, word captions and
     * background music are then placed. If a speed config exists, the clips between the voice-over
     * clips are also split and given random speeds.
     */
    public void handleAudioClip(YoneEditorContext yoneEditorContext, final MYEditorTimeLine mYEditorTimeLine) {
        // Hot news lays its speech out in the speaker door's HotNewsAudioHandleDataProcessor.
        if (yoneEditorContext.checkCurrentEditor(YoneEditorContext.EditorMode.mode_hot_news)) {
            return;
        }
        // Any exception in the whole layout is caught and logged, so a failure part way leaves the
        // timeline as it was at that point.
        try {
            List<YOneTransferCore.YOneSliceSign.YOneSlice> sliceInfos = yoneEditorContext.getSliceSign().getSlicesList();
            MeicamTimeline timeline = mEditorEngine.getCurrentTimeline();
            // The voice-over goes on audio track 0; a timeline without audio tracks gets it first.
            MeicamAudioTrack audioTrack = timeline.getAudioTrackCount() > 0 ? timeline.getAudioTrack(0) : TimelineCommand.appendAudioTrack(timeline);
            MeicamVideoTrack tracks = mEditorEngine.getCurrentTimeline().getVideoTrack(0);

            // The background music is read before the old bg track is cleared, and handleBgMusic
            // then stores it with a new track.
            AudioUtil.MusicInfo bgSelectMusic = yoneEditorContext.getMusicInfo().getBgSelectMusic();
            // Music left on the background track of an earlier call is cleared first.
            if (bgAudioTrack != null && mMusicInfo != null) {
                // Clips are removed from the end, so the indexes not yet visited stay valid.
                for (int k = bgAudioTrack.getClipCount() - 1; k >= 0; k--) {
                    bgAudioTrack.removeAudioClip(k, false);
                }
            }
            handleBgMusic(bgSelectMusic);

            // Slices are laid out in order of sliceStartIndex, because each slice's position
            // depends on the offset built up by the ones before it.
            Collections.sort(sliceInfos, new Comparator<YOneTransferCore.YOneSliceSign.YOneSlice>() {
                @Override
                public int compare(YOneTransferCore.YOneSliceSign.YOneSlice o1, YOneTransferCore.YOneSliceSign.YOneSlice o2) {
                    if (o1.sliceStartIndex < o2.sliceStartIndex) {
                        return -1;
                    } else if (o1.sliceStartIndex == o2.sliceStartIndex) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
            // In the default editor mode with background music, the music is looped over the whole
            // timeline and the method returns without laying any slices.
            if (yoneEditorContext.checkCurrentEditor(YoneEditorContext.EditorMode.type_default) && bgAudioTrack != null && mMusicInfo != null) {
                YOneLogger.e("-----------cxbk---zzz:doBgMusic------startIndex:" + 0 + "------endIndex:" + mEditorEngine.getCurrentTimeline().getDuration());
                doBgMusic(yoneEditorContext, mMusicInfo, 0, mEditorEngine.getCurrentTimeline().getDuration(), bgAudioTrack);
                return;
            }
            try {
                // Every caption in the text sign, and every plain "caption" clip on any
                // sticker/caption track, is removed before the new voice-timed captions are added.
                List<MeicamCaptionClip> allCaptionClips = yoneEditorContext.getTxtSign().getAllCaptionClips();
                for (MeicamCaptionClip mCaptionClip : allCaptionClips) {
                    yoneEditorContext.getEditorEngine().removeCaption(mCaptionClip);
                }

                List<MeicamStickerCaptionTrack> stickerCaptionTrackList = yoneEditorContext.getCoreTimeLine().getStickerCaptionTrackList();
                if (stickerCaptionTrackList != null && stickerCaptionTrackList.size() > 0) {
                    for (int i = 0; i < stickerCaptionTrackList.size(); i++) {
                        MeicamStickerCaptionTrack track = yoneEditorContext.getCoreTimeLine().findStickCaptionTrack(i);
                        if (track != null) {
                            List<ClipInfo> clipInfoList = track.getClipInfoList();
                            if (clipInfoList != null && clipInfoList.size() > 0) {
                                for (ClipInfo clipInfo : clipInfoList) {
                                    if (clipInfo instanceof MeicamCaptionClip) {
                                        if ("caption".equals(clipInfo.getType())) {
                                            yoneEditorContext.getEditorEngine().removeCaption((MeicamCaptionClip) clipInfo);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                YOneLogger.e("-----------cxbk---zzz:doBgMusic------ stickerCaptionTrackList remove :" + e);
            }
            // The captions of the sign list are now the voice-timed ones below (put back at the export preview).
            yoneEditorContext.getTxtSign().getCaptionListClips().clear();
            // Created once and reused, so all captions get the same style source.
            if (captionViewHelper == null) {
                captionViewHelper = new CaptionViewHelper(viewCore, yoneEditorContext);
            }
            // The caption scale and rotation from the supply apply to every caption made below.
            float[] scaleCaption = yoneEditorContext.getSupply().getScaleCaption();
            float rotation = yoneEditorContext.getSupply().getRotation();


            YOneLogger.e(hashCode() + ":hashCode--outputfile Path：:" + sliceInfos.size());
            // lastOffset is the running change in main track length caused by earlier slices'
            // speed changes, and it shifts later slice ranges.
            long lastOffset = 0;
            long startIndex = 0;
            long endIndex = 0;
            // speakerClips holds the main-track index of each voice-over clip. speakerMap holds
            // that clip's TTS text and captions, keyed by its position in speakerClips.
            List<Integer> speakerClips = new ArrayList<>();
            Map<Integer, Map<String, Object>> speakerMap = new HashMap<>();
            List<Integer> speedClips = new ArrayList<>();
            // A null speed config means TTS audio and background music are placed in this loop. A
            // non-null one defers them to the second pass after the gap clips are split.
            ConfigVo.SpeedConfig speedConfig = UserConfig.getInstance().getConfig().getSpeedConfig();
            // Slices whose TTS text or local audio file is missing are skipped and add nothing to
            // the offset.
            for (int i = 0; i < sliceInfos.size(); i++) {
                YOneTransferCore.YOneSliceSign.YOneSlice yOneSlice = sliceInfos.get(i);
                YOneTransferCore.YOneSliceSign.YOneAIText yoneAIText = yOneSlice.getSliceText();
                if (yoneAIText != null && yoneAIText.getLocalFile() != null && yoneAIText.getLocalFile().exists()) {
                    // The slice range is the AI start and end moved by lastOffset. For example, AI
                    // range 6 s to 10 s after an earlier slice shrank by 2 s gives 4 s to 8 s.
                    startIndex = yoneAIText.aiStartIndex + lastOffset;
                    endIndex = yoneAIText.aiEndIndex + lastOffset;
                    if (audioTrack == null) {
                        return;
                    }
                    YOneLogger.e(yOneSlice.getSliceIndex() + ":sliceIndex----------cxbk---zzz:-----aitext----clip:-----startIndex-h:" + yoneAIText.aiStartIndex + "-----endIndex-j:" + yoneAIText.aiEndIndex);
                    YOneLogger.e(yOneSlice.getSliceIndex() + ":sliceIndex----------cxbk---zzz:-----yOneSlice----clip:-----startIndex-h:" + yOneSlice.sliceStartIndex + "-----endIndex-j:" + yOneSlice.sliceEndIndex);
                    YOneLogger.e(yOneSlice.getSliceIndex() + ":sliceIndex----------cxbk---zzz:---------clip:-----startIndex-h:" + startIndex + "-----endIndex-j:" + endIndex + "----lastOffset:" + lastOffset);
                    // The TTS duration is the length the slice's video clip is sped to fit.
                    long sliceDuration = yoneAIText.ttsDuration;
                    Map<String, Object> data = new HashMap<>();
                    data.put("audio-clip-aiText", yoneAIText);
                    // Split at the end point first, then the clip holding startIndex at
                    // startIndex; the slice's range is then the clip starting there (a split at a
                    // clip's edge does nothing).
                    VideoTrackCommand.split(tracks, tracks.getClipCount() - 1, endIndex);  //在结尾分割
                    MeicamVideoClip videoClip = tracks.getClipByTimelinePosition(startIndex);
                    if (videoClip != null) {
                        VideoTrackCommand.split(tracks, videoClip.getIndex(), startIndex);
                        videoClip = tracks.getClipByTimelinePosition(startIndex);
                    }
                    // If no clip holds startIndex, the last clip of the main track is used.
                    if (videoClip == null) {
                        videoClip = tracks.getVideoClip(tracks.getClipCount() - 1);
                    }
                    // The length before the speed change is kept, so the change in length can be
                    // added to lastOffset.
                    long videoClipDurationBeforeSpeed = videoClip.getOutPoint() - videoClip.getInPoint();
                    // The video's own sound is muted in both the command and the clip, and its
                    // fades are cleared, so only the TTS audio is heard.
                    VideoClipCommand.setVolume(videoClip, 0.0f, false);
                    videoClip.setVolume(0.0f);
                    videoClip.setFadeInDuration(0);
                    videoClip.setFadeOutDuration(0);
                    // Without a speed config, the TTS audio goes on audio track 0 at the clip's
                    // start, trimmed from 0 to its full duration, with no fades and the speaker
                    // volume.
                    if (speedConfig == null) {
                        MeicamAudioClip ttsAudioClip = AudioTrackCommand.addAudioClip(audioTrack, yoneAIText.getLocalFile().getAbsolutePath(), videoClip.getInPoint(), 0, yoneAIText.ttsDuration);
                        ttsAudioClip.setFadeOutDuration(0);
                        ttsAudioClip.setFadeInDuration(0);
                        ttsAudioClip.setVolume(CommonData.getVolumnSize(yoneEditorContext.getSpeakerInfo().getSpeakerVolumn()));
                        yoneAIText.setAudioClipIndex(ttsAudioClip.getIndex());
                    }
                    YOneLogger.e("----------cxbk---zzz: targetClip slience-------startIndex:" + videoClip.getInPoint() + "------endIndex:" + videoClip.getOutPoint());
                    // The speed is the range length over the TTS length. A 4 s range with 2 s of
                    // TTS gives speed 2, so the clip becomes 2 s long.
                    VideoClipCommand.setSpeed(videoClip, (double) (endIndex - startIndex) / sliceDuration, true);
                    // In that example the clip went from 4 s to 2 s, so lastOffset drops by 2 s
                    // and every later slice starts 2 s earlier.
                    lastOffset += videoClip.getOutPoint() - videoClip.getInPoint() - videoClipDurationBeforeSpeed;
                    List<YOneTransferCore.YoneSpeakText> speakTexts = yoneAIText.getSpeakTexts();
                    List<MeicamCaptionClip> clipList = new ArrayList<>();
                    for (YOneTransferCore.YoneSpeakText text : speakTexts) {
                        long wordStartTime = text.getTxtStartTime();
                        long wordEndTime = text.getTxtEndTime();
                        // Word times are relative to the slice start, so each word caption sits at
                        // startIndex plus its own start and end times.
                        long captionInPoint = wordStartTime + startIndex;
                        long captionOutPoint = wordEndTime + startIndex;
                        String formatOnlyTxt = StringUtils.formatOnlyTxt(text.getText());
                        // Each added caption is recorded in the text sign and styled. It is then
                        // moved by the supply's offsets, scaled if a scale is set, aligned and
                        // rotated.
                        MeicamCaptionClip captionClip = yoneEditorContext.getEditorEngine().addCaption(formatOnlyTxt, captionInPoint, captionOutPoint, false, 1, true);
                        if (captionClip != null) {
                            clipList.add(captionClip);
                            yoneEditorContext.getTxtSign().addCaptionClip(captionClip, yoneAIText, true);
                            // The move is applied with setParamWidthOld, which takes the caption's
                            // current translation and the supply's value.
                            float[] moveCaptionXY = yoneEditorContext.getSupply().getMoveCaptionXY();
                            captionViewHelper.applyCaptionStyle(captionClip);
                            CaptionCommand.setParamWidthOld(captionClip, CaptionCommand.PARAM_TRANS_X, captionClip.getTranslationX(), moveCaptionXY[0]);
                            CaptionCommand.setParamWidthOld(captionClip, CaptionCommand.PARAM_TRANS_Y, captionClip.getTranslationY(), moveCaptionXY[1]);
                            if (scaleCaption != null) {
                                CaptionCommand.setParam(captionClip, CaptionCommand.PARAM_SCALE_X, scaleCaption[0]);
                                CaptionCommand.setParam(captionClip, CaptionCommand.PARAM_SCALE_Y, scaleCaption[1]);
                            }
                            CaptionCommand.setParam(captionClip, CaptionCommand.PARAM_TEXT_ALIGNMENT, 1);
                            CaptionCommand.setParam(captionClip, CaptionCommand.PARAM_ROTATION, rotation);
                        }
                        YOneLogger.e(text.getText() + "----------cxbk---zzz:---------clip:" + captionInPoint + "-----logicTTSWord-h:" + captionOutPoint + "-----logicTTSWord-j:" + (captionOutPoint - captionInPoint) + "---------sliceIndex:" + yOneSlice.getSliceIndex());
                    }
                    data.put("caption-clip", clipList);

                    // Without a speed config, the background music for this slice is laid now over
                    // the clip's final span.
                    if (speedConfig == null && bgAudioTrack != null && mMusicInfo != null) {
                        YOneLogger.e("-----------cxbk---zzz:doBgMusic------startIndex:" + videoClip.getInPoint() + "------endIndex:" + videoClip.getOutPoint());
                        doBgMusic(yoneEditorContext, mMusicInfo, videoClip.getInPoint(), videoClip.getOutPoint(), bgAudioTrack);
                    }

                    // The map key is the slot the clip index gets in speakerClips, so
                    // speakerMap.get(speakerClips.indexOf(j)) finds the data again.
                    speakerMap.put(speakerClips.size(), data);
                    speakerClips.add(videoClip.getIndex());

                }
            }
            // The default editor mode stops after the slices. The speed config pass below runs
            // only in other modes.
            if (yoneEditorContext.getEditorMode() == YoneEditorContext.EditorMode.type_default) {
                return;
            }
            // With a speed config, every clip that is not voice-over is sped up: short gaps as
            // they are, longer gaps in interval-sized pieces.
            if (speedConfig != null) {
                YOneLogger.e("---apply speed speakerclips size:" + speakerClips);

                // lastSpeakIndex is the position in speakerClips of the last voice-over clip
                // passed. Only entries after it move when a split adds a clip.
                int lastSpeakIndex = -1;
                // The clip count is read on each pass, so clips added by splits inside the loop
                // are visited too.
                for (int j = 0; j < tracks.getClipCount(); j++) {
                    MeicamVideoClip tmpClip = tracks.getVideoClip(j);
                    YOneLogger.e(tmpClip.getIndex() + ":tmpClip------------apply speed ------startIndex:" + tmpClip.getInPoint() + "------endIndex:" + tmpClip.getOutPoint() + "_-----------k:" + j);

                    // Clip index j is checked against the recorded voice-over indexes, which are
                    // kept in step with splits below.
                    if (!speakerClips.contains(j)) {
                        MeicamVideoClip gapClip = tracks.getVideoClip(j);
                        // the interval is configured in seconds, clip points are in microseconds
                        if (gapClip.getOutPoint() - gapClip.getInPoint() <= speedConfig.getTimeInterval() * 1000000L) {
                            // A gap no longer than the interval is sped as a whole.
                            speedClips.add(gapClip.getIndex());
                        } else {
                            // A longer gap is split from its in point in steps of the interval,
                            // and the last step is clamped to the clip's out point.
                            long temInPoint = gapClip.getInPoint();
                            int splitCount = 0;
                            while (temInPoint < gapClip.getOutPoint()) {
                                long spiltStep = temInPoint + speedConfig.getTimeInterval() * 1000000L;
                                splitCount++;
                                int clipIndex = gapClip.getIndex();
                                temInPoint = spiltStep;
                                if (spiltStep > gapClip.getOutPoint()) {
                                    spiltStep = gapClip.getOutPoint();
                                }
                                // split returns the new clip, or null if nothing was split.
                                MeicamVideoClip splitClipInfo = VideoTrackCommand.split(tracks, clipIndex, spiltStep);
                                // splitCount / 2 is 0 only while splitCount is 1. So the
                                // voice-over indexes after lastSpeakIndex move by one, and the new
                                // piece is marked for speeding, only after the first split of a
                                // gap.
                                if (splitClipInfo != null && splitCount / 2 == 0) {
                                    for (int k = lastSpeakIndex + 1; k < speakerClips.size(); k++) {
                                        speakerClips.set(k, speakerClips.get(k) + 1);
                                    }

                                    speedClips.add(splitClipInfo.getIndex());
                                }
                            }
                        }
                    } else {
                        lastSpeakIndex = speakerClips.indexOf(j);
                    }
                }

                YOneLogger.e("---apply speed speedclips size:" + speedClips);
                YOneLogger.e("---apply speed speakerclips size:" + speakerClips);
                if (speedClips.isEmpty() && speakerClips.isEmpty()) {
                    YOneLogger.e("----------speedClips is null---------");
                    return;
                }

                // One Random is used for all speed picks, so each marked clip gets its own speed.
                Random mRandom = new Random();
                for (int j = 0; j < tracks.getClipCount(); j++) {
                    MeicamVideoClip videoClip = tracks.getVideoClip(j);

                    YOneLogger.e(tracks.getClipCount() + "---apply speed:---logic--startIndex:" + videoClip.getInPoint() + "------endIndex:" + videoClip.getOutPoint());
                    // Voice-over clips get their TTS audio at their current in point, which may
                    // have moved after the splits and speed changes above.
                    if (speakerClips.contains(j)) {

                        //配音
                        Map<String, Object> map = speakerMap.get(speakerClips.indexOf(j));
                        // The data stored by the first loop gives this clip's captions and TTS
                        // text.
                        List<MeicamCaptionClip> captions = (List<MeicamCaptionClip>) map.get("caption-clip");
                        YOneTransferCore.YOneSliceSign.YOneAIText aiText = (YOneTransferCore.YOneSliceSign.YOneAIText) map.get("audio-clip-aiText");

                        // The TTS audio is placed as in the first loop, but at the clip's current
                        // in point. It has no fades and the speaker volume, and its clip index is
                        // stored in the text.
                        MeicamAudioClip ttsAudioClip = AudioTrackCommand.addAudioClip(audioTrack,
                                aiText.getLocalFile().getAbsolutePath(), videoClip.getInPoint(), 0, aiText.ttsDuration);
                        ttsAudioClip.setFadeOutDuration(0);
                        ttsAudioClip.setFadeInDuration(0);
                        ttsAudioClip.setVolume(CommonData.getVolumnSize(yoneEditorContext.getSpeakerInfo().getSpeakerVolumn()));
                        aiText.setAudioClipIndex(ttsAudioClip.getIndex());
                        YOneLogger.e(ttsAudioClip.getFilePath() + ":getFilePath-----un---after--apply speed:----startIndex:" + ttsAudioClip.getInPoint() + "------endIndex:" + ttsAudioClip.getOutPoint());
                        // Captions are packed one after another from the clip's start, and each
                        // keeps its length. For example, words of 0.5 s and 0.8 s at a clip
                        // starting at 12 s become 12 s to 12.5 s and 12.5 s to 13.3 s.
                        for (int speIndex = 0; speIndex < captions.size(); speIndex++) {
                            MeicamCaptionClip clip = captions.get(speIndex);
                            if (clip != null) {
                                long duration = clip.getOutPoint() - clip.getInPoint();
                                if (speIndex == 0) {
                                    clip.setInPoint(videoClip.getInPoint());
                                    clip.setOutPoint(videoClip.getInPoint() + duration);
                                } else {
                                    MeicamCaptionClip tmpClip = captions.get(speIndex - 1);
                                    clip.setInPoint(tmpClip.getOutPoint());
                                    clip.setOutPoint(tmpClip.getOutPoint() + duration);
                                }
                            }
                        }

                        // Background music is laid only under voice-over clips, over each one's
                        // span.
                        if (bgAudioTrack != null && mMusicInfo != null) {
                            YOneLogger.e("-----------cxbk---zzz:doBgMusic------startIndex:" + videoClip.getInPoint() + "------endIndex:" + videoClip.getOutPoint());
                            doBgMusic(yoneEditorContext, mMusicInfo, videoClip.getInPoint(), videoClip.getOutPoint(), bgAudioTrack);
                        }
                        YOneLogger.e(j + ":index----------speakerclips is contain---------");
                        continue;
                    }

                    YOneLogger.e(j + ":index----------speakerclips un contain---------");
                    // Gap pieces get a speed drawn evenly from minSpeed up to but not including
                    // maxSpeed. For example, min 1.5, max 2.5 and a draw of 0.4 give 1.9.
                    if (speedClips.contains(j)) {
                        //多片段倍速
                        double speed = speedConfig.getMinSpeed() + (speedConfig.getMaxSpeed() - speedConfig.getMinSpeed()) * mRandom.nextDouble();
                        VideoClipCommand.setSpeed(videoClip, speed, true);
                        YOneLogger.e(videoClip.getIndex() + ":clipIndex---apply speed:" + speed + "-----startIndex:" + videoClip.getInPoint() + "------endIndex:" + videoClip.getOutPoint());
                    }
                }
            } else {
                YOneLogger.e("---speedConfig is null----");
            }

        } catch (Exception e) {
            // The exception is both printed and logged, and the method returns without notifying
            // the view.
            e.printStackTrace();
            YOneLogger.e(" ---" + getClass().getName() + " handleAudioClip --> " + e);
        }
    }

    /**
     * Saves the music choice and appends a new audio track for it on the current timeline.
     * doBgMusic reads both later.
     */
    private void handleBgMusic(AudioUtil.MusicInfo bgMusic) {
        mMusicInfo = bgMusic;
        // A new track is appended on every call, and the previous track object is no longer
        // referenced here.
        bgAudioTrack = TimelineCommand.appendAudioTrack(mEditorEngine.getCurrentTimeline());
    }

    /**
     * Fills start to end by chaining copies of the music, each up to trimOut - trimIn long. For example, 0
     * to 25 s with trimIn 0 and trimOut 10 s gives clips at 0, 10 and 20 s, the last one 5 s long.
     */
    private void doBgMusic(YoneEditorContext yoneEditorContext, AudioUtil.MusicInfo textInfo, long startSliceDuration, long endSliceDuration, MeicamAudioTrack bgAudioTrack) {
        // musicDuration is the span still to fill. Each call adds one copy and calls itself for
        // the rest.
        long musicDuration = endSliceDuration - startSliceDuration;
        try {
            YOneLogger.e(textInfo.getTrimOut() + ".......doBgMusic.....startDuration:" + startSliceDuration + "-----endSliceDuration:" + endSliceDuration);
            // The copy's trim end is the smaller of trimIn plus the span and the music's trimOut,
            // so it never runs past the selected part of the music.
            MeicamAudioClip clip = AudioTrackCommand.addAudioClip(bgAudioTrack, textInfo.getFilePath(), startSliceDuration, textInfo.getTrimIn(), Math.min(textInfo.getTrimIn() + musicDuration, textInfo.getTrimOut()));
            if (clip != null) {
                // The placed clip's length is compared with the span to decide whether another
                // copy is needed.
                long clipDuration = clip.getOutPoint() - clip.getInPoint();
                NvsStreamingContext instance = NvsStreamingContext.getInstance();
                // The original duration is set from the file's info when it can be read. If not,
                // it is logged and left unset.
                NvsAVFileInfo nvsAVFileInfo = instance.getAVFileInfo(textInfo.getFilePath());
                if (nvsAVFileInfo != null) {
                    clip.setOriginalDuration(nvsAVFileInfo.getDuration());
                } else {
                    YOneLogger.e(".......doBgMusic.....nvsAVFileInfo is null");
                }
                // The clip is tagged with audio type 3 and a label built from its start time.
                AudioCommand.setParam(clip, AudioCommand.PARAM_AUDIO_TYPE, 3);
                AudioCommand.setParam(clip, AudioCommand.PARAM_DRAW_TEXT, "bg audio" + startSliceDuration);

                YOneLogger.e(".......doBgMusic.....volumn:" + yoneEditorContext.getMusicInfo().getMusicVolumn() + "------transfer:" + yoneEditorContext.getMusicInfo().getMusicVolumn() / 100f);
                // The music volume is a percentage turned into a factor: 80 gives 0.8.
                clip.setVolume(yoneEditorContext.getMusicInfo().getMusicVolumn() / 100f);
                // A copy shorter than the span leads to another copy from its out point. If the
                // add fails, clip is null and the chain stops.
                if (musicDuration - clipDuration > 0) {
                    doBgMusic(yoneEditorContext, textInfo, clip.getOutPoint(), endSliceDuration, bgAudioTrack);
                }

            } else {
                YOneLogger.e("bgAudioClip null error");
            }
        } catch (Exception e) {
            YOneLogger.e(" ----- " + getClass().getName() + "doBgMusic --> " + e);
        }
    }
}
