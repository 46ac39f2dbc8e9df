/*
 * The tests start the splash screen against the stub server that ServerTest provides. On a first
 * start the splash asks for consent, and agreeing stores it and opens login. When consent is
 * already stored, the splash opens login with no dialog, or the main screen when a token is saved.
 * The last test expires the token at start, signs in again, and checks that the splash's own later
 * start of the main screen lands on the main screen already running rather than a second one.
 */
package com.dranero.yyjj.ui.splash;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.CheckBox;

import com.dranero.yyjj.R;
import com.dranero.yyjj.ServerTest;
import com.dranero.yyjj.Wait;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.ui.main.MainActivity;
import com.dranero.yyjj.ui.login.LoginActivity;
import com.dranero.yyjj.view.EditView;
import com.zentazo.edit_platform.util.MMKVS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start path: config from the server, consent on the first start, then login or, signed in, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends ServerTest {

    /**
     * Each round runs the main looper and returns the latest dialog once it is showing. When the
     * wait runs out, the method throws the failure that Wait.failed builds.
     */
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
        // Nothing is started while the consent dialog is open.
        assertNull(shadowOf(splash).getNextStartedActivity());

        dialog.findViewById(R.id.tv_ok).performClick();
        // Running the looper lets the work queued by the click store the consent and start login.
        shadowOf(Looper.getMainLooper()).idle();

        // The stored value is the same key and value the other tests write to skip the dialog.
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
        // No dialog was created at all: the latest dialog is null, not merely hidden.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** The user's login after an expired token at start: the splash's own start of the main screen reaches the running one. */
    @Test
    public void returningUserOpensMainAndAnExpiredTokenOpensLoginThenOneMainScreen() throws Exception {
        MMKVS.getUserMmkv().encode("agree_yin_si", "agree");
        server.account("13800000001").info.put("nickname", "老用户");
        UserConfig.getInstance().saveToken(server.issueToken(server.account("13800000001")));
        ActivityController<SplashActivity> first = Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash finishes once it has started the next screen.
        await(first.get()::isFinishing);
        assertEquals(MainActivity.class.getName(), next(first.get()));
        // The nickname set on the server reaches the local user info, so the profile was fetched
        // during start.
        assertEquals("老用户", UserConfig.getInstance().getUserInfo().getNickname());
        // The first splash is destroyed here, so it does not react to anything later in the test.
        first.pause().stop().destroy();

        // The server does not know this token, which is what makes the login state at start fail.
        UserConfig.getInstance().saveToken("expired");
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> !UserConfig.isLogin());
        // Login is started from the application rather than from the splash, so the intent is read
        // from the application's shadow.
        Intent toLogin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertNull(UserConfig.getInstance().getUserInfo());
        // The splash itself started nothing at this point.
        assertNull(shadowOf(again).getNextStartedActivity());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditView) login.findViewById(R.id.edit_phone)).setText("13800000001");
        ((EditView) login.findViewById(R.id.edit_code)).setText("123456");
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        server.accountApi.codes.put("13800000001", "123456");
        login.findViewById(R.id.btn_login).performClick();
        // Both screens must finish: the login screen after signing in, and the waiting splash too.
        await(() -> login.isFinishing() && again.isFinishing());
        MainActivity main = startMain(shadowOf(login).getNextStartedActivity());
        // The splash heard the new user info too and starts the main screen again, as Android
        // would: a single-task main screen already running takes the intent.
        Intent second = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), second.getComponent().getClassName());
        // The launch mode is read from the manifest, so the test follows whatever the app declares
        // for the main screen.
        ActivityInfo declared = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(second.getComponent(), 0);
        if (declared.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            // A single-task main screen that is already running receives the intent through
            // newIntent. Otherwise a new instance is built, as Android would do.
            mainController().newIntent(second);
        } else {
            Robolectric.buildActivity(MainActivity.class, second).setup();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The running main screen is still the one the static field refers to, and it stays open.
        assertSame(main, MainActivity.mainActivity);
        assertFalse(main.isFinishing());
    }
}
