/*
 * Lets the user edit their nickname. The field starts with the nickname cached in UserConfig, the
 * clear icon empties it, and save posts the new name to the server. A loading indicator covers the
 * request. On success the cached user info is refreshed, a toast confirms and the screen closes.
 * On failure only the indicator is hidden, so the user stays on the screen and can retry.
 */
package com.dranero.yyjj.ui.sub;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.alibaba.fastjson2.JSONObject;
import com.dranero.yyjj.R;
import com.dranero.yyjj.base.BaseActivity;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.utils.ToastUtils;
import com.dranero.yyjj.view.TitleBarView;

public class ChangeNameActivity extends BaseActivity {
    private AppCompatEditText editText;
    private TextView btn_save;
    private ImageView iv_clear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_name);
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
        editText = findViewById(R.id.editText);
        btn_save = findViewById(R.id.btn_save);
        iv_clear = findViewById(R.id.iv_clear);

        // Precondition: UserConfig must already hold user info, since getNickname is called on it
        // directly.
        editText.setText(UserConfig.getInstance().getUserInfo().getNickname());

        iv_clear.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                editText.setText("");
            }
        });
        btn_save.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // TextUtils.isEmpty rejects only a zero-length field, so a name made of spaces
                // still passes and is sent exactly as typed.
                if (TextUtils.isEmpty(editText.getText())) {
                    ToastUtils.show("昵称不能为空");
                    return;
                }
                saveNickName(editText.getText().toString());
            }
        });
    }

    private void saveNickName(String name) {
        showLoading();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", name);

        RetrofitRequest.sendPostRequest("/info", jsonObject, new Subscriber<Object>() {
            @Override
            public void onResult(Object o) {
                hideLoading();
                UserConfig.getInstance().refreshUserInfo();
                ToastUtils.show("修改成功");
                finish();
            }

            @Override
            public void onAfterFailure(int code, String msg) {
                // super runs first so any failure handling in the base Subscriber still happens;
                // hideLoading then clears the indicator started by showLoading.
                super.onAfterFailure(code, msg);
                hideLoading();
            }
        });
    }
}
