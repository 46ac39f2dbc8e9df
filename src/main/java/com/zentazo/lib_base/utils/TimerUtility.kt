/*
 * Runs a callback repeatedly on the Default dispatcher, waiting the current interval before each
 * call, until stopped or restarted.
 */
package com.zentazo.lib_base.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

 class TimerUtility {
     private var job: Job? = null
    private var interval = 2000L

    // 启动定时器
     fun start(intervalMillis: Long,callback: () -> Unit) {
        interval = intervalMillis

        // Cancelling first keeps a single loop running; a second start replaces the old job.
        job?.cancel()
        job =  CoroutineScope(Dispatchers.Default).launch {
            while (isActive) {
                // interval is read on every pass, so updateInterval takes effect once the delay
                // already in progress ends.
                delay(interval)
                callback.invoke()
            }
        }
    }

    // 动态调整间隔
     fun updateInterval(newInterval: Long) {
        interval = newInterval
    }

    // 停止定时器
     fun stop() {
        job?.cancel()
    }
}
