/*
 * Password reset screen. Four fields (phone, code, new password and its repeat) feed
 * LoginHelper.reset, which validates them, checks that the two passwords match, and closes this
 * activity on success. The code field's right-hand view joins the shared LoginHelper countdown and
 * ignores taps while it runs. Each field's listener caches its text and recolours the save button.
 */
package com.dranero.yyjj.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.base.BaseActivity;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.view.EditView;
import com.dranero.yyjj.view.TitleBarView;

public class ResetActivity extends BaseActivity {
    private TitleBarView titleBarView;
    private EditView edit_phone, edit_code, edit_password, edit_password2;
    private TextView btn_save, tv_back;
    private String edPhone, edCode, edPsd, edPsd2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset);
        initView();
    }

    private void initView() {
        titleBarView = findViewById(R.id.titleBarView);
        btn_save = findViewById(R.id.btn_save);
        tv_back = findViewById(R.id.tv_back);
        edit_phone = findViewById(R.id.edit_phone);
        // The lambda parameters shadow the fields, so this. is needed to store each text.
        edit_phone.addTextChangeListener(edPhone -> {
            this.edPhone = edPhone;
            checkBtnState();
        });

        edit_code = findViewById(R.id.edit_code);
        edit_code.addTextChangeListener(edCode -> {
            this.edCode = edCode;
            checkBtnState();
        });
        edit_password = findViewById(R.id.edit_password);
        edit_password.addTextChangeListener(edPsd -> {
            this.edPsd = edPsd;
            checkBtnState();
        });
        edit_password2 = findViewById(R.id.edit_password2);
        edit_password2.addTextChangeListener(edPsd2 -> {
            this.edPsd2 = edPsd2;
            checkBtnState();
        });

        titleBarView.showBack(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                ResetActivity.this.finish();
            }
        });
        tv_back.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                ResetActivity.this.finish();
            }
        });
        // Binding shows a countdown already started on the login or register screen.
        LoginHelper.getInstance().bindTimeView(edit_code.getRightView());
        edit_code.getRightView().setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (LoginHelper.getInstance().isTiming) {
                    return;
                }
                LoginHelper.getInstance().sendCode(edit_phone.getEditText());
            }
        });
        btn_save.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Values are read fresh from the fields at click time. The cached strings only
                // drive the button colour.
                LoginHelper.getInstance().reset(ResetActivity.this,edit_phone.getEditText(),edit_code.getEditText(),edit_password.getEditText(),edit_password2.getEditText());
            }
        });
    }

    /**
     * The active style needs all four values non-empty. Whether the passwords match is not checked
     * here but in LoginHelper.reset.
     */
    private void checkBtnState() {
        if (TextUtils.isEmpty(edPhone) || TextUtils.isEmpty(edCode) ||
                TextUtils.isEmpty(edPsd) || TextUtils.isEmpty(edPsd2)) {
            btn_save.setBackgroundResource(R.drawable.btn_bg_gray);
        } else {
            btn_save.setBackgroundResource(R.drawable.btn_bg);
        }
    }
}
