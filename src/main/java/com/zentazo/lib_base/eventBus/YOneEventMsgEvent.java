/*
 * Builds tip-dialog events: each static factory fills a YoneEventTipDialogVO with text, a
 * confirm-image resource and a description layout, and pairs it with the listener the dialog calls
 * on clicks. The WithLeft variants reuse a base factory and then set left-button text. The
 * checkbox variant also sets the mode type that keys the saved checkbox state. The private
 * constructor leaves the factories as the only way to create one.
 */
package com.zentazo.lib_base.eventBus;

import com.zentazo.lib_base.eventBus.YOnePostResultDlg.YoneTipDialogClickListener;

public class YOneEventMsgEvent {

    /**
     * Fixed at creation, while msg stays public and mutable, so callers can adjust the dialog data
     * after building.
     */
    private final YoneTipDialogClickListener clickListener;
    public YoneEventTipDialogVO msg;

    private YOneEventMsgEvent(YoneTipDialogClickListener listener) {
        this.clickListener = listener;
    }


    public YoneTipDialogClickListener getClickListener() {
        return clickListener;
    }

    /**
     * For this layout, build() stores titleTxt as the dialog title.
     * The left button stays hidden unless setLeftTxt is called later.
     */
    public static YOneEventMsgEvent buildTextBtn(String msg, String titleTxt, YoneEventTipDialogVO.EventTipConstant tipRes, YoneTipDialogClickListener listener) {
        // tipRes must not be null, because setTipTxtRes reads its resId directly.
        YOneEventMsgEvent event = new YOneEventMsgEvent(listener);
        YoneEventTipDialogVO postVO = new YoneEventTipDialogVO();
        postVO.setTipTxt(msg);
        postVO.setTipTxtRes(tipRes);
        postVO.build(YoneEventTipDialogVO.EventTipDescLayoutConstant.LAYOUT_TXT, titleTxt);
        event.msg = postVO;
        return event;

    }

    public static YOneEventMsgEvent buildTextCheckBoxBtn(String msg, String titleTxt, YoneEventTipDialogVO.EventTipConstant tipRes, YoneTipDialogClickListener listener) {
        YOneEventMsgEvent event = new YOneEventMsgEvent(listener);
        YoneEventTipDialogVO postVO = new YoneEventTipDialogVO();
        postVO.setTipTxt(msg);
        postVO.setTipTxtRes(tipRes);
        // Same as buildTextBtn but with the checkbox description layout, whose checkbox state is
        // saved when the right button is clicked.
        postVO.build(YoneEventTipDialogVO.EventTipDescLayoutConstant.LAYOUT_TXT_CHECK_BOX, titleTxt);
        event.msg = postVO;
        return event;
    }

    /**
     * leftBtnTxt is the text shown on the left button; an empty value hides the button.
     */
    public static YOneEventMsgEvent buildTextBtnWithLeftBtn(String msg, String titleTxt, String leftBtnTxt, YoneEventTipDialogVO.EventTipConstant tipRes, YoneTipDialogClickListener listener) {
        YOneEventMsgEvent event = buildTextBtn(msg, titleTxt, tipRes, listener);
        event.msg.setLeftTxt(leftBtnTxt);
        return event;
    }

    public static YOneEventMsgEvent buildTextBtnWithLeftCheckBoxBtn(String msg, String titleTxt, String leftBtnTxt, String modeType, YoneEventTipDialogVO.EventTipConstant tipRes, YoneTipDialogClickListener listener) {
        YOneEventMsgEvent event = buildTextCheckBoxBtn(msg, titleTxt, tipRes, listener);
        event.msg.setLeftTxt(leftBtnTxt);
        // The dialog saves the checkbox state under the key dialog_choose_box_tip_ plus this mode
        // type, so events with the same mode type share one saved value.
        event.msg.setModeType(modeType);
        return event;
    }


    /**
     * tipImg is the image resource shown in iv_tip; a value of -1 leaves the image unset.
     */
    public static YOneEventMsgEvent buildIvBtn(String msg, int tipImg, YoneEventTipDialogVO.EventTipConstant tipRes, YoneTipDialogClickListener listener) {
        YOneEventMsgEvent event = new YOneEventMsgEvent(listener);
        YoneEventTipDialogVO postVO = new YoneEventTipDialogVO();
        postVO.setTipTxt(msg);
        postVO.setTipTxtRes(tipRes);
        // tipImg is boxed to Integer, the type build requires for the image layout. The title
        // stays empty for this layout.
        postVO.build(YoneEventTipDialogVO.EventTipDescLayoutConstant.LAYOUT_IV, tipImg);
        event.msg = postVO;
        return event;


    }

    public static YOneEventMsgEvent buildIvBtnWithLeftBtn(String msg,int tipImg, String leftBtnTxt, YoneEventTipDialogVO.EventTipConstant tipRes, YoneTipDialogClickListener listener) {
        YOneEventMsgEvent event = buildIvBtn(msg, tipImg, tipRes, listener);
        event.msg.setLeftTxt(leftBtnTxt);
        return event;
    }

    @Override
    public String toString() {
        // YoneEventTipDialogVO has no toString of its own, so this shows the default Object form
        // of the dialog data.
        return "YOnePostMsgEvent{" +
                ", msg='" + msg + '\'' +
                '}';
    }
}
