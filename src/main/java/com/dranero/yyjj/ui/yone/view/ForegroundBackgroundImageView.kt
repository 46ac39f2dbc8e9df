/*
 * Stacks two ImageViews, a background image and a foreground image, inflated from a layout into a
 * FrameLayout so one picture sits over the other. Each setter replaces its image and resizes that
 * view to the given pixel size, centered in the frame. clearBackgroundImage removes only the
 * background drawable and leaves its size unchanged.
 */
package com.dranero.yyjj.ui.yone.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import com.dranero.yyjj.R

public class ForegroundBackgroundImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var backgroundImageView: ImageView
    private lateinit var foregroundImageView: ImageView

    init {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.foreground_background_image_view, this, true)

        backgroundImageView = view.findViewById(R.id.backgroundImageView)
        foregroundImageView = view.findViewById(R.id.foregroundImageView)
    }

    public fun setForegroundImage(drawable: Drawable, width: Int, height: Int) {
        foregroundImageView.setImageDrawable(drawable)

        // This cast to FrameLayout.LayoutParams works only while the ImageView's parent is a
        // FrameLayout; otherwise it throws ClassCastException.
        val layoutParams = foregroundImageView.layoutParams as LayoutParams
        layoutParams.width = width
        layoutParams.height = height
        layoutParams.gravity = Gravity.CENTER // 设置居中显示
        foregroundImageView.foregroundGravity
        // Assigning the params back makes the view request a layout with the new size and gravity.
        foregroundImageView.layoutParams = layoutParams
    }

    public fun setBackgroundImage(drawable: Drawable, width: Int, height: Int) {
        backgroundImageView.setImageDrawable(drawable)

        // Width and height are raw pixels, so callers convert from dp first, as
        // GuideTutorialButtonView does.
        val layoutParams = backgroundImageView.layoutParams as LayoutParams
        layoutParams.width = width
        layoutParams.height = height
        layoutParams.gravity = Gravity.CENTER // 设置居中显示
        backgroundImageView.foregroundGravity
        backgroundImageView.layoutParams = layoutParams
    }

    //清除背景图片
    public fun clearBackgroundImage() {
        // Only the drawable is removed; the size set earlier stays for the next background image.
        backgroundImageView.setImageDrawable(null)
    }

}
