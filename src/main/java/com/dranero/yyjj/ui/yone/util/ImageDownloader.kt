/*
 * Fetches images by URL through Glide's cache and copies each into a destination directory,
 * returning a Result per image. Single downloads run on the IO dispatcher. Batch downloads start
 * one async job per URL in a shared supervisor scope, so one failed job does not cancel the
 * others. cancelAll cancels that scope, so later launches from this instance do not run.
 */
package com.dranero.yyjj.ui.yone.util

import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.veltatix.base.utils.Utils
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImageDownloader(private val context: Context) {
    /**
     * SupervisorJob keeps a failing child from cancelling its siblings or the scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    suspend fun downloadImage(
        url: String,
        destinationDir: File,
        fileName: String = generateFileName()
    ): Result<File> = withContext(Dispatchers.IO) {
        // Every exception, including a failed Glide get(), becomes a failure Result and a long
        // toast instead of being thrown.
        try {
            if (!destinationDir.exists()) destinationDir.mkdirs()
            val destinationFile = File(destinationDir, fileName)
            // get() blocks this IO thread until Glide has the file, and SIZE_ORIGINAL requests it
            // without resizing.
            val cacheFile = Glide.with(context)
                .asFile()
                .load(url)
                .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .get()

            // overwrite = true replaces any earlier file with the same name.
            cacheFile!!.copyTo(destinationFile, overwrite = true)
            cacheFile.delete()

            showToast("图片已保存到 ${destinationFile.absolutePath}", Toast.LENGTH_SHORT)

            Result.success(destinationFile)
        } catch (e: Exception) {
            showToast("下载失败: ${e.message}", Toast.LENGTH_LONG)
            Result.failure(e)
        }
    }

    suspend fun downloadImages(
        urls: List<String>,
        destinationDir: File,
    ): List<Result<File>> {
        val deferredList = urls.mapIndexed { index, url ->
            scope.async {
                // The index prefix keeps names distinct when timestamps match, for example
                // 0_image_T.jpg and 1_image_T.jpg.
                downloadImage(url, destinationDir, "${index}_${generateFileName()}")
            }
        }

        // The results come back in the same order as urls.
        return deferredList.awaitAll()
    }

    fun doStartDownloadImages(
        urls: List<String>,
    ) {
        val destinationDir = File(Utils.getApp().applicationContext.cacheDir, "img");
        scope.launch {
            downloadImages(urls, destinationDir)
        }
    }

    fun doStartDownloadImages(
        urls: List<String>,
        destinationDir: File,
    ) {
        scope.launch {
            downloadImages(urls, destinationDir)
        }
    }

    fun cancelAll() {
        scope.cancel()
    }

    private fun generateFileName(): String {
        // Two calls within the same millisecond produce the same name.
        return "image_${System.currentTimeMillis()}.jpg"
    }

    // Toasts are only shown when the context is an Activity
    private fun showToast(message: String?, duration: Int) {
        (context as? Activity)?.runOnUiThread {
            // A null message falls back to a fixed generic text.
            Toast.makeText(context, message ?: "发生未知错误", duration).show()
        }
    }

}
