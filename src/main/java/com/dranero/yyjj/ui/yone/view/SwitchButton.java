/*
 * Keeps a single checked flag that both taps and setChecked change. setChecked redraws and then
 * reports the change unless callbacks are silenced. onDraw paints the track colour and thumb side
 * straight from the flag, with no animation. Taps go through the click listener set in the
 * constructor, which honours mForbidSwitch.
 */
package com.dranero.yyjj.ui.yone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track with a round thumb; a tap toggles it unless the switch
 * is forbidden. The listener hears every change unless {@link #setCloseCallBack(boolean)} has
 * silenced it.
 */
public class SwitchButton extends View {
    /**
     * Track colours for on and off; the thumb is always white.
     */
    private static final int COLOR_ON = Color.parseColor("#FF4B7BFF");
    private static final int COLOR_OFF = Color.parseColor("#FF5A5A5A");
    private static final int COLOR_THUMB = Color.WHITE;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mChecked;
    private boolean mCloseCallBack;
    private boolean mForbidSwitch;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    public interface OnCheckedChangeListener {
        void OnCheckedChanged(boolean isChecked);
    }

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Taps only flip the state through setChecked, so they follow its same-value and silencing
     * rules.
     */
    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setOnClickListener(v -> {
            if (!mForbidSwitch) {
                setChecked(!mChecked);
            }
        });
    }

    public void setmOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    /**
     * While true, changes of the state are not reported to the listener.
     */
    public void setCloseCallBack(boolean closeCallBack) {
        mCloseCallBack = closeCallBack;
    }

    /**
     * While true, taps do not change the state (the code still can).
     */
    public void forbidSwitch(boolean forbid) {
        mForbidSwitch = forbid;
    }

    public boolean isChecked() {
        return mChecked;
    }

    /**
     * Setting the current value redraws nothing and reports nothing.
     */
    public void setChecked(boolean checked) {
        if (mChecked == checked) {
            return;
        }
        mChecked = checked;
        invalidate();
        if (!mCloseCallBack && mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.OnCheckedChanged(checked);
        }
    }

    /**
     * Wants 44 x 24 dp, so 132 x 72 px at density 3. resolveSize keeps this within an AT_MOST
     * limit and gives way to an EXACTLY size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int w = resolveSize((int) (44 * density), widthMeasureSpec);
        int h = resolveSize((int) (24 * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    /**
     * The track is a pill filling the padded area, with radius half its height. The thumb is a
     * circle at the left or right end, shrunk by 10% of the height: at h 72 px the radius is 36,
     * the inset 7.2 and the thumb radius 28.8.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn when padding leaves no room.
        if (w <= 0 || h <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = h / 2f;
        mRect.set(left, top, left + w, top + h);
        mPaint.setColor(mChecked ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        float inset = h * 0.1f;
        float cx = mChecked ? left + w - radius : left + radius;
        mPaint.setColor(COLOR_THUMB);
        canvas.drawCircle(cx, top + radius, radius - inset, mPaint);
    }
}
