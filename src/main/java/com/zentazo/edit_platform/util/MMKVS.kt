package com.zentazo.edit_platform.util

import com.tencent.mmkv.MMKV
import com.zentazo.lib_base.utils.MMKVManager

/**
 * The editor's MMKV stores (drafts, flags) and the user's store (agreement), opened through
 * [MMKVManager].
 */
object MMKVS {

    private const val EDIT_MMKV_ID = "editPlatformMMKV"
    private const val USER_MMKV_ID = "userMMKV"

    @JvmStatic
    fun getMmkv(): MMKV = MMKVManager.getMMKV(EDIT_MMKV_ID)

    /** Kotlin callers read the editor store as a property too. */
    val mmkv: MMKV
        @JvmName("mmkvStore") get() = getMmkv()

    @JvmStatic
    fun getUserMmkv(): MMKV = MMKVManager.getMMKV(USER_MMKV_ID)
}
