/*
 * Holds a video's cover and path with start and end points, defaulting to 0.
 */
package com.zentazo.edit_platform.vo

data class VideoPlusSplitVO(
    val cover: String,
    var path: String,
    var startPoint: Long = 0,
    var endPoint: Long = 0
) {

}
