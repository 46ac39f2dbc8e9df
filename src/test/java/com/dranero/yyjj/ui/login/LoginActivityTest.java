package com.dranero.yyjj.ui.login;

import android.os.Looper;
import android.widget.CheckBox;

import com.dranero.yyjj.R;
import com.dranero.yyjj.config.UserConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** WeChat login while no WeChat sign-in is there: the user stays logged out on this screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void wxLoginAnswersNotSignedIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);

        login.findViewById(R.id.btn_wx_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("微信登录失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertFalse(UserConfig.isLogin());
    }
}
