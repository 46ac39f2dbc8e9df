/*
 * Holds string event keys, each equal to its own field name. @JvmField exposes them to Java as
 * static fields without getters.
 */
package com.zentazo.edit_business.util

object BusinessEventConstants {
    @JvmField
    val door_init = "door_init"

    @JvmField
    val door_next = "door_next"

    @JvmField
    val door_caption_confirm = "door_caption_confirm"

    @JvmField
    val door_dup_change_confirm = "door_dup_change_confirm"

    @JvmField
    val door_upload_retry = "door_upload_retry"

    /**
     * Unlike the other keys, this one has no door_ prefix.
     */
    @JvmField
    val bottom_nav_level = "bottom_nav_level"

    @JvmField
    val door_frame_by_frame_deduplication = "door_frame_by_frame_deduplication"

    @JvmField
    val door_select_role_config = "door_select_role_config"

    @JvmField
    val door_select_do_convert_file = "door_select_do_convert_file"

    @JvmField
    val door_select_role_multi_config = "door_select_role_multi_config"

    @JvmField
    val door_preview_auto_sign_mod = "door_preview_auto_sign_mod"
}
