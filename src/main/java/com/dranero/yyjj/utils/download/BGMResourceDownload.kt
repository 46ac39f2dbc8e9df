/*
 * Downloads one BGM resource's audio file over HTTP into an app-private "BGMs" folder, with pause,
 * resume and cancel. A run starts through startDownload, which reports to the listener on the main
 * thread and tells the queue manager when it ends, or through downloadBGM, which reports from the
 * IO thread. Both stream the body through downloadResource, which saves the running byte count in
 * the shared DownloadTaskState. Pausing sets isPaused and cancels the job. Resuming relaunches the
 * same entry point, which appends to the partial file from the saved count.
 */
package com.dranero.yyjj.utils.download

import com.dranero.yyjj.utils.download.entity.BGMResource
import com.dranero.yyjj.utils.download.listener.DownloadBehaviorListener
import com.dranero.yyjj.utils.download.listener.ResourceDownloadListener
import com.veltatix.base.utils.Utils
import com.veltatix.base.utils.YOneLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream

class BGMResourceDownload(val resource: BGMResource,
                          private val listener: ResourceDownloadListener,
                          private val queueManager: DownloadQueueManager) : DownloadBehaviorListener {

    private val client = OkHttpClient()
    private val job = SupervisorJob()
    /**
     * Used by downloadBGM and resumeDownload; startDownload launches in its own separate scope
     * instead.
     */
    private val scope = CoroutineScope(Dispatchers.IO + job)

    /**
     * Shared between a running download and the pause, resume and cancel calls, which steer the
     * loop through isPaused and job.
     */
    private var downloadState = DownloadTaskState()
    /**
     * Tells resumeDownload which entry point to relaunch; only startDownload sets it, and nothing
     * resets it.
     */
    private var startedByQueue = false

    override fun downloadUrl(): String {
        return resource.bgmUrl
    }
    override fun startDownload() {
        startedByQueue = true
        // The job is kept so that pauseDownload and cancelDownload can cancel this run.
        downloadState.job = CoroutineScope(Dispatchers.IO).launch {
            try {
                updateStatus(com.dranero.yyjj.utils.download.DownloadStatus.DOWNLOADING)
                val bgmPath = downloadResource(
                    resource.bgmUrl,
                    resource.bgmName,
                    ".mp3",
                ) { progress ->
                    withContext(Dispatchers.Main) {
                        listener.onProgress(progress)
                    }
                }

                if (bgmPath != null) {
                    resource.localPath = bgmPath
                    withContext(Dispatchers.Main) {
                        listener.onStatusUpdate(com.dranero.yyjj.utils.download.DownloadStatus.COMPLETED)
                    }
                } else if (!downloadState.isPaused) {
                    withContext(Dispatchers.Main) {
                        listener.onStatusUpdate(com.dranero.yyjj.utils.download.DownloadStatus.FAILED)
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    listener.onStatusUpdate(com.dranero.yyjj.utils.download.DownloadStatus.FAILED)
                }
                e.printStackTrace()
            } finally {
                // Runs after success, failure or exception, so the queue moves on to its
                // next task; a paused run keeps its place until it resumes and finishes.
                if (!downloadState.isPaused) queueManager.onDownloadComplete(this@BGMResourceDownload)
            }
        }
    }

    fun downloadBGM(resource: BGMResource, listener: ResourceDownloadListener) {
        // Set on the caller's thread before the coroutine starts.
        updateStatus(com.dranero.yyjj.utils.download.DownloadStatus.DOWNLOADING)
        downloadState.job = scope.launch {
            try {
                val bgmPath = downloadResource(
                    resource.bgmUrl,
                    resource.bgmName,
                    ".mp3",
                ) { progress ->
                    if (!downloadState.isPaused) {
                        // Called from the IO thread, unlike the main-thread hop in startDownload.
                        listener.onProgress(progress)
                    }
                }
                // A null path from pause or cancel sends no status update, so a paused run stays PAUSED.
                if (bgmPath != null) {
                    resource.localPath = bgmPath
                    updateStatus(com.dranero.yyjj.utils.download.DownloadStatus.COMPLETED)
                } else if (!downloadState.isPaused && isActive) {
                    updateStatus(com.dranero.yyjj.utils.download.DownloadStatus.FAILED)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                updateStatus(com.dranero.yyjj.utils.download.DownloadStatus.FAILED)
            }
        }
    }

    private suspend fun downloadResource(
        url: String,
        name: String,
        extension: String,
        onProgress: suspend (Int) -> Unit
    ): String? {
        // A blank URL yields null, which the callers treat as a failure unless paused.
        if (url.isBlank()) return null

        try {
            val request = Request.Builder().url(url).build()
            // A blocking call on the IO dispatcher; use closes the response on every return path.
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return null

                val dir = File(Utils.getApp().filesDir, "BGMs")
                if (!dir.exists()) dir.mkdirs()

                val file = File(dir, "$name$extension")
                // Rejects a name that resolves outside the folder, such as one containing "../".
                if (!file.canonicalPath.startsWith(dir.canonicalPath + File.separator)) return null
                // A fresh run with 0 saved bytes replaces a stale file, while a resumed run keeps
                // the partial file so it can append to it.
                if (file.exists() && downloadState.downloadedBytes == 0L) file.delete()

                val totalBytes = response.body?.contentLength() ?: 0L

                response.body?.byteStream()?.use { input ->
                    FileOutputStream(file, downloadState.downloadedBytes > 0L).use { output ->
                        val buffer = ByteArray(4096)
                        // The whole body is requested again, so the bytes already saved are read
                        // and thrown away before writing resumes.
                        var downloadedBytes = downloadState.downloadedBytes
                        // Skip the bytes counted before a pause
                        input.skip(downloadedBytes)
                        var bytesRead: Int
                        while (input.read(buffer).also { bytesRead = it } != -1) {
                            // Checked before each write, so the buffer just read is dropped and
                            // the saved count stays in line with the file.
                            if (downloadState.isPaused || !currentCoroutineContext().isActive) {
                                return null
                            }
                            output.write(buffer, 0, bytesRead)
                            downloadedBytes += bytesRead
                            // Saved after every write so a later resume knows where to continue.
                            downloadState.downloadedBytes = downloadedBytes
                            // With totalBytes 2,000,000 and 500,000 bytes written, this reports
                            // 25. If totalBytes is 0 or unknown, no progress is reported.
                            if (totalBytes > 0L) onProgress(((downloadedBytes * 100) / totalBytes).toInt())
                        }
                    }
                }
                // Reached only after the stream is exhausted without a pause or cancel.
                return file.absolutePath
            }
        }catch (e:Exception){
            // Errors are logged and swallowed, so callers get null as for any other failure.
            YOneLogger.e("BGMResourceDownload --> error=$e")
        }
        return null
    }

    /**
     * The listener is called on whatever thread calls this.
     */
    fun updateStatus(status: DownloadStatus) {
        downloadState.status = status
        listener.onStatusUpdate(status)
    }

    override fun cancelDownload() {
        // Saved bytes and the pause flag are kept, and IDLE is stored without notifying the
        // listener.
        downloadState.job?.cancel()
        downloadState.status = DownloadStatus.IDLE
    }

    override fun pauseDownload() {
        // A repeated pause is ignored, so PAUSED is reported once.
        if (downloadState.isPaused) return
        downloadState.isPaused = true
        // The loop in downloadResource notices the cancellation at its next buffer and returns
        // null.
        downloadState.job?.cancel()
        updateStatus(DownloadStatus.PAUSED)
    }

    override fun resumeDownload() {
        if (downloadState.isPaused) {
            downloadState.isPaused = false
            updateStatus(DownloadStatus.DOWNLOADING)
            // Both entry points launch their own job, so this coroutine only dispatches to them.
            scope.launch {
                if (startedByQueue) startDownload() else downloadBGM(resource, listener)
            }
        }
    }

    /**
     * Mutable on purpose: fields are changed in place by the running download and by the control
     * calls.
     */
    private data class DownloadTaskState(
        var isPaused: Boolean = false,
        var job: Job? = null,
        var status: DownloadStatus = DownloadStatus.IDLE,
        var downloadedBytes: Long = 0L
    )
}
