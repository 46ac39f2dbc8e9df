/*
 * Draws a dimming overlay with a rounded transparent hole over a highlight rectangle, places
 * animated pointer icons at anchor points around that hole, and positions tip views relative to
 * the last icon. dispatchDraw paints the overlay on an offscreen layer, clears the hole, then
 * draws the children on top. Callers set the hole first, with or without icons, and only then add
 * tips, since tips anchor on guideImages. Touches inside the hole call the registered callback and
 * are not consumed; touches elsewhere are consumed unless isClickTempClose is set. doRemoveAllView
 * resets the hole, the icons and all tips.
 */
package com.dranero.yyjj.ui.yone.kit.common.guide.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.dranero.yyjj.ui.yone.kit.common.guide.util.clearImageViewAnimation
import com.dranero.yyjj.ui.yone.kit.common.guide.util.dpToPx
import com.dranero.yyjj.ui.yone.kit.common.guide.util.rotateImageView
import com.dranero.yyjj.ui.yone.kit.common.guide.util.startLoopingScaleAnimation

class GuideMarkView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /**
     * Must be in this view's own coordinates, because dispatchDraw clears it on this view's canvas
     * and onTouchEvent tests the local event x/y against it. Null means no hole, so the whole
     * overlay is drawn and every touch takes the outside-hole path.
     */
    private var holeRect: RectF? = null
    private val overlayPaint: Paint = Paint().apply {
        isAntiAlias = true
        color = Color.parseColor("#80000000") // 半透明背景
        // Setting alpha after color replaces the alpha channel of the parsed color, and
        // dispatchDraw reads the color back, so the overlay is filled at alpha 180.
        alpha = 180
    }

    private val ripplePaint: Paint = Paint().apply {
        isAntiAlias = true
    }

    private val clearPaint: Paint = Paint().apply {
        isAntiAlias = true
        // CLEAR zeroes every pixel it covers, so it only cuts the overlay because dispatchDraw
        // draws onto its own saved layer.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    // 使用List存储引导图标，并支持循环添加
    private val guideImages = mutableListOf<ImageView>()
    /**
     * Holds only the views added by addTipImageView; centered tips are never listed here.
     */
    private val tipViews = mutableListOf<View>()

    //当前播放的波纹动画
    private var rippleAnimator: ObjectAnimator? = null

    //点击高亮区域的回调
    private var mCallBack: (() -> Unit)? = null

    // 用于水波纹动画的属性
    var rippleRadius: Float = 0f
        set(value) {
            // Redraws on every animator frame. The ObjectAnimator in initRippleAnimator finds this
            // setter by the string "rippleRadius", so renaming the property silently stops the
            // animation.
            field = value
            invalidate()
        }

    // 初始化水波纹动画
    private fun initRippleAnimator() {
        isClickable = false
        // Animates from 0 to 1.5 over 1500 ms, restarting from 0 on every cycle with no end.
        rippleAnimator = ObjectAnimator.ofFloat(this, "rippleRadius", 0f, 1.5f).apply {
            duration = 1500
            repeatMode = ValueAnimator.RESTART
            repeatCount = ValueAnimator.INFINITE
        }
    }

    // 开始播放镂空高亮区域波纹动画
    fun startRippleAnimation() {
        // The animator is built lazily, and again after stopRippleAnimation has nulled it.
        if (null == rippleAnimator) initRippleAnimator()
        rippleAnimator?.start()
    }

    // 结束镂空高亮区域波纹动画
    fun stopRippleAnimation() {
        rippleAnimator?.end()
        // Dropping the reference makes the next startRippleAnimation build a fresh animator.
        rippleAnimator = null
    }

    //清空所有的View
    fun doRemoveAllView() {
        holeRect = null
        for (imageView in guideImages) {
            imageView.clearAnimation()
        }
        clearImageViewAnimation(this)

        // 清除自身所有的view
        removeAllViews()
        // removeAllViews also detaches the centered tips, which no list tracks; both lists are
        // cleared so they hold no detached views.
        guideImages.clear()
        tipViews.clear()
        // 请求重新布局
        requestLayout()
        // 使视图无效，触发重绘
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The offscreen layer confines the CLEAR hole to the overlay; drawn straight onto the
        // window canvas, it would erase content beneath this view as well.
        val saveCount = canvas.saveLayer(null, null)
        canvas.drawColor(overlayPaint.color)
        // 清除高亮区域
        holeRect?.let {
            // Both corner radii are 20 px.
            canvas.drawRoundRect(it, 20f, 20f, clearPaint)
        }

        // Children are drawn after the hole is cut, so icons and tips stay visible even where they
        // overlap the hole.
        super.dispatchDraw(canvas)
        // Restoring composites the layer, holed overlay and children together, onto the underlying
        // canvas.
        canvas.restoreToCount(saveCount)
    }

    /**
     * 设置高亮区域及其周围的引导图标
     * @param rect 高亮区域
     * @param imageResId 引导图标资源ID
     * @param scenes 需要添加引导图标的场景
     * @param rotate 旋转角度
     */
    fun setHoleAreaWithGuides(rect: RectF, imageResId: Int, scenes: List<GuideScene>,rotate:Float = 0f) {
        this.holeRect = rect
        // addGuideImages first removes the icons from any earlier call, so each call replaces the
        // icon set.
        addGuideImages(rect, imageResId, scenes,rotate)
        invalidate()
    }

    fun setHoleAreaWithGuides(rect: RectF) {
        // Only moves the hole; existing icons and tips stay where they were.
        this.holeRect = rect
        invalidate()
    }

    fun addTipImageView(view: View, position: Position, left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) {
        // Tips anchor to the last guide icon and are dropped when there is none; its place is read
        // from its layout params, as its bounds stay zero until it has been laid out.
        if (guideImages.isEmpty()) return
        val lastView = guideImages.last()
        val lastParams = lastView.layoutParams as LayoutParams
        addView(view)
        // Measuring with UNSPECIFIED gives the tip's natural size before any layout pass, which
        // the TOP and LEFT offsets subtract.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        val tipParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER_HORIZONTAL
        }

        when (position) {
            Position.TOP -> {
                // The tip sits above the icon with a gap of top: an icon at topMargin 500 with a
                // 100 px tip and top 20 gives 500 - 100 - 20 = 380.
                tipParams.topMargin = lastParams.topMargin - view.measuredHeight - top
                tipParams.leftMargin = left
            }

            Position.BOTTOM -> {
                // lastParams.height is the fixed dp height set in addGuideImages, so this is valid
                // before layout.
                tipParams.topMargin = lastParams.topMargin + lastParams.height + bottom
                tipParams.leftMargin = left
                // With CENTER_HORIZONTAL the tip is centered across the overlay, and FrameLayout
                // then shifts it right by leftMargin.
                tipParams.gravity = Gravity.CENTER_HORIZONTAL
            }

            Position.LEFT -> {
                // LEFT uses left as the gap between tip and icon; TOP|START makes both margins
                // absolute offsets from the parent's top-left.
                tipParams.leftMargin = lastParams.leftMargin - view.measuredWidth - left
                tipParams.topMargin = lastParams.topMargin
                tipParams.gravity = Gravity.TOP or Gravity.START
            }

            Position.RIGHT -> {
                // RIGHT uses lastParams.width, the fixed dp width, plus right as the gap.
                tipParams.leftMargin = lastParams.leftMargin + lastParams.width + right
                tipParams.topMargin = lastParams.topMargin
                tipParams.gravity = Gravity.TOP or Gravity.START
            }
        }

        view.layoutParams = tipParams
        tipViews.add(view)
    }

    fun addTipImageViewToCenter(view: View) {
        // The view is not added to tipViews and stays centered until doRemoveAllView removes every
        // child.
        addView(view)
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        val tipParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
        }
        view.layoutParams = tipParams
    }

    fun setClickTargetViewArea(callBack: () -> Unit){
        // Replaces any earlier callback; onTouchEvent invokes it for each touch event that falls
        // inside the hole.
        this.mCallBack = callBack
    }

    /**
     * 添加引导图标
     * @param highlightRect 高亮区域
     * @param imageResId 引导图标资源ID
     * @param guideScenes 需要添加引导图标的场景
     * @param rotationAngle 旋转角度
     */
    private fun addGuideImages(highlightRect: RectF, imageResId: Int, guideScenes: List<GuideScene>,rotationAngle: Float) {
        // 移除之前添加的引导图标
        for (imageView in guideImages) {
            // Only previous icons are removed; tips anchored to them stay in place.
            removeView(imageView)
        }
        guideImages.clear()
        val padding = 80F

        // Left and right are inset 80 px, bottom is raised 80 px and top is raised 160 px: a hole
        // of (100, 400, 500, 600) gives anchors within (180, 240, 420, 520).
        val highlightViewDes = RectF(highlightRect.left + padding, highlightRect.top-160,highlightRect.right-padding , highlightRect.bottom-padding)

        val positions = mapOf(
            GuideScene.TOP_LEFT to Pair(highlightViewDes.left, highlightViewDes.top),
            GuideScene.TOP_RIGHT to Pair(highlightViewDes.right, highlightViewDes.top),
            GuideScene.BOTTOM_LEFT to Pair(highlightViewDes.left, highlightViewDes.bottom),
            GuideScene.BOTTOM_RIGHT to Pair(highlightViewDes.right, highlightViewDes.bottom),
            GuideScene.TOP_CENTER to Pair(highlightViewDes.centerX(), highlightViewDes.top),
            GuideScene.BOTTOM_CENTER to Pair(highlightViewDes.centerX(), highlightViewDes.bottom),
        )

        // ALL, and any scene without an entry in positions, adds nothing; a scene listed twice
        // adds two stacked icons.
        guideScenes.forEach { scene ->
            positions[scene]?.let { (x, y) ->
                val guideImage = ImageView(context)
                guideImage.setImageResource(imageResId)
                val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                    // 对手指进行固定大小处理
                    height = (dpToPx(76))
                    width = (dpToPx(82))
                    // The margins put the icon's top-left corner on the anchor point, not its
                    // centre.
                    leftMargin = x.toInt()
                    topMargin = y.toInt()
                }
                guideImage.layoutParams = layoutParams
                guideImage.isClickable = false
                guideImage.isFocusable = false
                // Together with the non-clickable and non-focusable flags, this leaves touches on
                // an icon to this view's onTouchEvent, so the hole test still applies.
                guideImage.setOnTouchListener { _, _ -> false }
                guideImages.add(guideImage)
                // 使图像旋转
                rotateImageView(guideImage, rotationAngle.toFloat())
                startLoopingScaleAnimation(guideImage)
                addView(guideImage)
            }
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        holeRect?.let {
            // event.x and event.y are local to this view, which matches holeRect's coordinates.
            if (it.contains(event.x, event.y)) {
                //在镂空区域进行点击，回调后不消费事件
                mCallBack?.invoke()
                // Returning false lets ViewGroup dispatch offer the touch to sibling views beneath
                // this overlay. On ACTION_DOWN it also means later events of the same gesture are
                // not sent here.
                return false
            }
        }

        if(isClickTempClose){
            // Defers to FrameLayout's default handling, whose result depends on whether this view
            // is clickable.
            return  super.onTouchEvent(event)
        }else{
            //在其它区域点击，在外部消费
            return true
        }
    }

    /**
     * Defaults to false, so touches outside the hole are consumed until setIsClickTempClose(true)
     * is called.
     */
    private var isClickTempClose = false

    fun setIsClickTempClose(isClick:Boolean){
        isClickTempClose = isClick
    }

}
