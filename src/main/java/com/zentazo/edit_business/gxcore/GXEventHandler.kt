/*
 * Strategy for delivering one event to one subscriber, used by forwardEvent.
 */
package com.zentazo.edit_business.gxcore

interface GXEventHandler {
    fun handleEvent(event: GXEvent, subscriber: GXSubscriber)
}
