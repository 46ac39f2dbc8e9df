/*
 * Per-module event manager that keeps its own subscribers and routes traffic through the main hub.
 * start() must run before local subscribers receive anything from the hub, since only registered
 * sub-managers get handleIncomingEvent and handleIncomingBroadCast calls. A publish goes straight
 * to the parent, which then calls back into handleIncomingEvent, so local subscribers get it on
 * the way back. Name lookups check locally first, then the parent.
 */
package com.zentazo.edit_business.gxcore

import com.veltatix.base.utils.YOneLogger

/**
 * 子事件管理器，处理子模块的事件。
 */
class GXSubEventManager(private val parent: GXMainEventManager) : IGXEventManager {

    // 维护本地的一些订阅者，用来做事件的收发
    private val localSubscribers = mutableMapOf<String, MutableList<GXSubscriber>>()

    // 订阅者，起一个 map 缓存一下
    private val subscriberMap = mutableMapOf<String, GXSubscriber>()

    /**
     * 订阅事件
     */
    override fun subscribe(subscriber: GXSubscriber) {
        subscriber.getSubscribedEvents().forEach { eventName ->
            localSubscribers.getOrPut(eventName) { mutableListOf() }.add(subscriber)
        }
        subscriberMap[subscriber.getName()] = subscriber

        // 本地订阅者事件的交互，由子管理器负责
        subscriber.attachEventCore(this)
    }

    /**
     * 启动子管理器并注册到主管理器
     */
    fun start() {
        YOneLogger.t("SubEventManager starting...")
        parent.registerSubManager(this)
    }

    /**
     * 停止子管理器并从主管理器注销
     */
    fun stop() {
        YOneLogger.t("SubEventManager stopping...")
        parent.unregisterSubManager(this)
        // Only the event lists are cleared, so after a later start() these subscribers receive
        // nothing until they subscribe again.
        localSubscribers.clear()
    }

    /**
     * 主事件管理器处理事件后，点对点，同步到子管理器
     */
    internal fun handleIncomingEvent(event: GXEvent) {
        // 1 分发本地事件
        val subscribers = localSubscribers[event.name]
        subscribers?.forEach { subscriber -> subscriber.onEvent(event) }
    }

    /**
     * 主事件管理器处理事件后，广播，同步到子管理器
     */
    internal fun handleIncomingBroadCast(event: GXEvent) {
        // 1 广播本地事件
        val subscribers = localSubscribers[event.name]
        subscribers?.forEach { subscriber -> subscriber.onBroadcastEvent(event) }
    }

    /**
     * 子事件管理器将事件交给主管理器分发
     */
    override fun publish(event: GXEvent) {
        // 1 主事件分发
        parent.publish(event)
    }

    /**
     * 广播事件给所有订阅了当前事件的订阅者
     */
    override fun broadcast(event: GXEvent) {
        // 优先内部分发广播
        val subscribers = localSubscribers[event.name]
        // let other subscribers know
        subscribers?.forEach { it.onBroadcastEvent(event) }

        // 通知主管理器进行广播
        parent.broadcast(event)
    }

    /**
     * 根据名字获取订阅者
     */
    override fun getSubscriberByName(name: String): GXSubscriber? {
        // 优先查内部的
        return subscriberMap.filter { it.key == name }[name] ?: parent.getSubscriberByName(name)
    }

    /**
     * The main hub's lookup calls this: main.getSubscriberByName("x") misses its own cache, then
     * asks each sub-manager here, which answers from its subscriberMap alone.
     */
    internal fun querySubscriberByName(name: String): GXSubscriber? {
        // 不再原始主管理器里面查了，不然主管理 for 子，子 for 主，就是死循环
        return subscriberMap.filter { it.key == name }[name]
    }
}
