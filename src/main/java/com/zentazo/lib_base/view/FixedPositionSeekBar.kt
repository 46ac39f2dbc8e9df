/*
 * Draws a horizontal bar whose thumb can only rest on evenly spaced nodes, each with a text label
 * underneath, and reports the chosen label with a width×height pair. Positions are stored as
 * percentages from 0 to 100, and currentProgress always holds one of them after a touch or
 * setTargetPosition. onTouchEvent turns a touch into a percentage, snaps it to the nearest
 * position, notifies the listener and redraws. setPositions swaps labels and spacing and resets
 * the bar height. The listener must be registered before the user interacts, or those changes go
 * unreported.
 */
package com.zentazo.lib_base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.veltatix.base.utils.YOneLogger

import kotlin.math.abs

class FixedPositionSeekBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // 四个宫格位置（百分比）
    private var positions = listOf(0, 100/3, 200/3, 100)

    // 标签
    private var labels = listOf("480p", "720p", "1080p", "2k")
    /**
     * Starts at the last node (100), so the thumb begins fully to the right.
     */
    private var currentProgress = positions[3]
    private var progressChangedListener: OnProgressChangedListener? = null

    // 进度条高度（单位：px）
    private var barHeightPx = dpToPx(20, context)

    // 绘图相关
    private val textPaint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = 40f
        }
    private val thumbPaint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#02A1F9")
        }
    private val barPaint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#02A1F9")
            style = Paint.Style.FILL
        }
    private var barColor = Color.parseColor("#02A1F9")
    private var nodeColor = Color.WHITE

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // The preferred height covers one line of text, the bar, 60px and 60dp of spacing.
        val height = (textPaint.descent() - textPaint.ascent() + barHeightPx  + 60f + dpToPx(60, context)).toInt()

        val minHeight = height
        val specMode = MeasureSpec.getMode(heightMeasureSpec)
        val specSize = MeasureSpec.getSize(heightMeasureSpec)
        val measuredHeight = when (specMode) {
            MeasureSpec.EXACTLY -> specSize
            MeasureSpec.AT_MOST -> Math.min(minHeight, specSize)
            else -> minHeight
        }

        setMeasuredDimension(width, measuredHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The bar is centred vertically in the view whatever height the measure step settled on.
        val barTop = height / 2f - barHeightPx / 2
        val barBottom = barTop + barHeightPx

        // 两端留出滑块半径（22.5px）和半个标签宽度
        val startX = textPaint.measureText(labels.first()) / 2 + 22.5f
        val endX = width - textPaint.measureText(labels.last()) / 2 - 22.5f
        val progressPercent = currentProgress / 100f
        // Example: startX 50, endX 950, progress 66 puts the thumb at 50 + 900 × 0.66 = 644.
        val progressX = startX + (endX - startX) * progressPercent

        // 绘制进度条（分段颜色）
        val greenPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = barColor }
        val grayPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

        canvas.drawRect(startX, barTop, progressX, barBottom, greenPaint)
        canvas.drawRect(progressX, barTop, endX, barBottom, grayPaint)

        // 绘制固定点和标签
        positions.forEachIndexed { index, position ->
            val x = startX + (position / 100f * (endX - startX))
            // A node counts as active, and takes the highlight colour instead of nodeColor, when
            // it lies at or left of the thumb.
            val isActive = x <= progressX

            // 点
            val point = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = if (isActive) Color.parseColor("#02A1F9") else nodeColor
            }
            canvas.drawCircle(x, (barTop + barBottom) / 2, 15f, point)

            // 标签
            val label = labels[index]
            val labelX = x - textPaint.measureText(label) / 2
            // The label baseline sits 30dp below the bar, raised by the font's bottom extent so
            // descenders stay inside that gap.
            val labelY = barBottom + dpToPx(30, context) - textPaint.fontMetrics.bottom
            canvas.drawText(label, labelX, labelY, textPaint)
        }

        // 绘制拖动滑块
        canvas.drawCircle(progressX, (barTop + barBottom) / 2, 22.5f, thumbPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
            // The touch maps onto the full width minus the 22.5px thumb radius at each side, not
            // onto the label-inset span used for drawing.
            val touchX = event.x.coerceIn(22.5f, width - 22.5f)
            val progressPx = 22.5f
            val progress =
                ((touchX - progressPx) / (width - 2 * progressPx) * 100).toInt()

            // 匹配最近的固定位置
            val closest = positions.minByOrNull { abs(it - progress) } ?: progress
            currentProgress = closest

            val index = positions.indexOf(closest)
            if (index in labels.indices) {
                // The listener fires on every DOWN and MOVE event, even when the snapped node has
                // not changed.
                progressChangedListener?.onProgressChanged(labels[index], getResolution(labels[index]))
            }

            invalidate()
            // Returning true claims the gesture, so the following MOVE events keep coming to this
            // view.
            return true
        }
        return super.onTouchEvent(event)
    }

    /**
     * 设置标签，为空时沿用当前标签
     */
    fun setPositions(newLabels: List<String>?) {
        if (newLabels.isNullOrEmpty()) {
            // Both branches pass 4, so the bar height is reset to 4dp even when the labels stay
            // the same.
            setPositions(labels, 4)
        } else {
            setPositions(newLabels, 4)
        }
    }


    /**
     * 按标签数量均分位置并设置进度条高度
     * @param newLabels 要显示的标签（如 ["480p", "720p"]）
     * @param newBarHeightDp 进度条高度（单位：dp），默认 4
     */
    fun setPositions(newLabels: List<String>, newBarHeightDp: Int = 4) {
        if (newLabels.isEmpty()) return
        // Spreads the nodes evenly. Three labels give 0, 50 and 100. coerceAtLeast(1) stops a
        // single label from dividing by zero and places it at 0.
        val filteredPositions = newLabels.mapIndexed { i, _ -> i * 100 / (newLabels.size - 1).coerceAtLeast(1) }

        // currentProgress is not updated here, so the thumb can sit between the new nodes until
        // the next touch or setTargetPosition.
        positions = filteredPositions
        labels = newLabels
        barHeightPx = dpToPx(newBarHeightDp, context)

        // The measured height depends on barHeightPx, so the view needs a new layout as well as a
        // redraw.
        requestLayout()
        invalidate()
    }

    /**
     * 设置当前进度为某个显示位置
     */
    fun setTargetPosition(positionIndex: Int) {
        if (positionIndex in positions.indices) {
            currentProgress = positions[positionIndex]
            // Setting the position in code notifies the listener, just as a touch does.
            progressChangedListener?.onProgressChanged(labels[positionIndex], getResolution(labels[positionIndex]))
            invalidate()
        } else {
            YOneLogger.e("FixedPositionSeekBar", "Invalid position index: $positionIndex")
        }
    }

    // 自定义进度条和点的颜色
    fun setBarColor(color: Int) { barColor = color; invalidate() }
    fun setNodeColor(color: Int) { nodeColor = color; invalidate() }

    private fun dpToPx(dp: Int, context: Context): Float {
        return dp * context.resources.displayMetrics.density
    }

    private fun getResolution(resolution: String): Pair<Int, Int> {
        // Matching ignores case. Any label not listed, including custom ones, reports 1920×1080.
        return when (resolution.lowercase()) {
            "480p" -> Pair(854, 480)
            "720p" -> Pair(1280, 720)
            "1080p" -> Pair(1920, 1080)
            "2k" -> Pair(2560, 1440)
            "4k" -> Pair(3840, 2160)
            else -> Pair(1920, 1080) // 默认值
        }
    }

    fun setOnProgressChangedListener(listener: OnProgressChangedListener) {
        progressChangedListener = listener
    }

    // 监听接口
    interface OnProgressChangedListener {
        fun onProgressChanged(label: String, resolution: Pair<Int, Int>)
    }
}
