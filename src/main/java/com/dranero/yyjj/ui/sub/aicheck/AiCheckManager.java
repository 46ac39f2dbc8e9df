/*
 * Runs the AI account-diagnosis entry flow. checkIsNeedToken records a click event and asks the
 * server whether authorization is needed. If it is, a confirm dialog is posted on EventBus, and
 * confirming starts a Douyin authorize request; if not, the diagnosis web page opens at once. When
 * the authorization code comes back, AuthCode sends it to the server and opens the same page on
 * success. The shared instance holds no state beyond the page URL constant.
 */
package com.dranero.yyjj.ui.sub.aicheck;

import android.app.Activity;
import android.app.Dialog;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.dranero.yyjj.base.WebViewActivity;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.utils.point.PointUtils;
import com.zentazo.edit_platform.env.BaseConstants;
import com.zentazo.lib_base.eventBus.YOneEventMsgEvent;
import com.zentazo.lib_base.eventBus.YOnePostResultDlg;
import com.zentazo.lib_base.eventBus.YoneEventTipDialogVO;

import org.greenrobot.eventbus.EventBus;

public class AiCheckManager {

    /**
     * Created on the first getManager call; because the class has no instance fields, every caller
     * gets the same stateless helper.
     */
    private static AiCheckManager manager;

    public static AiCheckManager getManager() {
        if (manager == null) {
            manager = new AiCheckManager();
        }
        return manager;
    }

    /**
     * Chosen once, at class initialization, from the debug flag; both the no-authorization path
     * and the post-authorization path open this page.
     */
    static final String aiCheckUrl = BaseConstants.isDebug ? "http://testact.aicheck.example/#/aiCheck" : "https://act.aicheck.example/#/aiCheck";

    public void checkIsNeedToken(Activity activity) {

        PointUtils.send("btn_aicheck","点击账号诊断按钮");

        // A true result means the server holds no usable token, so the user must go through
        // authorization before the page can open.
        RetrofitRequest.sendGetRequest("/douyin/check/access/token", null, new Subscriber<Boolean>() {
            @Override
            public void onResult(Boolean needAuth) {
                if (needAuth) {
                    showAgreeDialog(activity);
                } else {
                    WebViewActivity.open(activity,aiCheckUrl,true);
                }
            }
        });
    }

    private void showAgreeDialog(Activity activity) {
        // The dialog is described as an event on the default EventBus instead of being built here.
        // The left button only closes it; the right button closes it and then starts
        // authorization.
        EventBus.getDefault().post(YOneEventMsgEvent.buildTextBtnWithLeftBtn("AI账号诊断需要获取抖音官方平台授权，授权通过即可生成诊断报告服务，点击\"确认\"即视为同意上述内容", "温馨提示", "取消", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM, new YOnePostResultDlg.YoneTipDialogClickListener() {
            @Override
            public void onLeftClick(Dialog dlg) {
                dlg.dismiss();
            }

            @Override
            public void onRightClick(Dialog dlg) {
                dlg.dismiss();
                openDy(activity);
            }
        }));
    }

    private void openDy(Activity activity) {
        DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create(activity);
        Authorization.Request request = new Authorization.Request();
        // Comma-separated permission scopes for the request. The result does not return here; its
        // code must later reach AuthCode.
        request.scope = "user_info,data.external.user,data.external.fans_source,data.external.fans_favourite";
        douYinOpenApi.authorize(request);
    }


    public void AuthCode(Activity activity, String code) {
        // The code goes into the query string as given. On success the response body is ignored
        // and the page opens; on failure only the base handling runs, so the page stays closed.
        RetrofitRequest.sendPostRequest(String.format("/douyin/authorization/code?code=%s", code), null, new Subscriber<Object>() {
            @Override
            public void onResult(Object result) {
                WebViewActivity.open(activity,aiCheckUrl,true);
            }

            @Override
            public void onAfterFailure(int msgCode, String msg) {
                super.onAfterFailure(msgCode, msg);
            }
        });
    }
}
