package com.dranero.yyjj.utils.download.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A caption font from GET /app/font/list; fontType 1 is listed first. localPath is set once the
 * file is downloaded.
 */
@Entity(tableName = "font_resources")
open class FontResource : BaseResource() {
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    var fontName: String? = null
    var fontType: Int = 0
    var fontUrl: String? = null
    var iconUrl: String? = null
    var localPath: String? = null
}
