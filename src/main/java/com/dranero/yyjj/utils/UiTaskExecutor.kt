/*
 * Runs caller-supplied suspend tasks in coroutines keyed by a string ID. Each task writes its
 * output into an AtomicReference, and some variants pass that value to a callback wrapped as
 * success or failure. Every entry point first cancels any job stored under the same ID, then
 * launches a coroutine in its own SupervisorJob scope and stores that Job in jobMap so that cancel
 * and cancelAll can reach it. The Boolean-returning variants go through
 * dynamicContextSwitchingTask, which reruns the task about once a second until it returns true.
 * The Power variants hold a partial wake lock while the task runs.
 */
package com.dranero.yyjj.utils

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.PowerManager
import com.veltatix.base.utils.Utils
import com.veltatix.base.utils.YOneLogger
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object UiTaskExecutor {

    // 确保任务可取消
    private val jobMap = mutableMapOf<String, Job>()

    /**
     * Reads the system-wide lowMemory flag, so the answer reflects the whole device, not only this
     * process.
     */
    private fun isMemoryLow(): Boolean {
        val activityManager =
            Utils.getApp().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        return memoryInfo.lowMemory
    }
    /**
     * Runs backgroundTask once on the default dispatcher, then calls uiUpdate on the main thread.
     * It passes success(value) when dataRef is non-null, and failure otherwise, including when the
     * task throws an Exception.
     */
    @JvmStatic
    fun <T> execute(
        taskId: String,
        backgroundTask: suspend (dataRef: AtomicReference<T?>) -> Unit,
        uiUpdate: (ResultWrapper<T>) -> Unit
    ) {
        cancel(taskId) // 防止同一 ID 的任务重复执行
        // The task reports its output only by setting this reference; a task that never sets it
        // ends in the "Task returned null result" failure.
        val dataRef = AtomicReference<T?>(null)
        // The handler only sees throwables that escape the try below, such as Errors or exceptions
        // thrown by uiUpdate itself, and it calls uiUpdate without switching to Main.
        val job = CoroutineScope(Dispatchers.Default + SupervisorJob()).launch(
            CoroutineExceptionHandler { _, throwable ->
                YOneLogger.e("UiTaskExecutor --> execute --> 协程异常: $throwable")
                uiUpdate(ResultWrapper.failure(throwable))
            }
        ) {
            val result: ResultWrapper<T> = try {
                withContext(Dispatchers.Default) {
                    backgroundTask(dataRef)
                }
                dataRef.get()?.let {
                    ResultWrapper.success(it)
                } ?: ResultWrapper.failure(Exception("Task returned null result"))
            } catch (e: Exception) {
                YOneLogger.e("UiTaskExecutor --> execute --> catch error: $e")
                ResultWrapper.failure(e)
            }
            // This coroutine's own Job is captured so that the cleanup below removes the entry
            // only when no newer job with the same ID has replaced it in the map.
            val self = coroutineContext[Job]
            withContext(Dispatchers.Main) {
                uiUpdate(result)
                if (jobMap[taskId] === self) jobMap.remove(taskId) // 任务执行完成后自动清理
            }
        }
        jobMap[taskId] = job
    }
    /**
     * Like execute, but the task is rerun through dynamicContextSwitchingTask until it returns
     * true, and uiUpdate then runs in this main-dispatcher coroutine. Its jobMap entry stays until
     * cancel or cancelAll reaches it.
     */
    @JvmStatic
    fun <T> executeDynamicDispatchers(
        taskId: String,
        backgroundTask: suspend (dataRef: AtomicReference<T?>) -> Boolean,
        uiUpdate: (ResultWrapper<T>) -> Unit
    ) {
        cancel(taskId) // 防止重复执行
        val dataRef = AtomicReference<T?>(null)
        val job = CoroutineScope(Dispatchers.Main + SupervisorJob()).launch(
            CoroutineExceptionHandler { _, throwable ->
                YOneLogger.e("UiTaskExecutor --> executeDynamicDispatchers --> 协程异常: $throwable")
                uiUpdate(ResultWrapper.failure(throwable))
            }
        ) {
            val result: ResultWrapper<T> = try {
                // This returns only after backgroundTask has returned true, so dataRef holds
                // whatever the last run left in it.
                dynamicContextSwitchingTask(taskId, dataRef, backgroundTask)
                dataRef.get()?.let {
                    ResultWrapper.success(it)
                } ?: ResultWrapper.failure(Exception("Task returned null result"))
            } catch (e: Exception) {
                YOneLogger.e("UiTaskExecutor --> executeDynamicDispatchers --> catch error: $e")
                ResultWrapper.failure(e)
            }
            uiUpdate(result)
        }
        jobMap[taskId] = job
    }

    /**
     * Runs the retry loop under a wake lock with no result callback. The caller gets the Job to
     * join or cancel, but cannot read dataRef, so any result must travel through the task itself.
     */
    @JvmStatic
    fun <T> executeDynamicDispatchersPower(
        taskId: String,
        backgroundTask: suspend (dataRef: AtomicReference<T?>) -> Boolean
    ): Job {
        cancel(taskId) // 防止重复执行
        val dataRef = AtomicReference<T?>(null)
        val job = CoroutineScope(Dispatchers.Main + SupervisorJob()).launch(
            CoroutineExceptionHandler { _, throwable ->
                YOneLogger.e("UiTaskExecutor --> executeDynamicDispatchersPower --> 协程异常: $throwable")
            }
        ) {
            val powerManager = Utils.getApp()?.getSystemService(Context.POWER_SERVICE) as PowerManager
            var wakeLock: PowerManager.WakeLock? = null

            try {
                // Without the WAKE_LOCK permission the task still runs, just without keeping the
                // CPU awake.
                if (hasWakeLockPermission()) {
                    wakeLock = powerManager.newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK,
                        "UiTaskExecutor::HighPerformanceMode"
                    ).apply {
                        // The system drops the lock after 600,000 ms even if it is never released.
                        // That is why release below checks isHeld first.
                        acquire(10 * 60 * 1000L) // 最多获取唤醒锁10分钟
                    }
                }

                dynamicContextSwitchingTask(taskId, dataRef, backgroundTask)
            } finally {
                // finally runs on success, on exception and on cancellation, so cancelling the job
                // also frees the lock.
                wakeLock?.let {
                    if (it.isHeld) {
                        it.release()
                    }
                }
            }
        }
        jobMap[taskId] = job
        return job
    }

    /**
     * 在 IO 线程执行后台任务，执行期间持有唤醒锁，完成后在主线程回调结果
     * @param taskId 任务唯一标识
     * @param backgroundTask 后台任务，结果写入 dataRef
     * @param uiUpdate 主线程结果回调
     */
    @JvmStatic
    fun <T> executeDispatchersPower(
        taskId: String,
        backgroundTask: suspend (dataRef: AtomicReference<T?>) -> Boolean,
        uiUpdate: (ResultWrapper<T>) -> Unit
    ) {
        // Here backgroundTask runs once on the IO dispatcher, and its Boolean return value is
        // ignored; only dataRef decides between success and failure.
        cancel(taskId) // 防止重复执行
        val dataRef = AtomicReference<T?>(null)
        val job = CoroutineScope(Dispatchers.Main + SupervisorJob()).launch(
            CoroutineExceptionHandler { _, throwable ->
                YOneLogger.e("UiTaskExecutor --> executeDispatchersPower --> Coroutine exception: $throwable")
                uiUpdate(ResultWrapper.failure(throwable))
            }
        ) {
            var wakeLock: PowerManager.WakeLock? = null
            var result: ResultWrapper<T>
            try {
                val powerManager =
                    Utils.getApp()?.getSystemService(Context.POWER_SERVICE) as PowerManager
                if (hasWakeLockPermission()) {
                    wakeLock = powerManager.newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK,
                        "UiTaskExecutor::HighPerformanceMode"
                    ).apply {
                        acquire(10 * 60 * 1000L) // 获取唤醒锁，最长持有10分钟
                    }
                }
                try {
                    withContext(Dispatchers.IO) {
                        backgroundTask(dataRef)
                    }
                    result = dataRef.get()?.let {
                        YOneLogger.e("UiTaskExecutor --> executeDispatchersPower dataRef is success")
                        ResultWrapper.success(it)
                    } ?: run {
                        YOneLogger.e("UiTaskExecutor --> executeDispatchersPower dataRef is failure")
                        ResultWrapper.failure(Exception("Task returned null result"))
                    }
                } finally {
                    // The lock is released before uiUpdate runs, so the callback is never covered
                    // by it.
                    wakeLock?.let {
                        if (it.isHeld) {
                            it.release()
                            YOneLogger.e("UiTaskExecutor --> executeDispatchersPower wakeLock is released")
                        }
                    }
                }
            } catch (e: Exception) {
                // Failures while obtaining the PowerManager or acquiring the lock also end up here
                // as a failure result, not only failures from the task.
                YOneLogger.e("UiTaskExecutor --> executeDispatchersPower dataRef is failure error=${e}")
                result = ResultWrapper.failure(e)
            }
            YOneLogger.e("UiTaskExecutor --> executeDispatchersPower do uiUpdate")
            val self = coroutineContext[Job]
            withContext(Dispatchers.Main) {
                uiUpdate(result)
                // 结束任务
                if (jobMap[taskId] === self) jobMap.remove(taskId)
            }
        }
        jobMap[taskId] = job
    }


    /**
     * Does nothing for an unknown ID. Cancellation is cooperative: backgroundTask keeps running
     * until it reaches a suspension point.
     */
    @JvmStatic
    fun cancel(taskId: String) {
        jobMap[taskId]?.cancel()
        jobMap.remove(taskId)
    }

    @JvmStatic
    fun cancelAll() {
        jobMap.values.forEach { it.cancel() }
        jobMap.clear()
    }
    /**
     * Starts the retry loop on the default dispatcher with no result callback and returns the Job
     * so the caller can join or cancel it.
     */
    @JvmStatic
    fun <T> execute(
        taskId: String,
        backgroundTask: suspend (dataRef: AtomicReference<T?>) -> Boolean
    ) : Job {
        cancel(taskId)
        val dataRef = AtomicReference<T?>(null)
        val job = CoroutineScope(Dispatchers.Default + SupervisorJob()).launch(
            CoroutineExceptionHandler { _, throwable ->
                YOneLogger.e("UiTaskExecutor --> 协程异常: $throwable")
            }
        ) {
            dynamicContextSwitchingTask(taskId, dataRef, backgroundTask)
        }
        jobMap[taskId] = job
        return job
    }

    /**
     * taskId is unused here. The loop ends only when backgroundTask returns true, so a task that
     * never does keeps running until its coroutine is cancelled.
     */
    private suspend fun <T> dynamicContextSwitchingTask(
        taskId: String,
        dataRef: AtomicReference<T?>,
        backgroundTask: suspend (AtomicReference<T?>) -> Boolean
    ) {
        var result = AtomicReference(false)
        while (!result.get()) {
            val context = coroutineContext[ContinuationInterceptor]
            // The target is chosen again on every pass. For example, if memory is normal on pass 1
            // and low on pass 2, the first run happens on Main.immediate and the second on
            // Default.
            val targetContext = if (isMemoryLow()) Dispatchers.Default else Dispatchers.Main.immediate
            // When the current interceptor already matches the target, the withContext switch is
            // skipped.
            if (context != targetContext) {
                withContext(targetContext) {
                    result.set(backgroundTask(dataRef))
                }
            } else {
                result.set(backgroundTask(dataRef))
            }
            YOneLogger.e("UiTaskExecutor --> dynamicContextSwitchingTask do backgroundTask")
            // The delay also follows the final, successful pass. A task that returns true on its
            // third run therefore finishes after about three seconds of waiting plus its own run
            // time.
            delay(1000) // 每秒检查一次内存状态
        }
    }


    private fun hasWakeLockPermission(): Boolean {
        return Utils.getApp()!!.checkCallingOrSelfPermission(Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED
    }

}
