/*
 * Finds views by id across an activity's window, its fragment views and bound RecyclerView items,
 * caching hits by id, and returns on-screen coordinates. Each search tries the cache first, then
 * cheaper lookups before full tree walks. A cached view is reused only while it is still under the
 * searched root and not inside a RecyclerView, because item views are recycled. clearCache and
 * adjustCacheSize manage the shared cache.
 */
package com.dranero.yyjj.ui.yone.kit.common.guide.view

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.veltatix.base.utils.YOneLogger

object ViewLocator {

    // 缓存已找到的View
    private val viewCache = MonitoringLruCache<Int, View>(10)


    // 递归查找指定根视图下的 View
    @JvmStatic
    fun findViewById(root: View, viewId: Int): View? {
        // 先尝试从缓存中获取
        viewCache.get(viewId)?.let {
            // Runs at every recursion level, so one search performs many cache reads and updates
            // the hit and miss statistics each time.
            if (isCachedViewUnder(it, root)) return it
        }

        // 如果根视图的ID匹配，直接返回；否则递归查找
        if (root.id == viewId) {
            viewCache.put(viewId, root) // 缓存找到的View
            return root
        }

        // Depth-first in child order, so the first match wins if an id repeats.
        if (root is ViewGroup) {
            for (i in 0 until root.childCount) {
                val child = root.getChildAt(i)
                val result = findViewById(child, viewId)
                if (result != null) {
                    // Each level on the way back up stores the same id and view again.
                    viewCache.put(viewId, result) // 缓存找到的View
                    return result
                }
            }
        }

        return null
    }

    @JvmStatic
    fun findViewInRoot(rootView: View, viewId: Int): View? {
        // 使用 findViewById 递归方法查找特定的视图
        return findViewById(rootView, viewId)
    }

    // 获取指定 viewId 的坐标信息
    @JvmStatic
    fun getViewCoordinates(activity: Activity, viewId: Int): Pair<Int, Int>? {
        val targetView = locateView(activity, viewId)
        // Returns the screen position of the view's top-left corner, or null when no view is
        // found.
        return targetView?.let { getCoordinates(it) }
    }

    // 通过 ID 或递归遍历查找目标 View
    private fun locateView(activity: Activity, viewId: Int): View? {
        // 尝试从缓存中获取
        viewCache.get(viewId)?.let {
            // The cached view must still hang under this activity's decor view.
            if (isCachedViewUnder(it, activity.window.decorView)) return it
        }

        // 直接通过 Activity 查找
        activity.findViewById<View>(viewId)?.let {
            viewCache.put(viewId, it) // 缓存找到的View
            return it
        }

        var targetView: View? = null

        // 在 Fragment 的视图中查找
        val fragmentManager = activity.fragmentManager
        // forEach is inline, so the return inside it leaves locateView directly with the found
        // view.
        fragmentManager.fragments.forEach { fragment ->
            fragment.view?.let {
                findViewById(it, viewId)?.let { foundView ->
                    viewCache.put(viewId, foundView) // 缓存找到的View
                    return foundView
                }
            }
        }

        val decorView = activity.window.decorView

        // 处理 RecyclerView 中的 View 查找
        targetView = findViewInRecyclerView(decorView, viewId)

        // 如果在 RecyclerView 中找到了，直接返回
        if (targetView != null) {
            viewCache.put(viewId, targetView) // 缓存找到的View
            return targetView
        }

        // 如果 RecyclerView 中没有找到，再从整个视图树中查找
        targetView = findViewById(activity.window.decorView, viewId)

        // 如果找到了，缓存结果
        if (targetView != null) {
            viewCache.put(viewId, targetView)
        }

        return targetView
    }


    // 在 RecyclerView 中查找 View
    private fun findViewInRecyclerView(view: View, viewId: Int): View? {
        var targetView: View? = null

        if (view is RecyclerView) {
            // 遍历 RecyclerView 的每一个项，查找目标 View
            val adapter = view.adapter ?: return null
            // Only positions with a currently bound ViewHolder are searched;
            // findViewHolderForAdapterPosition returns null for the rest.
            for (i in 0 until adapter.itemCount) {
                val itemView = view.findViewHolderForAdapterPosition(i)?.itemView
                itemView?.let {
                    targetView = findViewById(it, viewId)
                    if (targetView != null) return targetView
                }
            }
        }

        // 继续递归查找子 View
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                // Recursion continues through every child, including a RecyclerView's own item
                // views.
                targetView = findViewInRecyclerView(child, viewId)
                if (targetView != null) {
                    return targetView
                }
            }
        }

        return targetView
    }

    // 缓存的View仍在指定根视图下，且不属于可回收的 RecyclerView 项
    private fun isCachedViewUnder(view: View, root: View): Boolean {
        var current: View? = view
        while (current != null) {
            // The root is checked first, so a view that is itself the root counts even when it is
            // a RecyclerView.
            if (current === root) return true
            if (current is RecyclerView) return false
            // A detached view runs out of parents and gives false.
            current = current.parent as? View
        }
        return false
    }

    // 获取视图的坐标
    @JvmStatic
    fun getCoordinates(view: View): Pair<Int, Int> {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return Pair(location[0], location[1])
    }


    // 清除缓存
    @JvmStatic
    fun clearCache() {
        viewCache.evictAll()
        // Statistics are reset as well, so the logged hit rate starts over.
        viewCache.clearStats()
        YOneLogger.d("LruCacheStats", "Cache cleared")
    }

    @JvmStatic
    fun adjustCacheSize(newSize: Int) {
        viewCache.adjustCacheSize(newSize)
    }
}
