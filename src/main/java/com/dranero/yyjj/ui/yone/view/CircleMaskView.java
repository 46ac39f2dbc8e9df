/*
 * Semi-transparent black overlay whose visible shape is the intersection of a centred circle and
 * the view's rounded rectangle. Measuring sets the circle radius to the view height, which also
 * builds a one-off animator. doAnimate then shrinks the radius to zero over 1500 ms, uncovering
 * what lies beneath, marks the view as disappeared and calls the end listener. setAniatedEnable
 * can bring the mask back by clearing that flag and remeasuring.
 */
package com.dranero.yyjj.ui.yone.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.veltatix.base.utils.YOneLogger;

public class CircleMaskView extends View {
    private Path clipPath = new Path();
    private float radius = 0;
    /**
     * In pixels, like every coordinate passed to Path.
     */
    private float cornerRadius = 12;
    private boolean animateEnabled = true;
    private boolean disappeared = false;

    public CircleMaskView(Context context) {
        super(context);
    }

    public CircleMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    /**
     * Each call also tries to create the animator. Once it exists, later radius changes do not
     * alter its start value.
     */
    public void setCircleDisappearRadius(float radius) {
        this.radius = radius;
        initAnimate();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        // onMeasure can run several times and resets the radius to the full height until the
        // overlay has vanished. A square view is then fully covered, since its half-diagonal is
        // about 0.71 of a side.
        if (!disappeared) {
            setCircleDisappearRadius(size);
        }

        YOneLogger.e("----------------onMeasure---");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        // 创建以当前半径为半径的圆形路径
        Path circlePath = new Path();
        circlePath.addCircle(width / 2f, height / 2f, radius, Path.Direction.CCW);

        // 创建圆角矩形路径
        Path roundRectPath = new Path();
        RectF roundRect = new RectF(0, 0, width, height);
        float cornerRadius = this.cornerRadius; // 圆角半径
        roundRectPath.addRoundRect(roundRect, cornerRadius, cornerRadius, Path.Direction.CCW);

        // 使用几何运算创建一个新的路径，其中包含圆形区域和圆角矩形区域的交集
        clipPath.reset();
        // With radius 0 the intersection is empty, so nothing is drawn and the content below shows
        // fully.
        clipPath.op(circlePath, roundRectPath, Path.Op.INTERSECT);

        canvas.clipPath(clipPath);
        // 绘制半透明黑色背景
        canvas.drawColor(Color.argb(0.6f, 0, 0, 0), PorterDuff.Mode.SRC_OVER);
    }


    ValueAnimator animator;

    /**
     * Returns early while the radius is 0 or animation is off, for example before the first
     * measure. The first non-zero radius after that becomes the start value.
     */
    public void initAnimate() {
        if (radius == 0 || !animateEnabled) {
            return;
        }
        if (animator == null) {
            // The radius shrinks from its value at this moment down to zero.
            final float startRadius = radius;
            animator = ValueAnimator.ofFloat(0, startRadius);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    setCircleDisappearRadius(startRadius - value);
                    // The animator's final frame yields exactly startRadius, so the radius reaches
                    // 0 there and this branch runs once per run.
                    if ((startRadius - value) == 0) {
                        disappeared = true;
                    }

                    if(endListener!=null && (startRadius - value)==0){
                        endListener.dofinish(CircleMaskView.this);
                    }
                }
            });
            animator.setDuration(1500);
        }
    }
    private ICircleAnimateEndListener endListener;
    public void setAnimatorEndListener(ICircleAnimateEndListener endListener){
        this.endListener = endListener;
    }

    /**
     * Does nothing while the animator is null, that is, when animation is disabled or no non-zero
     * radius has been set yet.
     */
    public void doAnimate() {
        if (animator != null) {
            animator.start();
        }
    }

    /**
     * When an earlier disable dropped the animator and the mask has vanished, the radius is 0 and
     * initAnimate here returns early. The requested layout reruns onMeasure, which restores the
     * full radius and builds a new animator.
     */
    public void setAniatedEnable(boolean enable) {
        animateEnabled = enable;
        if (enable) {
            if (disappeared) {
                // onMeasure gives the full radius back.
                disappeared = false;
                requestLayout();
            }
            if (animator == null) {
                initAnimate();
            }
        }else {
            // Dropping the reference means the next enable builds a fresh animator from the radius
            // at that time.
            animator = null;
        }
    }

    public interface ICircleAnimateEndListener{

        void dofinish(CircleMaskView view);
    }
}
