package com.zentazo.edit_business.gxcore

// 事件管理器接口定义
interface IGXEventManager {
    // 订阅事件
    fun subscribe(subscriber: GXSubscriber)

    // 点对点发布
    fun publish(event: GXEvent)

    // 广播发布
    fun broadcast(event: GXEvent)

    // 根据名字获取订阅者
    fun getSubscriberByName(name: String): GXSubscriber?
}
