/*
 * Rectangular progress indicator: a dark fill, a border, a white line and the percentage in the
 * middle. The line runs clockwise around the edges from the top-left corner in proportion to
 * progress / maxProgress. onMeasure stores the perimeter, onDraw turns progress into a length
 * along it, and doProgress lays that length over the top, right, bottom and left edges in turn. At
 * full progress the fill turns transparent and the text is hidden.
 */
package com.dranero.yyjj.ui.yone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CustomRectangularProgressBar extends View {
    private int maxProgress;
    private int progress;
    /**
     * Perimeter in pixels, 2 × (width + height), refreshed on each measure.
     */
    private int totalLine;
    private int backgroundColor;
    private int borderColor;
    private int progressColor;

    private Paint bgPaint;
    private Paint borderPaint;
    private Paint progressPaint;
    private Paint txtPaint;

    public CustomRectangularProgressBar(Context context) {
        super(context);
        init();
    }

    public CustomRectangularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    /**
     * Defaults are 0 of 100, with both strokes 34 px wide and centred on the edges they follow.
     */
    private void init() {
        progress = 0;
        maxProgress = 100;

        backgroundColor = Color.argb(0.85f,0,0,0);
        borderColor = Color.parseColor("#2D2D2D");
        progressColor = Color.WHITE; // white

        bgPaint = new Paint();
        bgPaint.setColor(backgroundColor);

        borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(34f); // Adjust border width here

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(34f); // Adjust progress width here

        txtPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        txtPaint.setTextSize(50f);
        txtPaint.setTextAlign(Paint.Align.CENTER);
        txtPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        totalLine = (getMeasuredWidth() + getMeasuredHeight()) * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float progressFraction = (float) progress / maxProgress;
        float progressLength = progressFraction * totalLine;
        int bgColor;
        // Float equality works here because progress equal to maxProgress gives a fraction of
        // exactly 1.
        if(progressLength == totalLine){
            bgColor = Color.argb(0.0f,0,0,0);
        }else {
            bgColor = backgroundColor;
        }

        bgPaint.setColor(bgColor);
        canvas.drawRect(0,0,getWidth(),getHeight(),bgPaint);
        // Draw the border rectangle
        canvas.drawRect(0,0,getWidth(),getHeight(),borderPaint);

        // Calculate the progress line based on the percentage
        doProgress(progressLength,canvas);
        if(progressLength != totalLine){
            float txtx = getWidth() / 2f;
            float txty = getHeight() / 2f;
            // The y value is the text baseline, so the label sits just above the vertical centre.
            canvas.drawText(progress+"%",txtx,txty,txtPaint);
        }
    }

    /**
     * Example with width 200 and height 100 (perimeter 600). 25% gives 150, a partial top edge.
     * 50% gives 300, covering the top and right edges with a zero-length bottom line. 90% gives
     * 540, covering three edges and 40 px of the left edge, drawn upward from the bottom-left
     * corner.
     */
    private void doProgress(float length,Canvas canvas){
        if(length >= getWidth()){
            length = length - getWidth();
            canvas.drawLine(0,0,getWidth(),0,progressPaint);
            if(length >= getHeight()){
                length = length - getHeight();
                canvas.drawLine(getWidth(),0,getWidth(),getHeight(),progressPaint);
                if(length >= getWidth()){
                    canvas.drawLine(getWidth(),getHeight(),0,getHeight(),progressPaint);
                    length = length - getWidth();
                    if(length >= getHeight()){
                        canvas.drawLine(0,getHeight(),0,0,progressPaint);
                    }else {
                        canvas.drawLine(0,getHeight(),0,getHeight()-length,progressPaint);
                    }
                }else {
                    canvas.drawLine(getWidth(),getHeight(),getWidth()-length,getHeight(),progressPaint);
                }
            }else {
                canvas.drawLine(getWidth(),0,getWidth(),length,progressPaint);
            }
        }else {
            canvas.drawLine(0,0,length,0,progressPaint);
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Does not redraw. The new maximum applies from the next draw, so set it before or together
     * with setProgress.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    /**
     * Overrides the View method, so the colour is used for the drawn fill rather than as the
     * view's background drawable. onDraw applies it to bgPaint on each draw.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        borderPaint.setColor(borderColor);
        invalidate();
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        progressPaint.setColor(progressColor);
        invalidate();
    }

}
