/*
 * Holds one sticker's image address, which StickerAdapter passes to Glide.
 */
package com.dranero.yyjj.ui.yone.home.vo

data class StickerVO(
    val imgUrl: String,
)
