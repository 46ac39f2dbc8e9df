/*
 * Draws a dim overlay over the whole view with a clear window of a set aspect ratio outlined in
 * white, and turns touches into listener callbacks. The window is recomputed from the current size
 * and ratio on every draw, so setRatio only needs to invalidate. One finger gives down, move, up
 * or click callbacks; two fingers give incremental scale and rotation. Once a second finger has
 * touched, single-finger events are ignored until a fresh down or an up. getRect and getRectSize
 * report the window including its border.
 */
package com.veltatix.player.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.veltatix.base.utils.SizeUtils;
import com.veltatix.player.R;

/**
 * 带有矩形框的View
 */

public class RectSelectView extends View {
    private Paint mPaint;
    /**
     * Offset of finger 0 from finger 1 at the previous two-finger event, the base for the next
     * rotation delta.
     */
    private PointF mTwoFingerOldPoint = new PointF();
    private static final int ONE_FINGER = 1;
    private static final int TWO_FINGER = 2;
    /**
     * Width-to-height ratio of the window; the default 0.5 gives a window twice as tall as it is
     * wide.
     */
    private float mRectRatio = 1.0f / 2;
    private EventListener mEventListener;
    private float lastEventX, lastEventY;
    private float mDownX, mDownY;
    private long lastEventTime;
    /**
     * 内矩形外侧与边框的间距
     */
    private int mInnerPadding;
    /**
     * Set while a pinch is in progress, so the finger left after a pinch does not start a drag.
     */
    private boolean mIsTwoFingerEvent;
    /**
     * Finger distance at the previous two-finger event, so each reported scale is relative to the
     * last move, not to the start of the gesture.
     */
    private double mTwoFingerStartLength;

    /**
     * 半个边框的宽度
     */
    private int mHalfStrokeWidth;
    /**
     * Window bounds along the centre line of the border stroke, rebuilt by initRect on every draw.
     */
    private Rect mRect = new Rect();
    private int mSlop;

    public RectSelectView(Context context) {
        this(context, null);
    }

    public RectSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The border is 2 dp wide; half of it is kept because the window is inset by that much
        // from each edge.
        mHalfStrokeWidth = SizeUtils.dp2px(1.0f);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RectSelectView);
        // Horizontal gap on each side of the window, taken from the innerPadding attribute with a
        // default of 29 dp.
        mInnerPadding = (int) ta.getDimension(R.styleable.RectSelectView_innerPadding, SizeUtils.dp2px(29));
        ta.recycle();
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(mHalfStrokeWidth * 2);
        ViewConfiguration cfg = ViewConfiguration.get(getContext());
        mSlop = cfg.getScaledTouchSlop();
    }

    public void setEventListener(EventListener listener) {
        this.mEventListener = listener;
    }

    public void setRatio(float ratio) {
        mRectRatio = ratio;
        invalidate();
    }

    public float[] getRectSize() {
        float[] array = new float[2];
        // Includes the full stroke: an mRect 100 px wide with a 3 px half stroke reports 106.
        array[0] = mRect.right - mRect.left + mHalfStrokeWidth * 2f;
        array[1] = mRect.bottom - mRect.top + mHalfStrokeWidth * 2f;
        return array;
    }

    public RectF getRect() {
        RectF rectF = new RectF();
        // Expands to the outer edge of the stroke, then pulls each side in by 0.5 px: left 32 with
        // half stroke 3 gives 29.5.
        rectF.left = mRect.left - mHalfStrokeWidth + 0.5f;
        rectF.right = mRect.right + mHalfStrokeWidth - 0.5f;
        rectF.top = mRect.top - mHalfStrokeWidth + 0.5f;
        rectF.bottom = mRect.bottom + mHalfStrokeWidth - 0.5f;
        return rectF;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRect(canvas);
    }

    private void drawRect(Canvas canvas) {
        // Drawing into an offscreen layer makes CLEAR erase only the overlay drawn here, not what
        // lies under the view.
        int saveCount = canvas.saveLayer(new RectF(0, 0, getWidth(), getHeight()), mPaint);
        canvas.drawColor(getContext().getResources().getColor(R.color.color_transparent_242424));
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        initRect(mRectRatio);
        canvas.drawRect(mRect, mPaint);
        // The xfermode must be removed before the border pass, or the white outline would be
        // erased as well.
        mPaint.setXfermode(null);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(mRect, mPaint);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int cnt = event.getPointerCount();
        // Three or more pointers are rejected outright.
        if (cnt > TWO_FINGER) {
            return false;
        }
        // A single-finger down starts a new gesture, clearing any flag left by an earlier pinch.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN && cnt == ONE_FINGER) {
            mIsTwoFingerEvent = false;
        }
        if (cnt == TWO_FINGER) {
            mIsTwoFingerEvent = true;
            return twoFingerTouch(event);
        } else {
            return oneFingerTouch(event);
        }
    }

    private boolean oneFingerTouch(MotionEvent event) {
        // After a pinch, the remaining finger's events are reported as unhandled; its lift also
        // clears the flag.
        if (mIsTwoFingerEvent) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mIsTwoFingerEvent = false;
            }
            return false;
        }
        int action = event.getAction();
        float curX = event.getX();
        float curY = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The down time and point are kept for the click test on up.
                lastEventTime = System.currentTimeMillis();
                lastEventX = curX;
                lastEventY = curY;
                mDownX = curX;
                mDownY = curY;
                if (mEventListener != null) {
                    mEventListener.onActionDown();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mEventListener != null) {
                    // Deltas are measured from the previous event, not from the down point, so a
                    // listener sums them to follow the drag.
                    mEventListener.onActionMove(curX - lastEventX, curY - lastEventY);
                }
                lastEventX = curX;
                lastEventY = curY;
                break;

            case MotionEvent.ACTION_UP:
                // A click needs the finger to stay within touch slop of the down point
                // and lift before the tap timeout. Anything else reports onActionUp.
                if (Math.abs(curX - mDownX) < mSlop && Math.abs(curY - mDownY) < mSlop) {
                    if ((System.currentTimeMillis() - lastEventTime) < ViewConfiguration.getTapTimeout()) {
                        if (mEventListener != null) {
                            mEventListener.onClick();
                        }
                    } else {
                        if (mEventListener != null) {
                            mEventListener.onActionUp();
                        }
                    }
                } else {
                    if (mEventListener != null) {
                        mEventListener.onActionUp();
                    }
                }
                lastEventX = 0.0f;
                lastEventY = 0.0f;
                break;
        }
        return true;
    }

    private boolean twoFingerTouch(MotionEvent event) {
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
            // These starting distance and direction give the first move something to compare
            // against.
            float x0 = event.getX(0) - event.getX(1);
            float y0 = event.getY(0) - event.getY(1);
            mTwoFingerStartLength = Math.sqrt(x0 * x0 + y0 * y0);
            mTwoFingerOldPoint.set(x0, y0);
        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
            float x0 = event.getX(0) - event.getX(1);
            float y0 = event.getY(0) - event.getY(1);
            double cur = Math.sqrt(x0 * x0 + y0 * y0);
            // atan2 gets (x, y) rather than (y, x), so angles are measured from the y axis; both
            // use the same order, so their difference is still the turn: offsets (0, 100) then
            // (100, 0) give 0 and 90, a rotation of 90.
            float oldAngle = (float) Math.toDegrees(Math.atan2(mTwoFingerOldPoint.x, mTwoFingerOldPoint.y));
            float curAngle = (float) Math.toDegrees(Math.atan2(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)));
            // Distance going from 100 to 110 px gives 1.1.
            float scaleFactor = (float) (cur / mTwoFingerStartLength);
            float rotateAngle = curAngle - oldAngle;
            if (mEventListener != null) {
                mEventListener.onScaleAndRotate(scaleFactor, rotateAngle);
            }
            // Both bases move forward, so the next move reports only its own change.
            mTwoFingerStartLength = cur;
            mTwoFingerOldPoint.set(x0, y0);

        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
            // Lifting either finger of the pair reports onActionUp.
            if (mEventListener != null) {
                mEventListener.onActionUp();
            }
        }
        return true;
    }

    /**
     * 初始化矩形框的大小
     *
     * @param ratio 矩形框比例
     */
    private void initRect(float ratio) {
        // Width left after both side paddings and the stroke; the full view height is the vertical
        // limit.
        int innerWidth = (int) (getWidth() - mInnerPadding * 2.0f - mHalfStrokeWidth * 2);
        int innerHeight = getHeight();
        float curRatio = (1.0f * innerWidth) / innerHeight;
        // A ratio wider than the available area is limited by width and centred vertically: a
        // 1080x1920 view with padding 87 and half stroke 3 gives innerWidth 900 and curRatio about
        // 0.47; ratio 0.5 gives height 1800, top 63 and bottom 1857.
        if (ratio > curRatio) {
            mRect.left = mHalfStrokeWidth + mInnerPadding;
            mRect.right = mRect.left + innerWidth;
            int height = (int) (innerWidth / ratio);
            mRect.top = (int) ((innerHeight - height) / 2.0f + mHalfStrokeWidth);
            mRect.bottom = mRect.top + height - mHalfStrokeWidth * 2;
        } else {
            mRect.top = mHalfStrokeWidth;
            mRect.bottom = innerHeight - mHalfStrokeWidth;
            // Otherwise the full height is used and the window is centred horizontally: ratio 0.25
            // on that view gives width 480, left 300 and right 774.
            int width = (int) (innerHeight * ratio);
            mRect.left = (int) ((innerWidth - width) / 2.0f + mHalfStrokeWidth) + mInnerPadding;
            mRect.right = mRect.left + width - mHalfStrokeWidth * 2;
        }
    }

    public interface EventListener {
        void onActionDown();

        void onActionMove(float dx, float dy);

        void onActionUp();

        void onClick();

        void onScaleAndRotate(float scaleFactor, float rotateAngle);
    }

}
