/*
 * Downloads a font file over HTTP into an app-private Fonts directory, reports progress and status
 * to a ResourceDownloadListener, and hands itself back to a DownloadQueueManager when a run ends.
 * startDownload and downloadFont each launch a coroutine that calls downloadResource.
 * startDownload posts every listener call to the main dispatcher and notifies the queue in a
 * finally block, while downloadFont runs on the class's own scope and reports through
 * updateStatus. The mutable DownloadTaskState is shared by these coroutines and by the pause,
 * resume and cancel calls. It holds the running Job, the pause flag and the byte count that lets a
 * resumed run append to the partial file.
 */
package com.dranero.yyjj.utils.download

import com.dranero.yyjj.utils.download.entity.FontResource
import com.dranero.yyjj.utils.download.listener.DownloadBehaviorListener
import com.dranero.yyjj.utils.download.listener.ResourceDownloadListener
import com.veltatix.base.utils.Utils
import com.veltatix.base.utils.YOneLogger
import com.veltatix.engine.util.PathUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import kotlin.coroutines.coroutineContext

class FontResourceDownload(val resource: FontResource,internal val listener: ResourceDownloadListener,internal val queueManager: DownloadQueueManager) :DownloadBehaviorListener{
    /**
     * Each download makes a blocking execute call on this client from an IO-dispatched coroutine.
     */
    private val client = OkHttpClient()

    /**
     * Parent for the downloadFont and resumeDownload coroutines; being a SupervisorJob, a failing
     * child does not cancel the scope for later resumes.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.IO + job)
    internal var downloadState = DownloadTaskState()

    /**
     * Falls back to an empty string when the resource has no URL.
     */
    override fun downloadUrl(): String {
        return resource.fontUrl ?: ""
    }

    override fun startDownload() {
        // Launched on a fresh IO scope rather than scope, so this job is not a child of the
        // class's SupervisorJob. The finally block returns the task to the queue after success,
        // failure and cancellation alike.
        downloadState.job = CoroutineScope(Dispatchers.IO).launch {
            try {
                if (resource.fontUrl.isNullOrEmpty()) {
                    withContext(Dispatchers.Main){
                        listener.onStatusUpdate(DownloadStatus.FAILED)
                    }
                } else {
                    try {
                        updateStatus(DownloadStatus.DOWNLOADING)

                        // A fixed placeholder name is used when the font has none, so the file
                        // still gets a name.
                        val name =
                            if (resource.fontName.isNullOrEmpty()) {
                                "未命名"
                            } else {
                                resource.fontName
                            }

                        val fontPath = downloadResource(resource.fontUrl!!, name!!, ".ttf") { progress ->
                            withContext(Dispatchers.Main){
                                listener.onProgress(progress)
                            }
                        }
                        // A null path covers HTTP errors, rejected names, pauses and exceptions
                        // caught inside downloadResource, and all of them are reported here as
                        // FAILED.
                        fontPath?.let {
                            resource.localPath = it
                            withContext(Dispatchers.Main){
                                listener.onStatusUpdate(DownloadStatus.COMPLETED)
                            }
                        } ?: run {
                            withContext(Dispatchers.Main){
                                listener.onStatusUpdate(DownloadStatus.FAILED)
                            }
                        }
                    } catch (e: Exception) {
                        withContext(Dispatchers.Main){
                            listener.onStatusUpdate(DownloadStatus.FAILED)
                        }
                        e.printStackTrace()
                        YOneLogger.e("FontResourceDownload ->>>  download error " + e)
                    }
                }
            } finally {
                queueManager.onDownloadComplete(this@FontResourceDownload)
            }
        }
    }
    /**
     * Resume-capable path used by resumeDownload. An empty URL fails at once and releases the
     * queue slot without launching anything.
     */
    fun downloadFont(resource: FontResource, listener: ResourceDownloadListener) {
        if (resource.fontUrl.isNullOrEmpty()) {
            updateStatus(DownloadStatus.FAILED)
            queueManager.onDownloadComplete(this@FontResourceDownload)
            return
        }
        
        updateStatus(DownloadStatus.DOWNLOADING)
        
        downloadState.job = scope.launch {
            try {
                val name =
                    if (resource.fontName.isNullOrEmpty()) {
                        PathUtils.getAudioSaveName()
                    } else {
                        resource.fontName
                    }
                
                // Progress callbacks run on the IO thread here, not on the main dispatcher, and
                // are dropped once a pause has been requested.
                val fontPath = downloadResource(resource.fontUrl!!, name!!, ".ttf") { progress ->
                    if (!downloadState.isPaused) {
                        listener.onProgress(progress)
                    }
                }
                
                // After a pause or cancel, downloadResource returns null while isPaused is set or
                // the coroutine is inactive. In that case no FAILED is sent and the queue is not
                // released, so the partial file stays for resumeDownload.
                fontPath?.let {
                    resource.localPath = it
                    updateStatus(DownloadStatus.COMPLETED)
                } ?: run {
                    if (!downloadState.isPaused && isActive) {
                        updateStatus(DownloadStatus.FAILED)
                        queueManager.onDownloadComplete(this@FontResourceDownload)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                YOneLogger.e("FontResourceDownload ->>>  download error " + e)
                updateStatus(DownloadStatus.FAILED)
                queueManager.onDownloadComplete(this@FontResourceDownload)
            }
        }
    }

    /**
     * Returns the written file's absolute path. It returns null for a blank URL, a non-2xx
     * response, a name escaping the Fonts directory, a pause, or any exception, including the
     * CancellationException thrown by ensureActive.
     */
    internal suspend fun downloadResource(url: String, name: String, extension: String, onProgress: suspend (Int) -> Unit): String? {
        if(url.isBlank()){
            return null
        }
        try {
            val request = Request.Builder().url(url).build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return null
                val filePath = Utils.getApp().filesDir

                val fontDir = File(filePath, "Fonts").apply { if (!exists()) mkdirs() }
                val file = File(fontDir, name + extension)
                // Canonicalizing resolves segments such as .. in the name, and the file must end
                // up inside fontDir or nothing is written.
                if (!file.canonicalPath.startsWith(fontDir.canonicalPath + File.separator)) {
                    YOneLogger.e("FontResourceDownload --> invalid font name=" + name)
                    return null
                }
                file.apply {
                    // The partial file is kept only when its length equals the counted bytes. With
                    // 1,048,576 counted, a 1,048,576-byte file is appended to, while a
                    // 900,000-byte file is deleted and the count restarts at 0.
                    if (!exists() || length() != downloadState.downloadedBytes) {
                        delete()
                        downloadState.downloadedBytes = 0L
                    }
                }
                // The request carries no Range header, so this is the full file size. It is -1
                // when unknown, which turns off progress below.
                val totalBytes = response.body?.contentLength() ?: 0L
                response.body?.byteStream()?.use { input ->
                    FileOutputStream(file, true).use { output ->
                        val buffer = ByteArray(4096)
                        var bytesRead: Int
                        var bytesWritten =  downloadState.downloadedBytes
                        // Skip the bytes already counted by an earlier, paused attempt
                        input.skip(downloadState.downloadedBytes)
                        // Checked for each 4096-byte chunk: cancellation throws out of the loop
                        // and a pause returns null, leaving the bytes written so far in the file.
                        while (input.read(buffer).also { bytesRead = it } != -1) {
                            coroutineContext.ensureActive()
                            if (downloadState.isPaused) {
                                return null
                            }
                            output.write(buffer, 0, bytesRead)
                            bytesWritten += bytesRead
                            downloadState.downloadedBytes = bytesWritten
                            if (totalBytes > 0) {
                                // Percent of the whole file, including skipped bytes; for example,
                                // 2,500,000 of 5,000,000 gives 50. Multiplying before dividing
                                // keeps integer division from rounding down to 0.
                                val progress = (bytesWritten * 100 / totalBytes).toInt()
                                onProgress(progress)
                            }
                        }
                    }
                }
                return file.absolutePath
            }
        } catch (e: Exception) {
            YOneLogger.e("FontResourceDownload --> error=" + e)
            return null
        }
    }
    /**
     * Records the status before notifying the listener, on whichever thread calls it.
     */
    fun updateStatus(status: DownloadStatus) {
        downloadState.status = status
        listener.onStatusUpdate(status)
    }

    /**
     * Stops the job and resets the status to IDLE without calling the listener. downloadedBytes
     * and the partial file are left as they are.
     */
    override fun cancelDownload() {
        downloadState.job?.cancel()
        downloadState.status = DownloadStatus.IDLE
    }

    /**
     * The flag is set before cancelling so the loop and downloadFont's null branch treat the stop
     * as a pause, not a failure.
     */
    override fun pauseDownload() {
        if (!downloadState.isPaused) {
            downloadState.isPaused = true
            downloadState.job?.cancel()
            updateStatus(DownloadStatus.PAUSED)
        }
    }

    /**
     * Relaunches through downloadFont, which sends DOWNLOADING again and uses the kept
     * downloadedBytes to append to the partial file.
     */
    override fun resumeDownload() {
        if (downloadState.isPaused) {
            downloadState.isPaused = false
            updateStatus(DownloadStatus.DOWNLOADING)
            scope.launch {
                downloadFont(resource, listener)
            }
        }
    }


    /**
     * State read and written both by the download coroutine and by the pause, resume and cancel
     * calls.
     */
    data class DownloadTaskState(
        var isPaused: Boolean = false,
        var job: Job? = null,
        var status: DownloadStatus = DownloadStatus.IDLE,
        var downloadedBytes: Long = 0
    )
}
