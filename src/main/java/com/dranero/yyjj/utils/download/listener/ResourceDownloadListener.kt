/*
 * Callback receiving download progress and possibly null status updates.
 */
package com.dranero.yyjj.utils.download.listener

import com.dranero.yyjj.utils.download.DownloadStatus

interface ResourceDownloadListener{
    fun onProgress(progress: Int)
    fun onStatusUpdate(status: DownloadStatus?)
}
