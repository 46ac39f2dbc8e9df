/*
 * Keeps a process-wide, thread-safe FIFO of YoneEvent items: producers offer events and a consumer
 * polls them one at a time, getting null when empty.
 */
package com.zentazo.lib_base.point

import java.util.concurrent.ConcurrentLinkedQueue

object EventTrackerQueue {

    private val eventQueue = ConcurrentLinkedQueue<YoneEvent>()

    @JvmStatic
    fun addEventMessage(eventMap: HashMap<String, Any?>) {
        // A map without a non-null save_draft_success value is dropped; otherwise the whole map
        // goes into the event.
        if (eventMap["save_draft_success"]!=null){//保存成功
            eventQueue.offer(YoneEvent("save_draft_success",eventMap))
        }
    }

    @JvmStatic
    fun addEventMessage(eventMap: YoneEvent) {
        eventQueue.offer(eventMap)
    }

    @JvmStatic
    fun getEventMessage(): YoneEvent? {
        return eventQueue.poll()
    }
}
