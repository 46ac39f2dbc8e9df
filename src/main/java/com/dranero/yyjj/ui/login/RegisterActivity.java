/*
 * Sign-up screen that collects a phone number, a code and, depending on the system config, an
 * invitation code. It passes them to LoginHelper.register, which on success finishes this activity
 * with RESULT_OK for LoginActivity's launcher. It shares LoginHelper's countdown and send-code
 * behaviour with the other two screens. The button colour shows whether all values are filled, but
 * the click always calls register, which does its own checks.
 */
package com.dranero.yyjj.ui.login;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.base.BaseActivity;
import com.dranero.yyjj.config.SysConfig;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.view.EditView;
import com.dranero.yyjj.view.TitleBarView;

public class RegisterActivity extends BaseActivity {
    private TitleBarView titleBarView;
    private EditView edit_phone, edit_code, edit_inviteCode;
    private TextView btn_register, tv_login;
    private String edPhone, edCode, edInvite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
    }

    private void initView() {
        titleBarView = findViewById(R.id.titleBarView);
        titleBarView.showBack(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                RegisterActivity.this.finish();
            }
        });
        edit_phone = findViewById(R.id.edit_phone);
        // The lambda parameters shadow the fields, so this. is needed to store the texts.
        edit_phone.addTextChangeListener(edPhone -> {
            this.edPhone = edPhone;
            checkBtnState();
        });
        edit_code = findViewById(R.id.edit_code);
        edit_code.addTextChangeListener(edCode -> {
            this.edCode = edCode;
            checkBtnState();
        });
        edit_inviteCode = findViewById(R.id.edit_inviteCode);
        SysConfig sysConfig = UserConfig.getInstance().getSysConfig();
        // An isInvitation of 0 hides the invitation field; any other value shows it.
        if (sysConfig.getIsInvitation() == 0) {
            edit_inviteCode.setVisibility(View.GONE);
        } else {
            edit_inviteCode.setVisibility(View.VISIBLE);
        }
        // A preset invitation from the config is filled in and locked, and edInvite is set
        // directly. Only when there is no preset does typing in the field feed edInvite.
        if (TextUtils.isEmpty(sysConfig.getInvitation())) {
            edit_inviteCode.addTextChangeListener(edInvite -> {
                this.edInvite = edInvite;
                checkBtnState();
            });
        } else {
            edInvite = sysConfig.getInvitation();
            edit_inviteCode.setText(edInvite);
            edit_inviteCode.notEnable();
        }
        btn_register = findViewById(R.id.btn_register);
        tv_login = findViewById(R.id.tv_login);

        LoginHelper.getInstance().bindTimeView(edit_code.getRightView());
        edit_code.getRightView().setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // While the shared countdown runs, taps on the send view are ignored.
                if (LoginHelper.getInstance().isTiming) {
                    return;
                }
                LoginHelper.getInstance().sendCode(edit_phone.getEditText());
            }
        });
        btn_register.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // edInvite is passed rather than the field's text, so it is either the preset code
                // or the last typed value; register drops it when blank.
                LoginHelper.getInstance().register(RegisterActivity.this, edit_phone.getEditText(), edit_code.getEditText(), edInvite);
            }
        });
        tv_login.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                finish();
            }
        });
    }

    /**
     * The active style needs phone, code and invitation all non-empty, and it pairs black text
     * with the active background and white text with the grey one.
     */
    private void checkBtnState() {
        if (TextUtils.isEmpty(edPhone) || TextUtils.isEmpty(edCode) || TextUtils.isEmpty(edInvite)) {
            btn_register.setBackgroundResource(R.drawable.btn_bg_gray);
            btn_register.setTextColor(Color.WHITE);
        } else {
            btn_register.setBackgroundResource(R.drawable.btn_bg);
            btn_register.setTextColor(Color.BLACK);
        }
    }

}
