/*
 * States written to GXEvent.status and to the entries in its flow.
 */
package com.zentazo.edit_business.gxcore

enum class GXEventStatus {
    PENDING,
    IN_PROGRESS,
    COMPLETED,
    FAILED,
    UNHANDLED // 表示事件没有订阅者处理
}
