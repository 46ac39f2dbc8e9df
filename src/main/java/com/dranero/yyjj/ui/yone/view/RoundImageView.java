/*
 * Draws an image with rounded corners by painting the drawable's bitmap through a clamped
 * BitmapShader into a rounded rectangle the size of the view. setCornerRadius changes the radius
 * and repaints. A drawable that is not a BitmapDrawable, or one without a bitmap, falls back to
 * normal ImageView drawing with square corners.
 */
package com.dranero.yyjj.ui.yone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImageView extends ImageView {
    private Paint paint;
    private RectF rectF;
    private float cornerRadius;
    private BitmapShader bitmapShader;

    public RoundImageView(Context context) {
        super(context);
        init();
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        // 默认圆角半径
        cornerRadius = 20;
    }

    public void setCornerRadius(float radius) {
        this.cornerRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only a BitmapDrawable supplies a bitmap; other drawables use normal drawing.
        Bitmap bitmap = getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) getDrawable()).getBitmap() : null;
        if (bitmap != null) {
            // The shader maps bitmap pixels one to one from the view's top-left corner, ignoring
            // scaleType and padding: a smaller bitmap has its edge pixels stretched by CLAMP, and
            // a larger one is cropped.
            bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(bitmapShader);
            rectF = new RectF(0, 0, getWidth(), getHeight());
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        } else {
            super.onDraw(canvas);
        }
    }


}
