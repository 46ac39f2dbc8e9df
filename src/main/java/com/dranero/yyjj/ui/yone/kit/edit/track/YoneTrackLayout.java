/*
 * Claims multi-finger gestures from its children and runs them through a ScaleGestureDetector to
 * keep a zoom level. onInterceptTouchEvent raises isFingers when an extra pointer goes down, so
 * the following events come to onTouchEvent, which feeds the detector. The flag drops when a
 * pointer lifts or the gesture ends. The scale listener multiplies mScale by each step's factor.
 */
package com.dranero.yyjj.ui.yone.kit.edit.track;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.veltatix.base.utils.YOneLogger;

public class YoneTrackLayout extends FrameLayout {
    private static final String TAG = "YoneTrackLayout";

    // 缩放级别的范围
    private static final float MIN_SCALE = 0.1f;
    /**
     * Bounds are checked before multiplying, so mScale can end one step past them, e.g. 14 × 1.2 =
     * 16.8.
     */
    private static final float MAX_SCALE = 15.0f;

    // 当前缩放级别
    private float mScale = 1.0f;

    // 缩放手势检测器
    private ScaleGestureDetector mScaleDetector;

    public YoneTrackLayout(Context context) {
        super(context);
        init(context);
    }

    public YoneTrackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public YoneTrackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Created once per instance and fed every event that reaches onTouchEvent.
        mScaleDetector = new ScaleGestureDetector(context, mScaleListener);
    }

    /**
     * Returned by onInterceptTouchEvent, so the first ACTION_POINTER_DOWN makes this layout take
     * the gesture away from the child under the finger.
     */
    boolean isFingers=false;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            isFingers=true;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            // Any pointer lifting clears the flag, even when two or more are still down.
            isFingers=false;
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            isFingers=false;
        }
        return isFingers;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clears the flag at gesture end, then always feeds the detector before FrameLayout's own
        // handling decides the return value.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            isFingers=false;
        }
        mScaleDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    // 缩放手势监听器
    ScaleGestureDetector.OnScaleGestureListener mScaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true lets the detector go on to report onScale for this gesture.
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Scale changes only here. Outside [0.1, 15] only a factor heading back into range is
            // applied.
            float scaleFactor = detector.getScaleFactor();
            if (mScale > MAX_SCALE) {
                if (scaleFactor < 1) {
                    mScale *= scaleFactor;
                }
            } else if (mScale < MIN_SCALE) {
                if (scaleFactor > 1) {
                    mScale *= scaleFactor;
                }
            } else {
                mScale *= scaleFactor;
            }

            YOneLogger.e("--------2-----setScale:--" + mScale);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    };

}
