/*
 * Slides one side drawer at a time over the main content. openDrawer finds the child whose gravity
 * maps to the asked side, makes it visible and animates mFraction from its current value to 1;
 * closeDrawer animates it back to 0. Each frame calls applyOffset, which translates the drawer by
 * its still-hidden share of its size and invalidates, so drawChild repaints the dim layer over the
 * main children. mShow flips as soon as an open or close starts, but the listener hears only when
 * an animation ends without being cancelled. The touch methods read mShow and mOpenView to swallow
 * touches outside the drawer.
 */
package com.dranero.yyjj.ui.yone.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A layout with a main view and drawer views that slide in over it. A child whose layout_gravity
 * is start/left, top, end/right or bottom is the drawer of that side; the other children are the
 * main content. While a drawer is open the main content is dimmed and a tap on it closes the
 * drawer.
 */
public class SwipeDrawer extends FrameLayout {
    /**
     * Side codes shared by openDrawer and directionOf. directionOf returns 0 for main-content
     * children, so these must stay nonzero.
     */
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_TOP = 2;
    public static final int DIRECTION_RIGHT = 3;
    public static final int DIRECTION_BOTTOM = 4;

    /**
     * Dim colour at full open. drawChild scales its alpha 0x66 (102) by mFraction, so at 0.5 the
     * layer alpha is 51.
     */
    private static final int MASK_COLOR = Color.argb(0x66, 0, 0, 0);
    private static final long DURATION = 250L;

    /**
     * The drawer being shown or last shown. It stays set after closing, so the slide out and the
     * later INVISIBLE step still reach it.
     */
    private View mOpenView;
    private int mOpenDirection;
    /** 0 closed .. 1 open. */
    private float mFraction;
    /**
     * True from the start of an open until closeDrawer runs, even while a slide is still moving;
     * touch handling keys on it.
     */
    private boolean mShow;
    /**
     * Kept so a new open or close can cancel a slide still in progress.
     */
    private ValueAnimator mAnimator;
    private OnDrawerSwitch mOnDrawerSwitch;

    public SwipeDrawer(Context context) {
        this(context, null);
    }

    public SwipeDrawer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeDrawer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A FrameLayout skips its own drawing by default; this clears that flag.
        setWillNotDraw(false);
    }

    public boolean getShow() {
        return mShow;
    }

    public void setOnDrawerSwitch(OnDrawerSwitch onDrawerSwitch) {
        mOnDrawerSwitch = onDrawerSwitch;
    }

    /**
     * Does nothing when no child sits on that side, or when that same drawer is already shown.
     */
    public void openDrawer(int direction) {
        View drawer = findDrawer(direction);
        if (drawer == null || (mShow && drawer == mOpenView)) {
            return;
        }
        if (mShow) {
            // Another side is open: close it at once.
            mFraction = 0f;
            applyOffset();
        }
        mOpenView = drawer;
        mOpenDirection = direction;
        mShow = true;
        drawer.setVisibility(VISIBLE);
        // Moves the drawer to the end of the child order, so it is drawn after the main content
        // and its dim layer.
        drawer.bringToFront();
        animateTo(1f, true);
    }

    /**
     * Ignored unless a drawer is shown. mShow is cleared at once, so touches reach the main
     * content again while the drawer slides out.
     */
    public void closeDrawer() {
        if (!mShow || mOpenView == null) {
            return;
        }
        mShow = false;
        animateTo(0f, false);
    }

    /**
     * Starts from the current mFraction, not from 0 or 1, so reversing mid-slide stays smooth:
     * closing at 0.4 runs 0.4 to 0 over the full 250 ms.
     */
    private void animateTo(float target, boolean open) {
        if (mAnimator != null) {
            // Cancelling calls the old listener's onAnimationCancel and then its onAnimationEnd.
            // The canceled flag below stops that end from calling the listener or hiding the
            // drawer.
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mFraction, target);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(animation -> {
            mFraction = (float) animation.getAnimatedValue();
            applyOffset();
        });
        mAnimator.addListener(new YOneSwitchView.SimpleAnimatorListener() {
            // Each animation gets its own flag, so a listener ignores only its own cancellation.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (canceled) {
                    return;
                }
                if (open) {
                    if (mOnDrawerSwitch != null) {
                        mOnDrawerSwitch.onOpen(SwipeDrawer.this);
                    }
                } else {
                    // Hidden only once it has fully slid out, so it stops being drawn while out of
                    // view.
                    if (mOpenView != null) {
                        mOpenView.setVisibility(INVISIBLE);
                    }
                    if (mOnDrawerSwitch != null) {
                        mOnDrawerSwitch.onClose(SwipeDrawer.this);
                    }
                }
            }
        });
        mAnimator.start();
    }

    /**
     * hide is the share of the drawer still out of view. A 300 px wide left drawer at mFraction
     * 0.25 has hide 0.75 and translationX -225. Both translations are reset first, so only the
     * axis of the current side carries an offset.
     */
    private void applyOffset() {
        View v = mOpenView;
        if (v != null) {
            float hide = 1f - mFraction;
            v.setTranslationX(0f);
            v.setTranslationY(0f);
            switch (mOpenDirection) {
                case DIRECTION_LEFT:
                    v.setTranslationX(-v.getWidth() * hide);
                    break;
                case DIRECTION_RIGHT:
                    v.setTranslationX(v.getWidth() * hide);
                    break;
                case DIRECTION_TOP:
                    v.setTranslationY(-v.getHeight() * hide);
                    break;
                case DIRECTION_BOTTOM:
                    v.setTranslationY(v.getHeight() * hide);
                    break;
                default:
                    break;
            }
        }
        // Invalidates even when no drawer is set, so the dim layer redraws.
        invalidate();
    }

    /**
     * Returns the first matching child in the current child order, which bringToFront changes.
     */
    private View findDrawer(int direction) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (directionOf(child) == direction) {
                return child;
            }
        }
        return null;
    }

    /**
     * Start and end are resolved against the layout direction, so in a right-to-left layout start
     * maps to DIRECTION_RIGHT. A horizontal side wins over a vertical one: left|top gives
     * DIRECTION_LEFT. Children with no gravity, or with centre gravity only, give 0 and count as
     * main content.
     */
    private int directionOf(View child) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        int gravity = Gravity.getAbsoluteGravity(lp.gravity, getLayoutDirection());
        if (lp.gravity == LayoutParams.UNSPECIFIED_GRAVITY) {
            return 0;
        }
        int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (horizontal == Gravity.LEFT) {
            return DIRECTION_LEFT;
        }
        if (horizontal == Gravity.RIGHT) {
            return DIRECTION_RIGHT;
        }
        if (vertical == Gravity.TOP) {
            return DIRECTION_TOP;
        }
        if (vertical == Gravity.BOTTOM) {
            return DIRECTION_BOTTOM;
        }
        return 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // After every layout, drawers other than the open one are hidden again and the offset is
        // reapplied, because the offset is a share of the drawer's size and layout may have
        // changed that size.
        super.onLayout(changed, left, top, right, bottom);
        // Drawers start hidden outside the main view.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (directionOf(child) != 0 && child != mOpenView) {
                child.setVisibility(INVISIBLE);
            }
        }
        applyOffset();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // After each main child is drawn, a black layer covers the whole canvas, so with several
        // main children the layers stack. The drawer is drawn last, so it is never dimmed.
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (mOpenView != null && child != mOpenView && directionOf(child) == 0 && mFraction > 0f) {
            int alpha = (int) (Color.alpha(MASK_COLOR) * mFraction);
            canvas.drawColor(Color.argb(alpha, 0, 0, 0));
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a drawer is shown, a touch outside it is taken from the children, so the main
        // content gets no clicks.
        if (mShow && mOpenView != null && !isInside(mOpenView, ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is consumed while a drawer is shown, but only an ACTION_UP outside the
        // drawer closes it.
        if (mShow && mOpenView != null) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP && !isInside(mOpenView, event)) {
                closeDrawer();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The translation is undone before comparing with the layout bounds, so the test follows where
     * the drawer is drawn. A left drawer 300 px wide at translationX -100 covers 0..200 on screen;
     * a touch at x 250 gives 250 + 100 = 350, which is outside.
     */
    private static boolean isInside(View v, MotionEvent ev) {
        float x = ev.getX() - v.getTranslationX();
        float y = ev.getY() - v.getTranslationY();
        return x >= v.getLeft() && x < v.getRight() && y >= v.getTop() && y < v.getBottom();
    }
}
