/*
 * One Robolectric test takes an account through its first login, from the splash screen through
 * login into the main screen, against a local stub server. It then changes the account's recharge
 * data on that server and posts an EventBus event, so the main screen shows a different offer
 * dialog for each state. waitFor is the polling loop the other helpers build on. shown waits for a
 * dialog of a given class, and assertChargeOpened checks that the charge screen was started. The
 * test assigns server and controller itself, and stop() tears down both of them.
 */
package com.dranero.yyjj.ui.main;

import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.Wait;
import com.dranero.yyjj.ui.login.LoginActivity;
import com.dranero.yyjj.ui.splash.SplashActivity;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.ui.main.dialog.MainChargeDialog;
import com.dranero.yyjj.ui.main.dialog.MainChargeDiscountDialog;
import com.dranero.yyjj.ui.main.dialog.MainSysDialog;
import com.dranero.yyjj.ui.sub.charge.ChargeActivity;
import com.dranero.yyjj.ui.sub.charge.pay.PaySource;
import com.dranero.yyjj.ui.sub.charge.pay.PayType;
import com.dranero.yyjj.ui.sub.charge.pay.WxPayUtils;
import com.dranero.yyjj.view.EditView;
import com.dranero.yyjj.view.ImageDialog;
import com.zentazo.edit_platform.env.BaseConstants;
import com.zentazo.edit_platform.util.MMKVS;
import com.zentazo.lib_base.eventBus.EventCenter;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's offers, from a first login on, follow the user's VIP state on the server and lead to the charge screen. */
@RunWith(RobolectricTestRunner.class)
public class MainOffersTest {
    /**
     * Started and configured inside the test, and stopped in stop().
     */
    private AppServer server;
    private ActivityController<MainActivity> controller;

    @After
    public void stop() {
        // The screen is taken through its whole lifecycle before the user config is cleared, so no
        // saved login is left for the next test.
        controller.pause().stop().destroy();
        UserConfig.getInstance().clear();
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The loop runs until done holds; once wait.on() reports false, the test fails with the
        // error that Wait.failed builds.
        for (Wait wait = new Wait(); !done.getAsBoolean(); ) {
            if (!wait.on()) {
                throw Wait.failed("the condition");
            }
            // The charge dialogs' buttons shake and breathe without end, and each frame moves the
            // clock on: idle() would not return while they show, so due tasks run a bounded number.
            for (int task = 0; task < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); task++) {
                // Each pass runs at most 100 due tasks, so an endless animation cannot keep the
                // loop from checking the condition again.
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            // The sleep gives the stub server and background callbacks time to answer between
            // rounds of looper work.
            Thread.sleep(20);
        }
    }

    private static Dialog shown(Class<? extends Dialog> type) throws InterruptedException {
        // Both checks are needed because the latest dialog can be an earlier one. After the
        // reminder is closed, for example, it stays the latest dialog until the poster is created.
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private void assertChargeOpened() {
        // getNextStartedActivity removes the intent it returns, so each later call sees only the
        // screens started since the previous check.
        assertEquals(ChargeActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offersShowAfterAFirstLoginForTheirStatusesAndLeadToCharge() throws Exception {
        server = new AppServer(0).start();
        // The server's URL is set before any activity is built, so every request the app makes
        // goes to the stub.
        BaseConstants.BaseUrl = server.baseUrl();
        AppServer.Account account = server.account("13800000002");
        // A free VIP (never paid) with two days left.
        account.recharge.put("isVip", 1);
        // remainDay is the value the reminder text shows, here 2.
        account.recharge.put("remainDay", 2);
        account.recharge.put("expireTime", "2026-12-18 00:00:00");
        // The app's start, consent given before, then the login.
        MMKVS.getUserMmkv().encode("agree_yin_si", "agree");
        // The stored consent means the splash skips its consent dialog and goes straight on to
        // login.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Peeking leaves the intent in place, so the next line can still take it to build the
        // login screen.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        ((EditView) login.findViewById(R.id.edit_phone)).setText(account.phone);
        ((EditView) login.findViewById(R.id.edit_code)).setText("123456");
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        // The code is registered on the server before the click, so the server accepts the 123456
        // typed into the form.
        server.accountApi.codes.put(account.phone, "123456");
        login.findViewById(R.id.btn_login).performClick();
        // The login screen finishes only after a successful login, and it has started the main
        // screen by then.
        waitFor(login::isFinishing);
        // The main screen is built from the intent the login screen started, as the app would
        // start it.
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();

        // No update to offer: the reminder, then the activity poster, whose link is the charge screen.
        Dialog reminder = shown(MainSysDialog.class);
        assertEquals("新用户赠送的会员还剩2天", ((TextView) reminder.findViewById(R.id.tv_content)).getText().toString());
        // Closing the reminder is what brings up the activity poster next.
        reminder.findViewById(R.id.rl_btn).performClick();
        shown(ImageDialog.class).findViewById(R.id.iv_pic).performClick();
        assertChargeOpened();

        // The free VIP has ended.
        account.recharge.put("isVip", 0);
        // The posted event makes the main screen show a dialog for the account's current state,
        // which now has isVip at 0.
        EventBus.getDefault().post(new EventCenter(8));
        Dialog ended = shown(MainChargeDialog.class);
        assertEquals("新用户试用已到期", ((TextView) ended.findViewById(R.id.tv_title)).getText().toString());
        ended.findViewById(R.id.iv_btn).performClick();
        assertChargeOpened();

        // A VIP order left unpaid: the discount counts down from a day.
        WxPayUtils.getInstance().createOrder(controller.get(), 1, PayType.WX, PaySource.VIP);
        // The test waits until the server has recorded the order, so the next event finds an
        // unpaid order.
        waitFor(() -> server.charge.orders.size() == 1);
        EventBus.getDefault().post(new EventCenter(8));
        Dialog discount = shown(MainChargeDiscountDialog.class);
        // Moving the main looper's clock on by one second lets the countdown tick before its hour
        // field is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2", ((TextView) discount.findViewById(R.id.tv_hour_l)).getText().toString());
        discount.findViewById(R.id.iv_btn).performClick();
        assertChargeOpened();
    }
}
