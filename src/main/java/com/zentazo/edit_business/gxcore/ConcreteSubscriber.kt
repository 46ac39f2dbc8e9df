/*
 * Logs received events, marks them completed, and can forward an event to another subscriber
 * looked up through the attached event manager. attachEventCore must be called first: without it,
 * forwarding ends UNHANDLED and publishing does nothing. Every step appends a (name, status) pair
 * to the event's flow.
 */
package com.zentazo.edit_business.gxcore

import com.veltatix.base.utils.YOneLogger

open class ConcreteSubscriber(private val name: String) : GXSubscriber {
    private var mEventManager: IGXEventManager? = null

    override fun getName(): String = name

    override fun getSubscribedEvents(): List<String> = listOf("EventA","EventB")

    override fun onEvent(event: GXEvent) {
        val eventName = event.name
        val source = event.source
        // This is null when there is no forwarder, so the log then prints null.
        val forwarderInfo = event.forwarder?.let{
            " (forwarded by $it)"
        }
        YOneLogger.t("$name received event: $eventName from $source ,forwarder:$forwarderInfo")
        event.status = GXEventStatus.COMPLETED
        event.flow.add(Pair(name, GXEventStatus.COMPLETED))
    }


    override fun onBroadcastEvent(event: GXEvent) {
        YOneLogger.t("$name received broadcast event: ${event.name} from ${event.source} with data: ${event.data}")
        event.status  = GXEventStatus.COMPLETED
        event.flow.add(Pair(name, GXEventStatus.COMPLETED))
    }

    override fun forwardEvent(event: GXEvent, recipientName: String, handler: GXEventHandler) {
        // An event that is already in progress is not forwarded again, and its status and flow
        // stay unchanged.
        if (event.status == GXEventStatus.IN_PROGRESS) {
            YOneLogger.t("$name cannot forward event: ${event.name} because it is already in progress.")
            return
        }
        event.status = GXEventStatus.IN_PROGRESS
        event.flow.add(Pair(name, GXEventStatus.IN_PROGRESS))
        val recipient = mEventManager?.getSubscriberByName(recipientName)
        if (recipient != null) {
            YOneLogger.t("$name forwarding event: ${event.name} to $recipientName")
            // copy is shallow, so the forwarded event shares the same flow list and the
            // recipient's entries land in the original's flow. For example, A forwarding to a
            // ConcreteSubscriber B ends with (A,IN_PROGRESS),(B,COMPLETED),(B,COMPLETED).
            val forwardedEvent = event.copy(forwarder = name)
            handler.handleEvent(forwardedEvent, recipient)
            event.status = forwardedEvent.status
            // Any status other than COMPLETED, including PENDING if the recipient set none, is
            // turned into FAILED.
            if (event.status == GXEventStatus.COMPLETED) {
                event.flow.add(Pair(recipientName, GXEventStatus.COMPLETED))
            }else{
                event.status = GXEventStatus.FAILED
                event.flow.add(Pair(recipientName, GXEventStatus.FAILED))
            }
        } else {
            YOneLogger.t("Recipient $recipientName not found.")
            event.status = GXEventStatus.UNHANDLED
            event.flow.add(Pair(recipientName, GXEventStatus.UNHANDLED))
        }
    }

    override fun publishEvent(event: GXEvent) {
        mEventManager?.publish(event)
    }
    override fun attachEventCore(gxEventManager: IGXEventManager) {
        this.mEventManager = gxEventManager
    }
}
