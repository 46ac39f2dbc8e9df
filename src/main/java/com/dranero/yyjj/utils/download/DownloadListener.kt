/*
 * Callbacks for download reporting: integer-keyed status and progress maps, then result file paths
 * or exceptions.
 */
package com.dranero.yyjj.utils.download

interface DownloadListener {
    fun onStatusUpdate(statusMap: MutableMap<Int, String>) // 状态更新
    fun onProgress(progressMap: MutableMap<Int, Int>) // 下载进度
    fun onSuccess(filePaths: List<String>) // 下载成功
    fun onFailure(exceptions: List<Exception>) // 下载失败
}
