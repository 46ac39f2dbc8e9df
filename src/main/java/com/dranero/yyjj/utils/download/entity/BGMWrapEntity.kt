package com.dranero.yyjj.utils.download.entity

/**
 * One tag of the music list and its tracks.
 */
class BGMWrapEntity(var tag: String, var bgmList: List<BGMResource>)
