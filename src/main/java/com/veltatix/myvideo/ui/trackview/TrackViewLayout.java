/*
 * Draws the clips of several tracks as blocks in a FrameLayout, nested in a horizontal and then a
 * vertical scroll view, under a fixed white centre line. A block's x is half the view width plus
 * its in point converted through the shared zoom in PixelPerMicrosecondUtil, and its y is its
 * track index times the row pitch. setData rebuilds every block from a map of track index to clips
 * and restores the previous selection. A tap selects a block and wraps the one shared HandView
 * around it, and a long press on a draggable clip moves the block by translation until release. On
 * release the target row and time are reported to the drag listener, and zoom or width changes lay
 * every block out again.
 */
package com.veltatix.myvideo.ui.trackview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.veltatix.myvideo.ui.bean.BaseUIClip;
import com.veltatix.myvideo.util.PixelPerMicrosecondUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Rows of clips under the main track (one row per track), scrolling with the timeline. A click
 * selects a clip and puts the hand frame over it; a long press picks the clip up so it can be
 * dropped at another time or on another row.
 */
public class TrackViewLayout extends FrameLayout {
    /**
     * The row pitch is ROW_HEIGHT_DP + ROW_GAP_DP = 40 dp, and each 36 dp block sits half the gap
     * (2 dp) below the top of its row.
     */
    private static final int ROW_HEIGHT_DP = 36;
    private static final int ROW_GAP_DP = 4;

    private final float mDensity;
    private final ScrollView mVerticalScroll;
    private final TrackHorizontalScrollView mHorizontalScroll;
    /**
     * Holds the clip blocks and the hand frame and is sized by updateContentSize; its click
     * listener runs only for taps that land on no block.
     */
    private final FrameLayout mContent;
    /**
     * One hand frame is shared by all blocks; it is attached to mContent only while a clip is
     * selected and no drag is in progress.
     */
    private final HandView mHandView;
    private final List<BaseItemView> mItemViews = new ArrayList<>();
    /**
     * The selected block, or null; showHandView places the hand frame around it.
     */
    private BaseItemView mDragView;
    private long mDuration;
    private int mExtraLength;
    /**
     * Row count taken from the data, as the highest track key plus one.
     */
    private int mTrackCount;
    /**
     * Rows reserved by increaseMaxTrackCount; the content height and the drop limit both use the
     * larger of this and mTrackCount.
     */
    private int mMaxTrackCount;
    /**
     * When true, a drop below the last row is reported as a new track; when false it is clamped to
     * the last row.
     */
    private boolean mCanIncreaseTrackCount;
    /**
     * True only while the main-track scroll methods call scrollTo, so the onScrollChanged that
     * scrollTo runs synchronously reports byCode true.
     */
    private boolean mScrollByCode;

    private OnTrackViewDragListener mOnTrackViewDragListener;
    private OnTrackViewScrollListener mOnTrackViewScrollListener;

    public interface OnTrackViewDragListener {
        /**
         * A picked-up clip was dropped.
         *
         * @param needAddTrack whether it was dropped on a new row below the last one
         */
        Object dragEnd(BaseUIClip clip, int trackIndex, long inPoint, boolean needAddTrack);

        /**
         * Whether the picked-up clip is being dragged to the end of the rows.
         */
        void dragToEnd(boolean toEnd);

        /**
         * Called from a tap on a block or from the public setSelect; the selection restored by
         * setData does not call it.
         */
        void onSelectClip(BaseUIClip clip);

        /**
         * Called by clickOutSide only when a clip was selected beforehand.
         */
        void onUnselectedClip();
    }

    public interface OnTrackViewScrollListener {
        /**
         * @param scrollX    new horizontal scroll in pixels
         * @param oldScrollX the scroll before
         * @param byCode     true when the scroll was made by code (following the timeline), false
         *                   when the user moved the rows
         */
        void scrollX(int scrollX, int oldScrollX, boolean byCode);

        /**
         * The user has put a finger on the rows to scroll them.
         */
        void startScroll();

        /**
         * Called on every long press, just after onTrackViewLongClick and before a drag starts;
         * clips that cannot be dragged trigger it too.
         */
        void longClick(BaseUIClip clip);

        /**
         * A click on the rows hit no clip.
         */
        void clickOutSide();

        void onTrackViewLongClick(BaseUIClip clip);
    }

    /**
     * Progress of loading the rows' items, one call per finished item.
     */
    public interface ITrackProgressCallBack {
        void onProgress(int totalSize);
    }

    public TrackViewLayout(Context context) {
        this(context, null);
    }

    public TrackViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrackViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDensity = context.getResources().getDisplayMetrics().density;
        // Sets the base pixels-per-microsecond from the screen width before any block is measured;
        // the current zoom factor is left as it is.
        PixelPerMicrosecondUtil.init(context);
        mVerticalScroll = new ScrollView(context);
        mVerticalScroll.setVerticalScrollBarEnabled(false);
        mHorizontalScroll = new TrackHorizontalScrollView(context);
        mHorizontalScroll.setHorizontalScrollBarEnabled(false);
        mHorizontalScroll.setOverScrollMode(OVER_SCROLL_NEVER);
        mContent = new FrameLayout(context);
        // Blocks consume their own clicks, so this runs only for taps on empty space.
        mContent.setOnClickListener(v -> {
            clickOutSide();
            if (mOnTrackViewScrollListener != null) {
                mOnTrackViewScrollListener.clickOutSide();
            }
        });
        mHorizontalScroll.addView(mContent, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mVerticalScroll.addView(mHorizontalScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mVerticalScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        View centerLine = new View(context);
        centerLine.setBackgroundColor(Color.WHITE);
        // Added after the scroll view, so it is drawn above the blocks; it marks the current time,
        // because the content starts half a width in (see startPadding).
        addView(centerLine, new LayoutParams(dp(2), LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL));
        // Not attached here; showHandView adds it to mContent on the first selection.
        mHandView = new HandView(context);
    }

    /**
     * Lays the blocks out again when the timeline is zoomed.
     */
    private final PixelPerMicrosecondUtil.PixelPerMicrosecondChangeListener mZoomListener = (pixelPerMicrosecond, scale) -> relayoutItems();

    /**
     * Block positions are stored in layout params, so every block, the hand frame and the content
     * size are recomputed from the current zoom and width.
     */
    private void relayoutItems() {
        for (BaseItemView itemView : mItemViews) {
            itemView.setLayoutParams(itemLayoutParams(itemView.getBaseUIClip()));
        }
        if (mDragView != null) {
            showHandView(mDragView);
        }
        updateContentSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The rows have half the width of empty space before and after the clips.
        if (w != oldw) {
            // Posted so the new layout params are requested after the current layout pass instead
            // of during it; startPadding then reads the new width.
            post(this::relayoutItems);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached; the removal in onDetachedFromWindow keeps the static
        // listener list from holding this view after it leaves the window.
        PixelPerMicrosecondUtil.addPixelPerMicrosecondChangeListener(mZoomListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        PixelPerMicrosecondUtil.removePixelPerMicrosecondChangeListener(mZoomListener);
    }

    private int dp(float value) {
        // Rounds half up: at density 2.625, dp(4) gives 10.5 + 0.5, which truncates to 11.
        return (int) (value * mDensity + 0.5f);
    }

    private int rowHeight() {
        // Rounded from 40 dp as a whole: at density 2.625 this is 105 px, not 95 + 11.
        return dp(ROW_HEIGHT_DP + ROW_GAP_DP);
    }

    private int startPadding() {
        // Before the first layout getWidth() is 0, so the screen width is used; a 1080 px width
        // gives 540 px, which puts in point 0 under the centre line at scrollX 0.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return width / 2;
    }

    // ---------------------------------------------------------------- data

    /**
     * Sets the width for a timeline of the given duration; extraLength pixels are added at the end.
     */
    public void initWidth(long duration, int extraLength) {
        mDuration = duration;
        // A negative extra length is treated as 0.
        mExtraLength = Math.max(0, extraLength);
        updateContentSize();
    }

    /**
     * Shows the given rows (track index to clips) for a timeline of the given duration.
     */
    public void setData(Map<Integer, List<BaseUIClip>> trackData, long duration, String type) {
        // The selected clip is kept before the blocks are torn down, so it can be found again by
        // track index and in point in the new data.
        BaseUIClip selected = mDragView != null ? mDragView.getBaseUIClip() : null;
        removeItems();
        mDuration = duration;
        mTrackCount = 0;
        if (trackData != null) {
            for (Map.Entry<Integer, List<BaseUIClip>> entry : trackData.entrySet()) {
                // Rows come from the highest key, not from the number of entries: keys 0 and 3
                // give 4 rows, and a key with a null list still counts.
                mTrackCount = Math.max(mTrackCount, entry.getKey() + 1);
                if (entry.getValue() == null) {
                    continue;
                }
                for (BaseUIClip clip : entry.getValue()) {
                    addItem(clip);
                }
            }
        }
        updateContentSize();
        if (selected != null) {
            // notify is false, so restoring does not call onSelectClip; if nothing matches, the
            // selection stays cleared and onUnselectedClip is not called either.
            setSelect(selected.getTrackIndex(), selected.getInPoint(), false);
        }
    }

    /**
     * Removes every row.
     */
    public void clear() {
        // mMaxTrackCount is kept, so reserved empty rows still count after clearing.
        removeItems();
        mTrackCount = 0;
        updateContentSize();
    }

    private void removeItems() {
        // Drops the hand frame and the selection without calling onUnselectedClip.
        hideHandView();
        mDragView = null;
        for (BaseItemView itemView : mItemViews) {
            mContent.removeView(itemView);
        }
        mItemViews.clear();
    }

    private void addItem(BaseUIClip clip) {
        BaseItemView itemView = new BaseItemView(getContext(), clip);
        itemView.setOnClickListener(v -> selectItem(itemView, true));
        itemView.setOnLongClickListener(v -> {
            if (mOnTrackViewScrollListener != null) {
                mOnTrackViewScrollListener.onTrackViewLongClick(clip);
                mOnTrackViewScrollListener.longClick(clip);
            }
            // The listeners are told about every long press, but only a clip whose canDrag is true
            // starts a drag; returning true keeps a click from following.
            if (clip.canDrag()) {
                startItemDrag(itemView);
            }
            return true;
        });
        // The touch listener acts only while this block is mMovingView, so before a long press it
        // returns false and the normal click handling runs.
        itemView.setOnTouchListener(mItemDragTouch);
        mItemViews.add(itemView);
        mContent.addView(itemView, itemLayoutParams(clip));
    }

    private LayoutParams itemLayoutParams(BaseUIClip clip) {
        // durationToLength gives 0 for an empty or reversed span, so the floor of 1 keeps a block.
        // With a 1080 px screen at scale 1 (108 px per second), a 2 s clip is 216 px wide.
        LayoutParams params = new LayoutParams(Math.max(1, PixelPerMicrosecondUtil.durationToLength(clip.getOutPoint() - clip.getInPoint())), dp(ROW_HEIGHT_DP));
        // With 540 px padding, an in point of 1.5 s at 108 px per second gives 540 + 162 = 702.
        params.leftMargin = startPadding() + PixelPerMicrosecondUtil.durationToLength(clip.getInPoint());
        // Track 2 with a 105 px row and an 11 px gap gives 210 + 11 / 2 = 215.
        params.topMargin = clip.getTrackIndex() * rowHeight() + dp(ROW_GAP_DP) / 2;
        return params;
    }

    private void updateContentSize() {
        // At least one row is kept even with no data.
        int rows = Math.max(mTrackCount, mMaxTrackCount);
        // Padding on both sides lets each end of the timeline reach the centre line: 10 s at 108
        // px per second with 540 px padding gives 1080 + 1080 = 2160 px.
        int width = startPadding() * 2 + PixelPerMicrosecondUtil.durationToLength(mDuration) + mExtraLength;
        android.view.ViewGroup.LayoutParams params = mContent.getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = Math.max(rows, 1) * rowHeight();
            mContent.setLayoutParams(params);
        }
        // The scroll views measure their child without a size limit: the width comes from here.
        mContent.setMinimumWidth(width);
        mContent.setMinimumHeight(Math.max(rows, 1) * rowHeight());
    }

    /**
     * Lays the given clip's block and the hand frame out again after its span changed.
     *
     * @param isLeft which side changed (the view is kept in place on the other side)
     */
    public void refreshSelectView(BaseUIClip clip, boolean isLeft) {
        if (clip == null) {
            return;
        }
        for (BaseItemView itemView : mItemViews) {
            // Matching is by identity, so the clip must be the same object that was passed to
            // setData.
            if (itemView.getBaseUIClip() == clip) {
                itemView.setLayoutParams(itemLayoutParams(clip));
                itemView.invalidate();
                // The hand frame follows only when this block is the selected one.
                if (itemView == mDragView) {
                    showHandView(itemView);
                }
                return;
            }
        }
    }

    // ---------------------------------------------------------------- selection

    /**
     * Selects the clip on the given row that starts at (or spans) the given time.
     */
    public void setSelect(int trackIndex, long inPoint) {
        setSelect(trackIndex, inPoint, true);
    }

    /**
     * On the row, a clip whose in point equals the time wins and stops the search; otherwise the
     * first clip in list order whose [in, out) holds the time is used. With clips [0, 2 s) and [2
     * s, 5 s), both 2 s and 3 s pick the second clip. With no match the selection stays unchanged.
     */
    private void setSelect(int trackIndex, long inPoint, boolean notify) {
        BaseItemView found = null;
        for (BaseItemView itemView : mItemViews) {
            BaseUIClip clip = itemView.getBaseUIClip();
            if (clip.getTrackIndex() != trackIndex) {
                continue;
            }
            if (clip.getInPoint() == inPoint) {
                found = itemView;
                break;
            }
            if (found == null && inPoint >= clip.getInPoint() && inPoint < clip.getOutPoint()) {
                found = itemView;
            }
        }
        if (found != null) {
            selectItem(found, notify);
        }
    }

    private void selectItem(BaseItemView itemView, boolean notify) {
        // The previous block is cleared first, so only one block holds the hand view.
        if (mDragView != null && mDragView != itemView) {
            mDragView.setHandView(null);
        }
        mDragView = itemView;
        itemView.setHandView(mHandView);
        showHandView(itemView);
        if (notify && mOnTrackViewDragListener != null) {
            mOnTrackViewDragListener.onSelectClip(itemView.getBaseUIClip());
        }
    }

    private void showHandView(BaseItemView itemView) {
        BaseUIClip clip = itemView.getBaseUIClip();
        mHandView.setBaseUIClip(clip);
        LayoutParams params = itemLayoutParams(clip);
        // The frame is the block widened by one handle width on each side: with 20 px handles, a
        // block at 702 px that is 216 px wide gives 682 px and 256 px.
        params.leftMargin -= mHandView.getHandleWidth();
        params.width += mHandView.getHandleWidth() * 2;
        // The first selection attaches the frame; later selections only move it.
        if (mHandView.getParent() == null) {
            mContent.addView(mHandView, params);
        } else {
            mHandView.setLayoutParams(params);
        }
        // Keeps the frame above blocks that were added after it.
        mHandView.bringToFront();
    }

    private void hideHandView() {
        if (mHandView.getParent() != null) {
            mContent.removeView(mHandView);
        }
    }

    /**
     * Drops the selection. A click of the user beside every clip does this and then tells the
     * scroll listener.
     */
    public void clickOutSide() {
        // Unselection is reported only when there was a selection, so repeated empty taps do not
        // repeat the callback.
        boolean hadSelection = mDragView != null;
        if (mDragView != null) {
            mDragView.setHandView(null);
        }
        mDragView = null;
        hideHandView();
        if (hadSelection && mOnTrackViewDragListener != null) {
            mOnTrackViewDragListener.onUnselectedClip();
        }
    }

    public BaseItemView getDragView() {
        return mDragView;
    }

    public boolean hasDragView() {
        return mDragView != null;
    }

    public void setCanIncreaseTrackCount(boolean canIncrease) {
        mCanIncreaseTrackCount = canIncrease;
    }

    /**
     * Keeps one empty row more below the clips, for dropping a clip on a new track.
     */
    public void increaseMaxTrackCount() {
        // Grows by one over the larger count: with 3 data rows and no reserve this gives 4, and
        // each further call adds another row.
        mMaxTrackCount = Math.max(mMaxTrackCount, mTrackCount) + 1;
        updateContentSize();
    }

    // ---------------------------------------------------------------- dragging a clip

    private BaseItemView mMovingView;
    /**
     * Raw screen coordinates are used because the block's own translation would shift
     * view-relative coordinates during the drag.
     */
    private float mMoveStartRawX;
    private float mMoveStartRawY;

    private void startItemDrag(BaseItemView itemView) {
        mMovingView = itemView;
        mMovingView.setAlpha(0.7f);
        mMovingView.bringToFront();
        hideHandView();
        // NaN means no move yet; the first ACTION_MOVE records its own point, so the offset starts
        // at 0 from wherever the finger is at that moment.
        mMoveStartRawX = Float.NaN;
        // Stops the scroll views from taking the gesture; TrackHorizontalScrollView also declines
        // to intercept while mMovingView is set.
        itemView.getParent().requestDisallowInterceptTouchEvent(true);
    }

    private final OnTouchListener mItemDragTouch = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mMovingView != v) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    if (Float.isNaN(mMoveStartRawX)) {
                        mMoveStartRawX = event.getRawX();
                        mMoveStartRawY = event.getRawY();
                    }
                    // The block follows the finger: a move of 120 px right and 45 px down gives
                    // translations of 120 and 45.
                    v.setTranslationX(event.getRawX() - mMoveStartRawX);
                    v.setTranslationY(event.getRawY() - mMoveStartRawY);
                    if (mOnTrackViewDragListener != null) {
                        // True when the block is over the row just past the last one or lower.
                        mOnTrackViewDragListener.dragToEnd(targetRow(v) >= Math.max(mTrackCount, mMaxTrackCount));
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    finishItemDrag((BaseItemView) v, event.getActionMasked() == MotionEvent.ACTION_UP);
                    return true;
                default:
                    return false;
            }
        }
    };

    private int targetRow(View v) {
        // Picks the nearest row to the block's moved top: a 215 px top plus 70 px of translation
        // gives 285 / 105 = 2.71, so row 3; results above the first row are clamped to 0.
        return Math.max(0, Math.round((v.getTop() + v.getTranslationY()) / rowHeight()));
    }

    /**
     * Translations are reset, so the block goes back to its laid-out place; this method does not
     * change its layout params and only reports the new row and time.
     */
    private void finishItemDrag(BaseItemView itemView, boolean drop) {
        mMovingView = null;
        itemView.setAlpha(1f);
        BaseUIClip clip = itemView.getBaseUIClip();
        int rows = Math.max(mTrackCount, mMaxTrackCount);
        int row = targetRow(itemView);
        // Read before the translation is reset; 162 px at 108 px per second moves the in point 1.5
        // s later.
        long inPoint = clip.getInPoint() + PixelPerMicrosecondUtil.lengthToDuration((int) itemView.getTranslationX());
        itemView.setTranslationX(0);
        itemView.setTranslationY(0);
        // On a cancel, or a long press released without moving, nothing is dropped;
        // dragToEnd(false) is sent only if moves may have set it, and the hand frame is restored
        // if this block is selected.
        if (!drop || Float.isNaN(mMoveStartRawX)) {
            if (!Float.isNaN(mMoveStartRawX) && mOnTrackViewDragListener != null) {
                mOnTrackViewDragListener.dragToEnd(false);
            }
            if (mDragView == itemView) {
                showHandView(itemView);
            }
            return;
        }
        boolean needAddTrack = false;
        // With 3 rows, a target of 5 becomes 3 with needAddTrack true when growing is allowed, and
        // 2 otherwise.
        if (row >= rows) {
            if (mCanIncreaseTrackCount) {
                row = rows;
                needAddTrack = true;
            } else {
                row = rows - 1;
            }
        }
        // A drag to before the timeline start is clamped to time 0.
        inPoint = Math.max(0, inPoint);
        if (mOnTrackViewDragListener != null) {
            mOnTrackViewDragListener.dragToEnd(false);
            mOnTrackViewDragListener.dragEnd(clip, row, inPoint, needAddTrack);
        }
    }

    // ---------------------------------------------------------------- scrolling

    /**
     * Follows the main track: puts the same scroll position here at once.
     */
    public void scrollToByMainTrack(int scrollX) {
        // The flag wraps the call because scrollTo runs onScrollChanged synchronously.
        mScrollByCode = true;
        mHorizontalScroll.scrollTo(scrollX, 0);
        mScrollByCode = false;
    }

    public void smoothScrollToByMainTrack(int scrollX) {
        mScrollByCode = true;
        mHorizontalScroll.scrollTo(scrollX, 0);
        mScrollByCode = false;
    }

    public void smoothScrollView(int scrollX) {
        // No flag is set, so the scroll changes of this animation are reported with byCode false.
        mHorizontalScroll.smoothScrollTo(scrollX, 0);
    }

    public int getHorizontalScrollX() {
        return mHorizontalScroll.getScrollX();
    }

    public void setOnTrackViewDragListener(OnTrackViewDragListener listener) {
        mOnTrackViewDragListener = listener;
    }

    public void setOnTrackViewScrollListener(OnTrackViewScrollListener listener) {
        mOnTrackViewScrollListener = listener;
    }

    public void setOnHandChangeListener(HandView.OnHandChangeListener listener) {
        mHandView.setOnHandChangeListener(listener);
    }

    private class TrackHorizontalScrollView extends HorizontalScrollView {
        TrackHorizontalScrollView(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // No interception during a clip drag, so the moving block keeps getting the move
            // events.
            if (mMovingView != null) {
                return false;
            }
            // Sent on every finger down on the rows, including one that turns out to be a tap.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mOnTrackViewScrollListener != null) {
                mOnTrackViewScrollListener.startScroll();
            }
            return super.onInterceptTouchEvent(ev);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            if (mOnTrackViewScrollListener != null) {
                // Every horizontal scroll change is passed on, with the current value of
                // mScrollByCode.
                mOnTrackViewScrollListener.scrollX(l, oldl, mScrollByCode);
            }
        }
    }
}
