package com.veltatix.engine.extend

import android.text.TextUtils
import com.meicam.sdk.NvsStreamingContext
import com.veltatix.base.bean.MediaData
import com.veltatix.base.utils.FileUtils

/**
 * Builds a MediaData for a file path; null if the path is empty or the engine cannot read the file.
 */
fun String?.getMediaData(): MediaData? {
    val path = this ?: return null
    if (TextUtils.isEmpty(this)) return null
    val data = MediaData()
    data.path = path
    // An unreadable file returns null before the remaining fields are filled.
    val info = NvsStreamingContext.getInstance().getAVFileInfo(path) ?: return null
    data.displayName = FileUtils.getFileName(path)
    data.type = 1
    // Scaled down by 1000, e.g. 5000000 becomes 5000.
    data.duration = info.duration / 1000L
    return data
}
