/*
 * Runs caller work on Kotlin coroutine dispatchers: Default for computation, IO for blocking work,
 * Main for the UI thread, plus sequential, parallel, delayed and periodic variants. Each launching
 * method builds a new parentless CoroutineScope and discards the returned Job, so callers cannot
 * cancel that work. Overloads that take Runnable or Consumer are marked JvmStatic for Java
 * callers. The only shared state is the periodic job, which later calls to startPeriodicTask
 * replace.
 */
package com.veltatix.base.utils

import androidx.core.util.Consumer
import java.util.concurrent.Callable
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

object CoroutineUtils {

    /**
     * Holds the single periodic job; a new startPeriodicTask call cancels the previous one.
     */
    private var startPeriodicJob: Job? = null

    private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        println("Caught exception: ${exception.message}")
        exception.printStackTrace()
    }

    /**
     * 执行CPU密集型算法
     */
    fun executeComputation(task: suspend () -> Unit) {
        CoroutineScope(Dispatchers.Default).launch {
            task()
        }
    }

    @JvmStatic
    fun executeComputation(task: Runnable) {
        CoroutineScope(Dispatchers.Default).launch {
            task.run()
        }
    }

    /**
     * 执行IO密集型操作
     */
    fun executeIO(task: suspend () -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            task()
        }
    }

    @JvmStatic
    fun executeIO(task: Runnable) {
        CoroutineScope(Dispatchers.IO).launch {
            task.run()
        }
    }

    suspend fun <T> executeAndWait(task: suspend () -> T): T {
        return withContext(Dispatchers.Default) {
            task()
        }
    }

    @JvmStatic
    @Throws(InterruptedException::class)
    fun <T> executeAndWaitBlocking(task: Callable<T>): T {
        // Blocks the calling thread until task.call returns, and the task itself runs on that
        // thread, so calling this from the main thread freezes it for the task's duration.
        return runBlocking {
            // 协程等待任务完成并返回结果的逻辑
            task.call()
        }
    }

    fun executeOnMainThread(task: suspend () -> Unit) {
        CoroutineScope(Dispatchers.Main).launch {
            task()
        }
    }

    @JvmStatic
    fun executeOnMainThread(task: Runnable) {
        CoroutineScope(Dispatchers.Main).launch {
            task.run()
        }
    }


    /**
     * 延时执行逻辑
     */
    @JvmStatic
    fun executeDelayOnMainThread(time:Long, task: Runnable) {
        // The delay suspends rather than blocks, so the main thread stays free; with time 500 the
        // task runs about 500 ms later.
        CoroutineScope(Dispatchers.Main).launch {
            delay(time)
            task.run()
        }
    }

    /**
     * 执行IO操作，完成后切换到主线程执行另一个任务
     */
    fun executeIOThenMain(ioTask: suspend () -> Unit, mainTask: suspend () -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            // If ioTask throws, the withContext block is never reached and mainTask is skipped.
            ioTask()
            withContext(Dispatchers.Main) {
                mainTask()
            }
        }
    }

    @JvmStatic
    fun executeIOThenMain(ioTask: Runnable, mainTask: Runnable) {
        CoroutineScope(Dispatchers.IO).launch {
            ioTask.run()
            withContext(Dispatchers.Main) {
                mainTask.run()
            }
        }
    }

    @JvmStatic
    fun <T> executeIOThenMainResult(ioTask: suspend () -> T, mainTask: (T)->Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            // The result computed on IO is handed to mainTask on the main thread.
            val result = ioTask()
            withContext(Dispatchers.Main) {
                mainTask(result)
            }
        }
    }

    /**
     * 执行多个耗时任务，然后执行一个后续任务
     */
    fun executeSequentialTasksThenMain(tasks: List<suspend () -> Unit>, mainTask: suspend () -> Unit) {
        CoroutineScope(Dispatchers.Default).launch {
            // Tasks run one after another; a throwing task stops the rest and skips mainTask,
            // while an empty list goes straight to mainTask.
            for (task in tasks) {
                task()
            }
            withContext(Dispatchers.Main) {
                mainTask()
            }
        }
    }

    /**
     * 执行多个耗时任务，然后执行一个后续任务
     */
    @JvmStatic
    fun executeSequentialTasksThenMain(tasks: List<Runnable>, mainTask: Runnable, onError: Consumer<Throwable>) {
        CoroutineScope(Dispatchers.Default).launch {
            // Catches any Throwable from the tasks or mainTask, including cancellation, and
            // onError then runs on a Default thread, not on Main.
            try {
                for (task in tasks) {
                    withContext(Dispatchers.Default) {
                        task.run()
                    }
                }
                withContext(Dispatchers.Main) {
                    mainTask.run()
                }
            } catch (e: Throwable) {
                onError.accept(e)
            }
        }
    }

    fun executeParallelTasksWithContinuation(tasks: List<suspend () -> Unit>, mainTask: suspend () -> Unit, onError : (Throwable)->Unit = {}) {
        CoroutineScope(Dispatchers.Default).launch {
            // Each async child catches its own error, so awaitAll does not fail and mainTask still
            // runs after every task has finished, even when some have failed; onError may be
            // called from several threads at once.
            val deferreds = tasks.map { task ->
                async {
                    try {
                        task()
                    } catch (e: Throwable) {
                        onError(e)
                    }
                }
            }.awaitAll()
            withContext(Dispatchers.Main) {
                mainTask()
            }
        }
    }

    @JvmStatic
    fun executeParallelTasksWithContinuation(tasks: List<Runnable>, mainTask: Runnable, onError: Consumer<Throwable>) {
        CoroutineScope(Dispatchers.Default).launch {
            // Same as the suspend overload: failures go to onError, and mainTask runs after all
            // tasks, even with an empty list.
            val deferreds = tasks.map { task ->
                async {
                    try {
                        task.run()
                    } catch (e: Throwable) {
                        onError.accept(e)
                    }
                }
            }.awaitAll()
            withContext(Dispatchers.Main) {
                mainTask.run()
            }
        }
    }


    /**
     * 启动周期执行逻辑, 开始任务之前会先取消当前任务任务并再次开始重新执行
     */
    @JvmStatic
    fun startPeriodicTask(ioTask: Runnable, intervalMillis: Long) {
        if (startPeriodicJob != null && startPeriodicJob!!.isActive) {
            startPeriodicJob?.cancel()
            startPeriodicJob = null
        }
        startPeriodicJob = CoroutineScope(Dispatchers.Default).launch {
            // The task runs immediately, then waits, so the real period is run time plus
            // intervalMillis: a task taking 200 ms with an interval of 1000 repeats about every
            // 1200 ms. Cancellation takes effect only at the isActive check or during the delay,
            // never in the middle of ioTask.run.
            while (isActive) {
                ioTask.run()
                delay(intervalMillis)
            }
        }
    }
}
