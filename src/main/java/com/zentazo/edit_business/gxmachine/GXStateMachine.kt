/*
 * Key-value store that hands its contents to registered listeners on request; writes stay silent
 * unless setData is called with notify set to true.
 */
package com.zentazo.edit_business.gxmachine

class GXStateMachine {

    // 状态变化监听接口
    interface IGXStateChangeListener {
        fun onDataChanged(data: Map<String, Any?>)
    }

    private val listeners = mutableListOf<IGXStateChangeListener>()
    private val customData = mutableMapOf<String, Any?>()

    fun setData(key: String, value: Any?, notify : Boolean = false) {
        customData[key] = value
        if (notify) notifyListeners()
    }

    fun queryData(key: String): Any? {
        return customData[key]
    }

    fun subscribe(listener: IGXStateChangeListener) {
        listeners.add(listener)
    }

    fun unsubscribe(listener: IGXStateChangeListener) {
        listeners.remove(listener)
    }

    private fun notifyListeners() {
        // Iterating a copy lets a listener subscribe or unsubscribe during the callback; each
        // listener receives the live map, not a snapshot.
        listeners.toList().forEach {  listener ->
            listener.onDataChanged(customData)
        }
    }
}
