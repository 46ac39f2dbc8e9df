/*
 * States of a download task; addDownloadTask marks each new task WAITING.
 */
package com.dranero.yyjj.utils.download

enum class DownloadStatus {
    IDLE,
    DOWNLOADING,
    PAUSED,
    COMPLETED,
    FAILED,
    WAITING,
}
