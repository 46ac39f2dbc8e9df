package com.dranero.yyjj;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.ui.main.MainActivity;
import com.dranero.yyjj.ui.main.dialog.MainSysDialog;
import com.dranero.yyjj.view.ImageDialog;
import com.zentazo.edit_platform.env.BaseConstants;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run screens against the server replacement: starts it, points the app
 * at it, and signs the user out after each test (the app's statics outlive one test).
 */
public abstract class ServerTest {
    protected AppServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void startServer() throws Exception {
        server = new AppServer(0).start();
        BaseConstants.BaseUrl = server.baseUrl();
        MainActivity.mainActivity = null;
    }

    @After
    public void stopServer() {
        if (main != null) {
            // Destroying unregisters MainActivity from EventBus and frees its shared tab fragments.
            main.pause().stop().destroy();
        }
        server.stop();
        UserConfig.getInstance().clear();
        MainActivity.mainActivity = null;
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** The main screen, started as after a login; destroyed after the test. */
    protected MainActivity startMain() {
        return startMain(null);
    }

    /** The main screen started by the intent a screen sent; destroyed after the test. */
    protected MainActivity startMain(Intent intent) {
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return main.get();
    }

    protected ActivityController<MainActivity> mainController() {
        return main;
    }

    /** A signed-in user as a login leaves it: token stored and profile loaded from /info. */
    protected AppServer.Account signIn(String phone) {
        AppServer.Account account = server.account(phone);
        server.accountApi.profile(account);
        UserConfig.getInstance().saveToken(server.issueToken(account));
        UserConfig.getInstance().refreshUserInfo();
        await(() -> UserConfig.getInstance().getUserInfo() != null);
        return account;
    }

    /** Runs the main looper until the condition holds (server answers come on other threads). */
    protected static void await(BooleanSupplier condition) {
        for (Wait wait = new Wait(); !condition.getAsBoolean(); ) {
            if (!wait.on()) {
                throw Wait.failed("the condition");
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (!condition.getAsBoolean()) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    protected static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The class name of the next screen an activity started. */
    protected static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Closes the main screen's offers of its start (after the update check) as the user does: the
     * expiry window's reminder, if any, then the activity poster, which each user gets once.
     */
    public static void closeOffers() {
        for (Wait wait = new Wait(); ; ) {
            // The clock moves on too: a paused choreographer's frame holds the looper until its time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (Dialog dialog : Wait.shownDialogs()) {
                if (dialog instanceof MainSysDialog && dialog.isShowing()) {
                    dialog.findViewById(R.id.rl_btn).performClick();
                } else if (dialog instanceof ImageDialog && dialog.isShowing()) {
                    dialog.cancel();
                    return;
                }
            }
            if (!wait.on()) {
                throw Wait.failed("the main screen's offers to end at the activity poster");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Safe-click listeners drop a second click within 500 ms. */
    protected static void pastDoubleClickGuard() throws InterruptedException {
        Thread.sleep(510);
    }
}
