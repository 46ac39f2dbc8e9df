/*
 * Wraps a native library that the companion object loads once, on first use of the class. Frames
 * go into native code through the external methods. The two Kotlin frame methods turn byte arrays
 * into Bitmaps and pass them to the registered ISplitSceneCallBack. onFrameSimilarityDetected
 * packs three bytes per pixel into an opaque ARGB_8888 bitmap. onFrameReceived interleaves
 * separate Y, U and V planes into NV21 order, converts to RGB, and shrinks the result through a
 * JPEG round trip. setSplitSceneCallBack must be called before frames are handled, or the bitmaps
 * are built and then dropped.
 */
package com.core.edit_nativelib

import android.content.Context
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.ByteArrayOutputStream

class NativeLib {

    companion object {
        // Loads the 'edit_nativelib' library when the class is first used.
        init {
            System.loadLibrary("edit_nativelib")
        }
    }
    private val COLOR_FormatI420 = 1
    private val COLOR_FormatNV21 = 2
    private var bitmap: Bitmap? = null
    /**
     * Stays null until setSplitSceneCallBack runs, and both delivery methods skip the call while
     * it is null.
     */
    private var callBack: ISplitSceneCallBack? = null
    /**
     * A native method that is implemented by the 'edit_nativelib' native library,
     * which is packaged with this application.
     */
    external fun init(context: Context, assetManager: AssetManager)

    /**
     * 处理一帧数据
     * @param totalDuration 总时长-微秒
     * @param colorFormat 颜色格式
     * @param timeUs 时间-微秒
     * @param frameData yuv数据
     * @param frameWidth 宽
     * @param frameHeight 高
     */
    external fun handleFrame(
        totalDuration: Long,
        colorFormat: Int,
        timeUs: Long,
        frameData: ByteArray,
        frameWidth: Int,
        frameHeight: Int, app: Context, assetManager: AssetManager
    )



    external fun onFrameRelease()

    /**
     * frameData needs at least width*height*3 bytes. Byte 3i goes to bits 0-7, byte 3i+1 to bits
     * 8-15 and byte 3i+2 to bits 16-23, and alpha is forced opaque.
     */
    fun onFrameSimilarityDetected(lastTimeUs: Long, timeUs: Long, frameData: ByteArray, width: Int, height: Int) {
        var data: ByteArray = frameData
        // Each call makes a new bitmap and replaces the one kept in the field.
        this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val pix = IntArray(width * height)
        for (i in pix.indices) {
            val red = data[i * 3].toInt() and 0xff
            val green = (data[i * 3 + 1].toInt() and 0xff) shl 8
            val blue = (data[i * 3 + 2].toInt() and 0xff) shl 16
            val alpha = 0xFF000000.toInt()
            pix[i] = red or green or blue or alpha
        }
        this.bitmap!!.setPixels(pix, 0, width, 0, 0, width, height)
        if (callBack != null) {
            callBack!!.sceneCallBack(this.bitmap!!,lastTimeUs,timeUs)
        }
    }

    /**
     * Expects yData to hold width*height bytes and uData and vData to hold width*height/4 bytes
     * each, so that one V/U pair covers each 2x2 pixel block.
     */
    fun onFrameReceived(timeUs: Long, yData: ByteArray, uData: ByteArray, vData: ByteArray, width: Int, height: Int) {
        val nv21 = YUVToNv21(yData, uData, vData)
        var bitmap: Bitmap? = null
        val rgba = IntArray(width * height)
        for (i in 0 until height) for (j in 0 until width) {
            var y1 = nv21[i * width + j].toInt() and 0xff
            // The chroma offset is rows halved times width plus the even column. For example, with
            // width 4 at i=3, j=3, V sits at 16+4+2=22 and U at 23.
            val u1 = nv21[width * height + (i shr 1) * width + (j and 1.inv()) + 1].toInt() and 0xff
            val v1 = nv21[width * height + (i shr 1) * width + (j and 1.inv()) + 0].toInt() and 0xff
            // Luma below 16 is raised to 16 so the scaled luma term is never negative. Under these
            // coefficients, y=16 with u=v=128 gives black, and y=235 gives about 255.
            y1 = if (y1 < 16) 16 else y1
            var r = Math.round(1.164f * (y1 - 16) + 1.596f * (v1 - 128))
            var g = Math.round(1.164f * (y1 - 16) - 0.813f * (v1 - 128) - 0.391f * (u1 - 128))
            var b = Math.round(1.164f * (y1 - 16) + 2.018f * (u1 - 128))
            r = if (r < 0) 0 else if (r > 255) 255 else r
            g = if (g < 0) 0 else if (g > 255) 255 else g
            b = if (b < 0) 0 else if (b > 255) 255 else b
            // Each channel is clamped to 0..255, so adding never carries into the next byte. As
            // colour int, r takes bits 16-23 and b takes bits 0-7.
            rgba[i * width + j] = 0xff000000.toInt() + (r shl 16) + (g shl 8) + b
        }

        // Storing as RGB_565 keeps only 5/6/5 bits of each channel.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        bitmap.setPixels(rgba, 0, width, 0, 0, width, height)
        // The full-size bitmap is recycled here, and the 60x60 target sets the sample size. The
        // reported lastTimeUs is 0.
        val newbitmap = compressBySampleSize(bitmap,60, 60, true)
        if (newbitmap != null) {
            if (callBack != null) {
                callBack!!.sceneCallBack(newbitmap,0,timeUs)
            }
        }
    }

    /**
     * Returns null for a zero-sized source. Otherwise it encodes the source as JPEG at quality
     * 100, reads only the bounds, picks a sample size and decodes again. When recycle is true, src
     * must not be used afterwards.
     */
    fun compressBySampleSize(src: Bitmap, maxWidth: Int,
                             maxHeight: Int, recycle: Boolean): Bitmap? {
        if (src.width == 0 || src.height == 0) {
            return null
        }
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true

        val baos = ByteArrayOutputStream()
        src.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        val data = baos.toByteArray()

        // With inJustDecodeBounds set, this call only fills outWidth and outHeight.
        BitmapFactory.decodeByteArray(data, 0, data.size, options)
        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight)
        options.inJustDecodeBounds = false
        if (recycle && !src.isRecycled) {
            src.recycle()
        }
        return BitmapFactory.decodeByteArray(data, 0, data.size, options)

    }

    /**
     * Starts from the smaller rounded ratio of source to target size, then raises it until the
     * sampled pixel count is no more than twice the target. For 640x480 to 60x60 the ratios are 8
     * and 11, so 8 is chosen, and 307200/64=4800 does not exceed 7200.
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options,
                                      reqWidth: Int, reqHeight: Int): Int {
        val height = options.outHeight
        val width = options.outWidth
        val reqPixelsCount = reqWidth * reqHeight * 2.toFloat()
        val totalPixels = (width * height).toFloat()

        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {
            val halfHeight = Math.round(height.toFloat() / reqHeight)
            val halfWidth = Math.round(width.toFloat() / reqWidth)
            inSampleSize = if (halfHeight < halfWidth)
                halfHeight
            else
                halfWidth
        }

        while (totalPixels / (inSampleSize * inSampleSize) > reqPixelsCount) {
            inSampleSize++
        }

        return inSampleSize
    }

    /**
     * The output is laid out as Y, then V at y.size+2j and U at y.size+2j+1. u and v need equal
     * lengths to fill it exactly.
     */
    fun YUVToNv21(y: ByteArray, u: ByteArray, v: ByteArray): ByteArray {
        val nv21 = ByteArray(y.size + u.size + v.size)
        System.arraycopy(y, 0, nv21, 0, y.size)
        for (j in v.indices) {
            nv21[y.size + j * 2] = v[j]
        }
        for (j in u.indices) {
            nv21[y.size + j * 2 + 1] = u[j]
        }
        return nv21
    }

    /**
     * Only one listener is held, so a later call replaces the earlier one.
     */
    fun setSplitSceneCallBack(sceneCallBack: ISplitSceneCallBack) {
        this.callBack=sceneCallBack
    }

    /**
     * Of these methods, this class itself calls only sceneCallBack.
     */
    interface ISplitSceneCallBack {
        fun sceneEndingCallBack()
        fun sceneCallBack(bitmap: Bitmap, lastTimeUs:Long, timeUs:Long)
        fun sceneCallError()
    }


}
