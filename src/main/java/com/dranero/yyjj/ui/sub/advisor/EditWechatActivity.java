/*
 * Lets the user enter their own WeChat number and posts it to /app/sub/wxnum, closing the screen
 * on success. The confirm button rejects empty input with a toast. saveWechat shows a loading
 * indicator, which both the success and the failure callback hide again.
 */
package com.dranero.yyjj.ui.sub.advisor;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.dranero.yyjj.R;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.utils.ToastUtils;
import com.dranero.yyjj.view.TitleBarView;
import com.zentazo.lib_base.YOneBaseActivity;

/**
 * 设置自己的微信号
 */
public class EditWechatActivity extends YOneBaseActivity {

    AppCompatEditText edit;
    TextView btn_confim;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_wechat);
        initView();
    }

    private void initView() {
        TitleBarView titleBarView = findViewById(R.id.titleBarView);
        titleBarView.showBack(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                finish();
            }
        });
        edit = findViewById(R.id.edit);
        btn_confim = findViewById(R.id.btn_confim);
        btn_confim.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // TextUtils.isEmpty covers both null and zero-length text; whitespace-only input
                // passes and is sent as typed.
                if (TextUtils.isEmpty(edit.getText())) {
                    ToastUtils.show("请先输入微信号");
                    return;
                }
                String wechat = edit.getText().toString();
                saveWechat(wechat);
            }
        });

    }

    private void saveWechat(String wechat) {
        showLoading();
        // The number travels in the query string, so Uri.encode escapes reserved characters: for
        // example "a b&c" is sent as wxNum=a%20b%26c. The request body is null.
        RetrofitRequest.sendPostRequest(String.format("/app/sub/wxnum?wxNum=%s", Uri.encode(wechat)), null, new Subscriber<Object>() {
            @Override
            public void onResult(Object o) {
                hideLoading();
                finish();
            }

            @Override
            public void onAfterFailure(int resultCode, String msg) {
                // On failure the screen stays open with the typed text still in the field, so the
                // user can confirm again.
                super.onAfterFailure(resultCode, msg);
                hideLoading();
            }
        });
    }
}
