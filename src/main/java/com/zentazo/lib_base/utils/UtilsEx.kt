/*
 * Gathers Android helpers as top-level functions and extensions: finding the Activity behind a
 * Context, reading the app's version and git hash, spelling an Int in Chinese numerals, sizing
 * TextView text by screen density and copying an asset into internal storage.
 */
package com.zentazo.lib_base.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.util.TypedValue
import android.widget.TextView
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader

val Context?.activity: Activity?
    get() {
        if (this == null) return null
        if (this is Activity) return this
        // Recurses through baseContext until it meets an Activity, or a context that is not a
        // wrapper, which yields null.
        return if (this is ContextWrapper) baseContext.activity else null
    }

fun getGitCommitHash(): String? {
    return try {
        // Runs git in the process's working directory and keeps only the first output line; any
        // exception, such as git being unavailable, gives null.
        val process = Runtime.getRuntime().exec("git rev-parse --short HEAD")
        val reader = BufferedReader(InputStreamReader(process.inputStream))
        val commitHash = reader.readLine()
        // Waits for the process to exit only after the first line has been read.
        process.waitFor()
        commitHash
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

val Context.versionName: String?
    get() {
        val context = this
        try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            return packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // A failed package lookup gives the empty string here, not null.
        return ""
    }

val Context.versionCode: Int
    get() {
        val context = this
        try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            return packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // -1 marks a failed package lookup.
        return -1
    }

/**
 * Chinese numerals, read in groups of four digits (个, 万, 亿) from the lowest up: 105 gives
 * "一百零五", 110000 "十一万", 10001 "一万零一". A leading "一十" is shortened to "十". Negative
 * input returns an empty string.
 */
fun Int.toChineseNumber(): String {
    val chineseNumbers = listOf("零", "一", "二", "三", "四", "五", "六", "七", "八", "九")
    val units = listOf("", "十", "百", "千")
    val groupUnits = listOf("", "万", "亿")

    if (this == 0) {
        return chineseNumbers[0]
    }
    if (this < 0) {
        return ""
    }

    // One group of up to four digits, e.g. 1010 -> "一千零一十".
    fun groupText(group: Int): String {
        val text = StringBuilder()
        var g = group
        var unitIndex = 0
        var lastWasZero = false
        // Digits come lowest first; a zero adds one 零 only if a non-zero digit already stands to
        // its right, so trailing zeros add nothing: 1010 skips 0, writes 一十, adds 零, then 一千.
        while (g > 0) {
            val digit = g % 10
            g /= 10
            if (digit == 0) {
                // 只在非零数字之前补一个零
                if (!lastWasZero && unitIndex > 0) {
                    text.insert(0, chineseNumbers[0])
                }
                lastWasZero = true
            } else {
                text.insert(0, "${chineseNumbers[digit]}${units[unitIndex]}")
                lastWasZero = false
            }
            unitIndex++
        }
        return text.toString()
    }

    var number = this
    val result = StringBuilder()
    var groupIndex = 0
    var lowerGroup = 0
    var zeroGroupBetween = false
    while (number > 0) {
        // An Int splits into at most three four-digit groups (2147483647 gives 3647, 4748, 21), so
        // groupIndex stays within groupUnits.
        val group = number % 10000
        number /= 10000
        // An all-zero middle group, as in 100000001, sets the flag so the next group up is
        // followed by one 零: 一亿零一.
        if (group == 0) {
            if (result.isNotEmpty()) {
                zeroGroupBetween = true
            }
        } else {
            // A lower part that does not start at its thousands digit is read after a "零".
            if (result.isNotEmpty() && (zeroGroupBetween || lowerGroup < 1000)) {
                result.insert(0, chineseNumbers[0])
            }
            result.insert(0, groupText(group) + groupUnits[groupIndex])
            lowerGroup = group
            zeroGroupBetween = false
        }
        groupIndex++
    }

    // 修复 "一十" 转换为 "十"
    if (result.startsWith("一十")) {
        // Turns 10 from "一十" into "十"; 15 becomes "十五", 110000 "十一万".
        result.delete(0, 1)
    }

    return result.toString()
}

fun TextView.setDynamicTextSize(context: Context) {
    val density = context.resources.displayMetrics.density

    // Only densities above 3.0 get 20sp; exactly 3.0 or lower gets 16sp.
    val dynamicTextSize = if (density > 3.0) { // 高密度屏幕设备
        20f // 增大字体
    } else { // 普通屏幕设备
        16f // 保持默认大小
    }

    setTextSizeSp(dynamicTextSize) // 可以根据需求设置字体大小
}

fun TextView.setTextSizeSp(sizeSp: Float) {
    // COMPLEX_UNIT_SP scales the size with the user's font-size setting as well as screen density.
    setTextSize( TypedValue.COMPLEX_UNIT_SP,sizeSp)
}

fun Context.getImagePathFromAssets(fileName: String): String? {
    // The asset is cached under filesDir with the same name; if that file exists, its path is
    // returned without reading the asset again.
    val file = File(filesDir, fileName)
    if (!file.exists()) {
        try {
            assets.open(fileName).use { inputStream ->
                FileOutputStream(file).use { outputStream ->
                    val buffer = ByteArray(1024)
                    var length: Int
                    // Copies in chunks of up to 1024 bytes until read returns -1 at the end of the
                    // stream.
                    while (inputStream.read(buffer).also { length = it } > 0) {
                        outputStream.write(buffer, 0, length)
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            // Deleting the partial file keeps a later call from treating a half-copied file as
            // already cached.
            file.delete()
            return null
        }
    }
    return file.absolutePath
}
