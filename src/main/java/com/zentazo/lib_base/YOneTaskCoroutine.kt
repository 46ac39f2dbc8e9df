/*
 * Splits a list into chunks of chunkSize and, from construction on, hands each chunk to onDoTask
 * in order on the main dispatcher, 500 ms apart, then calls onFinish. An exception from onDoTask
 * calls onError and stops the run.
 */
package com.zentazo.lib_base

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class YOneTaskCoroutine<T : List<*>>(
    datas: T,
    private val onDoTask: ((T) -> Unit)?,
    private val onFinish: (() -> Unit)?,
    private val onError: (() -> Unit)?,
    chunkSize: Int = DEFAULT_CHUNK_SIZE
) {
    private val taskMapper = mutableMapOf<Int, T>()
    private val coroutineScope = CoroutineScope(Dispatchers.Main + Job())

    init {
        var index = 0
        var start = 0
        while (start < datas.size) {
            val end = minOf(start + chunkSize, datas.size)
            // Example: 250 items with chunkSize 120 give keys 0, 1 and 2 holding 120, 120 and 10
            // items.
            taskMapper[index++] = datas.subList(start, end) as T
            start = end
        }
        if (taskMapper.isEmpty()) {
            // An empty list still yields one task, so onDoTask gets the empty list once before
            // onFinish.
            taskMapper[0] = datas
        }
        runTask(0)
    }

    private fun runTask(index: Int) {
        coroutineScope.launch {
            try {
                // An index past the last chunk ends the run here.
                val task = getTaskByIndex(index) ?: run {
                    onFinish?.invoke()
                    return@launch
                }
                onDoTask?.invoke(task)
                delay(500)
            } catch (e: Exception) {
                onError?.invoke()
                return@launch
            }

            try {
                // Launches a new coroutine for the next chunk rather than recursing on the stack.
                runTask(index + 1)
            } catch (e: Exception) {
                onError?.invoke()
            }
        }
    }

    private fun getTaskByIndex(index: Int): T? = taskMapper[index]

    companion object {
        private const val DEFAULT_CHUNK_SIZE = 120

        @JvmStatic
        fun <T : List<*>> create(
            datas: T,
            onDoTask: ((T) -> Unit)?,
            onFinish: (() -> Unit)?,
            onError: (() -> Unit)?,
            chunkSize: Int = DEFAULT_CHUNK_SIZE
        ): YOneTaskCoroutine<T> =
            YOneTaskCoroutine(datas, onDoTask, onFinish, onError, chunkSize)
    }
}
