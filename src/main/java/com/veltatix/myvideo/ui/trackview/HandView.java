/*
 * Draws a frame with two handles over the selected track clip and turns drags on those handles
 * into new in and out points. A press inside either handle starts a drag, while presses elsewhere
 * return false so they reach the views underneath. Each move turns the change in raw x from pixels
 * into microseconds. moveHandle then shifts the in or out point, keeps the trim in step scaled by
 * the clip's speed, updates the duration and reports to the listener. Releasing reports the final
 * point. mPressed and mLastRawX carry the drag between events, and no touch is handled while no
 * clip is set.
 */
package com.veltatix.myvideo.ui.trackview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.veltatix.myvideo.ui.bean.BaseUIClip;
import com.veltatix.myvideo.util.PixelPerMicrosecondUtil;

/**
 * Frame over the selected clip of the track view, with a handle on each side: dragging the left
 * handle moves the clip's start, the right one its end.
 */
public class HandView extends View {
    /**
     * Shortest span the handles can leave: 0.1 s.
     */
    private static final long MIN_DURATION = 100 * 1000L;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 14 dp; it is both the drawn width of each handle and its touch area.
     */
    private final int mHandleWidth;
    private BaseUIClip mBaseUIClip;
    private OnHandChangeListener mOnHandChangeListener;
    /**
     * 1 left handle, 2 right handle, 0 none.
     */
    private int mPressed;
    /**
     * Raw screen x, so the drag distance stays right even when this view is moved or laid out
     * again during the drag.
     */
    private float mLastRawX;

    public interface OnHandChangeListener {
        /**
         * @param trackIndex track of the clip
         * @param inPoint    the clip's new in point
         */
        void leftHandChange(int trackIndex, long inPoint, BaseUIClip baseUIClip);

        /**
         * @param trackIndex track of the clip
         * @param outPoint   the clip's new out point
         */
        void rightHandChange(int trackIndex, long outPoint, BaseUIClip baseUIClip);

        /**
         * A handle was released.
         */
        void handUp(BaseUIClip baseUIClip, long point, boolean isLeft);
    }

    public HandView(Context context) {
        this(context, null);
    }

    public HandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandleWidth = (int) (14 * context.getResources().getDisplayMetrics().density);
        mPaint.setColor(Color.WHITE);
    }

    public int getHandleWidth() {
        return mHandleWidth;
    }

    public BaseUIClip getBaseUIClip() {
        return mBaseUIClip;
    }

    /**
     * Puts the frame over the given clip and lays it out again.
     */
    public void setBaseUIClip(BaseUIClip baseUIClip) {
        mBaseUIClip = baseUIClip;
        // Layout is requested only when attached; a detached view just keeps the clip for its next
        // layout.
        if (getParent() != null) {
            requestLayout();
        }
        invalidate();
    }

    public void setOnHandChangeListener(OnHandChangeListener listener) {
        mOnHandChangeListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // Top and bottom bars are a fifth of the handle width, e.g. 2.8 dp for the 14 dp handle.
        float stroke = mHandleWidth / 5f;
        canvas.drawRect(0, 0, mHandleWidth, h, mPaint);
        canvas.drawRect(w - mHandleWidth, 0, w, h, mPaint);
        canvas.drawRect(mHandleWidth, 0, w - mHandleWidth, stroke, mPaint);
        canvas.drawRect(mHandleWidth, h - stroke, w - mHandleWidth, h, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no clip there is nothing to edit, and returning false lets the touch pass on.
        if (mBaseUIClip == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // getX is local to this view, so the left handle is x from 0 to mHandleWidth and
                // the right one the last mHandleWidth pixels.
                if (event.getX() <= mHandleWidth) {
                    mPressed = 1;
                } else if (event.getX() >= getWidth() - mHandleWidth) {
                    mPressed = 2;
                } else {
                    return false;
                }
                mLastRawX = event.getRawX();
                // Keeps ancestor views from intercepting the rest of this gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                long delta = PixelPerMicrosecondUtil.lengthToDuration((int) (event.getRawX() - mLastRawX));
                // mLastRawX is left unchanged, so moves too small to give a nonzero duration (the
                // pixel cast truncates) add up until they do.
                if (delta == 0) {
                    return true;
                }
                mLastRawX = event.getRawX();
                moveHandle(delta);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Read before mPressed is reset; a release after a right-handle drag reports the
                // out point.
                boolean isLeft = mPressed == 1;
                mPressed = 0;
                if (mOnHandChangeListener != null) {
                    mOnHandChangeListener.handUp(mBaseUIClip, isLeft ? mBaseUIClip.getInPoint() : mBaseUIClip.getOutPoint(), isLeft);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Moves the pressed side by delta microseconds. A clip that cannot exceed its source stops at
     * its trim limits (trim in 0, trim out the original duration when known).
     */
    private void moveHandle(long delta) {
        BaseUIClip clip = mBaseUIClip;
        // A speed of 0 or below is treated as 1, which also keeps the divisions below from
        // dividing by zero.
        double speed = clip.getSpeed() > 0 ? clip.getSpeed() : 1;
        if (mPressed == 1) {
            // Keeps the in point at least MIN_DURATION before the out point. For example, in
            // 2,000,000, out 5,000,000 and delta 4,000,000 give 4,900,000.
            long inPoint = Math.max(0, Math.min(clip.getInPoint() + delta, clip.getOutPoint() - MIN_DURATION));
            // The source moves by the timeline change times speed: at speed 2, moving the in point
            // by 100,000 moves trimIn by 200,000.
            long trimIn = clip.getTrimIn() + (long) ((inPoint - clip.getInPoint()) * speed);
            if (!clip.canExceedLength() && trimIn < 0) {
                // Pulls the in point back to where trimIn would reach 0. For example, trimIn
                // 100,000, speed 2 and a drag of -300,000 give trimIn -500,000; the in point then
                // moves back by 250,000, so the net drag is -50,000 and trimIn is 0.
                inPoint -= (long) (trimIn / speed);
                trimIn = 0;
            }
            // The max also keeps clips that can exceed their length from storing a negative trim
            // in.
            clip.setTrimIn(Math.max(0, trimIn));
            clip.setInPoint(inPoint);
            // Only the start moved, so the duration is recomputed against the unchanged out point.
            clip.setDuration(clip.getOutPoint() - inPoint);
            if (mOnHandChangeListener != null) {
                mOnHandChangeListener.leftHandChange(clip.getTrackIndex(), inPoint, clip);
            }
        } else if (mPressed == 2) {
            // The out point is held at least MIN_DURATION past the in point; there is no upper
            // bound here.
            long outPoint = Math.max(clip.getInPoint() + MIN_DURATION, clip.getOutPoint() + delta);
            long trimOut = clip.getTrimOut() + (long) ((outPoint - clip.getOutPoint()) * speed);
            long limit = clip.getOriginalDuration();
            // A limit of 0 means the source length is unknown and skips the clamp. For example,
            // trimOut 9,900,000, limit 10,000,000, speed 1 and delta 300,000 pull the out point
            // back by 200,000 and set trimOut to 10,000,000.
            if (!clip.canExceedLength() && limit > 0 && trimOut > limit) {
                outPoint -= (long) ((trimOut - limit) / speed);
                trimOut = limit;
            }
            clip.setTrimOut(trimOut);
            clip.setOutPoint(outPoint);
            // Only the end moved, so the duration is recomputed from the unchanged in point.
            clip.setDuration(outPoint - clip.getInPoint());
            if (mOnHandChangeListener != null) {
                mOnHandChangeListener.rightHandChange(clip.getTrackIndex(), outPoint, clip);
            }
        }
    }
}
