package com.dranero.yyjj.ui.login;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.ServerTest;
import com.dranero.yyjj.config.SysConfig;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.ui.main.MainActivity;
import com.dranero.yyjj.view.EditView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone login with the server's SMS code, register, password reset and WeChat login. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTest {
    private static final String PHONE = "13800000001";

    @Test
    public void phoneLoginNeedsTheAgreementAndTheIssuedCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditView phone = login.findViewById(R.id.edit_phone);
        EditView code = login.findViewById(R.id.edit_code);
        CheckBox agree = login.findViewById(R.id.checkBox);
        phone.setText(PHONE);
        TextView getCode = code.getRightView();
        getCode.performClick();
        await(() -> getCode.getText().toString().endsWith("s后重发"));
        String issued = server.accountApi.codes.get(PHONE);
        assertEquals(6, issued.length());

        agree.setChecked(false);
        code.setText(issued);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请先勾选同意用户协议", ShadowToast.getTextOfLatestToast());

        agree.setChecked(true);
        code.setText(issued.equals("000000") ? "111111" : "000000");
        pastDoubleClickGuard();
        login.findViewById(R.id.btn_login).performClick();
        awaitToast("验证码错误");
        assertFalse(login.isFinishing());
        assertFalse(UserConfig.isLogin());

        code.setText(issued);
        pastDoubleClickGuard();
        login.findViewById(R.id.btn_login).performClick();
        await(login::isFinishing);
        assertEquals(MainActivity.class.getName(), next(login));
        await(() -> UserConfig.getInstance().getUserInfo() != null);
        assertEquals("用户0001", UserConfig.getInstance().getUserInfo().getNickname());
        assertTrue(server.tokens.get(UserConfig.getInstance().getToken()) == server.accounts.get(PHONE));
    }

    @Test
    public void registerFollowsTheInvitationSettingAndResetKeepsThePassword() throws Exception {
        SysConfig config = new SysConfig();
        config.setIsInvitation(0);
        UserConfig.getInstance().setSysConfig(config);
        RegisterActivity hidden = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertEquals(View.GONE, hidden.findViewById(R.id.edit_inviteCode).getVisibility());

        AppServer.Account inviter = server.account("13800000009");
        String code = server.accountApi.profile(inviter).invitation;
        config.setIsInvitation(1);
        config.setInvitation(code);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        EditView invite = register.findViewById(R.id.edit_inviteCode);
        assertEquals(View.VISIBLE, invite.getVisibility());
        assertEquals(code, invite.getEditText());
        ((EditView) register.findViewById(R.id.edit_phone)).setText(PHONE);
        ((EditView) register.findViewById(R.id.edit_code)).setText("123456");
        server.accountApi.codes.put(PHONE, "123456");
        register.findViewById(R.id.btn_register).performClick();
        await(register::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertTrue(UserConfig.isLogin());
        assertEquals(code, server.accounts.get(PHONE).info.getString("useInvitation"));

        ResetActivity reset = Robolectric.buildActivity(ResetActivity.class).setup().get();
        ((EditView) reset.findViewById(R.id.edit_phone)).setText(PHONE);
        ((EditView) reset.findViewById(R.id.edit_code)).setText("654321");
        ((EditView) reset.findViewById(R.id.edit_password)).setText("secret1");
        ((EditView) reset.findViewById(R.id.edit_password2)).setText("secret1");
        server.accountApi.codes.put(PHONE, "654321");
        reset.findViewById(R.id.btn_save).performClick();
        await(reset::isFinishing);
        assertEquals("secret1", server.accountApi.profile(server.accounts.get(PHONE)).password);
    }

    /** WeChat login while no WeChat sign-in is there: the user stays logged out on this screen. */
    @Test
    public void wxLoginAnswersNotSignedIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);

        login.findViewById(R.id.btn_wx_login).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("微信登录失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertFalse(UserConfig.isLogin());
    }
}
