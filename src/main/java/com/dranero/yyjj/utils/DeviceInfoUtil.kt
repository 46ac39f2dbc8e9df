/*
 * Collects device, memory, CPU, battery and app-version details from Android system services,
 * /proc files and system properties. Each public function fetches the application context again
 * through Utils.getApp(), so no state is kept between calls. getDeviceInfo gathers labelled
 * strings into a map. getMemoryInfoStr merges that map with getMemoryInfo and getAppMemoryUsage
 * into one multiline report. Sizes become whole megabytes by integer division, so fractions are
 * dropped.
 */
package com.dranero.yyjj.utils

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.Process
import android.os.StatFs
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.annotation.RequiresApi
import com.veltatix.base.utils.Utils
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

@SuppressLint("HardwareIds")
object DeviceInfoUtil {
    // 获取设备详细信息
   fun getDeviceInfo(): Map<String, String> {
       // mutableMapOf keeps insertion order. If a later step throws, the outer catch still returns
       // the entries added before it, so the map can be partial.
       val info = mutableMapOf<String, String>()
       try {
           // The Elvis fallbacks store "Unknown" for any Build field that is null.
           info["Device Model"] = Build.MODEL ?: "Unknown"
           info["Manufacturer"] = Build.MANUFACTURER ?: "Unknown"
           info["Hardware"] = Build.HARDWARE ?: "Unknown"
           info["Brand"] = Build.BRAND ?: "Unknown"
           info["Device"] = Build.DEVICE ?: "Unknown"
           info["Product"] = Build.PRODUCT ?: "Unknown"
           info["Android Version"] = Build.VERSION.RELEASE ?: "Unknown"
           info["API Level"] = Build.VERSION.SDK_INT.toString()
           // 获取屏幕信息
           val displayMetrics = DisplayMetrics()
           // getMetrics fills the empty DisplayMetrics in place. Its width, height and densityDpi
           // are then stored as decimal strings.
           val windowManager = Utils.getApp().applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
           @Suppress("DEPRECATION")
           windowManager.defaultDisplay.getMetrics(displayMetrics)
           info["Screen Width (pixels)"] = displayMetrics.widthPixels.toString()
           info["Screen Height (pixels)"] = displayMetrics.heightPixels.toString()
           info["Screen Density (dpi)"] = displayMetrics.densityDpi.toString()
           // 获取网络信息
           val connectivityManager = Utils.getApp().applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
           val network = connectivityManager.activeNetwork
           val capabilities = connectivityManager.getNetworkCapabilities(network)
           // A null capabilities result, for example when there is no active network, is reported
           // as "No Connection".
           if (capabilities != null) {
               // Wi-Fi is tested before cellular, so a network with both transports is reported as
               // WiFi. Any other transport, such as Ethernet, becomes Other.
               when {
                   capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                       info["Network Type"] = "WiFi"
                   }
                   capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                       info["Network Type"] = "Cellular"
                   }
                   else -> {
                       info["Network Type"] = "Other"
                   }
               }
           } else {
               info["Network Type"] = "No Connection"
           }

           // 获取应用版本信息
           val packageManager = Utils.getApp().applicationContext.packageManager
           val packageName = Utils.getApp().applicationContext.packageName
           try {
               // Flags 0 requests only basic package info. An unknown package raises
               // NameNotFoundException, which sets both version keys to Unknown.
               val appVersionInfo = packageManager.getPackageInfo(
                   packageName, 0

               )
                   info["App Version"] = appVersionInfo.versionName ?: "Unknown"
                   info["App Version Code"] = appVersionInfo.versionCode.toString()
           } catch (e: PackageManager.NameNotFoundException) {
                   info["App Version"] = "Unknown"
                   info["App Version Code"] = "Unknown"
               
           }

           // 获取 OS 信息（使用反射获取 SystemProperties）
           info["OS Version"] = getSystemProperty("ro.build.version.release", "Unknown")
           info["OS Name"] = getSystemProperty("ro.product.name", "Unknown")
           info["OS Build ID"] = getSystemProperty("ro.build.id", "Unknown")
           info["OS Build Display ID"] = getSystemProperty("ro.build.display.id", "Unknown")

       } catch (e: Exception) {
           // Any failure above, such as a failed system-service cast, is printed, and the partial
           // map is still returned.
           e.printStackTrace()
       }
       return info
   }

    /**
     * System-wide memory snapshot from ActivityManager, with each byte count converted to whole
     * megabytes.
     */
    data class MemoryInfo(
        val totalMemory: Long, // 以 MB 为单位
        val availableMemory: Long, // 以 MB 为单位
        val lowMemory: Boolean,
        val threshold: Long // 以 MB 为单位
    )

    /*** 获取内存相关信息 */

    @JvmStatic
     fun isLowRamDevice():Boolean{
        /**
         * This returns the platform's low-RAM classification of the device, not current free
         * memory.
         */
        val activityManager =
            Utils.getApp().applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return activityManager.isLowRamDevice
    }

    @JvmStatic
    fun getMemoryInfo(): MemoryInfo {
        val activityManager =
            Utils.getApp().applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        // totalMem is a Long, so dividing by 1024*1024 stays in Long. For example, 3,221,225,472
        // bytes gives 3072 MB.
        return MemoryInfo(
            totalMemory = memoryInfo.totalMem / (1024 * 1024), // 转换为 MB
            availableMemory = memoryInfo.availMem / (1024 * 1024), // 转换为 MB
            lowMemory = memoryInfo.lowMemory,
            threshold = memoryInfo.threshold / (1024 * 1024) // 转换为 MB
        )
    }

    // 获取设备总内存

    @JvmStatic
    fun getTotalMemory(): Long {
        // Only the first line of /proc/meminfo is parsed, expected as "MemTotal: <n> kB". The kB
        // figure at fields[1] is divided by 1024, so 3,901,234 kB gives 3809 MB. Only IOException
        // is caught, and then 0 is returned.
        try {
            BufferedReader(FileReader("/proc/meminfo")).use { reader ->
                val line = reader.readLine()
                // dropLastWhile removes trailing empty strings produced by the whitespace split.
                val fields = line.split("\\s+".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                return fields[1].toLong() / 1024 // 转换为 MB
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return 0L
    }

    // 获取应用内存占用
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.KITKAT)
      fun getAppMemoryUsage(): AppMemoryUsage {
        val activityManager =
            Utils.getApp().applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Passing one pid yields a one-element array, and index 0 is this process. Its values are
        // in kB, so a totalPss of 153,600 kB becomes 150 MB.
        val memoryInfo = activityManager.getProcessMemoryInfo(intArrayOf(Process.myPid()))[0]
        return AppMemoryUsage(
            totalPrivateDirty = memoryInfo.totalPrivateDirty / 1024L, // 转换为 MB
            totalPss = memoryInfo.totalPss / 1024L, // 转换为 MB
            totalSharedDirty = memoryInfo.totalSharedDirty / 1024L // 转换为 MB
        )
    }

    /**
     * Memory used by the current process, in whole megabytes.
     */
    data class AppMemoryUsage(
        val totalPrivateDirty: Long, // 以 MB 为单位
        val totalPss: Long, // 以 MB 为单位
        val totalSharedDirty: Long // 以 MB 为单位
    )

    // 获取 CPU 信息
    @JvmStatic
    fun getCpuInfo(): String {
        /**
         * Copies /proc/cpuinfo line by line and re-adds the newline that readLine strips. On
         * IOException, whatever was read so far is returned, which may be empty.
         */
        val cpuInfo = StringBuilder()
        try {
            BufferedReader(FileReader("/proc/cpuinfo")).use { reader ->
                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    cpuInfo.append(line).append("\n")
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return cpuInfo.toString()
    }


    // 获取电池信息
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun getBatteryInfo(): BatteryInfo {
        val batteryManager =
            Utils.getApp().applicationContext .getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        // CAPACITY is the remaining charge as an integer percentage.
        val batteryLevel =
            batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        // Any status not listed, including BATTERY_STATUS_UNKNOWN, maps to "Unknown".
        val status = when (batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS)) {
            BatteryManager.BATTERY_STATUS_CHARGING -> "Charging"
            BatteryManager.BATTERY_STATUS_DISCHARGING -> "Discharging"
            BatteryManager.BATTERY_STATUS_NOT_CHARGING -> "Not Charging"
            BatteryManager.BATTERY_STATUS_FULL -> "Full"
            else -> "Unknown"
        }
        return BatteryInfo(batteryLevel, status)
    }

    data class BatteryInfo(
        val level: Int,
        val status: String
    )

    // 获取内存相关信息字符串
    @JvmStatic
    fun getMemoryInfoStr(): String {
        val memoryInfo = getMemoryInfo()
        val appMemoryUsage = getAppMemoryUsage()
        /**
         * trimIndent strips the common leading indentation. The device map is embedded with Map's
         * default toString, as {key=value, ...}.
         */
        return  """
            Total Memory: ${memoryInfo.totalMemory} MB
            Available Memory: ${memoryInfo.availableMemory} MB
            Low Memory: ${memoryInfo.lowMemory}
            Threshold: ${memoryInfo.threshold} MB
            App Total Private Dirty: ${appMemoryUsage.totalPrivateDirty} MB
            App Total Pss: ${appMemoryUsage.totalPss} MB
            App Total Shared Dirty: ${appMemoryUsage.totalSharedDirty} MB
            
            DeviceInfo : ${getDeviceInfo()}
        """.trimIndent()
    }

    // 获取总内存
    private fun getTotalRam(context: Context): String {
        // Same byte-to-MB conversion as getMemoryInfo, returned as text with an MB suffix.
        val memoryInfo = ActivityManager.MemoryInfo()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(memoryInfo)
        return "${memoryInfo.totalMem / (1024 * 1024)} MB"
    }

    // 获取可用内存
    private fun getAvailableRam(context: Context): String {
        // availMem is memory currently available to the system, formatted as whole MB text.
        val memoryInfo = ActivityManager.MemoryInfo()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(memoryInfo)
        return "${memoryInfo.availMem / (1024 * 1024)} MB"
    }

    // 获取总内部存储
    private fun getTotalInternalStorage(): String {
        // Total bytes are the block count times the block size in Long. For example, 1,000,000
        // blocks of 4096 bytes gives 4,096,000,000 bytes, reported as 3906 MB.
        val stat = StatFs(Environment.getDataDirectory().path)
        val totalBytes = stat.blockCountLong * stat.blockSizeLong
        return "${totalBytes / (1024 * 1024)} MB"
    }

    // 获取可用内部存储
    private fun getAvailableInternalStorage(): String {
        val stat = StatFs(Environment.getDataDirectory().path)
        // availableBlocksLong counts only blocks usable by applications, so this can be lower than
        // the free block count.
        val availableBytes = stat.availableBlocksLong * stat.blockSizeLong
        return "${availableBytes / (1024 * 1024)} MB"
    }



    // 获取电池电量
    private fun getBatteryLevel(context: Context): Int {
        // Reads the same capacity percentage as getBatteryInfo, but uses the caller's context.
        val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
    }

    // 反射获取系统属性
    @SuppressLint("PrivateApi")
    private fun getSystemProperty(key: String, defaultValue: String): String {
        // SystemProperties is looked up by name, and its static get(String, String) is invoked.
        // The Class object passed as receiver is ignored for a static method. On any exception the
        // stack trace is printed and defaultValue is returned.
        var result = defaultValue
        try {
            val c = Class.forName("android.os.SystemProperties")
            val method = c.getMethod("get", String::class.java, String::class.java)
            result = method.invoke(c, key, defaultValue) as String
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }
}
