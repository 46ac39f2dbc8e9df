/*
 * Draws a pair of trim handles with spacers on either side and turns drags on them into callbacks
 * for a host listener. One touch listener serves both handles. Each move is checked by canMove
 * against four per-direction limits and then reported through onSlotTouchMove. When a handle comes
 * within 200 pixels of a screen edge, a repeating 40-pixel auto-move takes over and also asks the
 * host to scroll through onNeedScroll. setParams sizes the spacers, and scrolling of this view
 * itself takes effect only while setScrollEnable(true) is in force.
 */
package com.dranero.yyjj.ui.yone.kit.edit.track;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.dranero.yyjj.R;
import com.dranero.yyjj.utils.UIUtils;
import com.veltatix.base.utils.YOneLogger;

/**
 * @Description 剪切
 */
public class YOneSlotView extends LinearLayout {
    private View mStartSec, mEndSec;
    private View mStartSlot, mEndSlot;
    private View mContentContainer;
    /**
     * mScreenWidth is read once at construction; mMargin is the host margin, replaced by
     * mHandleWidth when the host passes 0.
     */
    private int mScreenWidth, mHandleWidth, mMargin;
    /**
     * Multiplied by a duration in durationToLength to give pixels.
     */
    private double mScaleFactor;
    private long mOrgDuration, mMinDuration;
    ISlotChangeListener mOnSlotChangeListener;
    /**
     * Starts false, so scrollBy and scrollTo do nothing until setScrollEnable(true) is called.
     */
    private boolean scrollEnable;

    //剪切
    private int mMaxLeftToRight = 0;
    /**
     * Limits read by canMove, one per handle and direction; a direction is allowed only while its
     * value is above 0, and all four start at 0.
     */
    private int mMaxLeftToLeft = 0;
    private int mMaxRightToLeft = 0;
    private int mMaxRightToRight = 0;

    /**
     * Shared by both handles; which handle is moving is taken from the touched view's id, and the
     * fields below hold state for the gesture in progress.
     */
    View.OnTouchListener mOnTouch = new OnTouchListener() {
        float lastRawX;
        //判断移动方向
        boolean mLastIsToLeft;
        //判断滑动方向
        boolean toLeft;
        //判断是否是左边的slot
        boolean leftSlot;
        // True while this listener has moveRunnable scheduled; it stops the edge check from
        // posting a second copy.
        boolean mCanAutoMove = false;
        private final Runnable moveRunnable = new Runnable() {
            @Override
            public void run() {
                // toLeft is rewritten by each ACTION_MOVE, so a drag that has reversed since the
                // auto-move began stops the loop here.
                if (toLeft == mLastIsToLeft) {
                    float offsetPixel = 0.0f;
                    // Each tick moves 40 pixels toward the edge; with the 200 ms repeat that is
                    // about 200 pixels per second.
                    offsetPixel = toLeft ? -40f : 40f;
                    boolean canMove = dealMove(offsetPixel,leftSlot,toLeft,true);
                    if (canMove) {
                        if (mOnSlotChangeListener != null) {
                            mOnSlotChangeListener.onNeedScroll(offsetPixel, leftSlot,toLeft);
                        }
                        // Re-posts itself; the loop ends when canMove refuses, the direction
                        // changes, or a move outside the edge zone, ACTION_UP or ACTION_CANCEL
                        // removes it.
                        postDelayed(this, 200L);
                    } else {
                        mCanAutoMove = false;
                    }
                } else {
                    mCanAutoMove = false;
                }
            }
        };

        /**
         * 控制slot滑动
         * @param offsetPixel 滑动距离
         * @param leftSlot 是否是左滑块
         * @param toLeft 是否向左移动
         * @param isAutoMove 是否是到达边缘后的自动移动
         */
        private boolean dealMove(float offsetPixel,boolean leftSlot,boolean toLeft,boolean isAutoMove){
            // When canMove rejects the direction nothing is reported or refreshed, and the false
            // result tells moveRunnable to stop.
            boolean canMove = canMove(leftSlot, toLeft);
            if (canMove) {
                if (mOnSlotChangeListener != null) {
                    mOnSlotChangeListener.onSlotTouchMove(offsetPixel, leftSlot,toLeft,isAutoMove);
                }
                // Width and limits are refreshed after the listener has reacted, so the next
                // canMove sees the updated limits.
                updateWidth();
                updateDragLimit();
                return true;
            }else {
                return false;
            }
        }


        @Override
        public boolean onTouch(View view, MotionEvent event) {
            YOneLogger.e("----event："+event.getAction());
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Sets the baseline for the deltas computed on ACTION_MOVE; the handle is
                // identified by comparing its id with the left handle's.
                lastRawX = event.getRawX();
                if (mOnSlotChangeListener != null) {
                    mOnSlotChangeListener.onSlotTouchDown(view.getId() == R.id.fl_left_slot);
                }
                // 避免VerticalScrollView拦截后不能继续捕获点击事件
                requestIntercept(true);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float rawX = event.getRawX();
                // Raw screen delta since the last handled move, so a negative value means a
                // leftward drag.
                final float offsetPixel = rawX - lastRawX;
                leftSlot = view.getId()==R.id.fl_left_slot;
                toLeft = offsetPixel < 0;
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int left = location[0];
                // Edge zone: the handle's left edge is within 200 px of the screen's left while
                // dragging left, or within 200 px of the right edge while dragging right; on a
                // 1080 px screen a handle at x=900 dragged right gives 1080 − 900 = 180 < 200 and
                // starts auto-move.
                if ((left < 200 && toLeft) || (mScreenWidth - left < 200 && !toLeft)) {
                    if (!mCanAutoMove) {
                        mCanAutoMove = true;
                        mLastIsToLeft = toLeft;
                        // Posted to this view rather than the handle, so the removeCallbacks calls
                        // on this view can cancel it.
                        YOneSlotView.this.post(moveRunnable);
                    }
                    if (mLastIsToLeft == toLeft) {
                        // While auto-move runs in the same direction, manual deltas are dropped
                        // and lastRawX is left untouched, so leaving the zone later yields one
                        // delta spanning the whole time spent in it.
                        return true;
                    }
                }
                // Outside the zone, or after a reversal, auto-move is cancelled and the finger
                // drives the handle directly.
                mCanAutoMove = false;
                YOneSlotView.this.removeCallbacks(moveRunnable);
                // Zero deltas are skipped, so mLastIsToLeft keeps the last real direction.
                if (offsetPixel != 0) {
                    dealMove(offsetPixel, leftSlot, toLeft,false);
                    mLastIsToLeft = toLeft;
                }
                lastRawX = rawX;
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // The host is told which handle was lifted, and any pending auto-move is
                // cancelled.
                requestIntercept(false);
                if (mOnSlotChangeListener != null) {
                    mOnSlotChangeListener.onSlotTouchUp(view.getId() == R.id.fl_left_slot);
                }
                mCanAutoMove = false;
                YOneSlotView.this.removeCallbacks(moveRunnable);
            }
            // Every event is consumed so the handle keeps receiving the whole gesture. Only
            // ACTION_UP or ACTION_CANCEL gives interception back to the parent.
            return true;
        }
    };

    public YOneSlotView(Context context) {
        this(context, null);
    }

    public YOneSlotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YOneSlotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(HORIZONTAL);
        mScreenWidth = UIUtils.getScreenWidth(getContext());
        // Inflated into this horizontal LinearLayout; both handles then get the same touch
        // listener.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.yone_view_layout_slot, this);
        mStartSec = root.findViewById(R.id.v_start_empty);
        mEndSec = root.findViewById(R.id.v_end_empty);
        mStartSlot = root.findViewById(R.id.fl_left_slot);
        mEndSlot = root.findViewById(R.id.fl_right_slot);
        mContentContainer = root.findViewById(R.id.rl_content_container);
        mHandleWidth = (int) getResources().getDimension(R.dimen.v_slot_width);
        mStartSlot.setOnTouchListener(mOnTouch);
        mEndSlot.setOnTouchListener(mOnTouch);
    }

    /**
     * Stores the scale and minimum duration, then sizes the spacers from the margin.
     */
    public void setParams(int margin, double scaleFactor, long minDuration) {
        mMargin = margin;
        mScaleFactor = scaleFactor;
        mMinDuration = minDuration;
        setMargin(margin);
    }

    private void setMargin(int margin) {
        mMargin = margin;
        // A margin of 0 falls back to the handle width, which makes the start spacer 0 px wide;
        // otherwise the spacer is margin minus handle width, e.g. 540 − 30 = 510 px.
        if (margin == 0) {
            mMargin = mHandleWidth;
        }
        ViewGroup.LayoutParams params = mStartSec.getLayoutParams();
        params.width = mMargin - mHandleWidth;
        mStartSec.setLayoutParams(params);
        params = mEndSec.getLayoutParams();
        // The end spacer is always half the screen; its layout params are reset only when the
        // width differs, avoiding a needless relayout.
        if (params.width != mScreenWidth / 2) {
            params.width = mScreenWidth / 2;
            mEndSec.setLayoutParams(params);
        }
    }

    public void show(int startLeft) {
    }

    private void updateWidth() {
    }

    private void updateDragLimit() {
    }

    /**
     * Maps handle and direction to one limit; e.g. the right handle moving left is allowed only
     * while mMaxRightToLeft > 0.
     */
    private boolean canMove(boolean isStart, boolean isToLeft) {
        if (isStart) {
            if (isToLeft) {
                return mMaxLeftToLeft > 0;
            }
            return mMaxLeftToRight > 0;
        }
        if (isToLeft) {
            return mMaxRightToLeft > 0;
        }
        return mMaxRightToRight > 0;
    }

    public int durationToLength(long duration) {
        // Rounds half up by adding 0.5 before floor: 1,000 × 0.0025 = 2.5 becomes 3, and −2.5
        // becomes −2; results beyond int range are clamped by the cast.
        return (int) Math.floor(duration * mScaleFactor + 0.5);
    }

    public void setScrollEnable(boolean enable) {
        this.scrollEnable = enable;
    }

    @Override
    public void scrollBy(int x, int y) {
        // View.scrollBy goes through scrollTo, so both overrides are gated by the same flag, which
        // the host turns off while a handle is held.
        if (scrollEnable) {
            super.scrollBy(x, y);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        if (scrollEnable) {
            super.scrollTo(x, y);
        }
    }

    private void requestIntercept(boolean intercept) {
        ViewParent viewParent = getParent();
        if (viewParent == null) {
            return;
        }
        // Passing true asks the parent chain not to intercept, so a scrolling parent cannot take
        // over the handle drag.
        viewParent.requestDisallowInterceptTouchEvent(intercept);
    }

    public void setOnSlotChangeListener(ISlotChangeListener onSlotChangeListener) {
        mOnSlotChangeListener = onSlotChangeListener;
    }

    /**
     * Callbacks come in the order down, any number of moves and edge-scroll requests, then up, all
     * on the UI thread.
     */
    interface ISlotChangeListener {

        void onSlotTouchUp(boolean isStart);

        void onSlotTouchDown(boolean isStart);

        /**
         * Sent only from the auto-move loop after a successful move, with xOffset of −40 or 40.
         */
        void onNeedScroll(float xOffset, boolean isStart,boolean isToLeft);

        /**
         * 当触摸滑块时
         * @param xOffset x方向移动的距离
         * @param leftSlot 是否是左边的滑块
         * @param isToLeft 是否向左滑动
         */
        void onSlotTouchMove(float xOffset, boolean leftSlot, boolean isToLeft,boolean isAutoMove);
    }
}
