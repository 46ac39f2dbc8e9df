/*
 * Central event hub, kept as one shared instance, that maps event names to subscribers and passes
 * every publish and broadcast on to the attached sub-managers. Each dispatch first calls this
 * hub's own subscribers for the event name. It then hands the same event to each registered
 * GXSubEventManager, in registration order. Publishes that find no local subscriber list are
 * marked UNHANDLED and kept in a pool until processUnhandledEvents drains it. Name lookups check
 * this hub's cache first, then each sub-manager.
 */
package com.zentazo.edit_business.gxcore

import com.veltatix.base.utils.YOneLogger

/**
 * 主事件管理器，负责事件的发布、订阅、广播以及管理各个子管理器。
 */
class GXMainEventManager private constructor() : IGXEventManager {
    companion object {
        private var instance: GXMainEventManager? = null

        fun getInstance(): GXMainEventManager {
            if (instance == null) {
                instance = GXMainEventManager()
            }
            return instance!!
        }
    }

    // 主管理器维护的订阅者映射
    private val subscribers = mutableMapOf<String, MutableList<GXSubscriber>>()

    // 子管理器的集合
    private val subManagers = mutableListOf<GXSubEventManager>()

    // 未处理事件池
    private val unhandledEventPool = mutableListOf<GXEvent>()

    // 订阅者，起一个 map 缓存一下
    private val subscriberMap = mutableMapOf<String, GXSubscriber>()

    /**
     * 注册子管理器
     */
    fun registerSubManager(subManager: GXSubEventManager) {
        subManagers.add(subManager)
    }

    /**
     * 注销子管理器
     */
    fun unregisterSubManager(subManager: GXSubEventManager) {
        subManagers.remove(subManager)
    }

    /**
     * 订阅事件
     */
    override fun subscribe(subscriber: GXSubscriber) {
        // Reusing a name replaces the cached entry, while subscribing the same object twice lists
        // it twice per event, so it gets each event twice.
        subscriberMap[subscriber.getName()] = subscriber
        subscriber.getSubscribedEvents().forEach { eventName ->
            subscribers.getOrPut(eventName) { mutableListOf() }.add(subscriber)
        }
    }

    /**
     * 点对点发布事件
     */
    override fun publish(event: GXEvent) {
        // 优先内部分发事件
        val subscribers = subscribers[event.name]
        if (subscribers != null) {
            subscribers.forEach { it.onEvent(event) }
        } else {
            // The event is still passed to the sub-managers below, so one of them may handle it
            // while it stays pooled and marked UNHANDLED.
            event.status = GXEventStatus.UNHANDLED
            unhandledEventPool.add(event)
        }

        // 同步传递事件给子管理器
        subManagers.forEach { it.handleIncomingEvent(event) }
    }

    /**
     * 广播事件给所有订阅了当前事件的订阅者
     */
    override fun broadcast(event: GXEvent) {
        // 优先内部分发广播
        val subscribers = subscribers[event.name]
        if (subscribers != null) {
            subscribers.forEach { it.onBroadcastEvent(event) }
        } else {
            event.status = GXEventStatus.UNHANDLED
        }

        // 通知子管理器进行广播
        subManagers.forEach { it.handleIncomingBroadCast(event) }
    }

    /**
     * 根据名字获取订阅者
     */
    override fun getSubscriberByName(name: String): GXSubscriber? {
        // 内部没有，去子管理器去查找
        return subscriberMap.filter { it.key == name }[name] ?: subManagers.firstNotNullOfOrNull {
            it.querySubscriberByName(name)
        }
    }

    /**
     * 处理一下未处理的事件
     */
    fun processUnhandledEvents() {
        unhandledEventPool.forEach {
            YOneLogger.t("Processing unhandled event: ${it.name}")
        }
        // Pooled events are only logged before removal; none is delivered again.
        unhandledEventPool.clear()
    }

    fun release() {
        subscribers.clear()
        subManagers.clear()
        unhandledEventPool.clear()
        subscriberMap.clear()
    }
}
