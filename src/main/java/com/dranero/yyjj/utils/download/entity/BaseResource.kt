package com.dranero.yyjj.utils.download.entity

/**
 * What the download queue needs of any resource: the address it is fetched from.
 */
open class BaseResource {
    var downloadUrl: String? = ""
}
