/*
 * Draws a cut bar over a piece of music and turns drags on it into new start and end times in
 * microseconds. Times map linearly to x between two margins of one handle width (timeToX), and
 * finger movement maps back to time (dxToTime); both depend on mMaxDuration and the bar width. A
 * touch down picks what is dragged and stores it in mTouched, each move shifts that target through
 * moveBy with clamping, and the listener hears every change plus one onUpTouched at the end. Call
 * setMaxDuration before setOutPoint, because the out point is clipped to the maximum known at that
 * moment.
 */
package com.veltatix.myvideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Bar for cutting a piece out of a piece of music: a handle for the start and one for the end over
 * the whole duration, and a line for the playing position. Times are in microseconds.
 */
public class CutMusicView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    /**
     * Handle width in pixels, 12 dp: at density 3 it is 36 px. It is also the left and right
     * margin of the bar.
     */
    private final int mHandleWidth;
    private long mMaxDuration;
    private long mMinDuration;
    private long mInPoint;
    private long mOutPoint;
    private long mIndicator;
    private boolean mCanTouchCenterMove = true;
    /**
     * Zero means the view's own width is used; a larger value is capped at the view's width in
     * barWidth.
     */
    private int mCutLayoutWidth;
    /**
     * 1 left handle, 2 right handle, 3 the span between them, 0 none.
     */
    private int mTouched;
    /**
     * X of the previous event; each move takes its delta from the event before it, not from the
     * down point.
     */
    private float mLastX;
    private OnSeekBarChanged mListener;

    public interface OnSeekBarChanged {
        void onLeftValueChange(long inPoint);

        /**
         * The span between the handles was moved as a whole.
         */
        void onCenterTouched(long inPoint, long outPoint);

        void onRightValueChange(long outPoint);

        /**
         * A touch ended.
         *
         * @param isLeft   whether the left handle was moved
         * @param inPoint  the start of the cut
         * @param outPoint the end of the cut
         */
        void onUpTouched(boolean isLeft, long inPoint, long outPoint);
    }

    public CutMusicView(Context context) {
        this(context, null);
    }

    public CutMusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mHandleWidth = (int) (12 * mDensity);
    }

    public void setOnSeekBarChangedListener(OnSeekBarChanged listener) {
        mListener = listener;
    }

    public void setMaxDuration(long maxDuration) {
        mMaxDuration = Math.max(0, maxDuration);
        invalidate();
    }

    public void setMinDuration(long minDuration) {
        // Only limits later drags; the current in and out points are not rechecked here, so
        // nothing is redrawn.
        mMinDuration = Math.max(0, minDuration);
    }

    public void setInPoint(long inPoint) {
        mInPoint = Math.max(0, inPoint);
        invalidate();
    }

    public void setOutPoint(long outPoint) {
        // The out point is clipped to the maximum only once a positive maximum is set; before that
        // it is kept as given.
        mOutPoint = mMaxDuration > 0 ? Math.min(outPoint, mMaxDuration) : outPoint;
        invalidate();
    }

    /**
     * Moves the playing-position line.
     */
    public void setIndicator(long position) {
        mIndicator = position;
        invalidate();
    }

    public void setCanTouchCenterMove(boolean canTouchCenterMove) {
        mCanTouchCenterMove = canTouchCenterMove;
    }

    /**
     * Width in pixels that the whole duration takes.
     */
    public void setCutLayoutWidth(int width) {
        mCutLayoutWidth = width;
    }

    public void reLayout() {
        requestLayout();
        invalidate();
    }

    private float barWidth() {
        // Example: view 1000 px, cut width 600 px, handle 36 px gives 600 - 72 = 528 px. The floor
        // of 1 keeps dxToTime from dividing by zero.
        int width = mCutLayoutWidth > 0 ? Math.min(mCutLayoutWidth, getWidth()) : getWidth();
        return Math.max(1, width - 2 * mHandleWidth);
    }

    private float timeToX(long time) {
        // With no duration every time sits at the left margin, which also avoids dividing by zero.
        if (mMaxDuration <= 0) {
            return mHandleWidth;
        }
        // Example: bar 528 px, maximum 60 s (60,000,000), time 30 s gives 36 + 264 = 300 px.
        return mHandleWidth + barWidth() * time / mMaxDuration;
    }

    private long dxToTime(float dx) {
        // A difference of x needs no margin; 10 px on a 528 px bar of 60 s gives 1,136,363 µs
        // after the cast drops the fraction.
        return (long) (dx / barWidth() * mMaxDuration);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bar fills the middle 60 % of the height; the handles and the position line use the
        // full height.
        float top = getHeight() * 0.2f;
        float bottom = getHeight() * 0.8f;
        mPaint.setColor(0xFF555555);
        canvas.drawRect(mHandleWidth, top, mHandleWidth + barWidth(), bottom, mPaint);
        float left = timeToX(mInPoint);
        float right = timeToX(mOutPoint);
        mPaint.setColor(0xFFFF4081);
        canvas.drawRect(left, top, right, bottom, mPaint);
        mPaint.setColor(Color.WHITE);
        // The left handle ends at the in point and the right one starts at the out point, so the
        // coloured span between them is exactly the cut.
        canvas.drawRect(left - mHandleWidth, 0, left, getHeight(), mPaint);
        canvas.drawRect(right, 0, right + mHandleWidth, getHeight(), mPaint);
        // The position is clamped to the duration, so a position past the end is drawn at the end
        // of the bar.
        float indicatorX = timeToX(Math.max(0, Math.min(mIndicator, mMaxDuration)));
        mPaint.setColor(0xFFFFEB3B);
        // The line is two dp wide, centred on the position.
        canvas.drawRect(indicatorX - mDensity, 0, indicatorX + mDensity, getHeight(), mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a duration no touch is taken, so the whole gesture goes elsewhere until
        // setMaxDuration gets a positive value.
        if (mMaxDuration <= 0) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float left = timeToX(mInPoint);
                float right = timeToX(mOutPoint);
                // Each grab zone reaches two handle widths outward from its edge, wider than the
                // drawn handle; when in and out coincide the left handle is checked first and
                // wins.
                if (x >= left - mHandleWidth * 2 && x <= left) {
                    mTouched = 1;
                } else if (x >= right && x <= right + mHandleWidth * 2) {
                    mTouched = 2;
                } else if (mCanTouchCenterMove && x > left && x < right) {
                    mTouched = 3;
                } else {
                    return false;
                }
                mLastX = x;
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                long delta = dxToTime(x - mLastX);
                mLastX = x;
                moveBy(delta);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Span moves and right handle moves both report false.
                boolean isLeft = mTouched == 1;
                mTouched = 0;
                if (mListener != null) {
                    mListener.onUpTouched(isLeft, mInPoint, mOutPoint);
                }
                return true;
            default:
                return true;
        }
    }

    private void moveBy(long delta) {
        if (delta == 0) {
            return;
        }
        if (mTouched == 1) {
            // The in point stays within 0 and out minus the minimum: out 10 s, minimum 3 s, in 5
            // s, delta +4 s gives min(9 s, 7 s) = 7 s.
            mInPoint = Math.max(0, Math.min(mInPoint + delta, mOutPoint - mMinDuration));
            if (mListener != null) {
                mListener.onLeftValueChange(mInPoint);
            }
        } else if (mTouched == 2) {
            // The out point stays within in plus the minimum and the full duration, the mirror of
            // the left handle's rule.
            mOutPoint = Math.min(mMaxDuration, Math.max(mOutPoint + delta, mInPoint + mMinDuration));
            if (mListener != null) {
                mListener.onRightValueChange(mOutPoint);
            }
        } else if (mTouched == 3) {
            // The span keeps its length; its start stays within 0 and duration minus length:
            // duration 60 s, span 15 s, in 40 s, delta +10 s gives min(50 s, 45 s) = 45 s, out 60
            // s.
            long span = mOutPoint - mInPoint;
            long inPoint = Math.max(0, Math.min(mInPoint + delta, mMaxDuration - span));
            mInPoint = inPoint;
            mOutPoint = inPoint + span;
            if (mListener != null) {
                mListener.onCenterTouched(mInPoint, mOutPoint);
            }
        }
        invalidate();
    }
}
