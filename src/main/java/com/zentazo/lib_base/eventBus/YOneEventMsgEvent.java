package com.zentazo.lib_base.eventBus;

import com.zentazo.lib_base.eventBus.YOnePostResultDlg.YoneTipDialogClickListener;

public class YOneEventMsgEvent {

    private final YoneTipDialogClickListener clickListener;
    /**
     * Public and mutable; the WithLeft builders change it after the base builder returns.
     */
    public YoneEventTipDialogVO msg;

    private YOneEventMsgEvent(YoneTipDialogClickListener listener) {
        this.clickListener = listener;
    }


    public YoneTipDialogClickListener getClickListener() {
        return clickListener;
    }

    /**
     * For this layout, build() stores leftTxt as the dialog title, not as the left button text.
     * The left button stays hidden unless setLeftTxt is called later.
     */
    public static YOneEventMsgEvent buildTextBtn(String msg, String leftTxt, YoneEventTipDialogVO.EventTipConstant tipRes, YoneTipDialogClickListener listener) {
        YOneEventMsgEvent event = new YOneEventMsgEvent(listener);
        YoneEventTipDialogVO postVO = new YoneEventTipDialogVO();
        postVO.setTipTxt(msg);
        postVO.setTipTxtRes(tipRes);
        postVO.build(YoneEventTipDialogVO.EventTipDescLayoutConstant.LAYOUT_TXT, leftTxt);
        event.msg = postVO;
        return event;

    }

    /**
     * Same as buildTextBtn but uses the checkbox layout. modeType stays empty unless it is set
     * afterwards.
     */
    public static YOneEventMsgEvent buildTextCheckBoxBtn(String msg, String leftTxt, YoneEventTipDialogVO.EventTipConstant tipRes, YoneTipDialogClickListener listener) {
        YOneEventMsgEvent event = new YOneEventMsgEvent(listener);
        YoneEventTipDialogVO postVO = new YoneEventTipDialogVO();
        postVO.setTipTxt(msg);
        postVO.setTipTxtRes(tipRes);
        postVO.build(YoneEventTipDialogVO.EventTipDescLayoutConstant.LAYOUT_TXT_CHECK_BOX, leftTxt);
        event.msg = postVO;
        return event;
    }

    /**
     * txtIv is the text shown on the left button; an empty value hides the button.
     */
    public static YOneEventMsgEvent buildTextBtnWithLeftBtn(String msg, String leftTxt, String txtIv, YoneEventTipDialogVO.EventTipConstant tipRes, YoneTipDialogClickListener listener) {
        YOneEventMsgEvent event = buildTextBtn(msg, leftTxt, tipRes, listener);
        event.msg.setLeftTxt(txtIv);
        return event;
    }

    /**
     * modeType becomes part of the key under which the checkbox state is stored when the right
     * button is clicked.
     */
    public static YOneEventMsgEvent buildTextBtnWithLeftCheckBoxBtn(String msg, String leftTxt, String txtIv, String modeType, YoneEventTipDialogVO.EventTipConstant tipRes, YoneTipDialogClickListener listener) {
        YOneEventMsgEvent event = buildTextCheckBoxBtn(msg, leftTxt, tipRes, listener);
        event.msg.setLeftTxt(txtIv);
        event.msg.setModeType(modeType);
        return event;
    }


    /**
     * leftIv is the image resource shown in iv_tip; a value of -1 leaves the image unset.
     */
    public static YOneEventMsgEvent buildIvBtn(String msg, int leftIv, YoneEventTipDialogVO.EventTipConstant tipRes, YoneTipDialogClickListener listener) {
        YOneEventMsgEvent event = new YOneEventMsgEvent(listener);
        YoneEventTipDialogVO postVO = new YoneEventTipDialogVO();
        postVO.setTipTxt(msg);
        postVO.setTipTxtRes(tipRes);
        postVO.build(YoneEventTipDialogVO.EventTipDescLayoutConstant.LAYOUT_IV, leftIv);
        event.msg = postVO;
        return event;


    }

    public static YOneEventMsgEvent buildIvBtnWithLeftBtn(String msg,int leftIv, String txtIv, YoneEventTipDialogVO.EventTipConstant tipRes, YoneTipDialogClickListener listener) {
        YOneEventMsgEvent event = buildIvBtn(msg, leftIv, tipRes, listener);
        event.msg.setLeftTxt(txtIv);
        return event;
    }

    @Override
    public String toString() {
        return "YOnePostMsgEvent{" +
                ", msg='" + msg + '\'' +
                '}';
    }
}
