/*
 * A tap flips mChecked and reports the new state to the listener at once, while a ValueAnimator
 * moves mOffset toward 1 or 0 over 200 ms and onDraw places the thumb from mOffset. The thumb
 * colour follows mChecked at once, so it changes before the slide finishes. The nested
 * SimpleAnimatorListener is an empty adapter that SwipeDrawer also extends.
 */
package com.dranero.yyjj.ui.yone.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A two-state slide switch (off = left, on = right). A tap slides the thumb over and then tells
 * the listener.
 */
public class YOneSwitchView extends View {
    private static final int COLOR_TRACK = Color.parseColor("#FF3A3A3A");
    private static final int COLOR_THUMB_OFF = Color.parseColor("#FF4B7BFF");
    private static final int COLOR_THUMB_ON = Color.parseColor("#FFFF5C8D");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mChecked;
    /** Thumb position, 0 left .. 1 right. */
    private float mOffset;
    /**
     * Kept so a new tap can stop a slide that has not finished.
     */
    private ValueAnimator mAnimator;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(YOneSwitchView view, boolean isChecked);
    }

    /**
     * An {@link Animator.AnimatorListener} whose methods do nothing; override those needed.
     */
    public static class SimpleAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    public YOneSwitchView(Context context) {
        this(context, null);
    }

    public YOneSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YOneSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        // The class has no state setter, so taps are the only way to change mChecked, and each tap
        // toggles it.
        setOnClickListener(v -> toggle());
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public boolean isChecked() {
        return mChecked;
    }

    /**
     * The old animator's listeners are removed before cancelling, so its end callback cannot snap
     * mOffset to the old target. The new slide starts at the current mOffset: tapping back at 0.6
     * slides from 0.6 to 0 in 200 ms. The listener is called right after start, before the thumb
     * has moved.
     */
    private void toggle() {
        mChecked = !mChecked;
        final boolean checked = mChecked;
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mOffset, checked ? 1f : 0f);
        mAnimator.setDuration(200L);
        mAnimator.addUpdateListener(animation -> {
            mOffset = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.addListener(new SimpleAnimatorListener() {
            // Runs only for a slide that was not replaced, since a newer tap removes this listener
            // before cancelling; it sets the exact target at the end.
            @Override
            public void onAnimationEnd(Animator animation) {
                mOffset = checked ? 1f : 0f;
                invalidate();
            }
        });
        mAnimator.start();
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    /**
     * Wants 56 x 28 dp, limited by the parent's spec through resolveSize.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int w = resolveSize((int) (56 * density), widthMeasureSpec);
        int h = resolveSize((int) (28 * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    /**
     * The thumb is a pill half the track's width, and its left edge travels over the other half.
     * With w 168 px, thumbW is 84, and mOffset 0.5 puts its left edge at left + 42. mRect is
     * reused, so the track must be drawn before mRect is reset to the thumb bounds.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = h / 2f;
        mRect.set(left, top, left + w, top + h);
        mPaint.setColor(COLOR_TRACK);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        float thumbW = w / 2f;
        float thumbLeft = left + (w - thumbW) * mOffset;
        mRect.set(thumbLeft, top, thumbLeft + thumbW, top + h);
        mPaint.setColor(mChecked ? COLOR_THUMB_ON : COLOR_THUMB_OFF);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
    }
}
