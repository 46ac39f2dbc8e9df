/*
 * Fans out Integer-keyed event maps from one core to a set of child channels and lets each channel
 * report back to that core. Channels join through addChildChannel, which switches them on, hands
 * them the helper's INodeCore and runs their init hook; notifyChildChannels then delivers a map
 * only to channels whose switch is on. A channel turns itself off when it receives a map carrying
 * helper_event_channel_active, which removeChildChannel sends with false. Event codes are plain
 * int constants grouped in nested classes so that senders and receivers agree on map keys.
 */
package com.dranero.yyjj.ui.yone.kit.base;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class INodeHelper {

    /**
     * Codes in the 90000 range, kept apart from the 100xx node-event codes below.
     */
    public static class ViewHelperEvent{
        public static int helper_event_view_check_track = 90000;    //检查是否有选中的轨道，如果没有选中拿到主轨道第一个Clip并选中,回传 CaptionTrackModel
        public static int helper_event_view_region_data = 90001;    //点击操作区域弹出行为框,行为框出现后 第一次显示需要主动获取数据, 把行为框的keyid 和要回传的内容传递过来，由核心去回传，返回客户端没有限制。
    }
    //定义的规则如下
    public static class NodeHelperEvent{
        public static int helper_event_thumblist = 10001;
        public static int helper_event_engine_outside = 10002;
        public static int helper_event_engine_seekViewOnPlay = 10004;
        public static int helper_event_engine_ontimescroll = 10005;
        public static int helper_event_engine_preview_clickbox_outside = 10006;
        public static int helper_event_engine_preview_live_window_outside = 10007;
        public static int helper_event_engine_track_thumbnailtrim = 10008;
        public static int helper_event_engine_track_selectedchanged = 10009;
        public static int helper_event_engine_preview_confirm = 10010;//点击预览confirm
        public static int helper_event_engine_next_txt_edit = 10011;
        public static int helper_event_engine_slice_gain = 10012;
        public static int helper_event_engine_auto_caption_recognize_end = 10013;

        public static int helper_event_bottom_click = 10014;//底部显示  属于中心逻辑
        public static int helper_event_bottom_music_select = 10015;//底部显示  属于中心逻辑

        public static int helper_event_track_panel_refresh = 10016;     //这里可能用的场景是，1. 外部调用， 2. 内部调用（信息变更）
        public static int helper_event_track_select_clip = 10017;       //非核心调用， 进行选中区域的切换
        public static int helper_event_track_select_clip_by_slice = 10018;//选中slice还是选中track
        public static int helper_event_track_select_clip_by_click = 10019;
        public static int helper_event_track_scroll = 10020;
        public static int helper_event_track_left_range_update = 10021;
        public static int helper_event_track_right_range_update = 10022;
        public static int helper_event_track_play_clip_by_click = 10023;

        public static int helper_event_core_play_progress = 10024;//核心进度调用


        public static int helper_event_mode_caption = 10025;//字幕模块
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
        public static int helper_event_main_window_reset = 10037;//设置底部
        public static int helper_event_media_rm_pip = 10038;
        public static int helper_event_txt_change = 10039;
        public static int helper_event_txt_clip_update = 10040;
        public static int helper_event_engine_preview_clip_delete = 10041;//用户手动删除了一个片段
        public static int helper_event_txt_clip_apply_style = 10042;//全局文字都应用正在使用的字幕样式（点击每段文字编辑的确定按钮时触发）；
        public static int helper_event_back_last = 10043;//文字回退到全文字编辑
        public static int helper_event_engine_preview_txt_double_click_edit = 10044;
        public static int helper_event_bottom_into_txt_edit = 10045;
        public static int helper_event_edit_finish = 10046;      //编辑完成
        public static int helper_event_tip_auto_caption_next = 10047;   //自动字幕下一步
        public static int helper_event_bottom_music_confirm = 10048;    //音乐选择确认事件
        public static int helper_event_music_float_layer_clear = 10049; //清空音乐列表
        public static int helper_event_reload_resource = 10050;         //重新加载资源
        public static int helper_event_text_style_auto_focus = 10051;   //字幕样式编辑文字bar触发了自动聚焦
        public static int helper_event_slice_hide_next = 10052;         //tab切换，隐藏下一步按钮
        public static int helper_event_engine_caption_move = 10053;     //调用引擎是字幕左右滚动
        public static int helper_event_engine_caption_focus = 10054;    //聚焦或取消聚焦
        public static int helper_event_bottom_open_mode = 10055;    //打开相应mode
        public static int helper_event_other_open_mode = 10056;    //打开相应mode
        public static int helper_event_style_open_mode = 10057;    //文字样式模块打开选中模式
        public static int helper_event_multi_preview_prepared = 10058;    //处理证件照业务
        public static int helper_event_track_item_state_update = 10059;    //更新状态
        public static int helper_event_full_test_loook = 10060;    //全文预览

        public static int helper_event_engine_next_loading_end = 10061;    //下一步按钮，进入模板选择
        public static int helper_event_multi_preview_prepared_success = 10062;//处理证件照业务
        public static int helper_event_track_audio_refresh = 10063;//刷新当前轨道的声音标记
        public static int helper_event_speaker_init = 10064;//主持人发音列表分页

        //////////////////////////////////// 优享成片
        public static int helper_event_plus_video_partition = 10065;//设置分区
        public static int helper_event_plus_video_delete = 10066;//移除片段（设置空白片段）
        public static int helper_event_plus_video_recover = 10067;//恢复片段
        public static int helper_event_plus_video_recover_thumb = 10068;//恢复之后会触发缩略图刷新的操作
    }

    /**
     * Base channel that owns the on/off switch and the core reference; subclasses supply
     * notifyNodeBundle and may override initLogicChannnel.
     */
    public static abstract class AbsChildNodeChannel implements IChildNodeChannel{
        /**
         * Negative, so it cannot collide with the positive event codes above; sendNodeBundle
         * consumes it instead of forwarding it.
         */
        public static int helper_event_channel_active = -100000;//通过 sendNodeBundle 切换订阅通道的开关

        /**
         * Starts off, so a new channel receives nothing until a map with a true switch value
         * arrives, which addChildChannel sends.
         */
        private boolean channelSwitch = false;
        private INodeCore nodeCore;

        @Override
        public void initLogicChannnel(){
        }

        @Override
        public boolean nodeChannelSwitch() {
            // Both are needed: a switched-on channel with no registered core still gets no
            // notifications from notifyChildChannels.
            return channelSwitch && nodeCore != null;
        }
        @Override
        public final void registerCore(INodeCore core){
            // Final, so subclasses cannot replace the core that sendNodeBundle forwards to.
            nodeCore = core;
        }
        @Override
        public final void sendNodeBundle(Map<Integer, Object> bundle, String extra){
            /**拦截event_channel_active事件*/
            if(bundle.containsKey(helper_event_channel_active)){
                // The value must be a Boolean; the map is not passed on, so neither the switch key
                // nor any other key in the same map reaches handleChildNodeExtra.
                channelSwitch  = (Boolean) bundle.get(helper_event_channel_active);
                return;
            }
            // Before registerCore the map is dropped without effect; the extra argument is not
            // used here.
            if(nodeCore != null){
                nodeCore.handleChildNodeExtra(bundle);
            }
        }
    }

    public interface IChildNodeChannel {
        void registerCore(INodeCore core);
        void sendNodeBundle(Map<Integer, Object> bundle, String extra);
        void notifyNodeBundle(Map<Integer, Object> bundle);
        void initLogicChannnel();
        boolean nodeChannelSwitch();


    }

    public interface INodeCore {
        void handleChildNodeExtra(Map<Integer, Object> bundle);
    }
    /**
     * ConcurrentLinkedQueue lets notifyChildChannels iterate while channels are added or removed
     * from other threads without a ConcurrentModificationException.
     */
    ConcurrentLinkedQueue<IChildNodeChannel> childNodeChannels = new ConcurrentLinkedQueue<>();
    // 向子通道发送开关事件时复用的参数表
    private final HashMap<Integer, Object> valueMap = new HashMap<>();
    /**
     * Handed to each channel added through addChildChannel, so all of them report to the same
     * core.
     */
    protected INodeCore nodeCore;

    public INodeHelper(INodeCore core){
        nodeCore = core;
    }

    /**
     * The duplicate check uses the queue's contains, so a channel already queued is neither
     * switched on again nor re-initialised. The switch is sent first, then the core registered,
     * then the channel queued and its init hook run, so for AbsChildNodeChannel nodeChannelSwitch
     * already reports true when initLogicChannnel runs.
     */
    public void addChildChannel(IChildNodeChannel childNodeChannel){
        if(!childNodeChannels.contains(childNodeChannel)){
            // Clearing first keeps keys from an earlier call out of the shared map; the channel
            // receives this same map instance, not a copy.
            valueMap.clear();
            valueMap.put(AbsChildNodeChannel.helper_event_channel_active, true);
            childNodeChannel.sendNodeBundle(valueMap, null);

            childNodeChannel.registerCore(nodeCore);
            childNodeChannels.add(childNodeChannel);
            childNodeChannel.initLogicChannnel();
        }
    }

    /**
     * Only sends the off switch; the channel stays in the queue, and for AbsChildNodeChannel
     * notifyChildChannels then skips it.
     */
    public void removeChildChannel(IChildNodeChannel childNodeChannel){
        valueMap.clear();
        valueMap.put(AbsChildNodeChannel.helper_event_channel_active, false);
        childNodeChannel.sendNodeBundle(valueMap, null);
    }

    public void notifyChildChannels(Map<Integer, Object> bundle) {
        /**
         * 注意：ConcurrentLinkedQueue下for可以直接在遍历中移除对象,如果在for中对该集合进行插入操作就不安全了；
         */
        if (childNodeChannels != null && childNodeChannels.size() > 0) {
            // The queue's iterator is weakly consistent, so channels added or removed during this
            // pass may or may not be visited.
            for (IChildNodeChannel channel : childNodeChannels) {
                if (channel != null && channel.nodeChannelSwitch()) {
                    channel.notifyNodeBundle(bundle);
                }
            }
        }
    }


}
