/*
 * Handles account deletion. The user must tick the notice checkbox and confirm in a dialog, and
 * then a POST to "/cancel" is sent. On success the cached user data is cleared, LoginActivity is
 * started, a TYPE_CANCEL_ACCOUNT event is posted on the default EventBus, and this screen
 * finishes. The cancel text link opens the deletion notice in WebViewActivity and does not cancel
 * anything itself.
 */
package com.dranero.yyjj.ui.sub;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.dranero.yyjj.R;
import com.dranero.yyjj.base.BaseActivity;
import com.dranero.yyjj.base.WebViewActivity;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.ui.login.LoginActivity;
import com.dranero.yyjj.utils.ToastUtils;
import com.zentazo.lib_base.eventBus.EventCenter;
import com.dranero.yyjj.view.TitleBarView;

import org.greenrobot.eventbus.EventBus;

public class LogoutActivity extends BaseActivity {
    TitleBarView titleBarView;
    /**
     * Gates the logout button; its state is read only at the moment the button is tapped.
     */
    AppCompatCheckBox checkBox;
    TextView tv_cancel, btn_logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_out);
        initView();

    }

    private void initView() {
        titleBarView = findViewById(R.id.titleBarView);
        checkBox = findViewById(R.id.checkBox);
        tv_cancel = findViewById(R.id.tv_cancel);
        btn_logout = findViewById(R.id.btn_logout);
        titleBarView.showBack(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                finish();
            }
        });
        tv_cancel.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                WebViewActivity.open(LogoutActivity.this, "https://portal.example/docs/cancel.html", "注销提醒");
            }
        });
        btn_logout.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // An unchecked box stops here with a toast, and no dialog is built.
                if (checkBox.isChecked()) {
                    new AlertDialog.Builder(LogoutActivity.this)
                            .setTitle("提示")
                            .setMessage("确定要注销账号?")
                            .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // cancelAccount only starts the request, so the dialog closes
                                    // at once, before any response arrives.
                                    cancelAccount();
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                } else {
                    ToastUtils.show("请先同意账号注销须知");
                }
            }
        });
    }

    private void cancelAccount() {
        RetrofitRequest.sendPostRequest("/cancel", null, new Subscriber<Object>() {
            @Override
            public void onResult(Object o) {
                // Runs only after the server accepts the request. The local session is cleared
                // before LoginActivity is started and before the event is posted.
                UserConfig.getInstance().clear();
                startActivity(new Intent(LogoutActivity.this, LoginActivity.class));
                EventBus.getDefault().post(new EventCenter(EventCenter.TYPE_CANCEL_ACCOUNT));
                finish();
            }
        });
    }
}
