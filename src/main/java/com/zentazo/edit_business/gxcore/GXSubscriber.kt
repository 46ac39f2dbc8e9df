/*
 * Contract for an event participant: it names itself, lists the event names it wants, receives
 * point-to-point and broadcast deliveries, and has a manager attached.
 */
package com.zentazo.edit_business.gxcore

// 事件订阅者接口定义
interface GXSubscriber {
    fun getName(): String

    fun getSubscribedEvents(): List<String>

    fun onEvent(event: GXEvent)

    fun onBroadcastEvent(event: GXEvent)

    // 转发事件给其他订阅者
    fun forwardEvent(event: GXEvent, recipientName: String, handler: GXEventHandler)

    // 发布事件给所有订阅者
    fun publishEvent(event: GXEvent)

    // 事件核心
    fun attachEventCore(gxEventManager: IGXEventManager)
}
