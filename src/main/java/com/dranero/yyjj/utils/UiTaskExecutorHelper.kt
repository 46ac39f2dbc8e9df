/*
 * Adapts Java-friendly BackgroundTask and UiUpdate interfaces to UiTaskExecutor's lambda-based
 * API. Each entry point wraps the task in a suspending lambda that receives the shared
 * AtomicReference, runs the task inside it, and forwards the ResultWrapper it is given to
 * uiUpdate.
 */
package com.dranero.yyjj.utils

import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

object UiTaskExecutorHelper {

    /**
     * 用于java代码
     */
    @JvmStatic
    fun <T> execute(taskId: String, backgroundTask: BackgroundTask<T>, uiUpdate: UiUpdate<T>) {
        UiTaskExecutor.execute(taskId, { reference: AtomicReference<T?> ->
            suspendCancellableCoroutine<Unit> { continuation ->
                try {
                    // The task runs synchronously inside the suspending lambda and writes its
                    // result into reference; its return value is ignored here, and any Exception
                    // is rethrown through resumeWithException.
                    backgroundTask.execute(reference)
                    continuation.resume(Unit)
                } catch (e: Exception) {
                    continuation.resumeWithException(e)
                }
            }
        }, {
            uiUpdate.update(it)
        })
    }

    @JvmStatic
    fun <T> executeDispatchersPower(
        taskId: String,
        backgroundTask: BackgroundTask<T>,
        uiUpdate: UiUpdate<T>
    ) {
        UiTaskExecutor.executeDispatchersPower(taskId, { reference: AtomicReference<T?> ->
            suspendCancellableCoroutine<Boolean> { continuation ->
                try {
                    // Unlike execute, the task's Boolean return value is handed back to
                    // UiTaskExecutor.
                    continuation.resume(backgroundTask.execute(reference))
                } catch (e: Exception) {
                    continuation.resumeWithException(e)
                }
            }
        }, {
            uiUpdate.update(it)
        })
    }
}
