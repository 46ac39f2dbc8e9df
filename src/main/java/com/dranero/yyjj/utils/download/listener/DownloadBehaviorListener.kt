/*
 * Download controls: source URL plus start, pause, cancel, resume.
 */
package com.dranero.yyjj.utils.download.listener

interface DownloadBehaviorListener {
    fun downloadUrl(): String
    fun startDownload()
    fun pauseDownload()
    fun cancelDownload()
    fun resumeDownload()
}
