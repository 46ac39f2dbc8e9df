/*
 * Links one parent node core with a queue of child channels so integer-keyed maps can travel both
 * ways: the parent calls notifyChildChannels to push a map down to every child that is switched
 * on, and a child calls sendNodeBundle to pass a map up to the registered INodeCore. Adding a
 * channel first switches it on with a bundle holding only the channel-active key, then registers
 * the core, queues the channel and calls its init hook. Removing it sends the same key with false.
 * The nested NodeHelperEvent and ViewHelperEvent classes hold the integer keys used in those maps.
 */
package com.zentazo.edit_business.base;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class INodeHelper {


    /**
     * Thread-safe queue, so notifyChildChannels can iterate while channels are added or removed
     * without a ConcurrentModificationException.
     */
    ConcurrentLinkedQueue<IChildNodeChannel> childNodeChannels = new ConcurrentLinkedQueue<>();

    protected INodeCore nodeCore;
    /**
     * Scratch map reused by add and remove; it is cleared first so each activation bundle carries
     * only the channel-active key.
     */
    private final HashMap<Integer, Object> valueMap = new HashMap<>();

    public INodeHelper(INodeCore nodeCore) {
        this.nodeCore = nodeCore;
    }

    /**
     * A channel already in the queue (by equals) is ignored, so it is not switched on, registered
     * or initialised twice.
     */
    public void addChildChannel(IChildNodeChannel childNodeChannel) {
        if (!childNodeChannels.contains(childNodeChannel)) {
            valueMap.clear();
            valueMap.put(AbsChildNodeChannel.helper_event_channel_active, Boolean.valueOf(true));
            // For AbsChildNodeChannel this bundle only sets channelSwitch to true, because the
            // active key is present; it is sent before registerCore, so nodeChannelSwitch stays
            // false until the core is registered two steps later.
            childNodeChannel.sendNodeBundle(valueMap, null);

            childNodeChannel.registerCore(nodeCore);
            childNodeChannels.add(childNodeChannel);
            // Runs last, after the core is registered and the channel is queued, so the hook can
            // already send bundles upward and receive notifications.
            childNodeChannel.initLogicChannnel();
        }
    }

    /**
     * Switches the channel off and takes it out of the queue, so a later add lists and activates it
     * again.
     */
    public void removeChildChannel(IChildNodeChannel childNodeChannel) {
        valueMap.clear();
        valueMap.put(AbsChildNodeChannel.helper_event_channel_active, Boolean.valueOf(false));
        childNodeChannel.sendNodeBundle(valueMap, null);
        childNodeChannels.remove(childNodeChannel);
    }

    /**
     * The same map instance is handed to each eligible channel in queue order. Null entries and
     * channels whose nodeChannelSwitch is false are skipped, for example a channel that received
     * active=false or never had a core registered.
     */
    public void notifyChildChannels(Map<Integer, Object> map) {
        if (childNodeChannels != null && childNodeChannels.size() > 0) {
            for (IChildNodeChannel childNodeChannel : childNodeChannels) {
                if (childNodeChannel != null && childNodeChannel.nodeChannelSwitch()) {
                    childNodeChannel.notifyNodeBundle(map);
                }
            }
        }
    }


    /**
     * Base channel that keeps the on/off switch and the parent core. Subclasses supply
     * notifyNodeBundle and may override initLogicChannnel.
     */
    public abstract static class AbsChildNodeChannel implements IChildNodeChannel {

        /**
         * Reserved key, negative so it stays apart from the positive event ids in NodeHelperEvent
         * and ViewHelperEvent.
         */
        public static int helper_event_channel_active = -100000;

        private boolean channelSwitch;
        private INodeCore nodeCore;

        @Override
        public boolean nodeChannelSwitch() {
            // True only when the helper has switched the channel on and a core is registered.
            return channelSwitch && nodeCore != null;
        }

        @Override
        public final void registerCore(INodeCore nodeCore) {
            this.nodeCore = nodeCore;
        }


        @Override
        public final void sendNodeBundle(Map<Integer, Object> map, String className) {
            // A bundle holding the active key is treated as a switch command and is not forwarded
            // to the core, even if it carries other keys. Its value is unboxed to boolean, so a
            // null value throws.
            if (map.containsKey(helper_event_channel_active)) {
                channelSwitch = (boolean) map.get(helper_event_channel_active);
            } else {
                // Bundles sent before registerCore are dropped.
                if (nodeCore != null) {
                    nodeCore.handleChildNodeExtra(map);
                }
            }
        }

        /**
         * Empty by default; the helper calls it once when the channel is first added.
         */
        public void initLogicChannnel() {

        }
    }

    /**
     * Child side of the link: the parent registers its core, switches the channel through
     * sendNodeBundle and pushes maps through notifyNodeBundle only while nodeChannelSwitch is
     * true.
     */
    public interface IChildNodeChannel {

        /**
         * 注册核心代理类
         */
        void registerCore(INodeCore nodeCore);

        /**
         * 发送子类想要通知父类的消息
         */
        void sendNodeBundle(Map<Integer, Object> map, String className);

        /**
         * 获取子类是否开关打开
         */
        boolean nodeChannelSwitch();


        /**
         * 父类通信消息通知子类
         */
        void notifyNodeBundle(Map<Integer, Object> map);

        /**
         * 初始化通道
         */
        void initLogicChannnel();

    }

    /**
     * Parent side that receives the maps a child channel forwards from sendNodeBundle when they
     * carry no channel-active key.
     */
    public interface INodeCore {
        /**
         * 设置子类的树枝消息
         */
        void handleChildNodeExtra(Map<Integer, Object> bundle);
    }

    /**
     * Event keys for node bundles, all distinct and within 10001 to 10103 (10003 is not used).
     * They are not declared in numeric order, for example 10001 follows 10013 and 10099 comes
     * before 10092, so new ids must be checked against the whole list.
     */
    public static class NodeHelperEvent {

        public static int helper_event_engine_outside = 10002; // 引擎跳转外部

        public static int helper_event_engine_seekViewOnPlay = 10004; // 引擎跳转
        public static int helper_event_engine_ontimescroll = 10005;
        public static int helper_event_engine_preview_clickbox_outside = 10006;
        public static int helper_event_engine_preview_live_window_outside = 10007;
        public static int helper_event_engine_track_thumbnailtrim = 10008;
        public static int helper_event_engine_track_selectedchanged = 10009;

        public static int helper_event_engine_preview_confirm = 10010;
        public static int helper_event_engine_next_txt_edit = 10011;
        public static int helper_event_engine_slice_gain = 10012;
        public static int helper_event_engine_auto_caption_recognize_end = 10013;
        public static int helper_event_thumblist = 10001;
        public static int helper_event_bottom_click = 10014;
        public static int helper_event_bottom_music_select = 10015;
        public static int helper_event_track_panel_refresh = 10016;
        public static int helper_event_track_select_clip = 10017;
        public static int helper_event_track_select_clip_by_slice = 10018;
        public static int helper_event_track_select_clip_by_click = 10019;
        public static int helper_event_track_scroll = 10020;
        public static int helper_event_track_left_range_update = 10021;
        public static int helper_event_track_right_range_update = 10022;
        public static int helper_event_track_play_clip_by_click = 10023;
        public static int helper_event_core_play_progress = 10024;


        public static int helper_event_mode_caption = 10025; // 开启字幕模式

        public static int helper_event_processor_item_executeing = 10026;
        public static int helper_event_processor_all_success = 10027;
        public static int helper_event_processor_all_failed = 10028;

        public static int helper_event_bottom_water_mark_click = 10029;

        public static int helper_event_sound_transfer_audio_finish = 10030;


        public static int helper_event_caption_content_confirm = 10031;
        public static int helper_event_caption_audio_handle = 10032;

        public static int helper_event_audio_select_music = 10033;

        public static int helper_event_media_select_pip = 10034;
        public static int helper_event_media_add_pip = 10035;
        public static int helper_event_float_layer_clear = 10036;

        public static int helper_event_main_window_reset = 10037;
        public static int helper_event_media_rm_pip = 10038;

        public static int helper_event_txt_change = 10039;

        public static int helper_event_txt_clip_update = 10040;

        public static int helper_event_engine_preview_clip_delete = 10041;

        public static int helper_event_txt_clip_apply_style = 10042; // 应用样式
        public static int helper_event_back_last = 10043; // 返回上一个关卡
        public static int helper_event_engine_preview_txt_double_click_edit = 10044; // 编辑字幕文件
        public static int helper_event_bottom_into_txt_edit = 10045; // 进入字幕层
        public static int helper_event_edit_finish = 10046;

        public static int helper_event_tip_auto_caption_next = 10047;
        public static int helper_event_bottom_music_confirm = 10048;
        public static int helper_event_music_float_layer_clear = 10049;

        public static int helper_event_reload_resource = 10050;
        public static int helper_event_text_style_auto_focus = 10051;
        public static int helper_event_slice_hide_next = 10052;
        public static int helper_event_engine_caption_move = 10053; // 监听自动字幕的中较移动

        public static int helper_event_engine_caption_focus = 10054;

        public static int helper_event_bottom_open_mode = 10055;
        public static int helper_event_other_open_mode = 10056;
        public static int helper_event_style_open_mode = 10057;
        public static int helper_event_multi_preview_prepared = 10058;

        public static int helper_event_track_item_state_update = 10059;
        public static int helper_event_full_test_loook = 10060;

        public static int helper_event_engine_next_loading_end = 10061;
        public static int helper_event_multi_preview_prepared_success = 10062;

        public static int helper_event_track_audio_refresh = 10063;
        public static int helper_event_speaker_init = 10064;

        public static int helper_event_plus_video_partition = 10065;
        public static int helper_event_plus_video_delete = 10066;
        public static int helper_event_plus_video_recover = 10067;
        public static int helper_event_plus_video_recover_thumb = 10068;

        public static int helper_event_speaker_do_tts_audio = 10069;
        public static int helper_event_deep_duplicate_refresh_engine_thumb = 10070;

        public static int helper_event_change_role_dup_bgMusic = 10071;

        public static int helper_event_add_video_cover = 10072;

        public static int helper_event_close_video_cover = 10073;
        public static int helper_event_create_local_image_video_cover = 10074;

        public static int helper_event_create_rect_image_video_cover = 10075;

        public static int helper_event_switch_options_cover = 10076;

        public static int helper_event_notify_thumb_cover = 10077;

        // 引导层
        public static int helper_event_guide_clip_editor = 10078;
        public static int helper_event_guide_add_mark = 10079;
        public static int helper_event_guide_add_pip = 10080;
        public static int helper_event_guide_add_text = 10081;
        public static int helper_event_guide_add_text_second = 10082;
        public static int helper_event_guide_add_caption = 10083;
        public static int helper_event_guide_add_caption_second = 10084;
        public static int helper_event_guide_common_next = 10085;
        public static int helper_event_guide_role_bgm_hand = 10086; // 角色背景音乐手势
        public static int helper_event_guide_role_bgm = 10087;
        public static int helper_event_guide_role_bgm_change = 10088;
        public static int helper_event_guide_add_pip_plane = 10089; // 画面
        public static int helper_event_guide_role_bgm_hand_click = 10090; // 角色背景音乐手势
        public static int helper_event_guide_remove_view = 10091;

        public static int helper_event_mix_mux_show_text = 10099;

        public static int helper_event_mix_mux_hide_line_view = 10092;

        public static int helper_event_mix_mux_split_thumb = 10093; // 混剪分割
        public static int helper_event_mix_mux_close_role_list = 10094; // 混剪关闭list列表
        public static int helper_event_mix_mux_remove_split_thumb = 10095; // 混剪开始移除
        public static int helper_event_mix_mux_remove_split_thumb_notify = 10096;
        public static int helper_event_mix_mux_add_role_list = 10097; // 混剪进入添加角色group数据
        public static int helper_event_mix_mux_change_mode = 10098; // 混剪切换项目
        public static int helper_event_mix_mux_add_text = 10102;
        public static int helper_event_track_common_range_update = 10101;

        public static int helper_event_do_bg_music = 10103;

        public static int helper_event_track_dispatch_range_update = 10100; // 混剪选择区间选择

    }

    /**
     * Keys in the 90000 range, apart from the node event ids, for maps passed to view cores.
     */
    public static class ViewHelperEvent {

        public static int helper_event_view_region_data = 90001;

        public static int helper_event_view_check_track = 90000;

    }
}
