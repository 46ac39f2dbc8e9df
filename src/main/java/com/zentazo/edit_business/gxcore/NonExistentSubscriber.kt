/*
 * Placeholder subscriber with a fixed name that subscribes to no events, so a manager only caches
 * it by name. Its delivery and forward handlers just log, and publishEvent does nothing.
 */
package com.zentazo.edit_business.gxcore

import com.veltatix.base.utils.YOneLogger

/**
 * 不存在的订阅者（空对象模式）。
 */
class NonExistentSubscriber(private val name: String) : GXSubscriber {
    private var mEventManger: IGXEventManager? = null

    override fun getName(): String = name

    /**
     * An empty list means subscribe() adds it to no event list.
     */
    override fun getSubscribedEvents(): List<String> = emptyList()

    override fun onEvent(event: GXEvent) {
        YOneLogger.t("This subscriber should not be called.")
    }

    override fun onBroadcastEvent(event: GXEvent) {
        YOneLogger.t("Broadcast ：This subscriber should not be called.")
    }

    override fun forwardEvent(event: GXEvent, recipientName: String, handler: GXEventHandler) {
        YOneLogger.t("Cannot forward event because this subscriber does not exist.")
    }

    override fun publishEvent(event: GXEvent) {

    }

    override fun attachEventCore(gxEventManager: IGXEventManager) {
        mEventManger = gxEventManager
    }
}
