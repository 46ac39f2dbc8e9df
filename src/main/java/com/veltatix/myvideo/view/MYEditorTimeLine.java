/*
 * Hosts a horizontally scrolling strip of main-track clips under a fixed centre line, with two
 * square buttons at the sides. Clip times in microseconds become pixels through
 * PixelPerMicrosecondUtil; the strip has half the view's width of padding at each end, so the
 * scroll x is exactly the pixel length of the time under the centre line. Public methods edit
 * mClips or the region lists, and relayoutFrom packs clips end to end again before layout and
 * redraw are requested. TimelineScrollView reports scroll positions, scroll stops and pinch zoom,
 * while MainTrackView draws everything and turns taps, handle drags and long-press moves into
 * listener calls. The zoom listener is registered only while the view is attached.
 */
package com.veltatix.myvideo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.meicam.sdk.NvsIconGenerator;
import com.veltatix.engine.EditorEngine;
import com.veltatix.myvideo.ui.bean.ITrackClip;
import com.veltatix.myvideo.ui.bean.KeyFrameInfo;
import com.veltatix.myvideo.ui.bean.LineRegionClip;
import com.veltatix.myvideo.ui.bean.ThumbnailClip;
import com.veltatix.myvideo.ui.trackview.impl.OnThumbnailTrimListener;
import com.veltatix.myvideo.ui.trackview.impl.OnTrackClickListener;
import com.veltatix.myvideo.ui.trackview.impl.OperationListener;
import com.veltatix.myvideo.util.PixelPerMicrosecondUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Main track of the editor: the clips of video track 0 laid end to end as a thumbnail strip that
 * scrolls under a fixed centre line, with the effect region lines under it. A clip is selected by
 * a click and can then be trimmed with its two handles; a long press drags it to another place.
 */
public class MYEditorTimeLine extends FrameLayout {
    /**
     * Sizes in dp, turned into pixels through dp().
     */
    private static final int TRACK_HEIGHT_DP = 48;
    private static final int REGION_LINE_DP = 3;
    private static final int HANDLE_WIDTH_DP = 14;
    /**
     * Shortest clip a trim can leave: 0.1 s.
     */
    private static final long MIN_CLIP_DURATION = 100 * 1000L;

    /**
     * Track order: after relayoutFrom each clip's index in this list equals its indexInTrack and
     * its in point equals the previous clip's out point.
     */
    private final List<ITrackClip> mClips = new ArrayList<>();
    /**
     * The region setters store the caller's list as given, with no copy, and updateSignRegion
     * changes mSignRegion in place.
     */
    private List<LineRegionClip> mCaptionRegion = new ArrayList<>();
    private List<LineRegionClip> mCompoundCaptionRegion = new ArrayList<>();
    private List<LineRegionClip> mStickerRegion = new ArrayList<>();
    private List<LineRegionClip> mSignRegion = new ArrayList<>();
    private List<LineRegionClip> mPipRegion = new ArrayList<>();
    /**
     * Timeline length in microseconds. relayoutFrom only raises it; the end of a trim sets it to
     * the last clip's out point.
     */
    private long mOperationDuration;
    /**
     * Null or a clip in mClips; setMainTrackList and deleteMainTrackClip drop it when it leaves
     * the list.
     */
    private ITrackClip mSelectedClip;
    private boolean mOptMain = true;
    private boolean mOriginalVoiceOpen = true;
    /**
     * Set while a scroll is made by code, so the scroll is reported as not from the user.
     */
    private boolean mScrollByCode;
    /**
     * Timeline position under the centre line, kept across zoom changes.
     */
    private long mCurrentPosition;
    /**
     * A zoom changes the strip's width, so it is measured again; the scroll is restored to the
     * remembered time after that layout. The position is copied first so scroll changes caused by
     * the new layout cannot change the target.
     */
    private final PixelPerMicrosecondUtil.PixelPerMicrosecondChangeListener mZoomListener = (pixelPerMicrosecond, scale) -> {
        MYEditorTimeLine.this.mTrackView.requestLayout();
        MYEditorTimeLine.this.mTrackView.invalidate();
        long position = mCurrentPosition;
        post(() -> scrollTo(position));
    };

    private final TimelineScrollView mScrollView;
    private final MainTrackView mTrackView;
    private final TextView mOriginalVoiceView;
    private final TextView mAddView;
    private final float mDensity;

    private OperationListener mOperationListener;
    private OnThumbnailTrimListener mThumbnailTrimListener;
    private OnTrackClickListener mMainTrackClickListener;
    private OnScrollListener mOnScrollListener;

    public interface OnScrollListener {
        /**
         * The user has started to move the timeline.
         */
        void onSeekingTimeline(boolean seekingTimeline);

        void onScrollStopped();
    }

    public MYEditorTimeLine(Context context) {
        this(context, null);
    }

    public MYEditorTimeLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MYEditorTimeLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDensity = context.getResources().getDisplayMetrics().density;
        // Must run before any time is turned into pixels, including the first measure of the
        // strip.
        PixelPerMicrosecondUtil.init(context);
        mScrollView = new TimelineScrollView(context);
        mScrollView.setHorizontalScrollBarEnabled(false);
        mScrollView.setOverScrollMode(OVER_SCROLL_NEVER);
        mTrackView = new MainTrackView(context);
        // The strip wraps its content width, so its onMeasure decides how far the timeline can
        // scroll.
        mScrollView.addView(mTrackView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        View centerLine = new View(context);
        centerLine.setBackgroundColor(Color.WHITE);
        // Added after the scroll view so it draws above the strip, marking the time reported by
        // onTimeScroll.
        addView(centerLine, new LayoutParams(dp(2), LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL));

        mOriginalVoiceView = createSideButton(context, Gravity.START | Gravity.CENTER_VERTICAL);
        mOriginalVoiceView.setOnClickListener(v -> {
            // The local state is flipped first so the label and the listener see the same value.
            mOriginalVoiceOpen = !mOriginalVoiceOpen;
            updateOriginalVoiceText();
            if (mMainTrackClickListener != null) {
                mMainTrackClickListener.toggleOriginalVoice(mOriginalVoiceOpen);
            }
        });
        updateOriginalVoiceText();
        mAddView = createSideButton(context, Gravity.END | Gravity.CENTER_VERTICAL);
        mAddView.setText("+");
        mAddView.setOnClickListener(v -> {
            if (mMainTrackClickListener != null) {
                mMainTrackClickListener.onAddThumbnailClick();
            }
        });
    }

    private TextView createSideButton(Context context, int gravity) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setTextSize(12);
        view.setBackgroundColor(0xCC333333);
        int size = dp(40);
        addView(view, new LayoutParams(size, size, gravity));
        return view;
    }

    private void updateOriginalVoiceText() {
        // One label for each state of the original voice.
        mOriginalVoiceView.setText(mOriginalVoiceOpen ? "原声" : "静音");
    }

    private int dp(float value) {
        // Rounds half up: 40 dp at density 2.625 is 105.0 + 0.5, which truncates to 105 px.
        return (int) (value * mDensity + 0.5f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The strip's onMeasure reads this view's width, so it is measured again once the new size
        // is in place.
        super.onSizeChanged(w, h, oldw, oldh);
        // The strip has half the width of empty space before and after the clips.
        post(mTrackView::requestLayout);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal on detach, so a detached timeline gets no zoom callbacks.
        PixelPerMicrosecondUtil.addPixelPerMicrosecondChangeListener(mZoomListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        PixelPerMicrosecondUtil.removePixelPerMicrosecondChangeListener(mZoomListener);
    }

    // ---------------------------------------------------------------- data

    public void setMainTrackList(List<ITrackClip> clips) {
        // Clips are copied into the own list but not renumbered or packed; their in and out points
        // are used as given.
        mClips.clear();
        if (clips != null) {
            mClips.addAll(clips);
        }
        // A selected clip that is no longer in the list would otherwise still be drawn and
        // trimmed.
        if (mSelectedClip != null && !mClips.contains(mSelectedClip)) {
            mSelectedClip = null;
        }
        mTrackView.requestLayout();
        mTrackView.invalidate();
    }

    /**
     * Sets the timeline duration the strip covers.
     */
    public void setOperationDuration(long duration) {
        mOperationDuration = duration;
        mTrackView.requestLayout();
        mTrackView.invalidate();
    }

    public int durationToLength(long duration) {
        return PixelPerMicrosecondUtil.durationToLength(duration);
    }

    public ITrackClip getMainSelectedClip() {
        return mSelectedClip;
    }

    public ITrackClip findMainTrackClip(int index) {
        // Out-of-range index gives null instead of an exception.
        if (index < 0 || index >= mClips.size()) {
            return null;
        }
        return mClips.get(index);
    }

    public void addMainTrackClip(int index, ITrackClip clip) {
        if (clip == null) {
            return;
        }
        // The index is clamped: -3 inserts at the head, any value past the end appends.
        int position = Math.max(0, Math.min(index, mClips.size()));
        mClips.add(position, clip);
        // Packs from the insertion point, so the new clip starts at the previous clip's out point
        // and all later clips move right by its length.
        relayoutFrom(position);
    }

    public void deleteMainTrackClip(int index) {
        if (index < 0 || index >= mClips.size()) {
            return;
        }
        // Packing from the same index closes the gap: later clips move left by the removed clip's
        // length.
        ITrackClip removed = mClips.remove(index);
        if (removed == mSelectedClip) {
            mSelectedClip = null;
        }
        relayoutFrom(index);
    }

    public void deleteMainTrackClip(ITrackClip clip) {
        // An unknown clip gives index -1, which the range check turns into no change.
        deleteMainTrackClip(mClips.indexOf(clip));
    }

    /**
     * Splits the clip at index: it keeps its head up to leftOutPoint / leftTrimOut, and a new clip
     * with the rest (from rightInPoint / rightTrimIn) is put after it.
     *
     * @return the new right part, or null when there is no clip at index
     */
    public ITrackClip splitMainTrackClip(int index, long leftOutPoint, long leftTrimOut, Long rightInPoint, Long rightTrimIn) {
        ITrackClip left = findMainTrackClip(index);
        // A missing right in point or trim in point means no split.
        if (left == null || rightInPoint == null || rightTrimIn == null) {
            return null;
        }
        // The right part takes the left clip's out and trim out before the left clip is shortened;
        // doing it later would copy the shortened ends.
        ThumbnailClip right = copyClip(left);
        right.setInPoint(rightInPoint);
        right.setOutPoint(left.getOutPoint());
        right.setTrimIn(rightTrimIn);
        right.setTrimOut(left.getTrimOut());
        left.setOutPoint(leftOutPoint);
        left.setTrimOut(leftTrimOut);
        mClips.add(index + 1, right);
        // Packing from the left clip places the right part at the left part's new out point: a
        // clip at 0–10 s cut at 4 s becomes 0–4 s and 4–10 s.
        relayoutFrom(index);
        return right;
    }

    /**
     * Builds a new ThumbnailClip; the thumbnail-only fields are taken only when the source is one.
     * Thumbnail info is the same object as the source's, while tail info is a new object instead
     * of the source's.
     */
    private ThumbnailClip copyClip(ITrackClip source) {
        ThumbnailClip copy = new ThumbnailClip();
        copy.setType(source.getType());
        copy.setInPoint(source.getInPoint());
        copy.setOutPoint(source.getOutPoint());
        copy.setTrimIn(source.getTrimIn());
        copy.setTrimOut(source.getTrimOut());
        copy.setOriginalDuration(source.getOriginalDuration());
        if (source instanceof ThumbnailClip) {
            ThumbnailClip thumbnailClip = (ThumbnailClip) source;
            copy.setAssetPath(thumbnailClip.getAssetPath());
            copy.setThumbNailInfo(thumbnailClip.getThumbNailInfo());
            copy.setTrackIndex(thumbnailClip.getTrackIndex());
            copy.getSpeedInfo().setSpeed(thumbnailClip.getSpeedInfo().getSpeed());
            copy.getSpeedInfo().setSpeedName(thumbnailClip.getSpeedInfo().getSpeedName());
            copy.setHasProp(thumbnailClip.getHasProp());
            copy.setVolume(thumbnailClip.getVolume());
            copy.setTailInfo(new ThumbnailClip.TailInfo());
        }
        return copy;
    }

    /**
     * Takes the new span of a clip, lays the following clips after it again and sets the total
     * duration.
     */
    public void changeMainTrackClipInAndOut(ITrackClip clip, Long duration) {
        if (duration != null) {
            // Null keeps the current duration; the packing below may still raise it.
            mOperationDuration = duration;
        }
        int index = mClips.indexOf(clip);
        // An unknown clip gives -1, and the whole track is packed from the first clip.
        relayoutFrom(Math.max(index, 0));
    }

    /**
     * Renumbers the clips and puts each one from index on right after the one before it.
     */
    private void relayoutFrom(int index) {
        // Every clip is renumbered, but only those from index on are moved. Each reads the out
        // point of the clip before it, already moved in this pass, so shifts cascade: lengths 3,
        // 5, 2 s with the first cut to 2 s give 0–2, 2–7, 7–9 s.
        for (int i = 0; i < mClips.size(); i++) {
            ITrackClip clip = mClips.get(i);
            clip.setIndexInTrack(i);
            if (i >= index) {
                long start = i > 0 ? mClips.get(i - 1).getOutPoint() : 0;
                long length = clip.getOutPoint() - clip.getInPoint();
                clip.setInPoint(start);
                clip.setOutPoint(start + length);
            }
        }
        if (!mClips.isEmpty()) {
            // The duration only grows here; a shorter track keeps the longer value until something
            // sets it explicitly.
            mOperationDuration = Math.max(mOperationDuration, mClips.get(mClips.size() - 1).getOutPoint());
        }
        mTrackView.requestLayout();
        mTrackView.invalidate();
    }

    /**
     * Redraws a clip; with select true it also becomes the selected clip.
     */
    public void updateThumbnail(ITrackClip clip, boolean select) {
        // Only a clip in the track can become selected; otherwise the call only redraws.
        if (select && clip != null && mClips.contains(clip)) {
            mSelectedClip = clip;
        }
        mTrackView.invalidate();
    }

    public ThumbnailClip.TailInfo findThumbnailTailInfo(int index) {
        ITrackClip clip = findMainTrackClip(index);
        if (clip instanceof ThumbnailClip) {
            return ((ThumbnailClip) clip).getTailInfo();
        }
        // Null for an index outside the track or a clip that is not a ThumbnailClip.
        return null;
    }

    public void updateThumbnailTailInfo(int index) {
        mTrackView.invalidate();
    }

    /**
     * Selects the key frame of the selected clip that lies under the given timeline position.
     */
    public void checkKeyFrameSelected(long timelinePosition) {
        if (mSelectedClip == null) {
            return;
        }
        KeyFrameInfo keyFrameInfo = mSelectedClip.getKeyFrameInfo();
        if (keyFrameInfo == null) {
            return;
        }
        // Converts timeline time to the clip's source time: a clip at 10 s with trim in 2 s and
        // position 13 s gives 5 s. The tolerance is 4 dp expressed as time at the current zoom.
        long clipTime = timelinePosition - mSelectedClip.getInPoint() + mSelectedClip.getTrimIn();
        keyFrameInfo.select(clipTime, PixelPerMicrosecondUtil.lengthToDuration(dp(4)));
        mTrackView.invalidate();
    }

    // ---------------------------------------------------------------- regions

    public void setCaptionRegion(List<LineRegionClip> region) {
        // Null becomes an empty list, so drawing and lookups never meet null.
        mCaptionRegion = region == null ? new ArrayList<>() : region;
    }

    public void setCompoundCaptionRegion(List<LineRegionClip> region) {
        mCompoundCaptionRegion = region == null ? new ArrayList<>() : region;
    }

    public void setStickerRegion(List<LineRegionClip> region) {
        mStickerRegion = region == null ? new ArrayList<>() : region;
    }

    public void setSignRegion(List<LineRegionClip> region) {
        mSignRegion = region == null ? new ArrayList<>() : region;
    }

    public void setPipRegion(List<LineRegionClip> region) {
        mPipRegion = region == null ? new ArrayList<>() : region;
    }

    public void updateEffectRegion() {
        mTrackView.invalidate();
    }

    /**
     * Replaces the sign region on the same track that starts or ends where the given one does;
     * with remove true it is only taken out.
     */
    public void updateSignRegion(LineRegionClip region, boolean remove) {
        if (region == null) {
            return;
        }
        // Runs backwards so removing an entry does not skip the next one. A match on the same
        // track with either the same start or the same end is removed.
        for (int i = mSignRegion.size() - 1; i >= 0; i--) {
            LineRegionClip old = mSignRegion.get(i);
            if (old.getTrackIndex() == region.getTrackIndex()
                    && (old.getInPoint() == region.getInPoint() || old.getOutPoint() == region.getOutPoint())) {
                mSignRegion.remove(i);
            }
        }
        // With remove true the matching regions are only deleted and nothing is added.
        if (!remove) {
            mSignRegion.add(region);
        }
        mTrackView.invalidate();
    }

    /**
     * @param type 1 caption, 2 compound caption, 3 sticker, 4 picture in picture, 5 sign
     */
    public LineRegionClip findRegionClip(int type, int trackIndex, long inPoint) {
        List<LineRegionClip> list;
        switch (type) {
            case LineRegionClip.REGION_TYPE_CAPTION:
                list = mCaptionRegion;
                break;
            case LineRegionClip.REGION_TYPE_COMPOUND_CAPTION:
                list = mCompoundCaptionRegion;
                break;
            case LineRegionClip.REGION_TYPE_STICKER:
                list = mStickerRegion;
                break;
            case LineRegionClip.REGION_TYPE_PIP:
                list = mPipRegion;
                break;
            case LineRegionClip.REGION_TYPE_SIGN:
                list = mSignRegion;
                break;
            default:
                return null;
        }
        // First region on the track whose start equals inPoint exactly; any other start gives
        // null.
        for (LineRegionClip clip : list) {
            if (clip.getTrackIndex() == trackIndex && clip.getInPoint() == inPoint) {
                return clip;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- selection

    /**
     * Selects the main-track clip under the timeline position.
     */
    public void showSpanView(long timelinePosition, boolean notify) {
        ITrackClip clip = findClipAt(timelinePosition);
        // No clip at the position leaves the selection as it was.
        if (clip == null) {
            return;
        }
        mSelectedClip = clip;
        mTrackView.invalidate();
        // notify false changes the selection silently, for callers that already know about it.
        if (notify && mOperationListener != null) {
            mOperationListener.onSelectedChanged(clip);
        }
    }

    public void notShowSpanView() {
        mSelectedClip = null;
        mTrackView.invalidate();
    }

    /**
     * Back to the plain main track: nothing selected.
     */
    public void toMainMenu() {
        notShowSpanView();
    }

    /**
     * With true the main-track operations are offered: trimming, moving, the original voice and
     * add buttons; with false the strip only scrolls and selects.
     */
    public void switchOptMain(boolean optMain) {
        mOptMain = optMain;
        // The buttons leave the layout; the trim handles are drawn and hit only while this is
        // true.
        mOriginalVoiceView.setVisibility(optMain ? VISIBLE : GONE);
        mAddView.setVisibility(optMain ? VISIBLE : GONE);
        mTrackView.invalidate();
    }

    private ITrackClip findClipAt(long timelinePosition) {
        for (ITrackClip clip : mClips) {
            // Half-open span: a time equal to a clip's out point belongs to the next clip, and the
            // end of the track finds none.
            if (timelinePosition >= clip.getInPoint() && timelinePosition < clip.getOutPoint()) {
                return clip;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- scrolling

    /**
     * Puts the given timeline position under the centre line (a scroll made by code).
     */
    public void scrollTo(long timelinePosition) {
        // The scroll view calls onScrollChanged inside this scrollTo when the position changes, so
        // the flag marks that callback as not from the user; it is cleared right after.
        mScrollByCode = true;
        mScrollView.scrollTo(durationToLength(timelinePosition), 0);
        mScrollByCode = false;
    }

    public void scrollToFromUser(long timelinePosition) {
        // Without the flag this scroll is reported to onTimeScroll as coming from the user.
        mScrollView.scrollTo(durationToLength(timelinePosition), 0);
    }

    public void smoothScrollTo(int scrollX) {
        mScrollByCode = true;
        // Jumps at once with the flag set, so it is reported as not from the user.
        mScrollView.scrollTo(scrollX, 0);
        mScrollByCode = false;
    }

    public void smoothScrollToFromUser(int scrollX) {
        // An animated scroll runs over several later frames, each reported as from the user.
        mScrollView.smoothScrollTo(scrollX, 0);
    }

    private long scrollXToDuration(int scrollX) {
        // Clamped to 0 and, once a duration is known, to it: a scroll past the end reports the
        // duration itself.
        long position = PixelPerMicrosecondUtil.lengthToDuration(scrollX);
        if (position < 0) {
            position = 0;
        }
        if (mOperationDuration > 0 && position > mOperationDuration) {
            position = mOperationDuration;
        }
        return position;
    }

    // ---------------------------------------------------------------- listeners

    public void setOperationListener(OperationListener listener) {
        mOperationListener = listener;
    }

    public void setThumbnailTrimListener(OnThumbnailTrimListener listener) {
        mThumbnailTrimListener = listener;
    }

    public void setMainTrackClickListener(OnTrackClickListener listener) {
        mMainTrackClickListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    private class TimelineScrollView extends HorizontalScrollView {
        /**
         * Polls every 100 ms after the finger lifts; two equal readings in a row mean a fling has
         * stopped. mLastX goes back to -1 so the next poll series starts fresh.
         */
        private final Runnable mStopCheck = new Runnable() {
            private int mLastX = -1;

            @Override
            public void run() {
                if (getScrollX() == mLastX) {
                    mLastX = -1;
                    if (mOnScrollListener != null) {
                        mOnScrollListener.onScrollStopped();
                    }
                } else {
                    mLastX = getScrollX();
                    postDelayed(this, 100);
                }
            }
        };
        /**
         * Set on the first down or move of a gesture so onSeekingTimeline(true) is sent once per
         * gesture.
         */
        private boolean mUserTouching;
        /**
         * Two fingers pinch the timeline to zoom it.
         */
        private final ScaleGestureDetector mScaleDetector;

        TimelineScrollView(Context context) {
            super(context);
            mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // Scale factors multiply, so pinches add up; the change reaches mZoomListener,
                    // which measures again and restores the position.
                    PixelPerMicrosecondUtil.setScale(PixelPerMicrosecondUtil.getScale() * detector.getScaleFactor());
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // A second finger makes this view take the gesture, so the strip below never gets a
            // trim or tap from a pinch.
            if (ev.getPointerCount() > 1) {
                mScaleDetector.onTouchEvent(ev);
                return true;
            }
            return super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // While a pinch runs, single-finger events still go to the detector so it can end the
            // pinch and no scroll starts from them.
            if (ev.getPointerCount() > 1 || mScaleDetector.isInProgress()) {
                mScaleDetector.onTouchEvent(ev);
                return true;
            }
            int action = ev.getActionMasked();
            // A move without a down happens when this view starts intercepting a drag that began
            // on the strip, so the start is caught there too.
            if (action == MotionEvent.ACTION_DOWN || (action == MotionEvent.ACTION_MOVE && !mUserTouching)) {
                mUserTouching = true;
                removeCallbacks(mStopCheck);
                if (mOnScrollListener != null) {
                    mOnScrollListener.onSeekingTimeline(true);
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mUserTouching = false;
                removeCallbacks(mStopCheck);
                // Any pending poll is restarted so it runs after the fling that may follow the
                // lift.
                postDelayed(mStopCheck, 100);
            }
            return super.onTouchEvent(ev);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            // Every scroll change, by code or by the user, updates the remembered position used to
            // restore zoom.
            mCurrentPosition = scrollXToDuration(l);
            if (mOperationListener != null) {
                mOperationListener.onTimeScroll(mCurrentPosition, !mScrollByCode, l, t);
            }
        }
    }

    /**
     * Draws the clips, their thumbnails, key frames, joints and region lines, and handles the
     * clicks, trims and moves on them.
     */
    private class MainTrackView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Holds up to 4 MiB of decoded thumbnail files, counted by each bitmap's byte count.
         */
        private final LruCache<String, Bitmap> mBitmapCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        private final GestureDetector mGestureDetector;
        private final RectF mRect = new RectF();
        private final Rect mSrc = new Rect();
        /**
         * 1 head handle, 2 tail handle, 0 none.
         */
        private int mTrimHandle;
        /**
         * X of the last event that moved the trim by at least one time unit.
         */
        private float mTrimLastX;
        /**
         * Non-null while a long-press drag runs; mMoveX is the centre of the drawn outline.
         */
        private ITrackClip mMovingClip;
        private float mMoveX;
        /**
         * Set during a draw when a thumbnail was only requested, so the view keeps redrawing until
         * it is there.
         */
        private boolean mWaitingIcons;

        MainTrackView(Context context) {
            super(context);
            mTextPaint.setColor(Color.WHITE);
            mTextPaint.setTextSize(10 * mDensity);
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Taking the down lets the detector see the rest of the gesture and report
                    // taps and long presses.
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    onTap(e.getX(), e.getY());
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    if (!mOptMain) {
                        return;
                    }
                    ITrackClip clip = findClipAt(xToDuration(e.getX()));
                    // Moving needs main operations and at least two clips.
                    if (clip != null && mClips.size() > 1) {
                        mMovingClip = clip;
                        mMoveX = e.getX();
                        // Stops the scroll view from scrolling while the clip is dragged.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        invalidate();
                    }
                }
            });
        }

        private int startPadding() {
            // Half of the whole timeline's width, so time 0 is under the centre line at scroll 0.
            return MYEditorTimeLine.this.getWidth() / 2;
        }

        private float durationToX(long duration) {
            return startPadding() + durationToLength(duration);
        }

        private long xToDuration(float x) {
            // A point left of the padding gives a negative time, which findClipAt matches to no
            // clip.
            return PixelPerMicrosecondUtil.lengthToDuration((int) (x - startPadding()));
        }

        private float trackTop() {
            return dp(1);
        }

        /**
         * At most 48 dp, leaving a quarter of the height for the region lines.
         */
        private float trackHeight() {
            // A height of 80 dp gives min(48, 59) = 48 dp; 50 dp gives min(48, 36.5) = 36.5 dp.
            return Math.min(dp(TRACK_HEIGHT_DP), getHeight() * 0.75f - dp(1));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width covers the longer of the duration and the last out point, plus the view's
            // width split as padding before and after.
            long duration = mOperationDuration;
            if (!mClips.isEmpty()) {
                duration = Math.max(duration, mClips.get(mClips.size() - 1).getOutPoint());
            }
            int width = durationToLength(duration) + MYEditorTimeLine.this.getWidth();
            setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Cleared before each pass; any thumbnail still missing during this pass sets it
            // again.
            mWaitingIcons = false;
            float top = trackTop();
            float bottom = top + trackHeight();
            for (ITrackClip clip : mClips) {
                float left = durationToX(clip.getInPoint());
                float right = durationToX(clip.getOutPoint());
                drawThumbnails(canvas, clip, left, right, top, bottom);
                drawKeyFrames(canvas, clip, left, bottom);
                if (clip instanceof ThumbnailClip) {
                    ThumbnailClip.TailInfo tailInfo = ((ThumbnailClip) clip).getTailInfo();
                    // A joint with a transition sits on the clip's right edge, centred vertically:
                    // its icon when the resource decodes, an amber dot otherwise.
                    if (tailInfo != null && tailInfo.hasTransition()) {
                        Bitmap cover = getCover(tailInfo.getCoverId());
                        float radius = dp(8);
                        float centerY = (top + bottom) / 2;
                        if (cover != null) {
                            mRect.set(right - radius, centerY - radius, right + radius, centerY + radius);
                            canvas.drawBitmap(cover, null, mRect, null);
                        } else {
                            mPaint.setColor(0xFFFFC107);
                            canvas.drawCircle(right, centerY, radius * 0.75f, mPaint);
                        }
                    }
                }
            }
            // Region rows stack below the strip in fixed order; an empty list takes no row, so the
            // later colours move up.
            float regionTop = bottom + dp(2);
            regionTop = drawRegion(canvas, mCaptionRegion, 0xFFF44336, regionTop);
            regionTop = drawRegion(canvas, mCompoundCaptionRegion, 0xFFFF9800, regionTop);
            regionTop = drawRegion(canvas, mStickerRegion, 0xFF4CAF50, regionTop);
            regionTop = drawRegion(canvas, mSignRegion, 0xFF2196F3, regionTop);
            drawRegion(canvas, mPipRegion, 0xFF9C27B0, regionTop);
            // Drawn after clips and regions so the frame and handles lie on top.
            if (mSelectedClip != null) {
                drawSpan(canvas, mSelectedClip, top, bottom);
            }
            if (mMovingClip != null) {
                // The outline has the clip's length at the current zoom and follows the finger,
                // centred on mMoveX.
                float length = durationToLength(mMovingClip.getOutPoint() - mMovingClip.getInPoint());
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(dp(2));
                mPaint.setColor(Color.WHITE);
                mRect.set(mMoveX - length / 2, top - dp(4), mMoveX + length / 2, bottom + dp(4));
                canvas.drawRect(mRect, mPaint);
                mPaint.setStyle(Paint.Style.FILL);
            }
            if (mWaitingIcons) {
                // Keeps redrawing every 300 ms until every requested thumbnail has arrived.
                postInvalidateDelayed(300);
            }
        }

        private void drawThumbnails(Canvas canvas, ITrackClip clip, float left, float right, float top, float bottom) {
            mPaint.setColor(0xFF424242);
            mRect.set(left, top, right, bottom);
            canvas.drawRect(mRect, mPaint);
            String path = clip instanceof ThumbnailClip ? ((ThumbnailClip) clip).getAssetPath() : null;
            // Frames are square, as wide as the track is high; they tile from the left edge and
            // the last one is cut by the clip rectangle.
            float frameWidth = bottom - top;
            canvas.save();
            canvas.clipRect(left, top, right, bottom);
            for (float x = left; x < right; x += frameWidth) {
                // Each tile shows the source time at its offset: if 100 px stand for 2 s and trim
                // in is 1 s, the tile at 100 px shows 3 s.
                long trimPosition = clip.getTrimIn() + PixelPerMicrosecondUtil.lengthToDuration((int) (x - left));
                Bitmap bitmap = getFrame(clip, path, trimPosition);
                if (bitmap != null && !bitmap.isRecycled()) {
                    int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
                    // Centre square crop: a 1920×1080 frame uses the source rectangle 420,0 to
                    // 1500,1080.
                    mSrc.set((bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2,
                            (bitmap.getWidth() + size) / 2, (bitmap.getHeight() + size) / 2);
                    mRect.set(x, top, x + frameWidth, bottom);
                    canvas.drawBitmap(bitmap, mSrc, mRect, null);
                }
            }
            canvas.restore();
            mPaint.setColor(Color.BLACK);
            // One dp dark line at the right edge separates neighbouring clips.
            canvas.drawRect(right - dp(1), top, right, bottom, mPaint);
            if ("holder".equals(clip.getType())) {
                canvas.drawText("+", (left + right) / 2, (top + bottom) / 2, mTextPaint);
            }
        }

        private final android.util.SparseArray<Bitmap> mCovers = new android.util.SparseArray<>();

        /**
         * The joint icon of a transition, decoded once per resource.
         */
        private Bitmap getCover(int coverId) {
            // Zero stands for no cover here.
            if (coverId == 0) {
                return null;
            }
            // indexOfKey rather than a null check, so a resource that decodes to null is stored
            // too and not decoded again on each draw.
            if (mCovers.indexOfKey(coverId) < 0) {
                mCovers.put(coverId, BitmapFactory.decodeResource(getResources(), coverId));
            }
            return mCovers.get(coverId);
        }

        /**
         * Looks first at the thumbnail file for this time through the bitmap cache, then at the
         * engine's icon cache; when both miss it requests the icon and returns null for now.
         */
        private Bitmap getFrame(ITrackClip clip, String path, long trimPosition) {
            ThumbnailClip.ThumbNailInfo info = clip instanceof ThumbnailClip ? ((ThumbnailClip) clip).getThumbNailInfo() : null;
            if (info != null) {
                String thumbnailPath = info.getThumbnailPath(trimPosition);
                Bitmap bitmap = mBitmapCache.get(thumbnailPath);
                // Files not yet on disk are not decoded, so a missing file costs only the exists
                // check.
                if (bitmap == null && new File(thumbnailPath).exists()) {
                    bitmap = BitmapFactory.decodeFile(thumbnailPath);
                    if (bitmap != null) {
                        mBitmapCache.put(thumbnailPath, bitmap);
                    }
                }
                if (bitmap != null) {
                    return bitmap;
                }
            }
            if (path == null) {
                return null;
            }
            if ("image".equals(clip.getType())) {
                // A still image uses time 0, so every tile shares one icon.
                trimPosition = 0;
            }
            NvsIconGenerator iconGenerator = EditorEngine.getInstance().getIconGenerator();
            if (iconGenerator == null) {
                return null;
            }
            Bitmap bitmap = iconGenerator.getIconFromCache(path, trimPosition, 0);
            if (bitmap == null) {
                // The request's result is not used here; a later draw finds the icon in the cache.
                iconGenerator.getIcon(path, trimPosition, 0);
                mWaitingIcons = true;
            }
            return bitmap;
        }

        private void drawKeyFrames(Canvas canvas, ITrackClip clip, float left, float bottom) {
            KeyFrameInfo keyFrameInfo = clip.getKeyFrameInfo();
            if (keyFrameInfo == null) {
                return;
            }
            for (Long atTime : keyFrameInfo.getKeyFrameList()) {
                // Key frame times are source times, so subtracting trim in places them on the
                // timeline; the selected one is drawn in another colour.
                float x = left + durationToLength(atTime - clip.getTrimIn());
                mPaint.setColor(atTime == keyFrameInfo.getSelectedPoint() ? 0xFFFF5722 : Color.WHITE);
                canvas.drawCircle(x, bottom - dp(6), dp(3), mPaint);
            }
        }

        /**
         * Returns the top of the next row; an empty or null list returns the same top and takes no
         * space.
         */
        private float drawRegion(Canvas canvas, List<LineRegionClip> regions, int color, float top) {
            if (regions == null || regions.isEmpty()) {
                return top;
            }
            mPaint.setColor(color);
            for (LineRegionClip region : regions) {
                float left = durationToX(region.getInPoint());
                float right = durationToX(region.getOutPoint());
                canvas.drawRect(left, top, right, top + dp(REGION_LINE_DP), mPaint);
                if (region.bitmapAvailable()) {
                    // A picture-in-picture region shows a small picture of its clip at its start.
                    float size = dp(12);
                    mRect.set(left, top - size, left + size, top);
                    canvas.drawBitmap(region.getBitmap(), null, mRect, null);
                }
            }
            return top + dp(REGION_LINE_DP + 1);
        }

        private void drawSpan(Canvas canvas, ITrackClip clip, float top, float bottom) {
            float left = durationToX(clip.getInPoint());
            float right = durationToX(clip.getOutPoint());
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(2));
            mPaint.setColor(Color.WHITE);
            canvas.drawRect(left, top, right, bottom, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            if (mOptMain) {
                // The handles lie outside the clip's edges, the same zones onTouchEvent tests on
                // down.
                canvas.drawRect(left - dp(HANDLE_WIDTH_DP), top, left, bottom, mPaint);
                canvas.drawRect(right, top, right + dp(HANDLE_WIDTH_DP), bottom, mPaint);
            }
        }

        /**
         * Checks in order: picture-in-picture regions below the track, then transition joints
         * within 8 dp of a clip's right edge, then the clip under the tap.
         */
        private void onTap(float x, float y) {
            float top = trackTop();
            float bottom = top + trackHeight();
            long position = xToDuration(x);
            if (y > bottom) {
                for (LineRegionClip region : mPipRegion) {
                    if (position >= region.getInPoint() && position <= region.getOutPoint()) {
                        if (mMainTrackClickListener != null) {
                            mMainTrackClickListener.onPipIconClick(region.getTrackIndex(), region.getInPoint());
                        }
                        return;
                    }
                }
            }
            for (ITrackClip clip : mClips) {
                float right = durationToX(clip.getOutPoint());
                if (clip instanceof ThumbnailClip && Math.abs(x - right) <= dp(8)
                        && clip.getIndexInTrack() < mClips.size() - 1) {
                    if (mMainTrackClickListener != null) {
                        mMainTrackClickListener.onThumbnailTailClick(clip.getIndexInTrack(), ((ThumbnailClip) clip).getTailInfo());
                    }
                    return;
                }
            }
            ITrackClip clip = findClipAt(position);
            if (clip == null) {
                return;
            }
            // Tapping the selected clip deselects it; onSelectedChanged then receives null.
            boolean selected = clip != mSelectedClip;
            mSelectedClip = selected ? clip : null;
            invalidate();
            if (mMainTrackClickListener != null) {
                mMainTrackClickListener.onThumbnailClick(clip, selected, true);
            }
            if (mOperationListener != null) {
                mOperationListener.onSelectedChanged(mSelectedClip);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            // A trim starts only on a down over a handle of the selected clip while main
            // operations are on.
            if (action == MotionEvent.ACTION_DOWN && mOptMain && mSelectedClip != null) {
                float left = durationToX(mSelectedClip.getInPoint());
                float right = durationToX(mSelectedClip.getOutPoint());
                float x = event.getX();
                if (x >= left - dp(HANDLE_WIDTH_DP) && x <= left) {
                    mTrimHandle = 1;
                } else if (x >= right && x <= right + dp(HANDLE_WIDTH_DP)) {
                    mTrimHandle = 2;
                }
                if (mTrimHandle != 0) {
                    mTrimLastX = x;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (mThumbnailTrimListener != null) {
                        mThumbnailTrimListener.onThumbnailTrimStart(mSelectedClip, mTrimHandle == 1);
                    }
                    return true;
                }
            }
            // Once a trim or a move runs, every later event goes to it and the gesture detector no
            // longer sees the gesture.
            if (mTrimHandle != 0) {
                handleTrim(event);
                return true;
            }
            if (mMovingClip != null) {
                handleMove(event);
                return true;
            }
            // Gives taps and long presses; a long press sets mMovingClip, so later events of the
            // same gesture go to handleMove.
            return mGestureDetector.onTouchEvent(event);
        }

        private void handleTrim(MotionEvent event) {
            ITrackClip clip = mSelectedClip;
            boolean isHead = mTrimHandle == 1;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    long delta = PixelPerMicrosecondUtil.lengthToDuration((int) (event.getX() - mTrimLastX));
                    if (delta == 0) {
                        // mTrimLastX is updated only when the delta is not zero, so small finger
                        // moves add up until they reach one time unit.
                        return;
                    }
                    mTrimLastX = event.getX();
                    long length = clip.getOutPoint() - clip.getInPoint();
                    // An original duration of 0 means no upper limit on trim out.
                    long maxTrimOut = clip.getOriginalDuration() > 0 ? clip.getOriginalDuration() : Long.MAX_VALUE;
                    if (isHead) {
                        // Trim in stays within 0 and trim out minus 0.1 s, and the length shrinks
                        // by what trim in gains: trim in 1 s, trim out 5 s, length 4 s, delta +3.5
                        // s gives trim in 4.5 s and length 0.5 s.
                        long trimIn = Math.max(0, Math.min(clip.getTrimIn() + delta, clip.getTrimOut() - MIN_CLIP_DURATION));
                        length -= trimIn - clip.getTrimIn();
                        clip.setTrimIn(trimIn);
                    } else {
                        long trimOut = Math.min(maxTrimOut, Math.max(clip.getTrimOut() + delta, clip.getTrimIn() + MIN_CLIP_DURATION));
                        length += trimOut - clip.getTrimOut();
                        clip.setTrimOut(trimOut);
                    }
                    // The clip keeps its in point on the timeline for either handle; only its out
                    // point moves.
                    clip.setOutPoint(clip.getInPoint() + length);
                    // Packs the clips after the trimmed one so they follow its new out point.
                    relayoutFrom(clip.getIndexInTrack() + 1);
                    if (mThumbnailTrimListener != null) {
                        mThumbnailTrimListener.onThumbnailTrim(clip, isHead);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mTrimHandle = 0;
                    if (!mClips.isEmpty()) {
                        // Set rather than raised, so a shortened track also gets a shorter
                        // duration, which relayoutFrom alone would not give.
                        mOperationDuration = mClips.get(mClips.size() - 1).getOutPoint();
                    }
                    // The strip's width follows the new duration.
                    requestLayout();
                    if (mThumbnailTrimListener != null) {
                        mThumbnailTrimListener.onThumbnailTrimComplete(clip, isHead);
                    }
                    break;
                default:
                    break;
            }
        }

        private void handleMove(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    mMoveX = event.getX();
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    ITrackClip moving = mMovingClip;
                    mMovingClip = null;
                    int fromIndex = moving.getIndexInTrack();
                    // A drop past every clip's midpoint moves the clip to the end.
                    int toIndex = mClips.size() - 1;
                    long position = xToDuration(mMoveX);
                    for (int i = 0; i < mClips.size(); i++) {
                        ITrackClip clip = mClips.get(i);
                        // The target is the first clip whose midpoint lies right of the drop; one
                        // is subtracted after the source because the source is removed first.
                        // Clips 0–2, 2–6, 6–8 s with clip 0 dropped at 5 s: midpoints 1, 4, 7 give
                        // i 2, so toIndex 1 and the order becomes second, first, third.
                        if (position < (clip.getInPoint() + clip.getOutPoint()) / 2) {
                            toIndex = i > fromIndex ? i - 1 : i;
                            break;
                        }
                    }
                    // The order changes only on a lift, with a new index and the listener's
                    // consent; a cancel or a refusal just clears the outline.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && toIndex != fromIndex
                            && mOperationListener != null && mOperationListener.onThumbnailMove(fromIndex, toIndex)) {
                        mClips.remove(fromIndex);
                        mClips.add(toIndex, moving);
                        // Packs the whole track from 0, keeping each clip's length and renumbering
                        // it.
                        long inPoint = 0;
                        for (int i = 0; i < mClips.size(); i++) {
                            ITrackClip clip = mClips.get(i);
                            long length = clip.getOutPoint() - clip.getInPoint();
                            clip.setIndexInTrack(i);
                            clip.setInPoint(inPoint);
                            clip.setOutPoint(inPoint + length);
                            inPoint += length;
                        }
                    }
                    invalidate();
                    break;
                default:
                    break;
            }
        }
    }
}
