/*
 * Diagnostic helpers that each read one memory or codec source from the platform and pass the
 * result to YOneLogger.e at error level. The methods share no state and can be called in any
 * order; none of them returns a value. Four of them build a single log string per call and catch
 * failures by printing the stack trace, while mediaCodecInfo writes one line per codec and has no
 * try block.
 */
package com.veltatix.base.utils

import android.app.ActivityManager
import android.content.Context
import android.media.MediaCodecList
import android.os.Build
import android.os.Debug
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

/**
 * Memory usage information
 */
object MemoryUtil {

    /**
     * Current memory usage
     */
    @JvmStatic
    fun logMemoryInfo(context: Context) {
        try {
            // The safe cast plus early return leaves the method without logging when the service
            // lookup does not yield an ActivityManager.
            val activityManager = context.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return
            val memoryInfo = ActivityManager.MemoryInfo()
            // getMemoryInfo fills the passed object in place, so the fields are read only after
            // this call.
            activityManager.getMemoryInfo(memoryInfo)

            val totalMemory = memoryInfo.totalMem
            val availableMemory = memoryInfo.availMem
            // Byte counts are divided by 1024 twice, giving whole megabytes with the remainder
            // truncated, e.g. 3,758,096,384 bytes becomes 3584 MB.
            YOneLogger.e("Total Memory: ${totalMemory / 1024 / 1024} MB" +
                    "Total Memory: ${totalMemory / 1024 / 1024} MB" +
                    "Available Memory: ${availableMemory / 1024 / 1024} MB" +
                    "Low Memory: ${memoryInfo.lowMemory}")

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Current app memory usage
     */
    @JvmStatic
    fun logAppMemoryUsage() {
        try {
            val memoryInfo = Debug.MemoryInfo()
            // The structure is filled for the current process, and its fields are already in
            // kilobytes, which is why the values below are logged with a KB label and no
            // conversion.
            Debug.getMemoryInfo(memoryInfo)

            val dalvikPrivateDirty = memoryInfo.dalvikPrivateDirty
            val dalvikPss = memoryInfo.dalvikPss
            val dalvikSharedDirty = memoryInfo.dalvikSharedDirty
            val nativePrivateDirty = memoryInfo.nativePrivateDirty
            val nativePss = memoryInfo.nativePss
            val nativeSharedDirty = memoryInfo.nativeSharedDirty
            val otherPrivateDirty = memoryInfo.otherPrivateDirty
            val otherPss = memoryInfo.otherPss
            val otherSharedDirty = memoryInfo.otherSharedDirty

            YOneLogger.e("Dalvik Private Dirty: $dalvikPrivateDirty KB" +
                    "Dalvik PSS: $dalvikPss KB" +
                    "Dalvik Shared Dirty: $dalvikSharedDirty KB" +
                    "Native Private Dirty: $nativePrivateDirty KB" +
                    "Native PSS: $nativePss KB" +
                    "Native Shared Dirty: $nativeSharedDirty KB" +
                    "Other Private Dirty: $otherPrivateDirty KB" +
                    "Other PSS: $otherPss KB" +
                    "Other Shared Dirty: $otherSharedDirty KB")

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * VM branch memory usage
     */
    @JvmStatic
    fun logRuntimeMemory() {
        try {
            val runtime = Runtime.getRuntime()
            val maxMemory = runtime.maxMemory()         // Maximum memory
            val totalMemory = runtime.totalMemory()     // Currently allocated memory
            val freeMemory = runtime.freeMemory()       // Free memory
            // Used memory is derived from the raw byte values before dividing, e.g. 67,108,864
            // allocated minus 20,971,520 free gives 46,137,344 bytes, logged as 44 MB.
            YOneLogger.e("Max Memory: ${maxMemory / 1024 / 1024} MB" +
                    "Total Memory: ${totalMemory / 1024 / 1024}  MB" +
                    "Free Memory: ${freeMemory / 1024 / 1024} MB" +
                    "Used Memory: ${(totalMemory - freeMemory) / 1024 / 1024} MB")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Check the system memory information /proc/meminfo
     */
    @JvmStatic
    fun logProcMemoryInfo() {
        val stringBuilder = StringBuilder()
        try {
            // use closes the reader whether the loop finishes or throws.
            BufferedReader(FileReader("/proc/meminfo")).use { reader ->
                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    stringBuilder.append(line)
                }
            }
            YOneLogger.e(stringBuilder.toString())
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Check media details
     */
    @JvmStatic
    fun mediaCodecInfo() {
        // REGULAR_CODECS limits the list to codecs meant for normal playback and recording rather
        // than every codec on the device.
        val mediaCodecList = MediaCodecList(MediaCodecList.REGULAR_CODECS)
        val infos = mediaCodecList.codecInfos
        if (infos.isNullOrEmpty()) {
            return
        }

        for (codecInfo in infos) {
            // The version check sits inside the loop, so below Android Q the loop still runs but
            // logs nothing; isHardwareAccelerated and isVendor exist only from that API level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val stringBuilder = StringBuilder()
                codecInfo.supportedTypes.forEach {
                    // Every MIME type, the last included, is followed by a comma.
                    stringBuilder.append(it).append(",")
                }
                YOneLogger.e("--- MediaCodecInfo -- MediaCodecInfo -- find MediaCodecInfo ${codecInfo.name} " +
                        ", isEncoder:${codecInfo.isEncoder} " +
                        ", isHardwareAccelerated:${codecInfo.isHardwareAccelerated} " +
                        ", isVendor:${codecInfo.isVendor} " +
                        ", supportedTypes:${stringBuilder.toString()}")
            }
        }

    }
}
