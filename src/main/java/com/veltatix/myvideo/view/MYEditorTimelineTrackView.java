/*
 * Wraps the shared track layout and records which kind of track was last shown and whether it was
 * given any rows, so other code can ask what is on screen. Every way of showing rows ends in
 * setData: setTrackViewLayoutData forwards to it, and showPipTrackView builds video rows and
 * passes them in. setData stores the type and the visibility flag before handing the rows to the
 * parent. clear resets both before the parent clears, so the queries then report nothing shown.
 */
package com.veltatix.myvideo.view;

import android.content.Context;
import android.util.AttributeSet;

import com.veltatix.engine.bean.MeicamTimeline;
import com.veltatix.myvideo.ui.bean.BaseUIClip;
import com.veltatix.myvideo.ui.trackview.TrackViewLayout;
import com.veltatix.myvideo.util.TrackViewDataHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The track view of the editor: the rows of one kind of track (audio, captions, effects, picture in
 * picture...) for the timeline being edited.
 */
public class MYEditorTimelineTrackView extends TrackViewLayout {
    private MeicamTimeline mTimeline;
    private String mShowType;
    private boolean mShowTrackView;

    public MYEditorTimelineTrackView(Context context) {
        super(context);
    }

    public MYEditorTimelineTrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MYEditorTimelineTrackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTimeline(MeicamTimeline timeline) {
        mTimeline = timeline;
    }

    @Override
    public void setData(Map<Integer, List<BaseUIClip>> trackData, long duration, String type) {
        mShowType = type;
        // True only for a non-null, non-empty map; an empty map still reaches the parent but
        // leaves the view reported as not shown.
        mShowTrackView = trackData != null && !trackData.isEmpty();
        super.setData(trackData, duration, type);
    }

    /**
     * Goes through setData rather than the parent, so the type and visibility bookkeeping is kept
     * for this path too.
     */
    public void setTrackViewLayoutData(HashMap<Integer, List<BaseUIClip>> trackData, long duration, String type) {
        setData(trackData, duration, type);
    }

    /**
     * Shows the picture-in-picture tracks (video tracks above the main one) of the timeline.
     */
    public void showPipTrackView(MeicamTimeline timeline) {
        // A null argument keeps the timeline set earlier by setTimeline or an earlier call; if
        // there is none, the method returns and the view is left unchanged.
        if (timeline != null) {
            mTimeline = timeline;
        }
        if (mTimeline == null) {
            return;
        }
        // Rows come from the shared helper under the key "video" and span the timeline's duration;
        // the type "video" makes isShowPipTrackView true whenever those rows are non-empty.
        setData(TrackViewDataHelper.getInstance().getTrackData("video"), mTimeline.getDuration(), "video");
    }

    @Override
    public void clear() {
        mShowType = null;
        mShowTrackView = false;
        super.clear();
    }

    /**
     * Whether rows with clips are shown.
     */
    public boolean isShowTrackView() {
        return mShowTrackView;
    }

    public boolean isShowPipTrackView() {
        // Needs both rows and a video or image type, e.g. captions with rows give false, and video
        // with an empty map gives false.
        return mShowTrackView && ("video".equals(mShowType) || "image".equals(mShowType));
    }
}
