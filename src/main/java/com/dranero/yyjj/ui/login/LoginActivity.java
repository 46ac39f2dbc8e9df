/*
 * Runs the phone-and-code login screen. It wires the input fields, a privacy-consent check box,
 * two WeChat buttons and links to the register and reset screens, and hands the requests
 * themselves to the shared LoginHelper singleton. Every login button first requires the check box
 * to be ticked. On success, whether from LoginHelper.login or from a RESULT_OK returned by the
 * register screen, it starts MainActivity when the static MainActivity.mainActivity is null, or
 * otherwise posts a TYPE_LOGIN_BACK event to the existing one, and then finishes. The hardware
 * back key is swallowed, so with no main screen behind it the user cannot back out of this screen.
 */
package com.dranero.yyjj.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.dranero.yyjj.R;
import com.dranero.yyjj.base.BaseActivity;
import com.dranero.yyjj.base.WebViewActivity;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.state.WeChatHelper;
import com.dranero.yyjj.ui.main.MainActivity;
import com.dranero.yyjj.utils.ToastUtils;
import com.zentazo.lib_base.eventBus.EventCenter;
import com.dranero.yyjj.view.EditView;
import com.dranero.yyjj.view.TitleBarView;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseActivity {
    private TitleBarView titleBarView;
    private EditView edit_phone, edit_code;
    private CheckBox checkBox;
    private TextView btn_wx_login, tv_privacy, btn_login;
    private RelativeLayout rl_register;
    private ImageView iv_showPassword, btn_wx;
    private TextView tv_reset;
    /**
     * Latest texts reported by the phone and code field listeners. They stay null until a field
     * first changes and are read only by checkLoginEdit; textPsd holds the verification-code
     * field's text.
     */
    private String textPhone, textPsd;
    /**
     * Assigned in initResult during onCreate. Click listeners only fire after creation, so the
     * register click always finds it set.
     */
    ActivityResultLauncher<Intent> intentActivityResultLauncher;

    public static void open(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        // Registration has to happen during creation because the Activity Result API throws if a
        // launcher is registered after the activity reaches STARTED.
        initResult();
    }

    private void initView() {
        titleBarView = findViewById(R.id.titleBarView);
        // The back arrow is offered only when a main screen already exists; on a first launch
        // there is nothing to return to.
        if (MainActivity.mainActivity != null) {
            titleBarView.showBack(new OnSafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    LoginActivity.this.finish();
                }
            });
        }
        edit_phone = findViewById(R.id.edit_phone);
        edit_code = findViewById(R.id.edit_code);
        iv_showPassword = findViewById(R.id.iv_showPassword);
        checkBox = findViewById(R.id.checkBox);
        // The check box is preset only when a system config is loaded and its isOpen is 1, and it
        // is then ticked exactly when isPrivacy is 1. For example, isOpen 1 with isPrivacy 0
        // leaves it unticked, and isOpen 0 keeps the layout default.
        if (UserConfig.getInstance().getSysConfig() != null) {
            if (UserConfig.getInstance().getSysConfig().getIsOpen() == 1) {
                checkBox.setChecked(UserConfig.getInstance().getSysConfig().getIsPrivacy() == 1);
            }
        }

        tv_privacy = findViewById(R.id.tv_privacy);
        btn_login = findViewById(R.id.btn_login);
        rl_register = findViewById(R.id.rl_register);
        tv_reset = findViewById(R.id.tv_reset);
        btn_wx_login = findViewById(R.id.btn_wx_login);
        btn_wx = findViewById(R.id.btn_wx);
        createPrivacy(tv_privacy);
        // Registration goes through the result launcher so that a sign-up finishing with RESULT_OK
        // also completes this login flow.
        rl_register.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                //页面回调
                intentActivityResultLauncher.launch(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
        tv_reset.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Reset returns no result; the user comes back to this screen and logs in.
                startActivity(new Intent(LoginActivity.this, ResetActivity.class));
            }
        });
        btn_login.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Consent is checked at click time whatever colour the button shows, because
                // checkLoginEdit only changes the background.
                if (!checkBox.isChecked()) {
                    ToastUtils.show("请先勾选同意用户协议");
                    return;
                }

                // Argument order matters here: LoginHelper.login takes the code before the phone
                // number.
                LoginHelper.getInstance().login(LoginActivity.this, edit_code.getEditText(), edit_phone.getEditText());
            }
        });
        // LoginHelper keeps one countdown for all screens, so binding lets a countdown started on
        // another screen keep showing on this field.
        LoginHelper.getInstance().bindTimeView(edit_code.getRightView());
        edit_code.getRightView().setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Taps are ignored while the shared countdown runs, so no second code is requested
                // before it ends.
                if (LoginHelper.getInstance().isTiming) {
                    return;
                }
                LoginHelper.getInstance().sendCode(edit_phone.getEditText());
            }
        });

        edit_phone.addTextChangeListener(new EditView.OnTextChanged() {
            @Override
            public void onChange(String text) {
                textPhone = text;
                checkLoginEdit();
            }
        });
        edit_code.addTextChangeListener(new EditView.OnTextChanged() {
            @Override
            public void onChange(String text) {
                textPsd = text;
                checkLoginEdit();
            }
        });
        // Both WeChat buttons run the same consent check and the same loginByWx call.
        btn_wx_login.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (!checkBox.isChecked()) {
                    ToastUtils.show("请先勾选同意用户协议");
                    return;
                }
                WeChatHelper.getInstance().loginByWx(LoginActivity.this, true);
            }
        });
        btn_wx.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (!checkBox.isChecked()) {
                    ToastUtils.show("请先勾选同意用户协议");
                    return;
                }
                WeChatHelper.getInstance().loginByWx(LoginActivity.this, true);
            }
        });
    }

    /**
     * Only restyles the button: active when consent is ticked and both fields are non-empty, grey
     * otherwise. It is called from the two text listeners, so the check box is read as of the last
     * edit.
     */
    private void checkLoginEdit() {
        if (checkBox.isChecked() && !TextUtils.isEmpty(textPhone) && !TextUtils.isEmpty(textPsd)) {
            btn_login.setBackgroundResource(R.drawable.btn_bg);
        } else {
            btn_login.setBackgroundResource(R.drawable.btn_bg_gray);
        }
    }

    /**
     * Only RESULT_OK is handled; a cancelled or backed-out registration leaves this screen open.
     */
    private void initResult() {
        intentActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            // Same branch as the success path in LoginHelper.login: start the main
                            // screen if none exists, otherwise notify the live one by event, then
                            // close this screen.
                            if (MainActivity.mainActivity == null) {
                                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                            } else {
                                EventBus.getDefault().post(new EventCenter(EventCenter.TYPE_LOGIN_BACK));
                            }
                            LoginActivity.this.finish();
                        }
                    }
                });
    }

    /**
     * Makes the two bracketed titles in the consent sentence tappable and coloured; each opens its
     * page in WebViewActivity with a matching title.
     */
    private void createPrivacy(TextView textView) {
        String key = "勾选代表同意《用户协议》和《隐私政策》";
        SpannableString spannableString = new SpannableString(key);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                String url = "https://app.example/yyjj/agreement.html";
                WebViewActivity.open(LoginActivity.this, url, "用户协议");
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                String url = "https://app.example/yyjj/privacy.html";
                WebViewActivity.open(LoginActivity.this, url, "隐私政策");
            }
        };
        // Offsets count characters with an exclusive end. In the 19-character sentence, 《 of
        // 《用户协议》 sits at index 6 and its closing 》 at 11, hence 6 to 12; 《隐私政策》 spans 13 to 18,
        // hence 13 to 19. Any edit to the sentence needs new offsets.
        spannableString.setSpan(clickableSpan, 6, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.privacy)), 6, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickableSpan2, 13, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.privacy)), 13, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        // Without LinkMovementMethod the clickable spans would not receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // The back key is swallowed on the login screen
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
