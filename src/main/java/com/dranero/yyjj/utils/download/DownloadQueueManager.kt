/*
 * Queues background-music and font downloads, skipping any URL already queued, and runs them on IO
 * coroutines, with a semaphore capping how many run at once. addDownloadTask puts a task in
 * waitingQueue and calls startNextDownload. That launches a coroutine which takes a permit, moves
 * the head of waitingQueue into downloadQueue under the instance lock, and starts it.
 * onDownloadComplete returns the finished task's permit and launches the next one. Every method
 * that touches the two lists holds the same lock.
 */
package com.dranero.yyjj.utils.download

import com.dranero.yyjj.utils.download.entity.BGMResource
import com.dranero.yyjj.utils.download.entity.BaseResource
import com.dranero.yyjj.utils.download.entity.FontResource
import com.dranero.yyjj.utils.download.listener.DownloadBehaviorListener
import com.dranero.yyjj.utils.download.listener.ResourceDownloadListener
import com.veltatix.base.utils.YOneLogger
import java.util.concurrent.Semaphore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class DownloadQueueManager(private val maxConcurrentDownloads: Int){

    /**
     * SupervisorJob keeps one failing download coroutine from cancelling the others in this scope.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Caps concurrent startDownload calls: a permit is taken in startNextDownload and returned in
     * onDownloadComplete, or at once when no task is waiting.
     */
    private val semaphore = Semaphore(maxConcurrentDownloads)
    /**
     * Tasks already given a permit and started; an entry leaves through onDownloadComplete or
     * cancelAllDownloads.
     */
    private val downloadQueue = mutableListOf<DownloadBehaviorListener>()
    /**
     * FIFO of tasks not yet started; startNextDownload always takes the first entry.
     */
    private val waitingQueue = mutableListOf<DownloadBehaviorListener>()

    /**
     * 添加下载任务
     */
    @Synchronized
    fun addDownloadTask(resource: BGMResource, listener: ResourceDownloadListener) {
        // A URL found in either list is not added again, so one URL never has two tasks at once.
        if (downloadQueue.none { it.downloadUrl() == resource.bgmUrl } && waitingQueue.none { it.downloadUrl() == resource.bgmUrl }) {
            val download = BGMResourceDownload(resource, listener, this)
            // Sets the task resource's downloadUrl to bgmUrl so isInDownloadQueue and
            // isInWaitingQueue, which compare downloadUrl, can find it.
            download.resource.downloadUrl = resource.bgmUrl
            download.updateStatus(DownloadStatus.WAITING)
            waitingQueue.add(download)
            // With a cap of 2 and one task running, one permit is free, so the new coroutine
            // acquires it straight away.
            if (semaphore.availablePermits() > 0) {
                startNextDownload()
            } else {
                // 没有可用许可证且下载队列为空时，先释放一个许可证再启动
                if (downloadQueue.isEmpty()) {
                    semaphore.release()
                    startNextDownload()
                }
            }
        } else {
            // A duplicate that is only waiting while nothing runs triggers a start, but the
            // waiting head starts, not necessarily this URL.
            if (downloadQueue.none {it.downloadUrl() == resource.bgmUrl }&& waitingQueue.any { it.downloadUrl() == resource.bgmUrl }) {
                //判断下等待队列有没有，有就立即执行
                if (downloadQueue.isEmpty()) {
                    if (semaphore.availablePermits() > 0) {
                        startNextDownload()
                    } else {
                        if (downloadQueue.isEmpty()) {
                            semaphore.release()
                            startNextDownload()
                        }
                    }
                }
            }
            // Logged for every duplicate, including the case that just started a waiting task.
            YOneLogger.e("DownloadQueueManager --> 当前任务已存在")
        }
    }
    @Synchronized
    fun addDownloadTask(resource: FontResource, listener: ResourceDownloadListener) {
        // Same flow as the BGM overload, keyed on fontUrl; a duplicate here is not logged.
        if (downloadQueue.none { it.downloadUrl() == resource.fontUrl } && waitingQueue.none { it.downloadUrl() == resource.fontUrl }) {
            val download = FontResourceDownload(resource, listener, this)
            download.resource.downloadUrl = download.resource.fontUrl
            download.updateStatus(DownloadStatus.WAITING)
            waitingQueue.add(download)
            if (semaphore.availablePermits() > 0) {
                startNextDownload()
            } else {
                // 没有可用许可证且下载队列为空时，先释放一个许可证再启动
                if (downloadQueue.isEmpty()) {
                    semaphore.release()
                    startNextDownload()
                }
            }
        } else if (downloadQueue.none {it.downloadUrl() == resource.fontUrl }&& waitingQueue.any { it.downloadUrl() == resource.fontUrl }) {
            //判断下等待队列有没有，有就立即执行
            if (downloadQueue.isEmpty()) {
                if (semaphore.availablePermits() > 0) {
                    startNextDownload()
                } else {
                    if (downloadQueue.isEmpty()) {
                        semaphore.release()
                        startNextDownload()
                    }
                }
            }
        }
    }

    /**
     * 启动等待队列中的下一个任务
     */
    private fun startNextDownload() {
        // Each call launches one coroutine that starts at most one task.
        scope.launch {
            // Blocks this IO thread until a permit is free.
            semaphore.acquire()
            // Locks on the manager, the same lock the @Synchronized methods use, so the move
            // cannot interleave with adds or cancels.
            val download = synchronized(this@DownloadQueueManager) {
                waitingQueue.firstOrNull()?.also {
                    waitingQueue.remove(it)
                    downloadQueue.add(it)
                }
            }
            // Nothing was waiting, for example after a cancel, so the permit is handed back and
            // the free count stays the same.
            if (download == null) semaphore.release()
            // startDownload is called outside the lock.
            download?.startDownload()
        }
    }

    /**
     * 删除当前，获取下一个任务
     */
    @Synchronized
    fun onDownloadComplete(finished: DownloadBehaviorListener) {
        // Released before startNextDownload so the new coroutine can acquire; the entry of the
        // download that finished is dropped, whichever of the running ones it is.
        semaphore.release()
        downloadQueue.remove(finished)
        // If nothing is waiting, the launched coroutine finds an empty queue and returns its
        // permit at once.
        startNextDownload()
    }

    /**
     * 取消所有下载队列
     */
    @Synchronized
    fun cancelAllDownloads() {
        // Running tasks are cancelled first, then waiting ones; clearing both lists afterwards
        // lets the same URLs be added again.
        for (download in downloadQueue) {
            download.cancelDownload()
        }
        for (download in waitingQueue) {
            download.cancelDownload()
        }
        downloadQueue.clear()
        waitingQueue.clear()
    }

    /**
     * 取消正在等待队列里的下载
     */
    @Synchronized
    fun cancelDownloadTask(resource: BGMResource) {
        // Only waiting tasks are searched, so a running download with this URL keeps going.
        val download = waitingQueue.find { it.downloadUrl() == resource.bgmUrl }
        download?.let {
            download.cancelDownload()
            waitingQueue.remove(download)
        }
    }

    /**
     * 判断当前资源是否在队列中。
     */
    @Synchronized
    fun isInDownloadQueue(resource: BaseResource): Boolean {
        // True only while the task is running, that is, after startNextDownload moves it and
        // before it is removed.
        val download = downloadQueue.find { it.downloadUrl() == resource.downloadUrl }
        return download != null
    }

    @Synchronized
    fun isInWaitingQueue(resource: BaseResource): Boolean {
        // True from addDownloadTask until a coroutine moves the task or it is cancelled.
        val download = waitingQueue.find { it.downloadUrl() == resource.downloadUrl }
        return download != null
    }

}
