/*
 * Shows a vertical column of image buttons on a background image, and the column opens and closes
 * with a height animation and a fade. addButton builds each button from a drawable, attaches the
 * caller's click callback and adds one button plus its margin to the stored total height. show
 * animates the height from zero to that total, and close animates from the current height to zero
 * and then hides the view. setCurrentNodeType highlights one button, clears the previous highlight
 * and saves a callback that show runs when its animation ends.
 */
package com.dranero.yyjj.ui.yone.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.dranero.yyjj.R

public class GuideTutorialButtonView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Starts at 26dp and grows in recalculateHeight; at a density of 2, three buttons give 52 + 3
     * × (52 + 130) = 598 px.
     */
    private var totalHeight = 26.dpToPx() // 初始总高度
    private val topMarginNum = 26.dpToPx() // 每个按钮之间的距离
    private val drawableNum = 40.dpToPx()
    /**
     * Each button is a square cell of this size in pixels, with room for the 60dp highlight and
     * the 40dp icon, both centered.
     */
    private val buttonParamsNUm = 65.dpToPx()

    private val btnList = mutableListOf<ForegroundBackgroundImageView>()

    private var mBtnIndex = 0

    // 记录最后点击的ImageView
    private var selectedButton: ForegroundBackgroundImageView? = null

    init {
        this.orientation = VERTICAL
        // Starts hidden; show reveals it only when it is not VISIBLE.
        this.visibility = GONE
        this.setBackgroundResource(R.mipmap.icon_guide_tutorial_bg_list) // 设置背景图片

        val layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        // Set here so recalculateHeight and show find non-null params even before the view is
        // added to a parent.
        this.layoutParams = layoutParams
    }

    //tag索引从0开始
    fun addButton(imgRes: Int, clickCallback:()->Unit) {
        // Buttons are appended in call order, so the index given to setCurrentNodeType counts
        // addButton calls from 0.
        val button = ForegroundBackgroundImageView(context)
        // getDrawable can return null, and the !! below then throws.
        val drawable = ContextCompat.getDrawable(button.context, imgRes)
        button.setForegroundImage(
            drawable!!,
            drawableNum, drawableNum
        )
        val params = LayoutParams(buttonParamsNUm, buttonParamsNUm)
        params.gravity = Gravity.CENTER
        params.topMargin = topMarginNum // 设置顶部边距
        button.layoutParams = params

        // The click only calls the caller's callback; highlighting is done through
        // setCurrentNodeType.
        button.setOnClickListener {
            clickCallback()
        }
        this.addView(button)

        btnList.add(button)

        // 每次添加按钮时，重新计算高度
        recalculateHeight()
    }

    /**
     * Runs once per added button, so the height grows by a fixed step and never shrinks; it writes
     * the params without requesting a layout.
     */
    private fun recalculateHeight() {
        // 累加按钮高度与间距，得到总高度
        totalHeight += topMarginNum + buttonParamsNUm

        // 更新布局参数
        val layoutParams = this.layoutParams
        layoutParams.width = LayoutParams.MATCH_PARENT
        layoutParams.height = totalHeight
    }


    // 处理按钮点击事件
    private fun handleButtonClick(button: ForegroundBackgroundImageView) {
        // 获取背景图片
        val drawble = ContextCompat.getDrawable(context, R.mipmap.icon_guide_tutorial_btn_bg)

        // 清除之前点击的ImageView的背景图片
        if (selectedButton != null) {
            // Removes the previous highlight first, so at most one button is highlighted at a
            // time.
            selectedButton!!.clearBackgroundImage()
        }

        // 更新最后点击的ImageView
        selectedButton = button

        // 设置当前点击的ImageView的背景图片
        selectedButton?.setBackgroundImage(drawble!!, 60.dpToPx(), 60.dpToPx())
    }

    // 动画显示布局
    fun show() {
        // Calls made while already visible do nothing, so the animation and its end callback run
        // once per reveal.
        if (this.visibility != View.VISIBLE) {
            // 测量视图
            this.measure(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )

            // 设置初始高度为0，并显示视图
            val layoutParams = this.layoutParams
            val initialHeight = 0
            // Setting the height to 0 before making the view visible keeps it from drawing one
            // frame at full size.
            layoutParams.height = initialHeight
            this.visibility = View.VISIBLE

            // 创建高度动画
            val heightAnimator = ObjectAnimator.ofInt(this, "height", initialHeight, totalHeight)
            heightAnimator.duration = 500
            heightAnimator.interpolator = AccelerateDecelerateInterpolator()

            // This listener writes each animated value into the layout params and requests a
            // layout, which is what actually resizes the view.
            heightAnimator.addUpdateListener { animation ->
                val value = animation.animatedValue as Int
                val layoutParams = this.layoutParams
                layoutParams.height = value
                this.requestLayout()
            }

            // 创建透明度动画
            val alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f)
            alphaAnimator.duration = 500
            alphaAnimator.interpolator = AccelerateDecelerateInterpolator()

            val animatorSet = AnimatorSet()
            animatorSet.playTogether(heightAnimator, alphaAnimator)

            //完成回调
            animatorSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    // Runs the callback most recently saved by setCurrentNodeType, if there is
                    // one, once the reveal finishes.
                    buttonClickCallback?.invoke()
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            })

            animatorSet.start()
        }
    }

    // 关闭布局以特定动画缩小
    fun close() {
        // Does nothing when the view is already hidden.
        if (this.visibility == View.VISIBLE) {
            // 创建高度动画
            val heightAnimator = ObjectAnimator.ofInt(this, "height", this.height, 0)
            heightAnimator.duration = 500
            heightAnimator.interpolator = AccelerateDecelerateInterpolator()

            heightAnimator.addUpdateListener { animation ->
                val value = animation.animatedValue as Int
                val layoutParams = this.layoutParams
                layoutParams.height = value
                this.requestLayout()
            }

            // 创建透明度动画
            val alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f)
            alphaAnimator.duration = 500
            alphaAnimator.interpolator = AccelerateDecelerateInterpolator()

            val animatorSet = AnimatorSet()
            animatorSet.playTogether(heightAnimator, alphaAnimator)
            animatorSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    // Hides the view only after the shrink and fade finish; alpha stays at 0 until
                    // show animates it from 0 to 1 again.
                    this@GuideTutorialButtonView.visibility = View.GONE
                }

                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            })

            animatorSet.start()
        }
    }

    private fun Int.dpToPx(): Int {
        // Truncates toward zero: 26dp at a density of 2.75 gives 71.5, stored as 71.
        return (this * context.resources.displayMetrics.density).toInt()
    }


    /**
     * Replaced by each valid setCurrentNodeType call and read when show's animation ends.
     */
    private var buttonClickCallback: (()->Unit)? = null

    //设置tag索引
    public fun setCurrentNodeType(btnIndex: Int,clickCallback:()->Unit) {
        // An index outside the list leaves the highlight and the callback unchanged; this includes
        // any index before a button has been added.
        if (btnIndex in 0..btnList.size - 1) {
            mBtnIndex = btnIndex
            handleButtonClick(btnList[mBtnIndex])
            // Saved after the highlight is applied; it is not called here but when show's
            // animation ends.
            buttonClickCallback = clickCallback
        }

    }
}
