/*
 * Small extension helpers: number and file-path checks that turn failures into fallback values,
 * file-name extraction, MediaUtils.MediaVO to MediaData conversion, and graying or restoring a
 * TextView's top compound icon.
 */
package com.dranero.yyjj.ui.yone.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.veltatix.base.bean.MediaData
import java.io.File

/**
 * Any text that is not a valid Int, such as "12a" or "3.5", yields -1, which cannot be told apart
 * from parsing "-1".
 */
fun String.parseInt(): Int {
    return try {
        toInt()
    } catch (e: Exception) {
        -1
    }
}

fun String?.checkFileExistSafe(): Boolean {
    return if (this.isNullOrEmpty()) {
        false
    } else kotlin.runCatching {
        File(this).exists()
    }.getOrElse {
        false
    }
}

/**
 * Only builds the File object; unlike checkFileExistSafe it does not test whether the file exists.
 */
fun String?.createFileExistSafe(): File? {
    return if (this.isNullOrEmpty()) {
        null
    } else kotlin.runCatching {
        File(this)
    }.getOrElse {
        null
    }
}

fun File.checkFileExistSafe(): Boolean {
    return kotlin.runCatching {
        this.exists()
    }.getOrElse {
        false
    }
}

/**
 * Returns the text after the last slash, e.g. "/sdcard/a.mp4" gives "a.mp4"; null, empty or
 * slash-less input gets "Yone" plus the current epoch millis.
 */
fun String?.getFileName(): String {
    return if (this.isNullOrEmpty()) {
        "Yone" + System.currentTimeMillis()
    } else {
        val endIndex = this.lastIndexOf('/')
        if (endIndex != -1) {
            this.substring(endIndex + 1)
        } else {
            "Yone" + System.currentTimeMillis()
        }
    }
}

fun List<MediaUtils.MediaVO>.toMediaData():ArrayList<MediaData>{
    val  targetList = ArrayList<MediaData>()
    this.forEach {
        targetList.add(it.transferVO())
    }
    return targetList;
}

/**
 * The resource must be a BitmapDrawable or the cast fails; bounds are set by hand because
 * setCompoundDrawables, unlike its WithIntrinsicBounds variant, uses the drawable's bounds as
 * given.
 */
fun TextView.setGrayScale(drawableResId: Int) {
    // 获取原始图标
    val originalDrawable = ContextCompat.getDrawable(this.context, drawableResId)
    originalDrawable as BitmapDrawable
    val bitmap = originalDrawable.bitmap!!
    val grayBitmap = bitmap.toGrayscale() // 转换为灰色Bitmap

    // 创建新的 Drawable 并设置
    val grayDrawable = BitmapDrawable(this.resources, grayBitmap)
    grayDrawable.setBounds(0, 0, grayDrawable.intrinsicWidth, grayDrawable.intrinsicHeight)
    this.setCompoundDrawables(null, grayDrawable, null, null)
    this.setTextColor(Color.GRAY)
}

// Restores the icon and text color stored in the view's tag as Pair<Int, Int>
fun  TextView.restoreOriginal(drawableResId: Int,originalTextColor:Int) {
    // Does nothing unless the tag is a Pair of two Ints: a drawable id, placed on top with
    // intrinsic bounds, and a text color.
    val tagPair = this.tag as? Pair<*, *> ?: return
    val tagDrawableId = tagPair.first as? Int ?: return
    val tagTextColor = tagPair.second as? Int ?: return
    this.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this.context, tagDrawableId), null, null)
    this.setTextColor(tagTextColor)
}

private fun Bitmap.toGrayscale(): Bitmap {
    // RGB_565 has no alpha channel, so transparency in the source is not kept; zero saturation
    // turns each color into its gray.
    val result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
    val canvas = Canvas(result)
    val paint = Paint()
    val colorMatrix = ColorMatrix().apply { setSaturation(0f) } // 饱和度设为0实现灰度
    paint.colorFilter = ColorMatrixColorFilter(colorMatrix)
    canvas.drawBitmap(this, 0f, 0f, paint)
    return result
}
