/*
 * Builds a horizontal counter from an inflated layout: minus and plus views step an integer that
 * exists only as the text of a TextView, and getCurrentNumber parses that text each time it is
 * read. The view also paints a white rounded rectangle behind its children, with the corner radius
 * taken from the cornerRadius XML attribute or set later through setCornerRadius.
 */
package com.dranero.yyjj.ui.yone.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.dranero.yyjj.R

class OperationalCountersView : LinearLayout {

    private val paint: Paint = Paint()
    private var cornerRadius: Float = 0f

    private lateinit var minusButton: TextView
    private lateinit var plusButton: TextView
    private lateinit var numberEditText: TextView

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(R.layout.operational_counters_view, this, true)

        minusButton = findViewById(R.id.buttonMinus)
        plusButton = findViewById(R.id.buttonPlus)
        numberEditText = findViewById(R.id.editTextNumber)

        // 设置按钮点击事件
        minusButton.setOnClickListener {
            // Empty or non-numeric text reads as 0, and minus stops at 0, so the buttons never
            // step the count below zero; e.g. 1 becomes 0 and then stays 0.
            val currentNumber = getCurrentNumber()
            if (currentNumber > 0) {
                setNumber(currentNumber - 1)
            }
        }

        plusButton.setOnClickListener {
            // No upper bound; text beyond the Int range parses as 0, so the next plus shows 1.
            setNumber(getCurrentNumber() + 1)
        }

        paint.color = Color.WHITE  // 白色
        paint.isAntiAlias = true
        // A layout skips onDraw unless told otherwise, and the rounded rectangle is drawn there.
        setWillNotDraw(false)
        // 获取自定义属性
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.OperationalCountersView, 0, 0)
        try {
            // Dimension comes in pixels; a missing attribute gives 0 and square corners.
            cornerRadius = typedArray.getDimension(R.styleable.OperationalCountersView_cornerRadius, 0f)
        } finally {
            typedArray.recycle()
        }
    }

    // 设置圆角
    fun setCornerRadius(radius: Float) {
        cornerRadius = radius
        invalidate()
    }

    // 获取当前数字
    fun getCurrentNumber(): Int {
        return numberEditText.text.toString().toIntOrNull() ?: 0
    }

    // 设置数字
    private fun setNumber(number: Int) {
        numberEditText.setText(number.toString())
    }

    // 覆盖 onDraw 方法来绘制圆角矩形
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A ViewGroup's onDraw runs before its children are drawn, so this rectangle acts as a
        // background beneath the buttons and the number.
        val rectF = RectF(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint)
    }
}
