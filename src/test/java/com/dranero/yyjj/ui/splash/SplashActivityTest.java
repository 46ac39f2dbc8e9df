package com.dranero.yyjj.ui.splash;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.dranero.yyjj.R;
import com.dranero.yyjj.ui.login.LoginActivity;
import com.zentazo.edit_platform.env.BaseConstants;
import com.zentazo.edit_platform.util.MMKVS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start path: config from the server, consent on the first start, then login. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = new AppServer(0).start();
        BaseConstants.BaseUrl = server.baseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Dialog awaitDialog() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(50);
        }
        return null;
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
        for (int i = 0; i < 200 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
