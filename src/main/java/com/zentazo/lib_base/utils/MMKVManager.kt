/*
 * Wraps MMKV key-value storage: typed writes and reads go to one lazily opened shared instance,
 * while remove, clear and contains can target another instance chosen by ID.
 */
package com.zentazo.lib_base.utils

import com.tencent.mmkv.MMKV

object MMKVManager {

    // 默认使用应用级 MMKV 实例
    val defaultMMKV: MMKV by lazy { MMKV.mmkvWithID("libBaseMMKV") }

    @JvmStatic
    fun getMMKV(mmkvID: String): MMKV {
        // Goes to MMKV on every call; remove, clear and contains use it only when given an ID.
        return MMKV.mmkvWithID(mmkvID)
    }

    /**
     * 存储数据
     */
    @JvmStatic
    fun put(key: String, value: Any) {
        with(defaultMMKV) {
            // Dispatches on the runtime type so each value reaches MMKV's matching encoder; any
            // other type, such as a List, throws IllegalArgumentException.
            when (value) {
                is String -> encode(key, value)
                is Int -> encode(key, value)
                is Long -> encode(key, value)
                is Boolean -> encode(key, value)
                is Float -> encode(key, value)
                is Double -> encode(key, value)
                is ByteArray -> encode(key, value)
                else -> throw IllegalArgumentException("Unsupported type: ${value::class.java}")
            }
        }
    }

    /**
     * 读取数据
     */
    @JvmStatic
    inline fun <reified T> getValue(key: String, defaultValue: T): T = when (T::class) {
        // The branch is chosen by the reified T, not by defaultValue; a missing string key returns
        // defaultValue.
        String::class -> (defaultMMKV.decodeString(key) ?: defaultValue) as T
        // The default goes through a safe cast, so a null defaultValue for an Int read falls back
        // to 0 rather than null.
        Int::class -> defaultMMKV.decodeInt(key, defaultValue as? Int ?: 0) as T
        Long::class -> defaultMMKV.decodeLong(key, defaultValue as? Long ?: 0) as T
        Boolean::class -> defaultMMKV.decodeBool(key, defaultValue as? Boolean ?: false) as T
        Float::class -> defaultMMKV.decodeFloat(key, defaultValue as? Float ?: 0f) as T
        Double::class -> defaultMMKV.decodeDouble(key, defaultValue as? Double ?: 0.0) as T
        // As with strings, a missing byte array yields defaultValue, which may be null.
        ByteArray::class -> (defaultMMKV.decodeBytes(key) ?: defaultValue) as T
        else -> throw IllegalArgumentException("Unsupported type: ${T::class.java}")
    }

    @JvmStatic
    fun getString(key: String, defaultValue: String): String =
        defaultMMKV.decodeString(key, defaultValue) ?: defaultValue

    @JvmStatic
    fun getInt(key: String, defaultValue: Int): Int = defaultMMKV.decodeInt(key, defaultValue)

    @JvmStatic
    fun getLong(key: String, defaultValue: Long): Long = defaultMMKV.decodeLong(key, defaultValue)

    @JvmStatic
    fun getBoolean(key: String, defaultValue: Boolean): Boolean =
        defaultMMKV.decodeBool(key, defaultValue)

    @JvmStatic
    fun getFloat(key: String, defaultValue: Float): Float = defaultMMKV.decodeFloat(key, defaultValue)

    @JvmStatic
    fun getDouble(key: String, defaultValue: Double): Double =
        defaultMMKV.decodeDouble(key, defaultValue)

    @JvmStatic
    fun getByteArray(key: String, defaultValue: ByteArray?): ByteArray? =
        defaultMMKV.decodeBytes(key) ?: defaultValue


    /**
     * 删除单个键值对
     */
    @JvmStatic
    fun remove(key: String,  mmkvID: String?=null) {
        // A null ID means the shared default instance; any other ID opens that named instance.
        val instance = mmkvID?.let { getMMKV(it) } ?: defaultMMKV
        instance.removeValueForKey(key)
    }

    /**
     * 清空所有数据
     */
    @JvmStatic
    fun clear(mmkvID: String? = null) {
        val instance = mmkvID?.let { getMMKV(it) } ?: defaultMMKV
        // clearAll removes every key in the chosen instance, including keys not written through
        // put.
        instance.clearAll()
    }

    /**
     * 判断键是否存在
     */
    @JvmStatic
    fun contains(key: String, mmkvID: String? = null): Boolean {
        val instance = mmkvID?.let { getMMKV(it) } ?: defaultMMKV
        return instance.containsKey(key)
    }

}
