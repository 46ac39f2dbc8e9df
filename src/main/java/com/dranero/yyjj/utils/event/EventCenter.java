/*
 * Carries one app event as a type code plus up to two int arguments, eventNumber and eventId. A
 * sender builds it with one, two or three ints, and a receiver reads getEventType to choose its
 * handling. Any argument not given stays 0.
 */
package com.dranero.yyjj.utils.event;

/**
 * 一个简单的Event实体类
 */
public class EventCenter {
    /**
     * The type codes are distinct but neither contiguous nor in order (1, 4–6 and 8–14), so a new
     * type must take a number none of these uses.
     */
    public static final int TYPE_USER_INFO = 1;  //用户信息
    public static final int TYPE_LOGIN_BACK = 4;  //登录回调

    public static final int TYPE_NOTIFY_UPDATE = 5;
    public static final int TYPE_MINE_TAP = 6; //我的页面，去首页
    public static final int TYPE_NEXT_DIALOG = 8;
    public static final int TYPE_ORDER_CREATED = 11;
    public static final int TYPE_CANCEL_ACCOUNT = 12;
    public static final int TYPE_PAY_OK = 10;
    public static final int TYPE_SIGN_SMS = 14;
    public static final int TYPE_RECHARGE_VIP = 9;
    public static final int TYPE_SYS_NOTIFY = 13;

    private int eventType;  //标识EventCenter的类型，用于判断是哪个页面的通知，做不同的处理
    /** 传递的参数1 */
    private int eventNumber;

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public int getEventNumber() {
        return eventNumber;
    }

    public void setEventNumber(int eventNumber) {
        this.eventNumber = eventNumber;
    }

    public EventCenter(int eventType, int eventNumber) {
        this.eventType = eventType;
        this.eventNumber = eventNumber;
    }

    public EventCenter(int eventType, int eventNumber,int eventId) {
        this.eventType = eventType;
        this.eventNumber = eventNumber;
        this.eventId = eventId;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    /** 传递的参数2 */
    private int eventId;

    /**
     * Only the type is set, so both arguments read back as 0, the same as an explicit 0.
     */
    public EventCenter(int eventType) {
        this.eventType = eventType;
    }
}
