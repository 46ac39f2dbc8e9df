/*
 * Holds one shared copy of the notices fetched from two endpoints and tells listeners through the
 * default EventBus when they change. getNotify stores the full list, rebuilds the unread subset
 * and its count, then posts an update event. getSysNotify stores the home announcements, rewinds a
 * read cursor, and posts a sticky event only when at least one came back. getNastSysNotify then
 * hands those out one per call. The getters return whatever the last response left: null lists and
 * a count of 0 until the first answer arrives.
 */
package com.dranero.yyjj.ui.sub.notify;

import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.zentazo.lib_base.eventBus.EventCenter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NotifyHelper {

    /**
     * Created on the first getHelper call; every caller then reads and writes the same fields
     * below.
     */
    private static NotifyHelper helper;

    private List<NotifyVo> notifyVoList;
    private List<NotifyVo> unReadList;
    private List<NotifyVo> sysNotifyList;

    /**
     * Position of the next announcement getNastSysNotify returns; set back to 0 on each
     * getSysNotify response.
     */
    private int sysIndex = 0;

    private int unReadCount = 0;

    public static NotifyHelper getHelper() {
        if (helper == null) {
            helper = new NotifyHelper();
        }
        return helper;
    }

    /**
     * 获取消息
     */
    public void getNotify() {
        RetrofitRequest.sendGetRequest("/app/notice",
                null,
                new Subscriber<List<NotifyVo>>() {
                    @Override
                    public void onResult(List<NotifyVo> datas) {
                        notifyVoList = datas;

                        // The same list object is cleared and refilled, so a reference taken
                        // earlier from getUnReadList sees the new contents.
                        if (unReadList == null)
                            unReadList = new ArrayList<>();
                        else
                            unReadList.clear();

                        int unRead = 0;

                        if (datas != null) {
                            for (NotifyVo vo : datas) {
                                // isView 0 marks an item unread; for example items with isView 0,
                                // 1, 0 give an unread list of two and unReadCount 2.
                                if (vo.getIsView() == 0) {
                                    unReadList.add(vo);
                                    unRead++;
                                }
                            }
                        }
                        // The count is stored before the event is posted, so subscribers that call
                        // getUnReadCount get the new value.
                        unReadCount = unRead;
                        // 5: 消息刷新事件
                        EventBus.getDefault().post(new EventCenter(EventCenter.TYPE_NOTIFY_UPDATE));
                    }
                });
    }

    /**
     * 获取通告栏栏
     */
    public void getSysNotify() {
        RetrofitRequest.sendGetRequest("/app/home/notice",
                null,
                new Subscriber<List<NotifyVo>>() {
                    @Override
                    public void onResult(List<NotifyVo> data) {
                        sysNotifyList = data;
                        sysIndex = 0;
                        // The cursor is rewound even when the list is null or empty, but no event
                        // is posted then; the sticky post reaches screens that register later.
                        if (sysNotifyList != null && !sysNotifyList.isEmpty()) {
                            // 13: 首页显示系统通告事件
                            EventBus.getDefault().postSticky(new EventCenter(EventCenter.TYPE_SYS_NOTIFY));
                        }
                    }
                });
    }

    /**
     * 获取下一条系统通告
     */
    public NotifyVo getNastSysNotify() {
        if (sysNotifyList == null || sysNotifyList.isEmpty()) {
            return null;
        }
        // Once every item has been handed out, null is returned; with two items, calls give item
        // 0, item 1, then null until the next getSysNotify.
        if (sysIndex > sysNotifyList.size() - 1) {
            return null;
        }
        NotifyVo data = sysNotifyList.get(sysIndex);
        sysIndex++;
        return data;
    }

    /**
     * 获取未读消息数量
     */
    public int getUnReadCount() {
        return unReadCount;
    }

    /**
     * 获取全部消息
     */
    public List<NotifyVo> getNotifyList() {
        return notifyVoList;
    }

    /**
     * 获取未读消息集合
     */
    public List<NotifyVo> getUnReadList() {
        return unReadList;
    }
}
