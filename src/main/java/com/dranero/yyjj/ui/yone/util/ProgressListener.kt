/*
 * Callback interface that receives progress updates as integer values.
 */
package com.dranero.yyjj.ui.yone.util

interface ProgressListener {
    fun onProgressUpdate(progress: Int)
}
