/*
 * Helpers for on-screen guide hints: they find a view's screen position, convert dp to pixels,
 * rotate image views, and add non-interactive hint images at a corner or edge point of a rectangle
 * inside a container. The hint images pulse through one of two animation families. The first
 * chains a pair of ScaleAnimation objects through a shared listener, restarts the chain on attach
 * and clears it on detach. The second runs an AnimatorSet that is kept in the view's tag. Each
 * family must be stopped by its matching stop function. Most helpers catch exceptions and print
 * the stack trace instead of throwing, but getViewCoordinates, dpToPx and the AnimatorSet pair do
 * not.
 */
@file:JvmName("ViewToolKt")

package com.dranero.yyjj.ui.yone.kit.common.guide.util

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import com.dranero.yyjj.ui.yone.kit.common.guide.view.GuideScene
import com.veltatix.base.utils.Utils

/**
 * View相关工具类
 */

/**
 * 工具类 - 获取指定控件的坐标
 * @receiver Activity? Activity
 * @param viewId Int 控件ID
 * @return Pair<Int, Int>? 返回控件的坐标
 */
fun Activity?.getViewCoordinates(viewId: Int): Pair<Int, Int>? {
    // Returns null when the Activity is null or it has no view with this ID; otherwise returns the
    // view's top-left corner in absolute screen pixels as (x, y).
    return this?.findViewById<View>(viewId)?.let { view ->
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        Pair(location[0], location[1])
    }
}

/**
 * 工具类 - 将dp转换为px
 */
internal fun Int.dpToPx(): Int {
    // Density is read from the application context, not from the receiver's own context. For
    // example, at density 2.75, 82 dp gives 225.5, which becomes 225.
    val scale = Utils.getApp().resources.displayMetrics.density
    return (this * scale).toInt()
}

/**
 * 带动画旋转ImageView
 * @param angle Float 旋转角度
 */
fun ImageView?.rotateImageViewWithAnimate(angle: Float) {
    // A null receiver is a silent no-op, and so is every nullable-receiver helper below.
    this ?: return
    try {
        // Animates to the absolute angle over 500 ms rather than adding to the current rotation,
        // so calling it again with the same angle shows no change.
        animate().rotation(angle).setDuration(500).start()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * 旋转ImageView
 * @param angle Float 旋转角度
 */
fun ImageView?.rotateImageView(angle: Float) {
    this ?: return
    try {
        // Sets the absolute rotation in degrees at once, with no animation.
        rotation = angle
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * 在指定view上增加引导动画ImageView
 * @param rect RectF 整个引导控件大小
 * @param imageResId Int 引导图片ID
 * @param scenes GuideScene 引导图片场景
 */
internal fun ViewGroup?.addGuideImages(rect: RectF, imageResId: Int, scenes: GuideScene) {
    this ?: return
    try {
        // The inset is in raw pixels, not dp, so its on-screen size changes with the display
        // density.
        val guidMargin = 80f
        // Each side starts at 80, so the result is the rect shrunk by 80 on every side: for
        // example, (0, 0, 1000, 600) becomes (80, 80, 920, 520).
        val newRect = RectF(guidMargin, guidMargin, guidMargin, guidMargin).apply {
            left += rect.left
            top += rect.top
            right = rect.right - right
            bottom = rect.bottom - bottom
        }
        // Only the four corner scenes are mapped, so TOP_CENTER and BOTTOM_CENTER reach the return
        // below and no view is added.
        val positionMap = mapOf(
            GuideScene.TOP_LEFT to Pair(newRect.left, newRect.top),
            GuideScene.TOP_RIGHT to Pair(newRect.right, newRect.top),
            GuideScene.BOTTOM_LEFT to Pair(newRect.left, newRect.bottom),
            GuideScene.BOTTOM_RIGHT to Pair(newRect.right, newRect.bottom)
        )
        // This return sits inside the try and simply leaves the function with the container
        // unchanged.
        val position = positionMap[scenes] ?: return
        val (centerX, centerY) = position

        // 创建并配置引导图 ImageView
        val imageView = ImageView(this.context).apply {
            setImageResource(imageResId)
            // With FrameLayout margins the chosen point becomes the image's top-left edge, so for
            // the right and bottom scenes the image extends right of or below the point.
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                leftMargin = centerX.toInt()
                topMargin = centerY.toInt()
            }
            isClickable = false
            isFocusable = false
            // Returning false leaves touches unconsumed, and since the view is neither clickable
            // nor focusable, the touches fall through to the views beneath.
            setOnTouchListener { _, _ -> false }
        }

        // 将 ImageView 添加到容器中
        addView(imageView)
        // The loop starts after addView, so its attach listener misses this first attach and fires
        // only on a later re-attach.
        imageView.startLoopingScaleAnimation()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * 在指定view上增加引导动画ImageView
 * @param constrainedRect RectF 整个引导控件大小
 * @param imageResId Int 引导图片ID
 * @param scenes GuideScene 引导图片场景
 * @param rotate Float 旋转角度
 */
internal fun ViewGroup?.addGuideImages(constrainedRect: RectF, imageResId: Int, scenes: GuideScene, rotate: Float = 0f) {
    // Kotlin prefers the overload that needs no default value, so a call with three arguments goes
    // to the inset version above. This overload uses the rect without an inset, adds the two
    // centre scenes and uses a fixed size of 82 by 76 dp.
    this ?: return
    try {
        val positionMap = mapOf(
            GuideScene.TOP_LEFT to Pair(constrainedRect.left, constrainedRect.top),
            GuideScene.TOP_RIGHT to Pair(constrainedRect.right, constrainedRect.top),
            GuideScene.BOTTOM_LEFT to Pair(constrainedRect.left, constrainedRect.bottom),
            GuideScene.BOTTOM_RIGHT to Pair(constrainedRect.right, constrainedRect.bottom),
            GuideScene.TOP_CENTER to Pair(constrainedRect.centerX(), constrainedRect.top),
            GuideScene.BOTTOM_CENTER to Pair(constrainedRect.centerX(), constrainedRect.bottom)
        )
        // Scenes outside these six return without adding a view.
        val position = positionMap[scenes] ?: return
        val (overlayCenterX, overlayCenterY) = position

        // 创建并配置覆盖图 ImageView
        val overlayImageView = ImageView(this.context).apply {
            setImageResource(imageResId)
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                // These values replace the WRAP_CONTENT given to the constructor.
                height = 76.dpToPx()
                width = 82.dpToPx()
                // For the centre scenes the image's left edge, not its middle, sits at the rect's
                // centre X.
                leftMargin = overlayCenterX.toInt()
                topMargin = overlayCenterY.toInt()
            }
            isClickable = false
            isFocusable = false
            setOnTouchListener { _, _ -> false }
            // Rotation is applied before the view is added, so the image appears already turned.
            rotateImageView(rotate)
            // Here the loop starts before addView, so attaching the view fires its listener and
            // restarts the chain from the scale-down step.
            startLoopingScaleAnimation()
        }

        // 将覆盖图 ImageView 添加到容器中
        addView(overlayImageView)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * 为ImageView添加点击动画
 */
internal fun ImageView.addClickAnimation() {
    try {
        // Both scales pivot on the view's own centre (0.5, 0.5), so the image shrinks toward its
        // middle.
        val scaleDown = ScaleAnimation(1f, 0.8f, 1f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 100
            fillAfter = true // 动画结束后保持缩小后的状态
        }

        val scaleUp = ScaleAnimation(0.8f, 1f, 0.8f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 100
            fillAfter = true // 动画结束后保持放大后的状态
        }

        // Replaces any existing click listener. A click plays the 100 ms shrink and then the grow,
        // and a fast second click restarts from full size.
        setOnClickListener {
            startAnimation(scaleDown)
            // The delay equals the shrink duration, so the grow begins as the shrink ends. The
            // posted runnable is not cancelled when the view detaches.
            postDelayed({
                startAnimation(scaleUp)
            }, scaleDown.duration) // 在缩小动画结束后开始放大动画
        }
        // On the first detach the animation is cleared and this listener removes itself, while the
        // click listener stays in place.
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
            }

            override fun onViewDetachedFromWindow(v: View) {
                this@addClickAnimation.clearAnimation()
                this@addClickAnimation.removeOnAttachStateChangeListener(this)
            }
        })
    } catch (e: Exception) {
        e.printStackTrace()
    }

}

/**
 * 为ImageView添加自动缩放动画
 */
internal fun ImageView.startAutoScaleAnimation() {
    // Runs one shrink-then-grow cycle, not a loop: scaleUp has no listener, so the view ends at
    // full size.
    try {
        val scaleDown = ScaleAnimation(1f, 0.8f, 1f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 500
            fillAfter = true // 动画结束后保持缩小后的状态
        }

        val scaleUp = ScaleAnimation(0.8f, 1f, 0.8f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 500
            fillAfter = true // 动画结束后保持放大后的状态
        }
        scaleDown.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // Chaining from the end callback makes the grow follow the shrink with no gap.
                startAnimation(scaleUp)
            }
            override fun onAnimationRepeat(animation: Animation) {}
        })
        startAnimation(scaleDown)

        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Each attach while this listener is registered replays the cycle from the shrink.
                this@startAutoScaleAnimation.startAnimation(scaleDown)
            }

            override fun onViewDetachedFromWindow(v: View) {
                this@startAutoScaleAnimation.clearAnimation()
                // Once removed, later re-attaches no longer replay the cycle.
                this@startAutoScaleAnimation.removeOnAttachStateChangeListener(this)
            }

        })


    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * 循环启动缩小和放大动画
 */
internal fun ImageView.startLoopingScaleAnimation() {
    // Two 500 ms ScaleAnimations bounce between 1.0 and 0.8 endlessly, each starting the other
    // when it ends.
    try {
        // 创建缩小动画（scaleX: 1 -> 0.8, scaleY: 1 -> 0.8）
        val scaleDownAnimation = ScaleAnimation(
            1.0f, 0.8f,  // X 方向：从 1.0 到 0.8
            1.0f, 0.8f,  // Y 方向：从 1.0 到 0.8
            Animation.RELATIVE_TO_SELF, 0.5f, // 中心 X
            Animation.RELATIVE_TO_SELF, 0.5f  // 中心 Y
        ).apply {
            duration = 500 // 持续时间 500 毫秒
            fillAfter = true // 保持动画结束后的状态
        }

        // 创建放大动画（scaleX: 0.8 -> 1, scaleY: 0.8 -> 1）
        val scaleUpAnimation = ScaleAnimation(
            0.8f, 1.0f,  // X 方向：从 0.8 到 1.0
            0.8f, 1.0f,  // Y 方向：从 0.8 到 1.0
            Animation.RELATIVE_TO_SELF, 0.5f, // 中心 X
            Animation.RELATIVE_TO_SELF, 0.5f  // 中心 Y
        ).apply {
            duration = 500 // 持续时间 500 毫秒
            fillAfter = true // 保持动画结束后的状态
        }

        val afterAnim = object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // The one shared listener tells the ending animation apart by matching it against
                // the two instances.
                when (animation) {
                    scaleDownAnimation -> {
                        startAnimation(scaleUpAnimation)
                    }
                    scaleUpAnimation -> {
                        startAnimation(scaleDownAnimation)
                    }
                }
            }
            override fun onAnimationRepeat(animation: Animation) {}
        }

        // 设置动画监听器
        scaleDownAnimation.setAnimationListener(afterAnim)
        scaleUpAnimation.setAnimationListener(afterAnim)

        // 启动动画
        startAnimation(scaleDownAnimation)

        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Re-attaching restarts the loop from the shrink step, but only until the first
                // detach removes this listener.
                this@startLoopingScaleAnimation.startAnimation(scaleDownAnimation)
            }
            override fun onViewDetachedFromWindow(v: View) {
                this@startLoopingScaleAnimation.clearAnimation()
                this@startLoopingScaleAnimation.removeOnAttachStateChangeListener(this)
            }

        })
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * 在两个比例之间循环缩放
 * @param from 起始比例
 * @param to 目标比例
 */
fun ImageView.startLoopingScaleAnimation(from: Float, to: Float) {
    // scaleDownAnimation always runs from→to and scaleUpAnimation to→from, whatever the values.
    // For example, from = 1.0 and to = 1.2 grows first and then shrinks back.
    try {
        // 创建第一段动画（from -> to）
        val scaleDownAnimation = ScaleAnimation(
            from, to,  // X 方向：从 from 到 to
            from, to,  // Y 方向：从 from 到 to
            Animation.RELATIVE_TO_SELF, 0.5f, // 中心 X
            Animation.RELATIVE_TO_SELF, 0.5f  // 中心 Y
        ).apply {
            duration = 500 // 持续时间 500 毫秒
            fillAfter = true // 保持动画结束后的状态
        }

        // 创建第二段动画（to -> from）
        val scaleUpAnimation = ScaleAnimation(
            to, from,  // X 方向：从 to 到 from
            to, from,  // Y 方向：从 to 到 from
            Animation.RELATIVE_TO_SELF, 0.5f, // 中心 X
            Animation.RELATIVE_TO_SELF, 0.5f  // 中心 Y
        ).apply {
            duration = 500 // 持续时间 500 毫秒
            fillAfter = true // 保持动画结束后的状态
        }

        val afterAnim = object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                when (animation) {
                    scaleDownAnimation -> {
                        startAnimation(scaleUpAnimation)
                    }
                    scaleUpAnimation -> {
                        startAnimation(scaleDownAnimation)
                    }
                }
            }
            override fun onAnimationRepeat(animation: Animation) {}
        }

        // 设置动画监听器
        scaleDownAnimation.setAnimationListener(afterAnim)
        scaleUpAnimation.setAnimationListener(afterAnim)

        // 启动动画
        startAnimation(scaleDownAnimation)

        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                this@startLoopingScaleAnimation.startAnimation(scaleDownAnimation)
            }
            override fun onViewDetachedFromWindow(v: View) {
                this@startLoopingScaleAnimation.clearAnimation()
                this@startLoopingScaleAnimation.removeOnAttachStateChangeListener(this)
            }

        })
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * 关闭指定父容器中所有直接子ImageView上的动画
 */
internal fun ViewGroup?.clearImageViewAnimation() {
    // Only direct children are checked; ImageViews nested deeper keep their animations.
    this ?: return
    try {
        // 遍历所有子view
        for (child in (0 until childCount).map { getChildAt(it) }) {
            if (child is ImageView) {
                child.clearAnimation()
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * 停止ImageView上的动画
 */
internal fun ImageView?.clearImageViewAnimation() {
    this ?: return
    try {
        clearAnimation()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * 停止循环缩放动画，并通过反射清空所有 attach 状态监听器
 */
internal fun ImageView?.stopLoopingScaleAnimation(){
    // Clears the current Animation. The chained listener stays attached to the ScaleAnimation
    // objects, but they are no longer on the view.
    this ?: return
    try {
        clearAnimation()
        // Reads the attach listener list in View's private listener info by reflection and empties it, which drops every attach
        // listener on this view, not only the ones added by the loop helpers. If the field cannot
        // be read, the animation has already been cleared and only the listeners stay.
        val infoField = View::class.java.getDeclaredField("mListenerInfo")
        infoField.isAccessible = true
        // mListenerInfo is null on a view that has never had listeners set, and then there is
        // nothing to clear.
        val listenerInfo = infoField.get(this) ?: return
        val listenerField = listenerInfo.javaClass.getDeclaredField("mOnAttachStateChangeListeners")
        listenerField.isAccessible = true
        // If the field does not hold a mutable list, the cast yields null and no listener is
        // removed.
        val listeners = listenerField.get(listenerInfo) as? MutableList<*>
        listeners?.clear()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * 启动缩放动画
 */
internal fun ImageView.startLoopingScaleObjectAnimator() {
    // 创建缩小动画
    val scaleDownAnimatorX = ObjectAnimator.ofFloat(this, "scaleX", 1.0f, 0.8f).apply {
        // REVERSE with INFINITE repeats makes each axis go from 1.0 to 0.8 and back, 500 ms each
        // way, until the set is cancelled.
        duration = 500 // 持续时间 500 毫秒
        repeatMode = ObjectAnimator.REVERSE // 反向执行
        repeatCount = ObjectAnimator.INFINITE // 无限循环
    }

    val scaleDownAnimatorY = ObjectAnimator.ofFloat(this, "scaleY", 1.0f, 0.8f).apply {
        duration = 500 // 持续时间 500 毫秒
        repeatMode = ObjectAnimator.REVERSE // 反向执行
        repeatCount = ObjectAnimator.INFINITE // 无限循环
    }

    // 创建动画集，确保动画是同时进行的
    val animatorSet = AnimatorSet().apply {
        // Playing X and Y together keeps the scaling uniform.
        playTogether(scaleDownAnimatorX, scaleDownAnimatorY)
    }
    // The set is kept in the view's tag so stopLoopingScaleAnimator can find it. Any earlier tag
    // value, including a set from an earlier call, is replaced.
    this.tag = animatorSet
    animatorSet.start()
}

/**
 * 停止缩放动画并恢复原始比例
 */
internal fun ImageView?.stopLoopingScaleAnimator(){
    this ?: return
    // If the tag holds anything other than an AnimatorSet, nothing is cancelled, but the tag is
    // still set to null.
    val animatorSet = this.tag as? AnimatorSet
    animatorSet?.cancel()
    this.tag = null
    // Cancelling leaves the scale at whatever value it had reached, so both axes are reset to 1.
    this.scaleX = 1f
    this.scaleY = 1f
}

// Plain-call forms of the extensions above.
@JvmName("dpToPxOf")
internal fun dpToPx(dp: Int): Int = dp.dpToPx()

/**
 * Each wrapper needs its own JvmName because an extension compiles to a static method whose first
 * parameter is the receiver. That gives it the same JVM signature as a plain function taking that
 * value.
 */
@JvmName("clearImageViewAnimationOf")
internal fun clearImageViewAnimation(v: ViewGroup?) = v.clearImageViewAnimation()

@JvmName("rotateImageViewOf")
internal fun rotateImageView(iv: ImageView?, angle: Float) = iv.rotateImageView(angle)

/**
 * Delegates to the no-argument 1.0 to 0.8 loop, not the from/to version.
 */
@JvmName("startLoopingScaleAnimationOf")
internal fun startLoopingScaleAnimation(iv: ImageView) = iv.startLoopingScaleAnimation()

@JvmName("startLoopingScaleObjectAnimatorOf")
internal fun startLoopingScaleObjectAnimator(iv: ImageView) = iv.startLoopingScaleObjectAnimator()

@JvmName("stopLoopingScaleAnimatorOf")
internal fun stopLoopingScaleAnimator(iv: ImageView?) = iv.stopLoopingScaleAnimator()
