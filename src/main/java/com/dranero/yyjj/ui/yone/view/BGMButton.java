/*
 * Draws a background-music button whose look and label come from its current ButtonState and,
 * while downloading, a 0 to 100 progress value. Callers use setButtonState, setDownloadProgress or
 * startPreview; each stores the value and invalidates so onDraw repaints, choosing a background
 * helper and then drawing centered text. One TextPaint is shared by every helper and the text, so
 * each helper sets its own color or shader and drawCenteredText sets the text color last. Clicks
 * go to an optional listener along with the state at that moment.
 */
package com.dranero.yyjj.ui.yone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class BGMButton extends View {

    /**
     * Starts as PREVIEW, and init sets it again, so every constructor ends in PREVIEW.
     */
    private ButtonState buttonState = ButtonState.PREVIEW;
    private TextPaint textPaint;
    /**
     * Not reset by setButtonState, so entering DOWNLOADING again shows the old percent until
     * setDownloadProgress is called.
     */
    private int downloadProgress = 0;
    private OnButtonClickListener onButtonClickListener;

    public BGMButton(Context context) {
        super(context);
        init();
    }

    public BGMButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BGMButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        // SP conversion uses the display metrics, so the text follows the user's font scale.
        textPaint.setTextSize(convertSpToPx(10)); // 设置字体大小为10sp
        buttonState = ButtonState.PREVIEW; // 初始化为 试听 状态
    }

    public void setButtonState(ButtonState state) {
        this.buttonState = state;
        invalidate();
    }

    public ButtonState getButtonState() {
        return buttonState;
    }

    public void setDownloadProgress(int progress) {
        this.downloadProgress = progress;
        invalidate();
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.onButtonClickListener = listener;
    }

    private float convertSpToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // DOWNLOADED draws only white text with no background, so whatever lies behind the view
        // shows through; WAITING reuses the PREVIEW background.
        switch (buttonState) {
            case PREVIEW:
                drawPreviewBackground(canvas);
                drawCenteredText(canvas, "试听", Color.WHITE);
                break;
            case PREVIEWING:
                drawPreviewingBackground(canvas);
                drawCenteredText(canvas, "试听中", Color.WHITE);
                break;
            case DOWNLOADING:
                drawDownloadingBackground(canvas);
                drawCenteredText(canvas, "下载中 " + downloadProgress + "%", Color.WHITE);
                break;
            case DOWNLOADED:
                drawCenteredText(canvas, "已下载", Color.WHITE);
                break;
            case WAITING:
                drawPreviewBackground(canvas);
                drawCenteredText(canvas, "等待下载中", Color.WHITE);
                break;
            case APPLIED:
                drawAppliedBackground(canvas);
                drawCenteredText(canvas, "已应用", Color.BLACK);
                break;
        }
    }

    private void drawPreviewBackground(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        textPaint.setColor(Color.parseColor("#ff4a4a4a")); // 深灰色
        // Corner radius is 10 dp in pixels, for example 20 px at density 2.0; every background
        // helper uses the same formula.
        float cornerRadius = 10f * getContext().getResources().getDisplayMetrics().density; // 10dp 转换为 px
        RectF rectF = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, textPaint);
    }


    private void drawPreviewingBackground(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        // 创建渐变色
        LinearGradient gradient = new LinearGradient(
                0, 0, width, 0,
                Color.parseColor("#fffd5392"), Color.parseColor("#fff86f64"),
                Shader.TileMode.CLAMP
        );
        // The gradient runs left to right over the full width and overrides the paint color for
        // this fill; it is cleared afterwards so the text drawn next is a solid color.
        textPaint.setShader(gradient);

        float cornerRadius = 10f * getContext().getResources().getDisplayMetrics().density; // 10dp 转换为 px
        RectF rectF = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, textPaint);

        // 重置 shader
        textPaint.setShader(null);
    }

    private void drawAppliedBackground(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        textPaint.setColor(Color.parseColor("#ffffffff")); // 纯白色
        float cornerRadius = 10f * getContext().getResources().getDisplayMetrics().density; // 10dp 转换为 px
        RectF rectF = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, textPaint);
    }

    private void drawDownloadingBackground(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        float cornerRadius = 10f * getContext().getResources().getDisplayMetrics().density; // 10dp 转换为 px

        // 绘制整个按钮的圆角矩形背景
        textPaint.setColor(Color.parseColor("#2a2a2a")); // 灰色
        RectF rectF = new RectF(0, 0, width, height);
        // The full track is drawn first, then the filled part on top, clipped to the same rounded
        // rect so its left corners stay rounded.
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, textPaint);

        // 保存当前状态
        int saved = canvas.save();
        // 创建一个圆角矩形路径
        Path path = new Path();
        path.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW);
        // 裁剪画布以仅绘制圆角矩形内的部分
        canvas.clipPath(path);

        // 绘制进度条
        textPaint.setColor(Color.parseColor("#fff86f64"));
        // The product and division are integer arithmetic, truncated before becoming a float:
        // width 250 at 33% gives 8250/100 = 82 px.
        float progressWidth = (width * downloadProgress / 100);
        RectF progressRect = new RectF(0, 0, progressWidth, height);
        canvas.drawRect(progressRect, textPaint);

        // 恢复画布状态
        canvas.restoreToCount(saved);
    }


    private void drawCenteredText(Canvas canvas, String text, int color) {
        textPaint.setColor(color);
        float textWidth = textPaint.measureText(text);
        float x = ((float) getWidth() - textWidth) / 2;
        // Ascent is negative, so this puts the text's vertical middle at mid-height: height 40,
        // ascent -10 and descent 3 give (40 + 7) / 2 = 23.5 as the baseline.
        float y = ((float) getHeight() - (textPaint.ascent() + textPaint.descent())) / 2;
        canvas.drawText(text, x, y, textPaint);
    }

    @Override
    public boolean performClick() {
        // The base call runs any ordinary click listener; the custom listener then gets the
        // current state. The button never changes its own state on click, so the listener must
        // call setButtonState. The method always returns true.
        super.performClick();
        if (onButtonClickListener != null) {
            onButtonClickListener.onButtonClick(this, buttonState);
        }
        return true;
    }

    // 开始试听 函数
    public void startPreview() {
        // Only switches the look to PREVIEWING; nothing is played here.
        setButtonState(ButtonState.PREVIEWING);
    }

    // 定义按钮点击监听器接口
    public interface OnButtonClickListener {
        /**
         * Receives the clicked button and the state it showed at the time of the click.
         */
        void onButtonClick(BGMButton button, ButtonState state);
    }
}
