/*
 * Lets the user enter an invitation code and send it to the server. A tap on save rejects an empty
 * field with a toast; otherwise saveInviteCode posts the code as a URL-encoded query parameter. On
 * success the cached user info is refreshed and the screen closes; on failure the server's message
 * is shown in tv_error. If the cached user already has a code, initView shows it in a disabled
 * field and swaps the button background.
 */
package com.dranero.yyjj.ui.sub;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.dranero.yyjj.R;
import com.dranero.yyjj.base.BaseActivity;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.utils.ToastUtils;
import com.dranero.yyjj.view.TitleBarView;

public class SaveInviteCodeActivity extends BaseActivity {

    AppCompatEditText edit;
    TextView tv_error;
    TextView btn_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_invitecode);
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
        tv_error = findViewById(R.id.tv_error);
        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // getText returns an Editable; TextUtils.isEmpty treats null and zero length
                // alike, so a blank field never reaches the request, though a code of only spaces
                // does.
                if (TextUtils.isEmpty(edit.getText())) {
                    ToastUtils.show("请先填写邀请码");
                    return;
                }
                saveInviteCode(edit.getText().toString());
            }
        });
        // A non-null getUseInvitation means a code was already saved. setClickable(false) comes
        // after setOnClickListener because setting a listener makes the view clickable again.
        if(UserConfig.getInstance().getUserInfo().getUseInvitation()!=null){
            edit.setEnabled(false);
            btn_save.setClickable(false);
            edit.setText(UserConfig.getInstance().getUserInfo().getUseInvitation());
            btn_save.setBackgroundResource(R.drawable.sp_round_corner12_g);
        }

    }

    protected void saveInviteCode(String invite) {
        // Uri.encode keeps the code as one parameter value, e.g. "a b&c" is sent as "a%20b%26c";
        // the request body is null.
        RetrofitRequest.sendPostRequest("/invitation?invitation=" + Uri.encode(invite), null,
                new Subscriber<Object>() {
                    @Override
                    public void onResult(Object entity) {
                        UserConfig.getInstance().refreshUserInfo();
                        finish();
                    }

                    @Override
                    public void onAfterFailure(int code, String msg) {
                        super.onAfterFailure(code, msg);
                        // Only a non-empty message replaces tv_error's text, so an empty one
                        // leaves any earlier error showing.
                        if(!TextUtils.isEmpty(msg)){
                            tv_error.setText(msg);
                        }
                    }
                });
    }
}
