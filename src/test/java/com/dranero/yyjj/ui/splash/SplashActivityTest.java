package com.dranero.yyjj.ui.splash;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.dranero.yyjj.R;
import com.dranero.yyjj.ServerTest;
import com.dranero.yyjj.Wait;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.ui.main.MainActivity;
import com.dranero.yyjj.ui.login.LoginActivity;
import com.zentazo.edit_platform.util.MMKVS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start path: config from the server, consent on the first start, then login or, signed in, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends ServerTest {

    private static Dialog awaitDialog() throws InterruptedException {
        for (Wait wait = new Wait(); wait.on(); ) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(50);
        }
        throw Wait.failed("a dialog");
    }

    @Test
    public void firstStartAsksConsentAndAgreeingStoresItAndOpensLogin() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = awaitDialog();
        assertTrue(dialog instanceof AgreeDialog);
        assertNull(shadowOf(splash).getNextStartedActivity());

        dialog.findViewById(R.id.tv_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("agree", MMKVS.getUserMmkv().decodeString("agree_yin_si", null));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storedConsentSkipsTheDialog() throws Exception {
        MMKVS.getUserMmkv().encode("agree_yin_si", "agree");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void returningUserOpensMainAndAnExpiredTokenOpensLogin() throws Exception {
        MMKVS.getUserMmkv().encode("agree_yin_si", "agree");
        server.account("13800000001").info.put("nickname", "老用户");
        UserConfig.getInstance().saveToken(server.issueToken(server.account("13800000001")));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(splash::isFinishing);
        assertEquals(MainActivity.class.getName(), next(splash));
        assertEquals("老用户", UserConfig.getInstance().getUserInfo().getNickname());

        UserConfig.getInstance().saveToken("expired");
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> !UserConfig.isLogin());
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertNull(UserConfig.getInstance().getUserInfo());
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
