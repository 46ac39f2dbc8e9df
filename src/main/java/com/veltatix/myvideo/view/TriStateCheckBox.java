/*
 * Draws a three-state box: a rounded border always, plus a centred filled circle for the partial
 * state or a filled rounded rectangle for the checked state. The state and colour setters store a
 * field and call invalidate, so onDraw repaints from the stored values. The view does not handle
 * touches itself, so the state only changes through setState.
 */
package com.veltatix.myvideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class TriStateCheckBox extends View {

    public enum State {
        UNCHECKED, PARTIAL_CHECKED, CHECKED
    }

    private State currentState = State.UNCHECKED;
    private Paint paint;
    private float cornerRadius;
    private int borderColor = Color.GRAY; // 默认灰色边框
    private int fillColor = Color.GRAY; // 默认灰色填充

    public TriStateCheckBox(Context context) {
        super(context);
        init(context);
    }

    public TriStateCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TriStateCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke width is in raw pixels, while the corner radius is converted from 5 dp, so at
        // density 3 the radius is 15 px but the border stays 5 px.
        paint.setStrokeWidth(5);
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                5, context.getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The rectangle spans the whole view, and a stroke is centred on its path, so the outer
        // half of the border is clipped at the view's edges.
        RectF rect = new RectF(0, 0, width, height);
        paint.setColor(borderColor);
        // The style is reset on every draw because the fill branches below leave the shared paint
        // in FILL mode.
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        switch (currentState) {
            case PARTIAL_CHECKED:
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(fillColor);
                // A quarter of the smaller side, with integer division: a 40x60 view gets a 10 px
                // circle centred at (20, 30).
                int radius = Math.min(width, height) / 4;
                canvas.drawCircle(width / 2, height / 2, radius, paint);
                break;
            case CHECKED:
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(fillColor);
                // The fill covers the same rounded rectangle as the border, so it also paints over
                // the border's inner half.
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
                break;
            case UNCHECKED:
                break;
        }
    }

    /**
     * Any non-null state is accepted; a null one would make the switch in onDraw throw.
     */
    public void setState(State state) {
        currentState = state;
        invalidate(); // 重绘视图
    }

    public State getState() {
        return currentState;
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    public void setFillColor(int color) {
        fillColor = color;
        invalidate();
    }
}
