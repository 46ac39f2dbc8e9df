/*
 * Carries an event type code plus an optional number, id or extra string for an event bus. Each
 * constructor sets the type and one combination of payload fields, leaving the rest at 0 or null.
 */
package com.zentazo.lib_base.eventBus;

public class EventCenter {

    /**
     * The codes are not in order, and no constant here takes 2, 3 or 7. A new type needs a value
     * no other constant uses, or a receiver reading getEventType cannot tell the two apart.
     */
    public static final int TYPE_USER_INFO = 1;
    public static final int TYPE_LOGIN_BACK = 4;
    public static final int TYPE_NOTIFY_UPDATE = 5;
    public static final int TYPE_MINE_TAP = 6;
    public static final int TYPE_NEXT_DIALOG = 8;//下一个弹窗提示
    public static final int TYPE_RECHARGE_VIP = 9;
    public static final int TYPE_PAY_OK = 10;
    public static final int TYPE_ORDER_CREATED = 11;
    public static final int TYPE_CANCEL_ACCOUNT = 12;
    public static final int TYPE_SIGN_SMS = 21;
    public static final int TYPE_SYS_NOTIFY = 13;
    public static final int TYPE_NEXT_DIALOG2 = 14;
    public static final int TYPE_NEXT_DIALOG3 = 15;
    public static final int TYPE_NEXT_DIALOG4 = 17;
    public static final int TYPE_NEXT_DIALOG5 = 18;
    public static final int TYPE_REFRESH_MINE_TAB = 16;
    public static final int TYPE_SHOW_BINDWX_DIALOG = 19;//显示绑定小程序弹框
    public static final int TYPE_DY_OPEN_BACK = 20;//抖音授权回来


    /**
     * Set only through the String constructor; there is no setter, and the other constructors
     * leave it null.
     */
    private String eventExtra;

    private int eventType;
    private int eventNumber;
    private int eventId;


    public String getEventExtra() {
        return eventExtra;
    }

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

    public EventCenter(int eventType, String eventExtra) {
        this.eventType = eventType;
        this.eventExtra = eventExtra;
    }

    /**
     * The only constructor that sets eventId; otherwise it stays 0 until setEventId is called.
     */
    public EventCenter(int eventType, int eventNumber, int eventId) {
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

    public EventCenter(int eventType) {
        this.eventType = eventType;
    }
}
