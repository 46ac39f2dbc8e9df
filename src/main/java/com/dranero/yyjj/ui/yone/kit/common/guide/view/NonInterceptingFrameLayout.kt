/*
 * Reports each touch-down on the frame to a listener while never consuming or intercepting
 * touches, so children and views below still receive them.
 */
package com.dranero.yyjj.ui.yone.kit.common.guide.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

class NonInterceptingFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private var onFrameClickListener: (() -> Unit)? = null

    fun setOnFrameClickListener(listener: (() -> Unit)?) {
        onFrameClickListener = listener
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Reached only when no child handled the event. Returning false on ACTION_DOWN stops the
        // gesture's later events reaching here, so the listener fires once per gesture.
        event?.let {
            when (it.action) {
                MotionEvent.ACTION_DOWN -> {
                    // 通知监听器该框已被点击
                    onFrameClickListener?.invoke()
                }
            }
        }
        // 不消费触摸事件
        return false
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // 不拦截触摸事件，让事件传递到下层视图
        return false
    }
}
