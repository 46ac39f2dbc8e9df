package com.dranero.yyjj.ui.yone.kit.common.hotnews

import com.dranero.yyjj.net.config.Subscriber
import com.veltatix.base.utils.YOneLogger
import com.zentazo.edit_business.gxcore.GXEvent
import com.zentazo.edit_business.gxcore.GXEventHandler
import com.zentazo.edit_business.gxcore.GXEventStatus
import com.zentazo.edit_business.gxcore.GXSubscriber
import com.zentazo.edit_business.gxcore.IGXEventManager
import com.zentazo.edit_platform.tts.ResActor
import com.zentazo.edit_platform.tts.TtsActorManger

/**
 * The hot news node's event subscriber: it listens to no event and only sends events (publish to
 * all, or forward to one subscriber by name) through the manager it is attached to.
 */
class HotNewsEventSubscriber(private val subscriberName: String) : GXSubscriber {
    private var mEventManager: IGXEventManager? = null

    override fun getName(): String = subscriberName

    override fun getSubscribedEvents(): List<String> = emptyList()

    override fun onEvent(event: GXEvent) {
        event.status = GXEventStatus.COMPLETED
        event.flow.add(Pair(subscriberName, GXEventStatus.COMPLETED))
    }

    override fun onBroadcastEvent(event: GXEvent) {
        event.status = GXEventStatus.COMPLETED
        event.flow.add(Pair(subscriberName, GXEventStatus.COMPLETED))
    }

    override fun forwardEvent(event: GXEvent, recipientName: String, handler: GXEventHandler) {
        if (event.status == GXEventStatus.IN_PROGRESS) {
            return
        }
        event.status = GXEventStatus.IN_PROGRESS
        event.flow.add(Pair(subscriberName, GXEventStatus.IN_PROGRESS))
        val recipient = mEventManager?.getSubscriberByName(recipientName)
        if (recipient != null) {
            val forwarded = event.copy(forwarder = subscriberName)
            handler.handleEvent(forwarded, recipient)
            val result = if (forwarded.status == GXEventStatus.COMPLETED) GXEventStatus.COMPLETED else GXEventStatus.FAILED
            event.status = result
            event.flow.add(Pair(recipientName, result))
        } else {
            YOneLogger.e("HotNewsEventSubscriber: recipient $recipientName not found")
            event.status = GXEventStatus.UNHANDLED
            event.flow.add(Pair(recipientName, GXEventStatus.UNHANDLED))
        }
    }

    override fun publishEvent(event: GXEvent) {
        mEventManager?.publish(event)
    }

    override fun attachEventCore(gxEventManager: IGXEventManager) {
        mEventManager = gxEventManager
    }
}

/**
 * Loads the TTS voice catalogue (GET /voice/actor/config) into [TtsActorManger].
 */
class VoiceActorConfigSubscriber : Subscriber<List<ResActor>>() {
    override fun onResult(actorList: List<ResActor>?) {
        if (actorList != null) {
            TtsActorManger.getInstance().buildActor(actorList)
        }
    }
}

/**
 * Loads the Azure TTS voice catalogue (GET /voice/actor/azure/config) into [TtsActorManger]; its
 * voices replace those of the same gender.
 */
class AzureActorConfigSubscriber : Subscriber<List<ResActor>>() {
    override fun onResult(actorList: List<ResActor>?) {
        if (actorList != null) {
            TtsActorManger.getInstance().buildActor(actorList)
        }
    }
}
