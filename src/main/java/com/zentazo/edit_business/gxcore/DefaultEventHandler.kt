/*
 * Logs the subscriber's class, then delivers the event directly to its onEvent.
 */
package com.zentazo.edit_business.gxcore

import com.veltatix.base.utils.YOneLogger

class DefaultEventHandler : GXEventHandler {
    override fun handleEvent(event: GXEvent, subscriber: GXSubscriber) {
        YOneLogger.t("Handling event: ${event.name} for ${subscriber::class.simpleName}")
        subscriber.onEvent(event)
    }
}
