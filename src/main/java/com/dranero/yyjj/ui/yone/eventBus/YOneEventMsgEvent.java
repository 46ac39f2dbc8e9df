/*
 * Builds event objects that pair a tip-dialog description with the click listener the dialog
 * should report to. Each factory creates a new YoneEventTipDialogVO, sets its tip text and
 * EventTipConstant, then calls build with either the text layout and button text or the image
 * layout and an image resource. The WithLeftBtn variants call those factories first and then add
 * left button text to the same dialog object. The listener is fixed at construction and only
 * readable, while msg is a public field.
 */
package com.dranero.yyjj.ui.yone.eventBus;

import com.dranero.yyjj.ui.yone.tip.YOnePostResultDlg;
import com.dranero.yyjj.ui.yone.tip.YoneEventTipDialogVO;

/**
 * 消息事件载体类
 */
public class YOneEventMsgEvent {
    /**
     * Filled by every static factory right after construction, so an event obtained from this
     * class always carries its dialog description.
     */
    public YoneEventTipDialogVO msg;
    private final YOnePostResultDlg.YoneTipDialogClickListener clickListener;

    /**
     * Private, so instances come only from the build methods below, which always set msg and the
     * listener together.
     */
    private YOneEventMsgEvent(YOnePostResultDlg.YoneTipDialogClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public YOnePostResultDlg.YoneTipDialogClickListener getClickListener() {
        return clickListener;
    }

    /**
     * 建造 文字按钮 框
     */
    public static YOneEventMsgEvent buildTextBtn(String tipTxt, String btnTxt, YoneEventTipDialogVO.EventTipConstant eventTipConstant, YOnePostResultDlg.YoneTipDialogClickListener clickListener) {
        YOneEventMsgEvent msgEvent = new YOneEventMsgEvent(clickListener);
        YoneEventTipDialogVO dialogVO = new YoneEventTipDialogVO();
        dialogVO.setTipTxt(tipTxt);
        dialogVO.setTipTxtRes(eventTipConstant);
        dialogVO.build(YoneEventTipDialogVO.EventTipDescLayoutConstant.LAYOUT_TXT, btnTxt);
        msgEvent.msg = dialogVO;
        return msgEvent;
    }


    /**
     * 建造 文字按钮 框（带左侧按钮）
     */
    public static YOneEventMsgEvent buildTextBtnWithLeftBtn(String tipTxt, String btnTxt, String leftTxt, YoneEventTipDialogVO.EventTipConstant eventTipConstant, YOnePostResultDlg.YoneTipDialogClickListener clickListener) {
        // Reuses buildTextBtn so the text layout, tip resource and listener are set exactly as for
        // the plain case; only the left button text is added afterwards.
        YOneEventMsgEvent dialogVO = buildTextBtn(tipTxt, btnTxt, eventTipConstant, clickListener);
        dialogVO.msg.setLeftTxt(leftTxt);
        return dialogVO;
    }


    /**
     * 建造 图标按钮 框
     */
    public static YOneEventMsgEvent buildIvBtn(String tipTxt, int imgRes, YoneEventTipDialogVO.EventTipConstant eventTipConstant, YOnePostResultDlg.YoneTipDialogClickListener clickListener) {
        YOneEventMsgEvent msgEvent = new YOneEventMsgEvent(clickListener);
        YoneEventTipDialogVO dialogVO = new YoneEventTipDialogVO();
        dialogVO.setTipTxt(tipTxt);
        dialogVO.setTipTxtRes(eventTipConstant);
        dialogVO.build(YoneEventTipDialogVO.EventTipDescLayoutConstant.LAYOUT_IV, imgRes);
        msgEvent.msg = dialogVO;
        return msgEvent;
    }

    /**
     * Image-layout counterpart of buildTextBtnWithLeftBtn: the image event is built first, then
     * the left button text is set on its dialog.
     */
    public static YOneEventMsgEvent buildIvBtnWithLeftBtn(String tipTxt, int imgRes, String leftTxt, YoneEventTipDialogVO.EventTipConstant eventTipConstant, YOnePostResultDlg.YoneTipDialogClickListener clickListener) {
        YOneEventMsgEvent msgEvent = buildIvBtn(tipTxt, imgRes, eventTipConstant, clickListener);
        msgEvent.msg.setLeftTxt(leftTxt);
        return msgEvent;
    }

    @Override
    public String toString() {
        return "YOnePostMsgEvent{" +
                ", msg='" + msg + '\'' +
                '}';
    }

}
