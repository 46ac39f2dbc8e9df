/*
 * Carries an event's name, payload, sender, optional forwarder and current status, plus a flow of
 * (participant, status) pairs that subscribers append to as they handle or forward it.
 */
package com.zentazo.edit_business.gxcore

data class GXEvent(
    val name: String,
    val data: Any?,
    var source: String,
    var forwarder: String? = null, // 转发者标识
    var status: GXEventStatus = GXEventStatus.PENDING,
    val flow: MutableList<Pair<String, GXEventStatus>> = mutableListOf()
) {
    /**
     * Declared in the body, so it is left out of equals, hashCode, toString and copy. A copied
     * event starts with extra as null.
     */
    var extra:Any? = null

    /**
     * Builds a PENDING event with no forwarder and its own new flow list.
     */
    constructor(name: String, data: Any?, source: String) : this(name, data, source, null, GXEventStatus.PENDING, ArrayList())

    /**
     * The string value is what travels in name, so event_do_txt_edit_by_doubleclick carries
     * event_do_txt_edit.
     */
    companion object GXEventConstants{
        const val even_yone_edit_main_view_common_btn_set = "even_yone_edit_main_view_common_btn_set"
        const val even_yone_edit_main_view_common_btn_click = "even_yone_edit_main_view_common_btn_click"
        const val even_hot_news_change_video = "even_hot_news_change_video"
        const val even_hot_news_change_video_click = "even_hot_news_change_video_click"
        const val event_refresh_time_line_time = "event_refresh_time_line_time"
        const val even_refresh_thumblist = "even_refresh_thumblist"
        const val even_mix_mux_refresh_track = "even_mix_mux_refresh_track"
        const val even_mix_mux_cover_click = "even_mix_mux_cover_click"
        const val event_mix_mux_preview = "event_mix_mux_preview"
        const val even_mix_mux_preview_show = "even_mix_mux_preview_show"
        const val even_mix_mux_preview_show_status  = "even_mix_mux_preview_show_status"
        const val even_mix_mux_restore_video_track  = "even_mix_mux_restore_video_track"
        const val event_do_init_type_create_ai_texts  = "event_do_init_type_create_ai_texts"
        const val even_add_caption_text = "even_add_caption_text"
        const val event_do_txt_edit_by_doubleclick  = "event_do_txt_edit"
        const val event_do_set_txt_style = "event_do_set_txt_style"
        const val event_do_set_captions_style = "event_do_set_captions_style"
        const val event_captions_confirm = "event_captions_confirm"
        const val event_captions_sticky = "event_captions_sticky"
        const val event_close_bottom_panel = "event_close_bottom_panel"
        const val event_funcItem_click = "event_funcItem_click"
        const val event_funcItem_preview_state_reset = "event_funcItem_preview_state_reset"
        const val event_funcItem_init_click = "event_funcItem_init_click"
        const val event_update_dup_tip_progress = "event_update_dup_tip_progress"
    }
}
