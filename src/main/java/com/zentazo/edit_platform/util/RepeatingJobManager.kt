/*
 * Repeats a suspend action on the caller's scope, pausing intervalMillis after each run. Pause and
 * resume set isPaused and push false or true into a conflated channel, which the loop reads only
 * while paused, suspending until a signal arrives.
 */
package com.zentazo.edit_platform.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 管理可重复执行的job
 */
class RepeatingJobManager {
    private var isPaused = false
    private var job: Job? = null
    /**
     * Conflated keeps only the newest signal, so trySend never suspends and pause then resume
     * leaves just true.
     */
    private val controlChannel = Channel<Boolean>(Channel.CONFLATED) // 创建一个控制通道

    init {
        controlChannel.trySend(true) // 初始状态为true（代表“运行”）
    }

    fun startRepeatingJob(coroutineScope: CoroutineScope, intervalMillis: Long, action: suspend () -> Unit) {
        if (job == null || job?.isCancelled == true) { // 确保只有在任务不存在或者已被取消时才会创建新的Job
            job = coroutineScope.launch {
                if (isPaused) controlChannel.receive() // 如果暂停，则等待Resume信号

                while (isActive) { // 当job处于活跃状态时才进行操作
                    // While paused, receive suspends; a received false skips the action and the
                    // loop waits again.
                    if (!isPaused || controlChannel.receive()) { // 如果未暂停或接收到“运行”信号，则执行操作并延迟
                        action.invoke()
                        delay(intervalMillis)
                    }
                }
            }
        } else {
            resumeRepeatingJob()
        }
    }

    fun stopRepeatingJob() {
        job?.cancel()
        job = null
        isPaused = false
    }

    fun pauseRepeatingJob() {
        isPaused = true
        controlChannel.trySend(false) // 向控制通道发送“暂停”信号
    }

    fun resumeRepeatingJob() {
        isPaused = false
        controlChannel.trySend(true) // 向控制通道发送“运行”信号
    }

    fun isActivity(): Boolean {
        return job?.isActive ?: false
    }
}
