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
        // Recurses through baseContext until an Activity is found or the chain ends.
        return if (this is ContextWrapper) baseContext.activity else null
    }

fun getGitCommitHash(): String? {
    return try {
        // Runs git in the process's working directory; any exception gives null.
        val process = Runtime.getRuntime().exec("git rev-parse --short HEAD")
        val reader = BufferedReader(InputStreamReader(process.inputStream))
        val commitHash = reader.readLine()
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
        // Returns an empty string rather than null when the package is not found.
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
        // -1 means the package was not found.
        return -1
    }

/**
 * Reads digits from the lowest up. 105 gives "五", then "零五", then "一百零五". Negative input skips the
 * loop and returns an empty string.
 */
fun Int.toChineseNumber(): String {
    var number = this
    val chineseNumbers = listOf("零", "一", "二", "三", "四", "五", "六", "七", "八", "九")
    val units = listOf("", "十", "百", "千", "万", "十万", "百万", "千万", "亿")

    if (number == 0) {
        return chineseNumbers[0]
    }

    val result = StringBuilder()
    var unitIndex = 0
    var lastWasZero = false

    while (number > 0) {
        val digit = number % 10
        number /= 10

        if (digit == 0) {
            // 如果当前数字是 0，只有在连续零的情况下才跳过
            if (!lastWasZero && unitIndex > 0) {
                result.insert(0, chineseNumbers[0])
            }
            lastWasZero = true
        } else {
            // 不是 0，正常处理
            result.insert(0, "${chineseNumbers[digit]}${units[unitIndex]}")
            lastWasZero = false
        }
        unitIndex++
    }

    // 修复 "一十" 转换为 "十"
    if (result.startsWith("一十")) {
        // Turns 10 from "一十" into "十"; 15 becomes "十五".
        result.delete(0, 1)
    }

    return result.toString()
}

fun TextView.setDynamicTextSize(context: Context) {
    val density = context.resources.displayMetrics.density

    val dynamicTextSize = if (density > 3.0) { // 高密度屏幕设备
        20f // 增大字体
    } else { // 普通屏幕设备
        16f // 保持默认大小
    }

    setTextSizeSp(dynamicTextSize) // 可以根据需求设置字体大小
}

fun TextView.setTextSizeSp(sizeSp: Float) {
    setTextSize( TypedValue.COMPLEX_UNIT_SP,sizeSp)
}

fun Context.getImagePathFromAssets(fileName: String): String? {
    val file = File(filesDir, fileName)
    // The asset is copied only once; an existing file is reused as it is.
    if (!file.exists()) {
        try {
            assets.open(fileName).use { inputStream ->
                FileOutputStream(file).use { outputStream ->
                    val buffer = ByteArray(1024)
                    var length: Int
                    // read returns -1 at end of stream, which stops the copy.
                    while (inputStream.read(buffer).also { length = it } > 0) {
                        outputStream.write(buffer, 0, length)
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            // On a read or write error, null is returned instead of the path.
            return null
        }
    }
    return file.absolutePath
}
