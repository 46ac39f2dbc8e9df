// Replacement for zhpan IndicatorView: draws one dot per page and marks the current one, following the pager's scroll.
package com.zhpan.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Nothing is drawn for fewer than two pages. Style 0 draws circles, any other style rounded bars.
 * Slide mode 0 (normal) jumps to the selected page; any other mode slides the checked dot along
 * with the scroll offset. Settings apply on notifyDataChanged().
 */
public class IndicatorView extends View {

    private static final int STYLE_CIRCLE = 0;
    private static final int MODE_NORMAL = 0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private int normalColor = Color.LTGRAY;
    private int checkedColor = Color.DKGRAY;
    private float sliderWidth;
    private float sliderHeight;
    private int slideMode = MODE_NORMAL;
    private int indicatorStyle = STYLE_CIRCLE;
    private int pageSize;

    private int currentPosition;
    private float slideProgress;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float dp = context.getResources().getDisplayMetrics().density;
        sliderWidth = 8 * dp;
        sliderHeight = 8 * dp;
    }

    public void setSliderColor(int normalColor, int checkedColor) {
        this.normalColor = normalColor;
        this.checkedColor = checkedColor;
    }

    public void setSliderWidth(float sliderWidth) {
        this.sliderWidth = sliderWidth;
    }

    public void setSliderHeight(float sliderHeight) {
        this.sliderHeight = sliderHeight;
    }

    public void setSlideMode(int slideMode) {
        this.slideMode = slideMode;
    }

    public void setIndicatorStyle(int indicatorStyle) {
        this.indicatorStyle = indicatorStyle;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void notifyDataChanged() {
        if (currentPosition >= pageSize) {
            currentPosition = Math.max(0, pageSize - 1);
            slideProgress = 0f;
        }
        requestLayout();
        invalidate();
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Every mode other than normal slides the checked dot here, while zhpan's worm, scale and
        // color modes stretch, resize or recolour the dots instead.
        if (slideMode != MODE_NORMAL && pageSize > 1) {
            currentPosition = position;
            slideProgress = position == pageSize - 1 ? 0f : positionOffset;
            invalidate();
        }
    }

    public void onPageSelected(int position) {
        if (slideMode == MODE_NORMAL) {
            currentPosition = position;
            slideProgress = 0f;
            invalidate();
        }
    }

    /**
     * The gap between dots is fixed at the slider width here, while zhpan sets it on its own with
     * setSliderGap.
     */
    private float gap() {
        return sliderWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = pageSize <= 0 ? 0 : (int) Math.ceil(pageSize * sliderWidth + (pageSize - 1) * gap());
        int h = (int) Math.ceil(sliderHeight);
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageSize <= 1) {
            return;
        }
        float total = pageSize * sliderWidth + (pageSize - 1) * gap();
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - sliderHeight) / 2;
        paint.setColor(normalColor);
        for (int i = 0; i < pageSize; i++) {
            drawSlider(canvas, left + i * (sliderWidth + gap()), top);
        }
        paint.setColor(checkedColor);
        drawSlider(canvas, left + (currentPosition + slideProgress) * (sliderWidth + gap()), top);
    }

    private void drawSlider(Canvas canvas, float x, float y) {
        rect.set(x, y, x + sliderWidth, y + sliderHeight);
        // Every style other than the circle gets rounded ends here, while zhpan draws its dash
        // style as a plain rectangle.
        if (indicatorStyle == STYLE_CIRCLE) {
            canvas.drawOval(rect, paint);
        } else {
            float r = Math.min(sliderWidth, sliderHeight) / 2;
            canvas.drawRoundRect(rect, r, r, paint);
        }
    }
}
