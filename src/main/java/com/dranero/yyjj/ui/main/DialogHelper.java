/*
 * Asks the server for the home-page expiry window and turns the returned status into a tip-dialog
 * request. showWindow sends a GET to the expiry-window path, and its Subscriber picks one of four
 * builders by status. Each builder posts a YOneEventMsgEvent on the default EventBus instead of
 * showing a dialog itself, so a subscriber such as MainActivity.msgPostDialogEvent builds and
 * shows it. Statuses 1, 2 and 4 give the right button an action that opens ChargeActivity, while
 * 3, 5 and 6 only dismiss.
 */
package com.dranero.yyjj.ui.main;

import android.app.Dialog;
import android.content.Intent;

import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.ui.main.vo.DialogVo;
import com.dranero.yyjj.ui.sub.charge.ChargeActivity;
import com.zentazo.lib_base.eventBus.YOneEventMsgEvent;
import com.zentazo.lib_base.eventBus.YOnePostResultDlg;
import com.zentazo.lib_base.eventBus.YoneEventTipDialogVO;

import org.greenrobot.eventbus.EventBus;

public class DialogHelper {

    public static void showWindow() {
        // No query parameters are sent, and the response arrives already typed as DialogVo in
        // onResult.
        RetrofitRequest.sendGetRequest("/homepage/expire/window", null, new Subscriber<DialogVo>() {
            @Override
            public void onResult(DialogVo dialogVo) {
                int status = dialogVo.getStatus();
                String content = dialogVo.getContent();
                // Status picks the dialog: 1 or 2 goes to showType12, 3 to showType3, 4 to
                // showType4, and 5 or 6 to showType56. Any other value, such as 0 or 7, posts
                // nothing.
                if (status == 1 || status == 2) {
                    showType12(content);
                } else if (status == 3) {
                    showType3(content);
                } else if (status == 4) {
                    showType4(content);
                } else if (status == 5 || status == 6) {
                    showType56(content);
                }
            }
        });
    }

    /**
     * 状态1、2
     */
    private static void showType12(String content) {
        // Only this variant uses the builder that also takes a left-button label, passed as the
        // third argument.
        EventBus.getDefault().post(YOneEventMsgEvent.buildTextBtnWithLeftBtn(content, "系统提醒", "取消", YoneEventTipDialogVO.EventTipConstant.TIPTXT_BUY, new YOnePostResultDlg.YoneTipDialogClickListener() {
            @Override
            public void onLeftClick(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(Dialog dialog) {
                dialog.dismiss();
                // The dialog is dismissed first, and its own context is then used to start
                // ChargeActivity, so no activity reference is held here.
                dialog.getContext().startActivity(new Intent(dialog.getContext(), ChargeActivity.class));
            }
        }));
    }

    /**
     * 状态3
     */
    private static void showType3(String content) {
        EventBus.getDefault().post(YOneEventMsgEvent.buildTextBtn(content, "系统提醒", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM, new YOnePostResultDlg.YoneTipDialogClickListener() {
            @Override
            public void onLeftClick(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(Dialog dialog) {
                dialog.dismiss();
            }
        }));
    }

    /**
     * 状态4
     */
    private static void showType4(String content) {
        // The right button does the same as in showType12, but this dialog is built without a
        // left-button label.
        EventBus.getDefault().post(YOneEventMsgEvent.buildTextBtn(content, "系统提醒", YoneEventTipDialogVO.EventTipConstant.TIPTXT_BUY, new YOnePostResultDlg.YoneTipDialogClickListener() {
            @Override
            public void onLeftClick(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(Dialog dialog) {
                dialog.dismiss();
                dialog.getContext().startActivity(new Intent(dialog.getContext(), ChargeActivity.class));
            }
        }));
    }

    /**
     * 状态5、6
     */
    private static void showType56(String content) {
        // Differs from showType3 only in the tip constant; both buttons just dismiss.
        EventBus.getDefault().post(YOneEventMsgEvent.buildTextBtn(content, "系统提醒", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRMGAIN, new YOnePostResultDlg.YoneTipDialogClickListener() {
            @Override
            public void onLeftClick(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(Dialog dialog) {
                dialog.dismiss();
            }
        }));
    }

}
