package com.dranero.yyjj.ui.yone.util;

import com.veltatix.base.utils.YOneLogger;

/**
 * 混剪动态计算分批处理逻辑 帮助类
 */
public class ChunkSizeCalculator {

    // 获取虚拟机的空闲内存
    private static long getAvailableMemory() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.freeMemory(); // 返回Java虚拟机中的空闲内存数量
    }

    // 获取虚拟机的最大内存
    private static long getMaxMemory() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.maxMemory(); // 返回Java虚拟机试图使用的最大内存数量
    }

    /**
     * 计算合适的分批大小,控制到20-120
     */
    public static int calculateChunkSize(int chunkSize) {
        // Free heap is measured against max heap. Above 0.65 the size is doubled, below 0.4 it is
        // halved, and otherwise it is kept. The result is then clamped to 20..120.
        long availableMemory = getAvailableMemory();
        long maxMemory = getMaxMemory();
        int  defaultChunkSize;

        // 计算空闲内存占最大内存的比例
        double freeMemoryRatio = (double) availableMemory / maxMemory;

        // 根据该比例动态调整分批大小
        if (freeMemoryRatio > 0.65) { // 比例高于0.65
            defaultChunkSize = (chunkSize * 2); // 增加分批大小
        } else if (freeMemoryRatio < 0.4) { // 比例低于0.4
            defaultChunkSize = (chunkSize / 2); // 减少分批大小
        } else {
            defaultChunkSize = chunkSize;
        }

        // 确保分批大小在一个合理的范围内
        defaultChunkSize = Math.max(defaultChunkSize, 20);// 最小分批大小为20
        defaultChunkSize = Math.min(defaultChunkSize, 120);// 最大分批大小为120
        YOneLogger.e("ChunkSizeCalculator --> 混剪动态计算分批处理逻辑值 "+" chunkSize="+defaultChunkSize);

        // Example: 50 at ratio 0.7 gives 100, and at ratio 0.3 gives 25. 100 at ratio 0.7 gives
        // 200, which is clamped to 120.
        return defaultChunkSize;
    }
}
