/*
 * Draws a percentage bar over a background image: the image is stretched to the view's width, and
 * a rounded gradient fill grows from the left with its percentage text. onMeasure sets the height
 * from the image's aspect ratio, and onDraw uses the same scale, so the image fills the view
 * exactly. Callers change the display by setting progress or passing a map of partial percentages,
 * and either way the value is clamped and the view redraws.
 */
package com.zentazo.lib_base.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import com.veltatix.base.R

/**
 * 视频去重进度条
 * @property progress 当前进度 0-100
 */
class VideoDeduplicationProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    
    // 当前进度值，范围0-100
    var progress: Int = 0
        set(value) {
            // Values outside 0..100 are clamped instead of rejected, so 150 is shown as 100%.
            field = value.coerceIn(0, 100)
            invalidate()
        }

    /**
     * Shows the sum of the parts' progress (tag → percent).
     */
    fun setProgress(parts: Map<String, Int>) {
        // The parts are added before clamping. For example, {a=60, b=70} shows 100, and an empty
        // map shows 0.
        progress = parts.values.sum()
    }
    
    // 绘图工具
    private val progressPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
    }
    
    private val textPaint = Paint().apply {
        isAntiAlias = true
        color = Color.WHITE
        textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, 12f, context.resources.displayMetrics
        )
        textAlign = Paint.Align.CENTER
        typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
    }
    
    // 背景图片
    private val backgroundBitmap: Bitmap = BitmapFactory.decodeResource(resources, R.mipmap.icon_dup_tip_progress_bg)
    private val backgroundWidth = backgroundBitmap.width
    private val backgroundHeight = backgroundBitmap.height
    
    // 创建颜色渐变着色器
    private fun createProgressShader(progressWidth: Float): Shader {
        val colors = intArrayOf(
            Color.parseColor("#3551A4"),
            Color.parseColor("#2C8EC4"),
            Color.parseColor("#31CDB0")
        )
        
        // The gradient spans only the filled width, so the whole colour range is squeezed into
        // whatever part is filled.
        return LinearGradient(
            0f, 0f,
            progressWidth, 0f,
            colors,
            null,
            Shader.TileMode.CLAMP
        )
    }
    
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        
        // 按比例缩放背景图片
        val scale = width.toFloat() / backgroundWidth
        val scaledHeight = (backgroundHeight * scale).toInt()
        canvas.drawBitmap(
            backgroundBitmap,
            null,
            Rect(0, 0, width, scaledHeight),
            null
        )
        
        // 计算进度条宽度
        val progressWidth = (width * progress / 100).toFloat()
        val progressHeight = backgroundHeight
        val progressTop = scaledHeight - progressHeight
        
        // 应用渐变着色器
        progressPaint.shader = createProgressShader(progressWidth)
        
        // 绘制圆角矩形进度条
        val progressRect = RectF(
            0f,
            progressTop + (progressHeight - (progressHeight * scale)),
            progressWidth,
            scaledHeight.toFloat()
        )
        val cornerRadius = dpToPx(4.5f)
        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, progressPaint)
        
        // 在进度条末端绘制百分比文字
        val progressText = "${progress}%"
        // Because the text is centre-aligned, x is its midpoint. The text ends one width before
        // the fill's edge but never closer than half its width to the left side: width 40 with
        // fill 30 gives −10, which becomes 20.
        val textX = (progressWidth - textPaint.measureText(progressText) + 0f).coerceAtLeast(textPaint.measureText(progressText) / 2)
        // Subtracting half of (descent + ascent) centres the text vertically inside the bar.
        val textY = progressRect.centerY() - ((textPaint.descent() + textPaint.ascent()) / 2)
        
        // 将进度百分比文字添加到进度条内
        canvas.drawText(progressText, textX, textY, textPaint)
    }
    
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 根据图片比例调整视图高度
        val desiredWidth = MeasureSpec.getSize(widthMeasureSpec)
        // The height spec is ignored, so the view always takes the image's proportions at the
        // width it is given.
        val scale = desiredWidth.toFloat() / backgroundWidth
        val desiredHeight = (backgroundHeight * scale).toInt()
        
        setMeasuredDimension(desiredWidth, desiredHeight)
    }
    
    // dp转px
    private fun dpToPx(dp: Float): Float {
        return dp * context.resources.displayMetrics.density
    }
}
