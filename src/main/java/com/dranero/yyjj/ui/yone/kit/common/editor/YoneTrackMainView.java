/*
 * Builds the track-editing panel of the editor and relays events between it and a parent node.
 * attachView inflates a layout that holds a multi-track view and a main timeline, wires listeners
 * onto both, and returns childNodeChannel. Through that channel the parent pushes integer-keyed
 * bundles that notifyNodeBundle turns into data reloads, scrolls, selections and region updates.
 * In the other direction, scroll, drag, trim and handle listeners send bundles through the same
 * channel, tagged "track_main_view", using the shared valueMap. mSeekFlag is shared between those
 * listeners and decides how the track view follows the timeline. attachView has to run before any
 * bundle or view event, since the view fields are only assigned in initView.
 */
package com.dranero.yyjj.ui.yone.kit.common.editor;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import com.dranero.yyjj.R;
import com.zentazo.edit_business.base.INodeHelper;
import com.zentazo.edit_business.base.IViewHelper;
import com.dranero.yyjj.ui.yone.kit.dialog.SwithEditTextDialog;
import com.zentazo.lib_base.view.DialogPoolHelper;
import com.dranero.yyjj.ui.yone.util.YOnePlusVideoHelper;
import com.veltatix.base.utils.LogUtils;
import com.veltatix.base.utils.YOneLogger;
import com.veltatix.engine.bean.MeicamCaptionClip;
import com.veltatix.engine.bean.MeicamStickerCaptionTrack;
import com.veltatix.engine.bean.MeicamTimeline;
import com.veltatix.engine.bean.MeicamVideoClip;
import com.veltatix.myvideo.ui.bean.BaseUIClip;
import com.veltatix.myvideo.ui.bean.ITrackClip;
import com.veltatix.myvideo.ui.bean.LineRegionClip;
import com.veltatix.myvideo.ui.bean.ThumbnailClip;
import com.veltatix.myvideo.ui.trackview.BaseItemView;
import com.veltatix.myvideo.ui.trackview.HandView;
import com.veltatix.myvideo.ui.trackview.TrackViewLayout;
import com.veltatix.myvideo.ui.trackview.impl.OnThumbnailTrimListener;
import com.veltatix.myvideo.ui.trackview.impl.OnTrackClickListener;
import com.veltatix.myvideo.ui.trackview.impl.OperationListener;
import com.veltatix.myvideo.util.TrackViewDataHelper;
import com.veltatix.myvideo.view.MYEditorTimeLine;
import com.veltatix.myvideo.view.MYEditorTimelineTrackView;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.YoneEditorContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the editor context and its core timeline, plus the two views found after attachView; every
 * listener below is a field, so they exist from construction on.
 */
public class YoneTrackMainView {

    private YoneEditorContext mEditContext;
    /**
     * Read once from the context in the constructor; many branches below call getCoreTimeLine()
     * again instead of using this field.
     */
    private final MeicamTimeline mTimeline;
    private MYEditorTimelineTrackView mEditorTrackView;
    private MYEditorTimeLine mEditorTrackTimeLine;

    public YoneTrackMainView(YoneEditorContext editorEngine) {
        mEditContext = editorEngine;
        mTimeline = mEditContext.getCoreTimeLine();
    }

    /**
     * Seek modes stored in mSeekFlag: FLAG_PLAY is the start value, FLAG_SEQ is set when the
     * timeline reports seeking, and FLAG_TRACK_VIEW is set when the track view starts a scroll;
     * onTimeScroll picks how the track view follows based on it.
     */
    private static final int FLAG_PLAY = 1;
    private static final int FLAG_SEQ = 11;
    private static final int FLAG_TRACK_VIEW = 111;
    private int mSeekFlag = FLAG_PLAY;
    private static final String tag = "track_main_view";
    private TrackViewHelper viewHelper;
    private SwithEditTextDialog swithEditTextDialog;
    /**
     * Flow mode given by the parent in attachView; values below 2 switch the timeline to its main
     * operation mode, and modes 1, 2, 3 and 5 gate long-click, scroll and caption-edit behaviour
     * below.
     */
    private int parentNodeFlowMode;
    /**
     * One map reused for every outgoing bundle: each send clears it and puts a single key first.
     * The same instance is passed on each time and cleared again on the next send, so its contents
     * hold only during the call.
     */
    Map<Integer, Object> valueMap = new HashMap<>();

    /**
     * Stores the owner and flow mode, creates viewHelper only on the first call, then inflates a
     * fresh content view into parent on each call and rebinds views and listeners; the returned
     * channel is the same final instance every time.
     */
    public INodeHelper.IChildNodeChannel attachView(int parentNodeFlowMode, ViewGroup parent, LifecycleOwner owner) {
        this.owner = owner;
        this.parentNodeFlowMode = parentNodeFlowMode;
        if (viewHelper == null) {
            // The helper receives viewCore, whose handleViewExtra applies the track-check and
            // region-data extras to the timeline.
            viewHelper = new TrackViewHelper(viewCore, mEditContext.getEditorEngine());
        }
        contentView = LayoutInflater.from(parent.getContext())
            .inflate(getViewLayoutId(), parent, false);
        parent.addView(contentView);
        initView();
        return childNodeChannel;
    }

    private int getViewLayoutId() {
        return R.layout.yone_edit_track_container;
    }

    private View contentView;
    private LifecycleOwner owner;


    /**
     * Binds the two views, sets timeline mode, attaches all listeners, creates the text-switch
     * dialog only once, then requests the main track line regions; listeners must be set before
     * any scroll or drag reaches the views.
     */
    private void initView() {
        mEditorTrackView = contentView.findViewById(R.id.editor_track_view);
        mEditorTrackTimeLine = contentView.findViewById(R.id.edit_timeline);
        // True for flow modes 0 and 1, false for 2 and above.
        mEditorTrackTimeLine.switchOptMain(parentNodeFlowMode < 2);
        initListener();
        if (swithEditTextDialog == null) {
            swithEditTextDialog = new SwithEditTextDialog(mEditorTrackView.getContext(), mEditContext);
        }
        viewHelper.getMainTrackLineRegion();
    }

    /**
     * Dispatches incoming bundles by key in a fixed order. The bottom, other and style open modes
     * form an if/else chain with seekViewOnPlay and return after handling, so a bundle holding one
     * of them ignores every later key. Several later branches also return early, which stops the
     * checks below them.
     */
    private final INodeHelper.IChildNodeChannel childNodeChannel = new INodeHelper.AbsChildNodeChannel() {
        @Override
        public void notifyNodeBundle(Map<Integer, Object> dataMap) {
            // A new thumbnail list resets the main timeline and track view widths, then the main
            // track regions are requested again for the new clips.
            if (dataMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_thumblist)) {
                initEditorTimeline(
                    (List<ITrackClip>) dataMap.get(INodeHelper.NodeHelperEvent.helper_event_thumblist));
                viewHelper.getMainTrackLineRegion();
            }
            // Bottom open mode 2 loads the audio tracks and 3 loads the filter tracks; any other
            // value loads nothing but still returns.
            if (dataMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_bottom_open_mode)) {
                int model = (int) dataMap.get(INodeHelper.NodeHelperEvent.helper_event_bottom_open_mode);
                if (model == 2) {
                    mEditorTrackView.setData(TrackViewDataHelper.getInstance().getTrackData("audio"),
                        mEditContext.getCoreTimeLine().getDuration(), "audio");
                }
                if (model == 3) {
                    mEditorTrackView.setData(TrackViewDataHelper.getInstance().getTrackData("filter"),
                        mEditContext.getCoreTimeLine().getDuration(), "filter");
                }
                return;
            } else if (dataMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_other_open_mode)) {
                int model = (int) dataMap.get(INodeHelper.NodeHelperEvent.helper_event_other_open_mode);
                if (model == 1) {
                    mEditorTrackView.showPipTrackView(mTimeline);
                }
                return;
            } else if (dataMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_style_open_mode)) {
                int model =
                    (int) dataMap.get(INodeHelper.NodeHelperEvent.helper_event_style_open_mode);
                Map<Integer, List<BaseUIClip>> trackDataOut = new HashMap<>();
                Map<Integer, List<BaseUIClip>> trackData =
                    TrackViewDataHelper.getInstance().getTrackData("caption");
                if (model == 0) {
                    for (Map.Entry<Integer, List<BaseUIClip>> en : trackData.entrySet()) {
                        List<BaseUIClip> maps = new ArrayList<>();
                        for (int i = 0; i < en.getValue().size(); i++) {
                            if (!"txt".equals(en.getValue().get(i).getType())) {
                                maps.add(en.getValue().get(i));
                            }
                        }
                        trackDataOut.put(en.getKey(), maps);
                    }
                } else {
                    // The auto-caption track's entry is taken out of the fetched map before
                    // filtering, so its clips are not shown in this mode.
                    if (trackData.containsKey(mEditContext.getSupply().getAutoCaptionTrackIndex())) {
                        trackData.remove(mEditContext.getSupply().getAutoCaptionTrackIndex());
                    }
                    for (Map.Entry<Integer, List<BaseUIClip>> en : trackData.entrySet()) {
                        List<BaseUIClip> maps = new ArrayList<>();
                        for (int i = 0; i < en.getValue().size(); i++) {
                            if ("txt".equals(en.getValue().get(i).getType())) {
                                maps.add(en.getValue().get(i));
                            }
                        }
                        trackDataOut.put(en.getKey(), maps);
                    }
                }
                mEditorTrackView.setData(trackDataOut,
                    mEditContext.getCoreTimeLine().getDuration(), "caption");
                return;
            } else if (dataMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_engine_seekViewOnPlay)) {
                long progress =
                    (long) dataMap.get(INodeHelper.NodeHelperEvent.helper_event_engine_seekViewOnPlay);
                mEditorTrackTimeLine.scrollTo(progress);
            }
            // A click outside the preview box clears the track view's own selection and then runs
            // the scroller's clickOutSide, which hides the span view and sends
            // helper_event_engine_outside.
            if (dataMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_engine_preview_clickbox_outside)) {
                mEditorTrackView.clickOutSide();
                if (trackViewScroller != null) {
                    trackViewScroller.clickOutSide();
                }
            }
            // A click outside the live window runs only the scroller's clickOutSide and leaves the
            // track view selection as it is.
            if (dataMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_engine_preview_live_window_outside)) {
                if (trackViewScroller != null) {
                    trackViewScroller.clickOutSide();
                }
            }
            // Sign track data is reloaded here only in explain mode.
            if (dataMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_slice_hide_next)) {
                if (mEditContext.getEditorMode() == YoneEditorContext.EditorMode.mode_explain) {
                    mEditorTrackView.setData(TrackViewDataHelper.getInstance().getTrackData("sign"),
                        mEditContext.getCoreTimeLine().getDuration(), "sign");
                }
            }
            // Panel refresh carries a map: param_01 is the track type and param_02 an in point,
            // which must be present because it is unboxed to long. An in point of -1 makes the
            // sign branch treat the refresh as a slice removal. Types other than "sign" and
            // "caption" change nothing.
            if (dataMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_track_panel_refresh)) {
                if (mEditorTrackView != null) {
                    Map<String, Object> map =
                        (Map<String, Object>) dataMap.get(INodeHelper.NodeHelperEvent.helper_event_track_panel_refresh);
                    String type = (String) map.get("param_01");
                    long inPoint = (long) map.get("param_02");
                    if (type.equals("sign")) {
                        // param_03 selects a clip on the sign track through getCaptionStickerClip;
                        // its region on the timeline is rebuilt, and the second argument is true
                        // only when the in point is -1.
                        if (map.containsKey("param_03")) {
                            int trackId = (int) map.get("param_03");
                            MeicamStickerCaptionTrack signTrack =
                                mEditContext.getCoreTimeLine().getYoneSignTrack();
                            if (signTrack != null) {
                                MeicamCaptionClip clip =
                                    (MeicamCaptionClip) signTrack.getCaptionStickerClip(trackId);
                                mEditorTrackTimeLine.updateSignRegion(
                                    viewHelper.getLineRegionClip(clip, signTrack.getIndex(),
                                        false), inPoint == -1);
                            }
                        }
                        // With in point -1 and a slice in param_04, the timeline scrolls to the
                        // slice start and the slice is removed from both the view helper and the
                        // slice sign before the sign track is reloaded.
                        if (inPoint == -1 && map.containsKey("param_04")) {
                            YOneTransferCore.YOneSliceSign.YOneSlice mSlice =
                                (YOneTransferCore.YOneSliceSign.YOneSlice) map.get("param_04");
                            mEditorTrackTimeLine.scrollTo(mSlice.sliceStartIndex);
                            YOneLogger.d(mSlice.getSliceIndex() + ":sliceIndex-----------zzzzzz-----------mSlice:" + mSlice.getLayoutPosition());
                            viewHelper.removeSlice(mEditContext, mSlice);
                            mEditContext.getSliceSign().removeSlice(mSlice);
                        }
                        mEditorTrackView.setData(TrackViewDataHelper.getInstance().getTrackData("sign"),
                            mEditContext.getCoreTimeLine().getDuration(), "sign");
                    } else if (type.equals("caption")) {
                        mEditorTrackView.setData(TrackViewDataHelper.getInstance().getTrackData("caption"),
                            mEditContext.getCoreTimeLine().getDuration(), "caption");
                    }
                }
            }
            // Selects the clip at the given in point on the slice sign's track.
            if (dataMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_track_select_clip_by_slice)) {
                if (mEditorTrackView != null) {
                    long inPoint =
                        (long) dataMap.get(INodeHelper.NodeHelperEvent.helper_event_track_select_clip_by_slice);
                    mEditorTrackView.setSelect(
                        mEditContext.getSliceSign().getSliceTrackIndex(), inPoint);
                }
            }
            // With a non-null caption clip the timeline scrolls to its start, the clip is selected
            // on its own track, and the handler returns; a null clip falls through to the checks
            // below.
            if (dataMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_text_style_auto_focus)) {
                if (mEditorTrackView != null) {
                    MeicamCaptionClip meicamCaptionClip =
                        (MeicamCaptionClip) dataMap.get(INodeHelper.NodeHelperEvent.helper_event_text_style_auto_focus);
                    if (meicamCaptionClip != null) {
                        mEditorTrackTimeLine.scrollTo(meicamCaptionClip.getInPoint());
                        mEditorTrackView.setSelect(meicamCaptionClip.getTrackIndex(),
                            meicamCaptionClip.getInPoint());
                        return;
                    }
                }
            }
            // Only acts while a slice is chosen; it uses scrollToFromUser rather than scrollTo and
            // then returns.
            if (dataMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_track_select_clip_by_click)) {
                if (mEditorTrackTimeLine != null) {
                    if (mEditContext.getSliceSign() != null && mEditContext.getSliceSign().mChooseSlice != null) {
                        long inPoint =
                            (long) dataMap.get(INodeHelper.NodeHelperEvent.helper_event_track_select_clip_by_click);
                        mEditorTrackTimeLine.scrollToFromUser(inPoint);
                        mEditorTrackView.setSelect(mEditContext.getSliceSign().getSliceTrackIndex(), inPoint);
                        return;
                    }
                }
            }
            // After a pip clip is added the pip tracks are shown again and the clip selected one
            // row below its engine track index. Example: a clip on video track 2 is selected on
            // row 1; the same one-row offset appears in the +1 steps for video and image clips
            // below.
            if (dataMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_media_add_pip)) {
                MeicamVideoClip clip =
                    (MeicamVideoClip) dataMap.get(INodeHelper.NodeHelperEvent.helper_event_media_add_pip);
                mEditorTrackView.showPipTrackView(mTimeline);
                mEditorTrackView.setSelect(clip.getTrackIndex() - 1, clip.getInPoint());
            }
            if (dataMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_media_rm_pip)) {
                mEditorTrackView.showPipTrackView(mTimeline);
            }
            // Either range update copies the chosen slice's start and end onto the dragged clip as
            // both trim and in/out points, refreshes the selection, then finds the matching
            // timeline region by a type code. The codes are caption 1, compound caption 2, sticker
            // 3, video or image 4 with the track index plus one, and sign 5.
            if (dataMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_track_left_range_update) || dataMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_track_right_range_update)) {
                if (mEditorTrackView.getDragView() != null) {
                    if (mEditContext.getSliceSign().mChooseSlice != null) {
                        BaseItemView dragView = mEditorTrackView.getDragView();
                        BaseUIClip mClip = dragView.getBaseUIClip();
                        HandView handView = dragView.getHandView();
                        mClip.setTrimIn(mEditContext.getSliceSign().mChooseSlice.sliceStartIndex);
                        mClip.setTrimOut(mEditContext.getSliceSign().mChooseSlice.sliceEndIndex);
                        mClip.setInPoint(mEditContext.getSliceSign().mChooseSlice.sliceStartIndex);
                        mClip.setOutPoint(mEditContext.getSliceSign().mChooseSlice.sliceEndIndex);
                        mEditorTrackView.refreshSelectView(mClip, true);
                        YOneLogger.e("---------track:" + mClip.getType());
                        int trackType = -1;
                        int trackIndex = mClip.getTrackIndex();
                        if ("caption".equals(mClip.getType())) {
                            trackType = 1;
                        } else if ("compound_caption".equals(mClip.getType())) {
                            trackType = 2;
                        } else if ("sticker".equals(mClip.getType())) {
                            trackType = 3;
                        } else if ("video".equals(mClip.getType()) || "image".equals(mClip.getType())) {
                            trackType = 4;
                            trackIndex++;
                        } else if ("sign".equals(mClip.getType())) {
                            trackType = 5;
                        }
                        // The lookup uses the clip's in point after it was set to the slice start
                        // above.
                        LineRegionClip lineRegionClip =
                            mEditorTrackTimeLine.findRegionClip(trackType, trackIndex,
                                mClip.getInPoint());
                        if (lineRegionClip != null) {
                            lineRegionClip.setInPoint(mClip.getInPoint());
                            // The region end is its start plus the trimmed length. Example: a
                            // slice from 2_000_000 to 5_000_000 gives trimIn 2_000_000 and trimOut
                            // 5_000_000, so the region spans 2_000_000 to 5_000_000.
                            lineRegionClip.setOutPoint(mClip.getInPoint() + (mClip.getTrimOut() - mClip.getTrimIn()));
                        }
                        YOneLogger.e(mEditContext.getSliceSign().mChooseSlice.getSliceIndex() +
                            "----1-----mSlice.sliceStartIndex+" + mEditContext.getSliceSign()
                            .mChooseSlice.sliceStartIndex + "------mSlice.sliceEndIndex:" + mEditContext.getSliceSign().mChooseSlice.sliceEndIndex);
                        // Gives the hand view the updated clip so its handles match the new range.
                        handView.setBaseUIClip(mClip);
                    }
                }
            }
            // Caption focus carries a map whose param_01 is the caption clip; a non-null clip is
            // scrolled to and selected, and the handler returns.
            if (dataMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_engine_caption_focus)) {
                HashMap<String, Object> object =
                    (HashMap<String, Object>) (dataMap.get(INodeHelper.NodeHelperEvent.helper_event_engine_caption_focus));
                if (object.containsKey("param_01")) {
                    MeicamCaptionClip clip = (MeicamCaptionClip) object.get("param_01");
                    if (clip != null) {
                        mEditorTrackTimeLine.scrollTo(clip.getInPoint());
                        mEditorTrackView.setSelect(clip.getTrackIndex(), clip.getInPoint());
                        return;
                    }
                }
            }
            if (dataMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_core_play_progress)) {
                long progress =
                    (long) dataMap.get(INodeHelper.NodeHelperEvent.helper_event_core_play_progress);
                mEditorTrackTimeLine.scrollTo(progress);
            }

            // Caption mode returns the timeline to its main menu, reloads the caption tracks,
            // dismisses the loading dialog and returns.
            if (dataMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_mode_caption)) {
                mEditorTrackTimeLine.toMainMenu();
                mEditorTrackView.setData(TrackViewDataHelper.getInstance().getTrackData("caption"),
                    mEditContext.getCoreTimeLine().getDuration(), "caption");
                DialogPoolHelper.INSTANCE.dismissLoadingDialog();
                return;
            }
            // Delegates the audio step to the view helper with the timeline and stops further
            // checks.
            if (dataMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_caption_audio_handle)) {
                YOneLogger.e("-3333-outputfile Path：:");
                viewHelper.handleAudioClip(mEditContext, mEditorTrackTimeLine);
                return;
            }
            // The next three keys each hand the context and timeline to YOnePlusVideoHelper and
            // then return.
            if (dataMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_plus_video_partition)) {
                YOnePlusVideoHelper.INSTANCE.partition(mEditContext, mEditorTrackTimeLine);
                return;
            }
            if (dataMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_plus_video_delete)) {
                YOnePlusVideoHelper.INSTANCE.delete(mEditContext, mEditorTrackTimeLine);
                return;
            }
            if (dataMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_plus_video_recover)) {
                YOnePlusVideoHelper.INSTANCE.recover(mEditContext, mEditorTrackTimeLine);
                return;
            }
            if (dataMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_track_audio_refresh)) {
                mEditorTrackView.setData(TrackViewDataHelper.getInstance().getTrackData("audio"),
                    mEditContext.getCoreTimeLine().getDuration(), "audio");
            }
        }
    };
    /**
     * Receives extras from the view helper and applies them to the main timeline.
     */
    private final IViewHelper.IViewCore viewCore = new IViewHelper.IViewCore() {
        @Override
        public void handleViewExtra(Map<Integer, Object> dataMap) {
            // For the video clip in param_02, the tail info at its index and at the index before
            // it (the tail shared with the previous clip) has its id reset and is redrawn.
            // Example: clipIndex 3 updates tails 3 and 2. A missing map, key or clip returns
            // early.
            if (dataMap.containsKey(INodeHelper.ViewHelperEvent.helper_event_view_check_track)) {
                Map<String, Object> map =
                    (Map<String, Object>) dataMap.get(INodeHelper.ViewHelperEvent.helper_event_view_check_track);
                if (map == null) return;
                if (!map.containsKey("param_02")) {
                    return;
                }
                MeicamVideoClip meicamVideoClip = (MeicamVideoClip) map.get("param_02");
                if (meicamVideoClip == null) return;
                int clipIndex = meicamVideoClip.getIndex();
                ThumbnailClip.TailInfo thumbnailTailInfo =
                    mEditorTrackTimeLine.findThumbnailTailInfo(clipIndex);
                if (thumbnailTailInfo != null) {
                    thumbnailTailInfo.setId("");
                    mEditorTrackTimeLine.updateThumbnailTailInfo(clipIndex);
                }
                thumbnailTailInfo = mEditorTrackTimeLine.findThumbnailTailInfo(clipIndex - 1);
                if (thumbnailTailInfo != null) {
                    thumbnailTailInfo.setId("");
                    mEditorTrackTimeLine.updateThumbnailTailInfo(clipIndex - 1);
                }
            }
            // Region data maps five names to region lists; each list is handed to the timeline,
            // and a missing name passes null. updateEffectRegion runs only after all five are set.
            if (dataMap.containsKey(INodeHelper.ViewHelperEvent.helper_event_view_region_data)) {
                Map<String, List<LineRegionClip>> regions =
                    (Map<String, List<LineRegionClip>>) dataMap.get(INodeHelper.ViewHelperEvent.helper_event_view_region_data);
                List<LineRegionClip> captionRegion = regions.get("captionRegion");
                mEditorTrackTimeLine.setCaptionRegion(captionRegion);
                List<LineRegionClip> compoundCaptionRegion = regions.get("compoundCaptionRegion");
                mEditorTrackTimeLine.setCompoundCaptionRegion(compoundCaptionRegion);
                List<LineRegionClip> stickerRegion = regions.get("stickerRegion");
                mEditorTrackTimeLine.setStickerRegion(stickerRegion);
                List<LineRegionClip> signRegion = regions.get("signRegion");
                mEditorTrackTimeLine.setSignRegion(signRegion);
                List<LineRegionClip> pipRegion = regions.get("pipRegion");
                mEditorTrackTimeLine.setPipRegion(pipRegion);
                mEditorTrackTimeLine.updateEffectRegion();
            }
        }
    };

    /**
     * Handles moved on "sign" clips; any other type returns before refreshing. Moving a handle
     * writes the clip's new edge into the chosen slice and syncs its container. A slice with
     * status 0 is then set to -4, and two bundles follow in order: the range update, then the item
     * state update. The selection view is then refreshed for the left or right edge.
     */
    private final HandView.OnHandChangeListener onHandChangeListener = new HandView.OnHandChangeListener() {
        @Override
        public void leftHandChange(int slidStatus, long pressCoordinateX, BaseUIClip mBaseUIClip) {
            if (mBaseUIClip != null) {
                if (!"sign".equals(mBaseUIClip.getType())) {
                    return;
                }
                if (mEditContext.getSliceSign().mChooseSlice != null) {
                    // The left handle changes only the slice start; the right handle below changes
                    // only its end, taken from the clip's out point.
                    mEditContext.getSliceSign().mChooseSlice.sliceStartIndex = mBaseUIClip.getInPoint();
                    mEditContext.getSliceSign().syncDataContainer(mEditContext.getSliceSign().mChooseSlice);
                    if (mEditContext.getSliceSign().mChooseSlice.getStatus() == 0) {
                        mEditContext.getSliceSign().mChooseSlice.setStatus(-4);
                        valueMap.clear();
                        valueMap.put(INodeHelper.NodeHelperEvent.helper_event_track_left_range_update, 0);
                        childNodeChannel.sendNodeBundle(valueMap, tag);
                        valueMap.clear();
                        valueMap.put(INodeHelper.NodeHelperEvent.helper_event_track_item_state_update, 0);
                        childNodeChannel.sendNodeBundle(valueMap, tag);
                    }
                }
                mEditorTrackView.refreshSelectView(mBaseUIClip, true);
            }

        }

        @Override
        public void rightHandChange(int slidStatus, long pressCoordinateX, BaseUIClip mBaseUIClip) {
            if (mBaseUIClip != null) {
                if (!"sign".equals(mBaseUIClip.getType())) {
                    return;
                }
                if (mEditContext.getSliceSign().mChooseSlice != null) {
                    mEditContext.getSliceSign().mChooseSlice.sliceEndIndex = mBaseUIClip.getOutPoint();
                    mEditContext.getSliceSign().syncDataContainer(mEditContext.getSliceSign().mChooseSlice);
                    if (mEditContext.getSliceSign().mChooseSlice.getStatus() == 0) {
                        mEditContext.getSliceSign().mChooseSlice.setStatus(-4);
                        valueMap.clear();
                        valueMap.put(INodeHelper.NodeHelperEvent.helper_event_track_right_range_update,
                            0);
                        childNodeChannel.sendNodeBundle(valueMap, tag);
                        valueMap.clear();
                        valueMap.put(INodeHelper.NodeHelperEvent.helper_event_track_item_state_update, 0);
                        childNodeChannel.sendNodeBundle(valueMap, tag);
                    }
                }
                mEditorTrackView.refreshSelectView(mBaseUIClip, false);
            }
        }

        @Override
        public void handUp(BaseUIClip mBaseUIClip, long pressCoordinateX, boolean left) {
        }
    };
    /**
     * Listens to the multi-track view's scrolling and clicks, and forwards them to the timeline
     * and to the parent through the channel.
     */
    private final TrackViewLayout.OnTrackViewScrollListener trackViewScroller =
        new TrackViewLayout.OnTrackViewScrollListener() {
            @Override
            public void scrollX(int scrollPosition, int oldScrollX, boolean fromUser) {
                // Only scrolls not made by the user are followed, and only while mSeekFlag is
                // FLAG_TRACK_VIEW: the timeline smooth-scrolls to match and the core timeline's
                // current position is sent as helper_event_track_scroll.
                if (!fromUser) {
                    if (mSeekFlag == FLAG_TRACK_VIEW) {
                        mEditorTrackTimeLine.smoothScrollTo(scrollPosition);
                        valueMap.clear();
                        valueMap.put(INodeHelper.NodeHelperEvent.helper_event_track_scroll,
                            mEditContext.getCoreTimeLine().getCurrentPosition());
                        childNodeChannel.sendNodeBundle(valueMap, tag);
                    }
                }

            }

            @Override
            public void startScroll() {
                // Marks the track view as the scroll source and stops playback, so playback
                // progress no longer scrolls the timeline during the drag.
                mSeekFlag = FLAG_TRACK_VIEW;
                if (mEditContext.getEditorEngine().isPlaying()) {
                    mEditContext.getEditorEngine().stop();
                }
                YOneLogger.e("---------startScroll:---");
            }

            @Override
            public void clickOutSide() {
                // Hides the timeline's span view, then tells the parent about the outside click
                // with a zero value.
                mEditorTrackTimeLine.notShowSpanView();
                valueMap.clear();
                valueMap.put(INodeHelper.NodeHelperEvent.helper_event_engine_outside, 0);
                childNodeChannel.sendNodeBundle(valueMap, tag);
            }

            @Override
            public void onTrackViewLongClick(BaseUIClip currentBaseUIClip) {
                // A long click on a clip with a non-empty type only runs clickOutSide.
                if (currentBaseUIClip == null) return;
                if (TextUtils.isEmpty(currentBaseUIClip.getType())) return;
                clickOutSide();
            }

            // Opens the text-switch dialog for "caption" clips only. That happens in explain mode
            // with flow mode 1, or in create mode with flow mode 2.
            @Override
            public void longClick(BaseUIClip currentBaseUIClip) {
                if (currentBaseUIClip == null) return;
                String type = currentBaseUIClip.getType();
                if (TextUtils.isEmpty(type)) return;
                boolean picAbleLongClick =
                    mEditContext.getEditorMode() == YoneEditorContext.EditorMode.mode_explain
                        || mEditContext.getEditorMode() == YoneEditorContext.EditorMode.mode_create;
                if (picAbleLongClick) {
                    if (type.equals("caption")) {
                        boolean canShow =
                            (mEditContext.getEditorMode() == YoneEditorContext.EditorMode.mode_explain && parentNodeFlowMode == 1)
                                || (parentNodeFlowMode == 2
                                && mEditContext.getEditorMode() == YoneEditorContext.EditorMode.mode_create);
                        if (canShow) {
                            // After an edit in the dialog, the callback refreshes the track view's
                            // selection with the clip it returns.
                            swithEditTextDialog.setSwitchLogicCallBack((SwithEditTextDialog.ISwitchLogicDialogInfoCallback) clip -> mEditorTrackView.refreshSelectView(clip, false));
                            YOneLogger.e("-----tt:" + currentBaseUIClip.getClipIndexInTrack());
                            // Clips on the auto-caption track take their text description from
                            // getAutoTextDesc; all other tracks use getTextDesc, both indexed by
                            // the clip's position in its track.
                            YOneTransferCore.YOneAITextDesc mYOneTextDesc = (currentBaseUIClip.getTrackIndex() == mEditContext.getSupply().getAutoCaptionTrackIndex()) ? mEditContext.getTxtSign().getAutoTextDesc(currentBaseUIClip.getClipIndexInTrack()) : mEditContext.getTxtSign().getTextDesc(currentBaseUIClip.getClipIndexInTrack());
                            swithEditTextDialog.setPreText(currentBaseUIClip, mYOneTextDesc);
                            swithEditTextDialog.show();
                        }
                    }
                }
            }


        };
    /**
     * Drag listener for the track view: selection changes update the context's current clip, and a
     * finished drag moves the clip through the view helper.
     */
    TrackViewLayout.OnTrackViewDragListener trackViewDrager =
        new TrackViewLayout.OnTrackViewDragListener() {

            // Every selection is stored in the context, audio clips included, but audio returns
            // before any scroll or bundle. In flow modes 2, 3 and 5 the timeline scrolls to the
            // clip start, then helper_event_track_select_clip is sent with the clip's in point.
            @Override
            public void onSelectClip(BaseUIClip currentBaseUIClip) {
                YOneLogger.e("--11--------onSelectClip");
                mEditContext.setCurrentUIClip(currentBaseUIClip);
                if ("audio".equals(currentBaseUIClip.getType())) {
                    return;
                }
                if (parentNodeFlowMode == 2
                    || parentNodeFlowMode == 3
                    || parentNodeFlowMode == 5) {
                    mEditorTrackTimeLine.scrollToFromUser(currentBaseUIClip.getInPoint());
                }
                valueMap.clear();
                valueMap.put(INodeHelper.NodeHelperEvent.helper_event_track_select_clip,
                    currentBaseUIClip.getInPoint());
                childNodeChannel.sendNodeBundle(valueMap, tag);
            }

            // Finishes a drag. The clip's timeline region is found by its old track and in point
            // before the helper moves the clip. Types without a code keep -1 in the lookup. The
            // helper does the move and the track duration is rechecked. Video, image and audio
            // clips may not add tracks; other types may, and a put raises the maximum track count.
            // The clip's track type is then reloaded, the engine seeks to 0, and the helper's
            // result is returned.
            @Override
            public Object dragEnd(BaseUIClip mClip, int newTrackIndex, long newInPoint,
                                  boolean isPut) {
                YOneLogger.e("----------zz--------dragEnd");
                if (mClip == null) {
                    return null;
                }
                LogUtils.d("dragEnd: beforeTrackIndex: " + mClip.getTrackIndex() +
                    " beforeInPoint: " + mClip.getInPoint() + " newTrackIndex: " + newTrackIndex +
                    " newInPoint: " + newInPoint);
                String dragType = mClip.getType();
                int trackIndex = mClip.getTrackIndex();
                int trackType = -1;
                if ("caption".equals(dragType)) {
                    trackType = 1;
                } else if ("compound_caption".equals(dragType)) {
                    trackType = 2;
                } else if ("sticker".equals(dragType)) {
                    trackType = 3;
                } else if ("video".equals(dragType) || "image".equals(dragType)) {
                    trackType = 4;
                    trackIndex++;
                }
                LineRegionClip lineRegionClip =
                    mEditorTrackTimeLine.findRegionClip(trackType, trackIndex, mClip.getInPoint());
                if (lineRegionClip != null) {
                    // The region keeps the one-row offset: the new track index plus one. Its end
                    // is the new in point plus the trimmed length. Example: newInPoint 1_000_000
                    // with trim 0 to 2_500_000 gives an end of 3_500_000.
                    lineRegionClip.setTrackIndex(newTrackIndex + 1);
                    lineRegionClip.setInPoint(newInPoint);
                    lineRegionClip.setOutPoint(newInPoint + mClip.getTrimOut() - mClip.getTrimIn());
                }
                Object mOnline = viewHelper.dealWidthTrackDragEnd(dragType, mClip, newInPoint,
                    newTrackIndex, mTimeline);
                viewHelper.checkTrackDuration();
                if ("video".equals(dragType) || "image".equals(dragType) || "audio".equals(mClip.getType())) {
                    mEditorTrackView.setCanIncreaseTrackCount(false);
                } else {
                    mEditorTrackView.setCanIncreaseTrackCount(true);
                    if (isPut) {
                        mEditorTrackView.increaseMaxTrackCount();
                    }
                }
                mEditorTrackView.setData(TrackViewDataHelper.getInstance().getTrackData(mClip.getType()),
                    mTimeline.getDuration(), mClip.getType());
                // After every drag the engine seeks back to the start of the timeline.
                mEditContext.getEditorEngine().seekTimeline(0);
                return mOnline;
            }

            // Clears the context's current UI clip when nothing is selected.
            @Override
            public void onUnselectedClip() {
                YOneLogger.e("--11--------onUnselectedClip");
                mEditContext.setCurrentUIClip(null);
            }

            @Override
            public void dragToEnd(boolean isDrag) {
            }
        };

    /**
     * Loads the main track clips and the operation duration into the timeline, then clears the
     * track view and rebuilds its width from the timeline duration before giving it the core
     * timeline.
     */
    private void initEditorTimeline(List<ITrackClip> clips) {
        mEditorTrackTimeLine.setMainTrackList(clips);
        mEditorTrackTimeLine.setOperationDuration(mTimeline.getDuration());
        mEditorTrackView.clear();
        mEditorTrackView.initWidth(mTimeline.getDuration(), 0);
        mEditorTrackView.setTimeline(mEditContext.getCoreTimeLine());
    }

    /**
     * Attaches the hand, scroll and drag listeners to the track view. On the timeline it sets the
     * operation, click, scroll and trim listeners; the operation and trim listeners hold state of
     * their own.
     */
    private void initListener() {

        mEditorTrackView.setOnHandChangeListener(onHandChangeListener);
        mEditorTrackView.setOnTrackViewScrollListener(trackViewScroller);
        mEditorTrackView.setOnTrackViewDragListener(trackViewDrager);
        mEditorTrackTimeLine.setOperationListener(new OperationListener() {
            // Parameter map reused on every scroll; cleared and refilled before each send.
            Map<String, Object> mapValue = new HashMap<>();
            @Override
            public void onTimeScroll(long timelinePosition, boolean isSeek, int scrollX,
                                     int unCode) {
                // Positions at or past the end are pulled back 4 * 1000 units before the duration.
                // Example: duration 10_000_000 and position 10_000_000 give 9_996_000.
                if (mTimeline != null && timelinePosition >= mTimeline.getDuration()) {
                    timelinePosition = mTimeline.getDuration() - 4 * 1000;
                }
                // In flow modes 2, 3 and 5, while caption position editing is on, each scroll
                // first sends helper_event_engine_outside; its value is the key itself.
                if (mEditContext != null && mEditContext.getSupply() != null && (parentNodeFlowMode == 3 || parentNodeFlowMode == 2 || parentNodeFlowMode == 5)
                    && mEditContext.getSupply().isIntoCaptionPosEdit()) {
                    valueMap.clear();
                    valueMap.put(INodeHelper.NodeHelperEvent.helper_event_engine_outside, INodeHelper.NodeHelperEvent.helper_event_engine_outside);
                    childNodeChannel.sendNodeBundle(valueMap, tag);
                }
                valueMap.clear();
                mapValue.clear();
                mapValue.put("param_01", isSeek);
                mapValue.put("param_02", timelinePosition);
                // FLAG_SEQ smooth-scrolls the track view to the main track's x and FLAG_PLAY jumps
                // there. FLAG_TRACK_VIEW smooth-scrolls only when the track view is not already at
                // scrollX.
                if (mSeekFlag == FLAG_SEQ) {
                    mEditorTrackView.smoothScrollToByMainTrack(scrollX);
                } else if (mSeekFlag == FLAG_PLAY) {
                    mEditorTrackView.scrollToByMainTrack(scrollX);
                } else {
                    if (scrollX != mEditorTrackView.getHorizontalScrollX()) {
                        mEditorTrackView.smoothScrollView(scrollX);
                    }
                }
                // With no main clip selected and a drag view present, the drag clip's keyframes
                // are checked only when the position lies inside its in and out points, and
                // param_03 marks that a drag view exists.
                if (mEditorTrackTimeLine.getMainSelectedClip() == null) {
                    if (mEditorTrackView.hasDragView()) {
                        BaseItemView dragView = mEditorTrackView.getDragView();
                        BaseUIClip mClip = dragView.getBaseUIClip();
                        if (mClip != null && timelinePosition >= mClip.getInPoint() && timelinePosition <= mClip.getOutPoint()) {
                            dragView.checkKeyFrame(timelinePosition);
                        }
                        mapValue.put("param_03", 0);
                    }
                }
                // Two bundles per scroll: the seek flag and clamped position in mapValue, then the
                // core timeline's current position, which can differ from the clamped value.
                valueMap.put(INodeHelper.NodeHelperEvent.helper_event_engine_ontimescroll, mapValue);
                childNodeChannel.sendNodeBundle(valueMap, tag);
                valueMap.clear();
                valueMap.put(INodeHelper.NodeHelperEvent.helper_event_track_scroll,
                    mEditContext.getCoreTimeLine().getCurrentPosition());
                childNodeChannel.sendNodeBundle(valueMap, tag);
            }

            // Only logs the move and returns false.
            @Override
            public boolean onThumbnailMove(int fromIndex, int toIndex) {
                LogUtils.d("Move clip from=" + fromIndex + ",to=" + toIndex);
                return false;
            }

            // A null clip selects index 0; the video clip is read from track 0, and the context's
            // current video clip changes only when one is found. The selection-changed bundle is
            // sent in every case.
            @Override
            public void onSelectedChanged(ITrackClip clip) {
                LogUtils.d("onSelectedChanged");
                int selectedClipIndex = clip != null ? clip.getIndexInTrack() : 0;
                MeicamVideoClip currentVidoeClip =
                    mEditContext.getEditorEngine().getVideoClip(0, selectedClipIndex);
                if (currentVidoeClip != null) {
                    mEditContext.setCurrentVideoClip(currentVidoeClip);
                }
                valueMap.clear();
                valueMap.put(INodeHelper.NodeHelperEvent.helper_event_engine_track_selectedchanged, 0);
                childNodeChannel.sendNodeBundle(valueMap, tag);
            }
        });
        mEditorTrackTimeLine.setMainTrackClickListener(new OnTrackClickListener() {
            @Override
            public void onThumbnailClick(ITrackClip seekClip, boolean isClipClick, boolean speedClick) {

            }

            @Override
            public void onThumbnailTailClick(int index, ThumbnailClip.TailInfo tailInfo) {
            }

            @Override
            public void onAddThumbnailClick() {
            }

            @Override
            public void onPipIconClick(int index, long inPoit) {

            }

            @Override
            public void toggleOriginalVoice(boolean original) {
            }
        });
        // Any seeking report, whatever its argument, switches mSeekFlag to FLAG_SEQ; stopping the
        // scroll leaves the flag unchanged.
        mEditorTrackTimeLine.setOnScrollListener(new MYEditorTimeLine.OnScrollListener() {
            @Override
            public void onSeekingTimeline(boolean seekingTimeline) {
                mSeekFlag = FLAG_SEQ;
            }

            @Override
            public void onScrollStopped() {
            }
        });
        // Keeps state between trim start and completion: offset holds the clip length at start and
        // its change at completion, and originOutPoint is the out point at start.
        mEditorTrackTimeLine.setThumbnailTrimListener(new OnThumbnailTrimListener() {
            long offset = 0;
            long originOutPoint = 0;
            long originInPoint = 0;

            @Override
            public void onThumbnailTrimStart(ITrackClip clip, boolean isLeft) {
                originOutPoint = clip.getOutPoint();
                originInPoint = clip.getInPoint();
                offset = clip.getOutPoint() - clip.getInPoint();
                // The trim value sent at start is 60 * 1000 * 1000 for non-video clips; for video
                // it is 0 on the left side and the original duration on the right.
                long newOut = 60 * 1000 * 1000;
                if (isLeft) {
                    if ("video".equals(clip.getType())) {
                        newOut = 0;
                    }
                } else {
                    if ("video".equals(clip.getType())) {
                        newOut = clip.getOriginalDuration();
                    }
                }
                mEditContext.getEditorEngine().changeVideoClipTrim(clip.getIndexInTrack(), newOut, isLeft);
            }

            @Override
            public void onThumbnailTrim(ITrackClip clip, boolean isSeek) {
                // Sends a seek only while the engine is not playing. A seek trim sends the in
                // point plus trimIn, otherwise the out point minus 5.
                if (!mEditContext.getEditorEngine().isPlaying() && mTimeline != null) {
                    long seek = isSeek ? clip.getInPoint() + clip.getTrimIn() : clip.getOutPoint() - 5;
                    valueMap.clear();
                    valueMap.put(INodeHelper.NodeHelperEvent.helper_event_engine_track_thumbnailtrim, seek);
                    childNodeChannel.sendNodeBundle(valueMap, tag);
                }
            }

            @Override
            public void onThumbnailTrimComplete(ITrackClip clip, boolean isLeft) {
                // The stored length becomes the change in length. Example: 0 to 4_000_000 at start
                // and 0 to 3_000_000 at the end give offset -1_000_000, applied from
                // originOutPoint 4_000_000.
                offset = clip.getOutPoint() - clip.getInPoint() - offset;
                // Video clips send trimIn for a left trim and trimOut for a right trim; other
                // clips always send trimOut.
                long newTrim = "video".equals(clip.getType()) ? (isLeft ? clip.getTrimIn() :
                    clip.getTrimOut()) : clip.getTrimOut();
                mEditContext.getEditorEngine().timelineAddOrSubtract(originOutPoint, offset);
                mEditContext.getEditorEngine().changeVideoClipTrim(clip.getIndexInTrack(), newTrim, isLeft);
                viewHelper.checkTrackDuration();
                // The track view width is rebuilt after the duration check so it matches the new
                // timeline length.
                mEditorTrackView.initWidth(mTimeline.getDuration(), 0);
                // Keyframes, the thumbnail, keyframe selection and transitions are updated only
                // when the context has a current video clip; the keyframe shift uses the same
                // offset.
                if (mEditContext.getCurVideoClip() != null) {
                    mEditContext.getEditorEngine().checkKeyFrame(mEditContext.getCurVideoClip(), offset, isLeft);
                    mEditorTrackTimeLine.updateThumbnail(clip, false);
                    mEditorTrackTimeLine.checkKeyFrameSelected(mTimeline.getCurrentPosition());
                    viewHelper.updateTransitionByVideoClipDuration(mTimeline, clip.getIndexInTrack());
                }
            }
        });
    }
}
