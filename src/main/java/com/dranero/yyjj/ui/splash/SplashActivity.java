/*
 * Runs the launch sequence. It fetches the system config for this install's channel, stores it in
 * UserConfig, then either asks for privacy consent or goes straight on. toNext initialises the
 * UMConfigure analytics and WeChat share setup. It then sends a logged-out user to LoginActivity
 * or asks UserConfig to refresh a logged-in user's info. toMain is called only from onEvent, so
 * the refresh path leaves this screen only when a TYPE_USER_INFO event arrives.
 */
package com.dranero.yyjj.ui.splash;

import android.content.Intent;
import android.os.Bundle;

import com.dranero.yyjj.MyApplication;
import com.dranero.yyjj.R;
import com.dranero.yyjj.base.BaseActivity;
import com.dranero.yyjj.config.SysConfig;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.ui.login.LoginActivity;
import com.dranero.yyjj.ui.main.MainActivity;
import com.dranero.yyjj.utils.DeviceUtils;
import com.zentazo.lib_base.eventBus.EventCenter;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.zentazo.edit_platform.env.BaseConstants;
import com.zentazo.edit_platform.util.MMKVS;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getLoginFront();
    }

    private void getLoginFront() {
        Map<String, Object> params = new HashMap<>();
        params.put("channel", DeviceUtils.getChannelName(this));
        // show is called only from onResult, so the consent check and everything after it wait for
        // this config request to succeed.
        RetrofitRequest.sendGetRequest("/app/sys/config", params, new Subscriber<SysConfig>() {
            @Override
            public void onResult(SysConfig o) {
                UserConfig.getInstance().setSysConfig(o);
                show();
            }
        });
    }

    private void show() {
        // The null default means only a missing key opens the dialog; the stored value itself is
        // never compared.
        if (MMKVS.getUserMmkv().decodeString("agree_yin_si", null) == null) {
            showAgree();
        } else {//隐私政策同意后执行
            toNext();

        }

    }

    private void showAgree() {

        new AgreeDialog(this, new AgreeDialog.ClickListener() {
            @Override
            public void doConfirm() {
                toNext();

            }

        }).show();
    }

    private void toNext() {
        //友盟
        UMConfigure.init(MyApplication.application, getString(R.string.um_key), "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
        UMConfigure.setLogEnabled(BaseConstants.isDebug);
        //微信
        PlatformConfig.setWeixin(getResources().getString(R.string.wx_id), getResources().getString(R.string.wx_secret));
        PlatformConfig.setWXFileProvider(getPackageName() + ".fileprovider");
        DeviceUtils.getCurrentVersionName(SplashActivity.this);
        if (UserConfig.isLogin()) {
            // Nothing navigates here; onEvent calls toMain when the TYPE_USER_INFO event comes
            // back.
            UserConfig.getInstance().refreshUserInfo();
        } else {
            toLogin();
        }
    }

    private void toMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    protected void toLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }


    @Override
    public void onEvent(EventCenter event) {
        if (event.getEventType() == EventCenter.TYPE_USER_INFO) {
            toMain();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
