/*
 * Downloads font and BGM files over HTTP into public external storage folders, stores their local
 * paths in the app database and registers fonts with NvsStreamingContext. Resource lists fetched
 * through RetrofitRequest are synced and fed into a pending queue plus a small pinned list.
 * startNextDownload drains those lists, pinned first, while fewer than three downloads count as
 * active. Each download runs as a coroutine on an IO scope, records its Job and pause flag in
 * downloadStates, and streams the body through downloadResource. Its finally block releases the
 * slot and calls startNextDownload again. The batch methods skip the queue, launch every item at
 * once and poll the shared counter before reporting results to a DownloadListener.
 */
package com.dranero.yyjj.utils.download

import android.os.Environment
import com.dranero.yyjj.net.RetrofitRequest
import com.dranero.yyjj.net.config.NoPrintResponseSubscriber
import com.dranero.yyjj.net.config.Subscriber
import com.dranero.yyjj.utils.download.dao.AppDatabase
import com.dranero.yyjj.utils.download.entity.BGMResource
import com.dranero.yyjj.utils.download.entity.FontResource
import com.meicam.sdk.NvsStreamingContext
import com.veltatix.base.utils.CoroutineUtils
import com.veltatix.base.utils.YOneLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import retrofit2.Call
import java.io.File
import java.io.FileOutputStream

/**
 * 资源下载单例类
 * 可以传递字体,音频等资源列表 下载完成后 回调返回文件下载本地路径与错误信息
 */
@Suppress("DEPRECATION")
object ResourceDownlandHelper {
    /**
     * One shared OkHttpClient with default settings carries every file download in
     * downloadResource; the resource list requests go through RetrofitRequest instead.
     */
    private val client = OkHttpClient()
    // 下载队列
    private val downloadQueue = mutableListOf<DownloadTask>()
    /**
     * Tasks here start before anything in downloadQueue; pinDownloadTask keeps this list at
     * maxPinnedTasks or fewer, and startNextDownload takes tasks from its front as it starts them.
     */
    private val pinnedTasks = mutableListOf<DownloadTask>()

    // 正在下载中的任务数量
    private var activeDownloads = 0
    // 最大同时下载任务数量
    private val maxActiveDownloads = 3
    // 最大固定任务数量
    private val maxPinnedTasks = 3
    // 缓存每个任务的下载状态
    private val downloadStates = mutableMapOf<Int, DownloadTaskState>()

    /**
     * The SupervisorJob keeps one failed download coroutine from cancelling its siblings.
     * cancelAllDownloads cancels only its children, so later launches on scope still run.
     */
    private val job = SupervisorJob()
    /**
     * Uses the IO dispatcher because downloadResource blocks on execute() and on stream reads;
     * every download coroutine and batch wait loop is launched here, so cancelAllDownloads reaches
     * them through job.
     */
    private val scope = CoroutineScope(Dispatchers.IO + job)
    // 下载任务的密封类
    sealed class DownloadTask {
        // Both cases are data classes, so tasks wrapping equal resources are equal and hash alike;
        // isTaskExists, list removal and getTaskIndex all rely on this, and what counts as equal
        // depends on FontResource and BGMResource.
        data class Font(val resource: FontResource) : DownloadTask()
        data class BGM(val resource: BGMResource) : DownloadTask()
    }
    /**
     * Entries are keyed by getTaskIndex, which stays the same while the task waits and runs.
     */
    private data class DownloadTaskState(
        var isPaused: Boolean = false,
        var job: Job? = null
    )
    /**
     * 获取字体资源列表并同步到本地数据库
     */
    @JvmStatic
    fun getAllFontResource()
    {
        RetrofitRequest.sendGetRequest( "/app/font/list", null,
            object : NoPrintResponseSubscriber<List<FontResource>>() {
                // A null list skips the sync loop, but the read-and-register step below still runs
                // over whatever fonts the database already holds.
                override fun onResult(fontResource: List<FontResource>?) {
                    YOneLogger.e("ResourceDownlandHelper --> fontResource -> $fontResource")
                    CoroutineUtils.executeIO {
                        val db = AppDatabase.getInstance()
                        fontResource?.let { fonts ->
                            for (font in fonts) {
                                // Rows are matched by id: an unknown id is inserted, a changed
                                // fontUrl updates the stored row from the incoming object, and an
                                // unchanged URL only hands fontType to updateFontTypeIfDifferent.
                                val existingFont = db.fontResourceDao().getFontById(font.id)
                                if (existingFont == null) {
                                    // 修复空localPath问题
                                    if (font.localPath.isNullOrEmpty()) {
                                        // Null becomes empty; the isNullOrEmpty check further down
                                        // treats both alike, so a newly inserted font with no path
                                        // is queued for download.
                                        font.localPath = ""
                                    }
                                    db.fontResourceDao().insert(font)
                                } else {
                                    // Kotlin's equals on nullable strings treats two null URLs as
                                    // equal, so only a real difference takes the full update.
                                    if (!existingFont.fontUrl.equals(font.fontUrl)) {
                                        db.fontResourceDao().update(font)
                                    } else {
                                        db.fontResourceDao().updateFontTypeIfDifferent(font.fontType, font.id)
                                    }
                                }
                            }
                        }
                        // Runs after the sync loop so the read sees the rows just written. Fonts
                        // with a non-empty localPath, meaning ones already saved to disk, are
                        // registered with NvsStreamingContext; the others are downloaded, and
                        // downloadFont registers them.
                        CoroutineUtils.executeIOThenMainResult({
                            // Every stored font is read back, including rows this sync did not
                            // touch; the result arrives below as it and may be null.
                            db.fontResourceDao().getAllFonts()
                        }){
                            it?.let {
                                it.forEach {
                                    // Example: a font saved earlier is registered again from its
                                    // path on each call to getAllFontResource, while a font whose
                                    // localPath is empty goes through enqueueDownloadFont.
                                    if (it != null && !it.localPath.isNullOrEmpty())
                                    {
                                        NvsStreamingContext.getInstance().registerFontByFilePath(it.localPath);
                                        YOneLogger.e("注册到本地的字体 -> fontName:${it.fontName} -> localPath:${it.localPath}")
                                    } else if (it != null) {
                                        // No listener is passed, so progress and status for these
                                        // downloads reach only the log.
                                        enqueueDownloadFont(it)
                                    }
                                }
                            }
                        }
                    }

                }

                // The base handling runs first, then the failed request's path and the error are
                // logged; nothing is synced, registered or queued on failure.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    super.onFailure(call, t)
                    YOneLogger.e("ResourceDownlandHelper --> url: ${call.request().url.toUrl().path} " +
                        " -->  error: $t")
                }
            })
    }

    /**
     * 下载BGM 数据源
     */
    @JvmStatic
    fun getAllBGMResource()
    {
        // Each returned BGM is queued through enqueueDownloadBGM; unlike fonts, no database row is
        // checked first, so every listed BGM is downloaded again on each call unless an equal task
        // is still waiting in a list.
        RetrofitRequest.sendGetRequest( "/app/bgm/list", null,
            object : Subscriber<List<BGMResource>>() {
                override fun onResult(bgmResource: List<BGMResource>?) {
                    YOneLogger.e("ResourceDownlandHelper --> bgmResource -> $bgmResource")
                    bgmResource?.let {
                        for(music in it)
                        {
                            enqueueDownloadBGM(music)
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    super.onFailure(call, t)
                    YOneLogger.e("ResourceDownlandHelper --> url: ${call.request().url.toUrl().path} " +
                            " -->  error: $t")
                }
            })
    }

    /**
     * 多任务下载 字体
     */
    @JvmStatic
    fun downloadMultipleFonts(
        fontResources: List<FontResource>,
        listener: DownloadListener
    ) {
        // These four collections belong to this batch alone and are shared by all its coroutines,
        // which lock each one before writing; progressMap and statusMap are keyed by position in
        // fontResources, starting at 0.
        val filePaths = mutableListOf<String>()
        val errorMessages = mutableListOf<Exception>()
        val progressMap = mutableMapOf<Int, Int>()
        val statusMap = mutableMapOf<Int, String>()

        // One coroutine starts all the downloads; downloadFont returns right after launching its
        // own coroutine, so the loop does not wait for any file.
        scope.launch {
            for ((index, fontResource) in fontResources.withIndex()) {
                // 占用一个下载名额,与下载结束时的递减对应
                synchronized(ResourceDownlandHelper) { activeDownloads++ }
                // The direct call below launches the coroutine that carries this batch's index and
                // collections.
                updateStatus(index, "Starting download", listener, statusMap)
                // 启动下载
                downloadFont(fontResource, listener, index, filePaths, errorMessages, progressMap, statusMap)
            }
            // 等待全部任务下载完成
            while (activeDownloads > 0) {
                // activeDownloads is global, so this wait also covers queued downloads started by
                // other callers; the batch reports only once every download in the helper has
                // finished.
                delay(100)  // 每100毫秒检查一次
            }
            // Both callbacks always fire, onSuccess with saved paths in finishing order and
            // onFailure with caught exceptions, and either list may be empty. Example: three fonts
            // where one URL is blank and one request throws give one path and one exception.
            listener.onSuccess(filePaths.filterNotNull())
            listener.onFailure(errorMessages.filterNotNull())
        }
    }

    /**
     * 下载多个BGM资源
     */
    @JvmStatic
    fun downloadMultipleBGMs(
        bgmResources: List<BGMResource>,
        listener: DownloadListener
    ) {
        // Same batch bookkeeping as the font version, keyed by position in bgmResources.
        val filePaths = mutableListOf<String>()
        val errorMessages = mutableListOf<Exception>()
        val progressMap = mutableMapOf<Int, Int>()
        val statusMap = mutableMapOf<Int, String>()

        scope.launch {
            for ((index, bgmResource) in bgmResources.withIndex()) {
                // 占用一个下载名额,与下载结束时的递减对应
                synchronized(ResourceDownlandHelper) { activeDownloads++ }
                updateStatus(index, "Starting download", listener, statusMap)
                // 启动下载
                downloadBGM(bgmResource, listener, index, filePaths, errorMessages, progressMap, statusMap)
            }
            // 等待全部任务下载完成
            while (activeDownloads > 0) {
                delay(100)  // 每100毫秒检查一次
            }
            listener.onSuccess(filePaths.filterNotNull())
            listener.onFailure(errorMessages.filterNotNull())
        }
    }

    /**
     * 将字体资源下载任务加入队列
     */
    @JvmStatic
    fun enqueueDownloadFont(
        fontResource: FontResource,
        listener: DownloadListener? = null
    ) {
        // The new task is compared by value, so an equal font already waiting, pinned or queued,
        // is not added twice.
        val newTask = DownloadTask.Font(fontResource)
        // this is the helper object, the same monitor held by startNextDownload, the download
        // finally blocks and the batch counter updates, so the nested startNextDownload call
        // re-enters it.
        synchronized(this) {
            if (!isTaskExists(newTask)) {
                downloadQueue.add(newTask)
                YOneLogger.e("ResourceDownlandHelper --> Added font task to queue: $newTask")
                // The listener goes to every task startNextDownload starts in this call, which can
                // include tasks queued earlier; if all three slots are busy it is dropped, and the
                // task later starts from a finally block with no listener.
                startNextDownload(listener)
            } else {
                YOneLogger.e("ResourceDownlandHelper --> Font task already exists: $newTask")
            }
        }
    }

    /**
     * 将 BGM 资源下载任务加入队列
     */
    @JvmStatic
    fun enqueueDownloadBGM(
        bgmResource: BGMResource,
        listener: DownloadListener? = null
    ) {
        val newTask = DownloadTask.BGM(bgmResource)
        synchronized(this) {
            if (!isTaskExists(newTask)) {
                downloadQueue.add(newTask)
                YOneLogger.e("ResourceDownlandHelper --> Added BGM task to queue: $newTask")
                startNextDownload(listener)
            } else {
                YOneLogger.e("ResourceDownlandHelper --> BGM task already exists: $newTask")
            }
        }
    }

    /**
     * 固定下载任务
     */
    @JvmStatic
    fun pinDownloadTask(task: DownloadTask) {
        synchronized(this) {
            // A task already waiting in either list stays where it is and is not moved to the
            // pinned list.
            if (!isTaskExists(task)) {
                // Example: with three tasks pinned, a fourth goes to the end of downloadQueue
                // instead, and no start attempt is made for it here.
                if (pinnedTasks.size < maxPinnedTasks) {
                    pinnedTasks.add(task)
                    downloadQueue.remove(task)
                    YOneLogger.e("ResourceDownlandHelper --> Pinned task: $task")
                    // A free slot starts the pinned task at once, ahead of the whole queue.
                    startNextDownload()
                } else {
                    downloadQueue.add(task)  // 超过最大固定任务数则添加到普通队列
                    YOneLogger.e("ResourceDownlandHelper --> Pinned tasks full, added to queue: $task")
                }
            } else {
                YOneLogger.e("ResourceDownlandHelper --> Task already exists: $task")
            }
        }
    }

    /**
     * 取消下载任务
     */
    @JvmStatic
    fun cancelDownloadTask(task: DownloadTask) {
        // Only waiting tasks can be cancelled here: a started task is in neither list, so it
        // reaches the last branch and its download runs on.
        synchronized(this) {
            if (pinnedTasks.remove(task)) {
                YOneLogger.e("ResourceDownlandHelper --> Canceled pinned task: $task")
            } else if (downloadQueue.remove(task)) {
                YOneLogger.e("ResourceDownlandHelper --> Canceled normal task: $task")
            } else {
                YOneLogger.e("ResourceDownlandHelper --> Task not found in either queue: $task")
            }
        }
    }

    /**
     * 暂停某个指定的下载任务
     */
    @JvmStatic
    fun pauseDownloadTask(task: DownloadTask) {
        // A running task stops writing at its next read and frees its slot.
        val taskIndex = getTaskIndex(task)
        // downloadStates has its own lock, separate from the helper object's lock that guards the
        // lists and the counter.
        synchronized(downloadStates) {
            val taskState = downloadStates[taskIndex]
            // A task that has never been launched has no entry, so pausing a waiting task does
            // nothing; entries stay after a download ends, so a finished task can still be marked
            // paused.
            if (taskState != null && !taskState.isPaused) {
                taskState.isPaused = true
                // Coroutine cancellation is cooperative and the copy loop in downloadResource does
                // not check for it; the isPaused flag is what ends the write.
                taskState.job?.cancel() // 使用 job 来取消协程
                YOneLogger.e("ResourceDownlandHelper --> Paused task: $task")
            }
        }
    }

    /**
     * 恢复某个指定的下载任务
     */
    @JvmStatic
    fun resumeDownloadTask(task: DownloadTask) {
        // Same key as pauseDownloadTask, matching the index that processDownloadTask passes to a
        // queued download.
        val taskIndex = getTaskIndex(task)
        synchronized(downloadStates) {
            val taskState = downloadStates[taskIndex]
            if (taskState != null && taskState.isPaused) {
                taskState.isPaused = false
                // A paused download has left its list, so it is queued again and restarts.
                synchronized(this) { if (!isTaskExists(task)) downloadQueue.add(task) }
                // The restart launches a fresh coroutine that replaces this entry with a new
                // state, so the download begins again from the first byte and overwrites the file.
                startNextDownload()  // 重新启动下载任务
                YOneLogger.e("ResourceDownlandHelper --> Resumed task: $task")
            }
        }
    }

    private fun getTaskIndex(task: DownloadTask): Int {
        // Equal tasks share one key, which does not change when the task leaves its list to run.
        return task.hashCode()
    }

    /**
     * Only waiting tasks are checked; once startNextDownload removes a task to run it, an equal
     * task can be queued again while the first still downloads.
     */
    private fun isTaskExists(newTask: DownloadTask): Boolean {
        return downloadQueue.contains(newTask) || pinnedTasks.contains(newTask)
    }

    /**
     * 开始下一个任务
     */
    @Synchronized
    private fun startNextDownload(
        listener: DownloadListener? = null
    ) {
        YOneLogger.e("ResourceDownlandHelper --> StartNextDownload called. Active downloads: $activeDownloads")
        // Returns early when every slot is taken; a later finally block calls this again once a
        // download ends.
        if (activeDownloads >= maxActiveDownloads) {
            YOneLogger.e("ResourceDownlandHelper --> Maximum active downloads reached: $maxActiveDownloads")
            return
        }

        // Example: with one active download, one pinned and three queued tasks, the pinned task
        // starts, then one queued task, and two stay queued. Each start raises activeDownloads
        // inside processDownloadTask, which ends these loops.
        while (activeDownloads < maxActiveDownloads && pinnedTasks.isNotEmpty()) {
            val task = pinnedTasks.removeAt(0)
            YOneLogger.e("ResourceDownlandHelper --> Processing pinned task: $task")
            processDownloadTask(task, listener)
        }

        while (activeDownloads < maxActiveDownloads && downloadQueue.isNotEmpty()) {
            val task = downloadQueue.removeAt(0)
            YOneLogger.e("ResourceDownlandHelper --> Processing normal task: $task")
            processDownloadTask(task, listener)
        }

        if (pinnedTasks.isEmpty() && downloadQueue.isEmpty()) {
            YOneLogger.e("ResourceDownlandHelper --> No tasks left in the queue.")
        }
    }

    /**
     * 执行下载任务
     */
    private fun processDownloadTask(
        task: DownloadTask,
        listener: DownloadListener? = null
    ) {
        // Only startNextDownload calls this, so the helper object's lock is held; the counter
        // rises before the coroutine launches so the start loops see the slot as taken at once.
        activeDownloads++
        YOneLogger.e("ResourceDownlandHelper --> Active downloads incremented: $activeDownloads")
        when (task) {
            is DownloadTask.Font -> {
                YOneLogger.e("ResourceDownlandHelper --> Starting download: Font -> ${task.resource.fontName}")
                // The index is the task's hashCode, the key pause and resume look up; the fresh
                // collections mean the listener's maps only ever hold this task's entry.
                downloadFont(task.resource, listener, getTaskIndex(task), mutableListOf(), mutableListOf(), mutableMapOf(), mutableMapOf())
            }
            is DownloadTask.BGM -> {
                YOneLogger.e("ResourceDownlandHelper --> Starting download: BGM -> ${task.resource.bgmName}")
                downloadBGM(task.resource, listener, getTaskIndex(task), mutableListOf(), mutableListOf(), mutableMapOf(), mutableMapOf())
            }
        }
    }

    /**
     * 下载字体资源
     */
    private fun downloadFont(
        fontResource: FontResource,
        listener: DownloadListener? = null,
        index: Int = -1,
        filePaths: MutableList<String> = mutableListOf(),
        errorMessages: MutableList<Exception> = mutableListOf(),
        progressMap: MutableMap<Int, Int> = mutableMapOf(),
        statusMap: MutableMap<Int, String> = mutableMapOf()
    ) {
        // Returns right after launching; all work, including the slot release, happens inside the
        // coroutine.
        scope.launch {
            // The entry is replaced on every launch, which clears any paused flag and stores this
            // coroutine's Job for pause and cancelAllDownloads.
            synchronized(downloadStates) { downloadStates[index] = DownloadTaskState(job = coroutineContext[Job]) }
            YOneLogger.e("ResourceDownlandHelper --> Download started: Font -> ${fontResource.fontName}")
            try {
                // A null fontUrl or fontName becomes an empty string; an empty URL makes
                // downloadResource return null at once.
                val localPath = downloadResource(
                    fontResource.fontUrl ?: "", fontResource.fontName ?: "", ".ttf",
                    index
                ) { progress ->
                    val taskState = downloadStates[index]
                    // While paused the report is skipped; the copy loop checks the same flag and
                    // stops on its own.
                    if (taskState != null && taskState.isPaused) {
                        YOneLogger.e("ResourceDownlandHelper --> Download paused: Font -> ${fontResource.fontName}")
                        return@downloadResource
                    }
                    synchronized(progressMap) {
                        // Every progress value lands under the task's index.
                        progressMap[index] = progress
                    }
                    // The whole map is passed, so a batch listener sees progress for every index
                    // reported so far.
                    listener?.onProgress(progressMap)
                    YOneLogger.e("ResourceDownlandHelper --> Download progress: Font -> ${fontResource.fontName}, $progress%")
                }
                // A null path comes from a blank URL, a non-2xx response, an invalid name or a
                // paused download. In that case nothing is stored and no status changes.
                localPath?.let {
                    synchronized(filePaths) {
                        filePaths.add(it)
                    }
                    fontResource.localPath = it
                    // The row gets its localPath, and the font is registered with the engine.
                    AppDatabase.getInstance().fontResourceDao().insert(fontResource)
                    NvsStreamingContext.getInstance().registerFontByFilePath(it)
                    YOneLogger.e("注册到本地的字体 -> fontName:${fontResource.fontName} -> localPath:$it")
                    updateStatus(index, "Downloaded", listener, statusMap)
                    YOneLogger.e("ResourceDownlandHelper --> Download completed: Font -> ${fontResource.fontName}, Path -> $it")
                }
            } catch (e: Exception) {
                // Exceptions from the request, the file write, the database insert or the font
                // registration all land here and are collected for the batch's onFailure.
                synchronized(errorMessages) {
                    errorMessages.add(e)
                }
                updateStatus(index, "Failed: ${e.message}", listener, statusMap)
                YOneLogger.e("ResourceDownlandHelper --> Download failed: Font -> ${fontResource.fontName}, Error -> ${e.message}")
            } finally {
                // Runs for every outcome, including a null path and an exception, so each launch
                // gives back one slot; startNextDownload then fills it from the lists.
                synchronized(ResourceDownlandHelper) {
                    activeDownloads--
                    YOneLogger.e("ResourceDownlandHelper --> Active downloads decremented: $activeDownloads")
                    startNextDownload()
                }
            }
        }
    }

    /**
     * 下载 BGM 资源
     */
    private fun downloadBGM(
        bgmResource: BGMResource,
        listener: DownloadListener? = null,
        index: Int = -1,
        filePaths: MutableList<String> = mutableListOf(),
        errorMessages: MutableList<Exception> = mutableListOf(),
        progressMap: MutableMap<Int, Int> = mutableMapOf(),
        statusMap: MutableMap<Int, String> = mutableMapOf()
    ) {
        // Mirrors downloadFont, but the file is saved as .mp3 under the music folder and nothing
        // is registered with the streaming engine.
        scope.launch {
            synchronized(downloadStates) { downloadStates[index] = DownloadTaskState(job = coroutineContext[Job]) }
            YOneLogger.e("ResourceDownlandHelper --> Download started: BGM -> ${bgmResource.bgmName}")
            try {
                // bgmUrl and bgmName are passed as they are, without the fallbacks used for fonts.
                val localPath = downloadResource(
                    bgmResource.bgmUrl, bgmResource.bgmName, ".mp3",
                    index
                ) { progress ->
                    val taskState = downloadStates[index]
                    if (taskState != null && taskState.isPaused) {
                        YOneLogger.e("ResourceDownlandHelper --> Download paused: BGM -> ${bgmResource.bgmName}")
                        return@downloadResource
                    }
                    synchronized(progressMap) {
                        progressMap[index] = progress
                    }
                    // Unlike fonts, BGM progress goes only to the listener and is not logged.
                    listener?.onProgress(progressMap)
                }
                localPath?.let {
                    synchronized(filePaths) {
                        filePaths.add(it)
                    }
                    bgmResource.localPath = it
                    AppDatabase.getInstance().bgmResourceDao().insert(bgmResource)
                    updateStatus(index, "Downloaded", listener, statusMap)
                    YOneLogger.e("ResourceDownlandHelper --> Download completed: BGM -> ${bgmResource.bgmName}, Path -> $it")
                }
            } catch (e: Exception) {
                synchronized(errorMessages) {
                    errorMessages.add(e)
                }
                updateStatus(index, "Failed: ${e.message}", listener, statusMap)
                YOneLogger.e("ResourceDownlandHelper --> Download failed: BGM -> ${bgmResource.bgmName}, Error -> ${e.message}")
            } finally {
                // Same slot release as for fonts; the slot a batch loop took is given back here
                // too.
                synchronized(ResourceDownlandHelper) {
                    activeDownloads--
                    YOneLogger.e("ResourceDownlandHelper --> Active downloads decremented: $activeDownloads")
                    startNextDownload()
                }
            }
        }
    }

    /**
     * 下载资源
     */
    private suspend fun downloadResource(
        url: String,
        name: String,
        extension: String,
        index: Int,
        onProgress: (Int) -> Unit
    ): String? {
        // A blank URL returns null without any request, so the caller records neither a path nor
        // an error.
        if (url.isBlank()) {
            YOneLogger.e("ResourceDownlandHelper --> Download URL is empty for $name")
            return null
        }

        return try {
            val request = Request.Builder().url(url).build()
            YOneLogger.e("ResourceDownlandHelper --> Initiating HTTP request: $url")
            // execute() blocks this IO thread; use closes the response on every exit, including
            // the early returns inside.
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    YOneLogger.e("ResourceDownlandHelper --> HTTP request failed: $response")
                    // Since use is inline, this returns from downloadResource itself; a 404, for
                    // example, ends with null and no exception.
                    return null
                }

                val directory = when {
                    // The folder is chosen by extension: .mp3 under Music/yyjj/BGMs, .ttf under
                    // Download/yyjj/Fonts, anything else straight into Downloads.
                    extension == ".mp3" -> File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "yyjj/BGMs")
                    extension == ".ttf" -> File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "yyjj/Fonts")
                    else -> Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                }

                if (!directory.exists()) {
                    // The mkdirs result is not checked. If it fails, FileOutputStream throws, and
                    // the exception reaches the caller.
                    directory.mkdirs()
                }

                // The name comes from the resource unchanged, so it may contain path segments.
                val file = File(directory, "$name$extension")
                // Example: a name of ../x resolves to a file beside the target folder, fails the
                // check and returns null before anything is written.
                if (!isInsideDirectory(directory, file)) {
                    YOneLogger.e("ResourceDownlandHelper --> Invalid file name for $name")
                    return null
                }
                YOneLogger.e("ResourceDownlandHelper --> File created: ${file.absolutePath}")
                // contentLength is -1 when the length is unknown, and the fallback of 0 covers
                // only a missing body; both fail the greater-than-zero test below.
                val totalBytes = response.body?.contentLength() ?: 0
                response.body?.byteStream()?.use { input ->
                    FileOutputStream(file).use { output ->
                        val buffer = ByteArray(4096)
                        var bytesRead: Int
                        var totalBytesRead = 0L

                        // Each pass reads at most 4096 bytes; the pause flag is checked after the
                        // read, before that chunk is written.
                        while (input.read(buffer).also { bytesRead = it } != -1) {
                            // 检查暂停状态,暂停则停止写入
                            val taskState = downloadStates[index]
                            if (taskState != null && taskState.isPaused) {
                                YOneLogger.e("ResourceDownlandHelper --> Download paused: $name")
                                // Writing stops, and the partial file's path is not returned.
                                return null
                            }

                            output.write(buffer, 0, bytesRead)
                            totalBytesRead += bytesRead
                            // For example, 2048 of 8192 bytes gives 25. Without a known length no
                            // progress is reported.
                            if (totalBytes > 0) {
                                onProgress((totalBytesRead * 100 / totalBytes).toInt())
                            }
                        }
                    }
                }

                // The absolute path is the value of use and so of the whole try; a read or write
                // error skips it and reaches the catch.
                file.absolutePath
            }
        } catch (e: Exception) {
            // The error is logged and thrown on, so the download coroutine's catch records it and
            // sets the failed status.
            YOneLogger.e("ResourceDownlandHelper --> Error during download: $name, Error -> ${e.message}")
            throw e
        }
    }

    private fun isInsideDirectory(directory: File, file: File): Boolean {
        // canonicalPath resolves dot segments and symbolic links, so the comparison sees where the
        // file really lands.
        val basePath = directory.canonicalPath
        // The trailing separator keeps a sibling folder from matching: with base /m/Fonts,
        // /m/Fonts2/a.ttf does not start with /m/Fonts/ and is rejected.
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return file.canonicalPath.startsWith(prefix)
    }

    /**
     * 更新下载状态
     */
    private fun updateStatus(
        index: Int,
        status: String,
        listener: DownloadListener?,
        statusMap: MutableMap<Int, String>
    ) {
        // Every update is written into the map and reported to the listener.
        synchronized(statusMap) {
            // The listener receives the live shared map itself, and the callback runs while the
            // map's lock is held.
            statusMap[index] = status
            listener?.onStatusUpdate(statusMap)
        }
    }

    /**
     * 取消所有下载任务
     */
    fun cancelAllDownloads() {
        synchronized(downloadStates) {
            // Each launched download's Job is cancelled; waiting tasks have no entry and are
            // reached only by the list clears below.
            for (taskState in downloadStates.values) {
                taskState.job?.cancel() // Cancel using the job
            }
            // With the map empty, pause and resume find no entry and do nothing until a download
            // is launched again.
            downloadStates.clear()
            downloadQueue.clear()
            pinnedTasks.clear()
            // The counter is left to the finally blocks of the cancelled downloads, which
            // decrement it.
            // Cancels the running coroutines only, so later launches on scope still run.
            job.cancelChildren()
            YOneLogger.e("ResourceDownlandHelper --> All downloads cancelled.")
        }
    }
}
