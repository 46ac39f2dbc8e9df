/*
 * Wraps an Android LruCache and counts hits and misses on reads, logging the running hit rate
 * after each get.
 */
package com.dranero.yyjj.ui.yone.kit.common.guide.view

import android.util.LruCache
import com.veltatix.base.utils.YOneLogger

class MonitoringLruCache<K, V>(maxSize: Int) {

    private val lruCache = LruCache<K, V>(maxSize)
    private var hitCount = 0
    private var missCount = 0

    fun get(key: K): V? {
        val value = lruCache.get(key)
        if (value != null) {
            // A stored null cannot exist in LruCache, so a null result is always counted as a
            // miss.
            hitCount++
        } else {
            missCount++
        }
        // Logs on every get, hit or miss.
        logCacheStats()
        return value
    }

    fun put(key: K, value: V): V? {
        // Writes and removals leave the hit and miss counters unchanged.
        return lruCache.put(key, value)
    }

    fun remove(key: K): V? {
        return lruCache.remove(key)
    }

    fun evictAll() {
        lruCache.evictAll()
    }

    fun size(): Int {
        return lruCache.size()
    }

    fun maxSize(): Int {
        return lruCache.maxSize()
    }

    fun clearStats() {
        hitCount = 0
        missCount = 0
    }

    fun adjustCacheSize(newMaxSize: Int) {
        // Shrinking trims the least recently used entries until the cache fits the new size.
        lruCache.resize(newMaxSize)
        YOneLogger.d("LruCacheStats", "Cache size adjusted to $newMaxSize entries")
    }

    private fun logCacheStats() {
        val totalRequests = hitCount + missCount
        if (totalRequests == 0) return

        // Integer percentage rounded down: 2 hits and 1 miss give 200 / 3 = 66.
        val hitRate = (hitCount * 100) / totalRequests
        YOneLogger.d("LruCacheStats", "Cache hit rate: $hitRate% ($hitCount hits, $missCount misses)")
    }

    override fun toString(): String {
        val totalRequests = hitCount + missCount
        val hitRate = if (totalRequests != 0) (hitCount * 100) / totalRequests else 0
        return "MonitoringLruCache(maxSize=${maxSize()}, hits=$hitCount, misses=$missCount, hitRate=$hitRate%)"
    }
}
