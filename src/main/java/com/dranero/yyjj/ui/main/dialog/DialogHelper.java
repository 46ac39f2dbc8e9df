/*
 * Asks server endpoints which home-page popup to show and builds the matching dialog, with a
 * numeric status in the response choosing the dialog type. The version-code requests end the step
 * by posting an EventCenter event on the EventBus: TYPE_NEXT_DIALOG4 from the expiry window and
 * TYPE_NEXT_DIALOG5 from the poster, so a subscriber elsewhere can move on to the next popup.
 * Listener-based dialogs report their button and close taps through OnMainDialogListener. Those
 * handlers dismiss the dialog and then call stepNext, so the next step only follows the user's
 * choice.
 */
package com.dranero.yyjj.ui.main.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;

import com.dranero.yyjj.R;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.state.WeChatHelper;
import com.dranero.yyjj.ui.main.MainActivity;
import com.dranero.yyjj.ui.main.vo.DialogVo;
import com.dranero.yyjj.ui.main.vo.DialogVo2;
import com.dranero.yyjj.ui.sub.charge.ChargeActivity;
import com.dranero.yyjj.utils.DeviceUtils;
import com.dranero.yyjj.utils.point.PointUtils;
import com.dranero.yyjj.view.ImageDialog;
import com.zentazo.lib_base.eventBus.EventCenter;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * @des 首页弹窗辅助类
 */
public class DialogHelper {
    /**
     * Hands control back to the popup sequence through the bus; the status dialogs below call it
     * after dismissal, and also call it instead of showing anything when there is nothing to show.
     */
    private static void stepNext() {
        EventBus.getDefault().post(new EventCenter(EventCenter.TYPE_NEXT_DIALOG4));
    }

    //显示弹窗
    public static void showWindow(MainActivity mainActivity) {
        // The current version code is sent so the server can tailor which window status it
        // returns.
        Map<String, Object> map = new HashMap<>();
        map.put("version", DeviceUtils.getCurrentVersionCode(mainActivity));
        RetrofitRequest.sendGetRequest("/homepage/expire/window", map, new Subscriber<DialogVo>() {
            @Override
            public void onResult(DialogVo dialogVo) {
                int status = dialogVo.getStatus();
                String content = dialogVo.getContent();
                // Statuses 1, 2 and 4 use MainChargeDialog with content as title and content2 as
                // body. Statuses 3, 5 and 6 use MainSysDialog with content only, 7 passes the
                // whole response to the discount dialog, and 9 offers WeChat binding. Any other
                // value, including 8 which belongs to the poster endpoint, goes straight to the
                // next step.
                if (status == 1 || status == 2) {
                    showType12(mainActivity, content, dialogVo.getContent2());
                } else if (status == 3) {
                    showType3(mainActivity, content);
                } else if (status == 4) {
                    showType4(mainActivity, content, dialogVo.getContent2());
                } else if (status == 5 || status == 6) {
                    showType56(mainActivity, content);
                } else if (status == 7) {
                    showChargeDiscountDialog(mainActivity, dialogVo);
                } else if (status == 9) {
                    showType9(mainActivity);
                } else {
                    stepNext();
                }
            }
        });
    }

    //海报弹窗
    public static void showImageDialog(MainActivity mainActivity) {
        Map<String, Object> map = new HashMap<>();
        map.put("version", DeviceUtils.getCurrentVersionCode(mainActivity));
        RetrofitRequest.sendGetRequest("/homepage/activity/popups", map, new Subscriber<DialogVo>() {
            @Override
            public void onResult(DialogVo dialogVo) {
                // The poster needs both status 8 and a non-empty image URL; anything else advances
                // the sequence with TYPE_NEXT_DIALOG5 instead of showing an empty dialog.
                if (dialogVo.getStatus() == 8 && !TextUtils.isEmpty(dialogVo.getPopupsImgUrl())) {
                    new ImageDialog(mainActivity, dialogVo.getPopupsImgUrl(), dialogVo.getJumpLink()).show();
                } else {
                    EventBus.getDefault().post(new EventCenter(EventCenter.TYPE_NEXT_DIALOG5));
                }
            }

            @Override
            public void onAfterFailure(int resultCode, String msg) {
                // Failure also posts TYPE_NEXT_DIALOG5, so a network error cannot leave the popup
                // sequence waiting on this step.
                EventBus.getDefault().post(new EventCenter(EventCenter.TYPE_NEXT_DIALOG5));
            }
        });
    }

    //大学弹窗
    public static void showUnVipCollegeDialog(MainActivity mainActivity) {
        // No query parameters are sent here, unlike the other two requests, and nothing is posted
        // to the bus in either outcome.
        RetrofitRequest.sendGetRequest("/homepage/popups/info", null, new Subscriber<DialogVo2>() {
            @Override
            public void onResult(DialogVo2 dialogVo) {
                // An empty URL shows nothing, since ImageDialog has no image to load.
                if (!TextUtils.isEmpty(dialogVo.getPopupsUrl())) {
                    new ImageDialog(mainActivity, dialogVo.getPopupsUrl(), dialogVo.getJumpUrl()).show();
                }
            }

            @Override
            public void onAfterFailure(int resultCode, String msg) {

            }
        });
    }

    //###########################show###########################//
    //弹窗类型type=1,2
    private static void showType12(MainActivity mainActivity, String title, String content) {
        // Sends a point event tagged vip_dialog when the dialog is shown; the click handlers send
        // matching events for jump and close.
        PointUtils.send("vip_dialog", "会员剩余天数弹窗展示");
        new MainChargeDialog(mainActivity, title, content, new OnMainDialogListener() {
            @Override
            public void onBtnClick(Dialog dialog) {
                PointUtils.send("vip_dialog", "会员剩余天数弹窗点击跳转");
                dialog.dismiss();
                // The charge screen is started from the dialog's own context after dismissing.
                // stepNext still runs, so the sequence advances even though the user has left for
                // ChargeActivity.
                dialog.getContext().startActivity(new Intent(dialog.getContext(), ChargeActivity.class));
                stepNext();
            }

            @Override
            public void onCancelClick(Dialog dialog) {
                PointUtils.send("vip_dialog", "会员剩余天数弹窗点击关闭");
                dialog.dismiss();
                stepNext();
            }
        }).show();
    }

    //弹窗类型type=3
    private static void showType3(MainActivity mainActivity, String content) {
        // MainSysDialog renders content through Html.fromHtml with no empty check of its own, so
        // an empty message skips the dialog and advances here.
        if (TextUtils.isEmpty(content)) {
            stepNext();
            return;
        }
        PointUtils.send("vip_dialog", "新用户赠送剩余天数提醒弹窗展示");
        new MainSysDialog(mainActivity, content, R.mipmap.main_dialog_qr, false, new OnMainDialogListener() {
            @Override
            public void onBtnClick(Dialog dialog) {
                dialog.dismiss();
                stepNext();
            }

            @Override
            public void onCancelClick(Dialog dialog) {
                dialog.dismiss();
                stepNext();
            }
        }).show();
    }

    //弹窗类型type=9
    private static void showType9(MainActivity mainActivity) {
        UserConfig.getInstance().getSysConfig().getFreeVipDayNum();
        // TYPE_SHOW_BINDWX_DIALOG is posted before the dialog is built, so subscribers learn of
        // the binding prompt whether or not the user acts on it.
        EventBus.getDefault().post(new EventCenter(EventCenter.TYPE_SHOW_BINDWX_DIALOG));
        // This is the one MainSysDialog built with showCancel true. Types 3, 5 and 6 pass false
        // and can only be left through the main button, since MainSysDialog disables back and
        // outside-touch cancel.
        new MainSysDialog(mainActivity,
                "绑定微信 您可获得VIP体验权限",
                R.mipmap.main_dialog_ljbd, true, new OnMainDialogListener() {
            @Override
            public void onBtnClick(Dialog dialog) {
                // WeChat login is started before dismissing, and stepNext then runs without
                // waiting for its result.
                WeChatHelper.getInstance().loginByWx(mainActivity, false);
                dialog.dismiss();
                stepNext();
            }

            @Override
            public void onCancelClick(Dialog dialog) {
                dialog.dismiss();
                stepNext();
            }
        }).show();
    }

    //弹窗类型type=4
    private static void showType4(MainActivity mainActivity, String title, String content) {
        PointUtils.send("vip_dialog", "新用户试用过期弹窗展示");

        // This uses the same layout and flow as types 1 and 2; only the point-event labels differ.
        new MainChargeDialog(mainActivity, title, content, new OnMainDialogListener() {
            @Override
            public void onBtnClick(Dialog dialog) {
                PointUtils.send("vip_dialog", "新用户试用过期弹窗点击跳转");
                dialog.dismiss();
                dialog.getContext().startActivity(new Intent(dialog.getContext(), ChargeActivity.class));
                stepNext();
            }

            @Override
            public void onCancelClick(Dialog dialog) {
                PointUtils.send("vip_dialog", "新用户试用过期弹窗点击关闭");
                dialog.dismiss();
                stepNext();
            }
        }).show();
    }

    //弹窗类型type=5,6
    private static void showType56(MainActivity mainActivity, String content) {
        // Same empty-content guard as type 3, for the same Html.fromHtml reason.
        if (TextUtils.isEmpty(content)) {
            stepNext();
            return;
        }
        PointUtils.send("vip_dialog", "确认领取弹窗展示");

        new MainSysDialog(mainActivity, content, R.mipmap.main_dialog_qrlq, false, new OnMainDialogListener() {
            @Override
            public void onBtnClick(Dialog dialog) {
                dialog.dismiss();
                stepNext();
            }

            @Override
            public void onCancelClick(Dialog dialog) {
                dialog.dismiss();
                stepNext();
            }
        }).show();
    }

    //会员续费打折弹窗
    private static void showChargeDiscountDialog(MainActivity mainActivity, DialogVo dialogVo) {
        PointUtils.send("MainChargeDiscountDialog", "会员续费打折弹窗");
        // MainChargeDiscountDialog takes no OnMainDialogListener; it handles its own close and
        // charge navigation.
        new MainChargeDiscountDialog(mainActivity, dialogVo).show();
    }
//###########################show###########################//
}
