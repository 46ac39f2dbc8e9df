package com.dranero.yyjj.utils.download.entity

import androidx.room.Entity

/**
 * A background music track from GET /app/bgm/list; bgmType 1 marks a VIP track. localPath is set
 * once the file is downloaded.
 */
@Entity(tableName = "bgm_resources", primaryKeys = ["bgmUrl", "id"])
open class BGMResource : BaseResource() {
    var id: Int = 0
    var bgmName: String = ""
    var bgmType: Int = 0
    var bgmUrl: String = ""
    var localPath: String = ""
}
