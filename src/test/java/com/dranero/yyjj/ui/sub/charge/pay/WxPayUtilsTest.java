/*
 * Drives a WeChat VIP order against a local stub server with a signed-in user and checks the
 * outcome only through what the app logs and toasts. The base URL and saved token are shared
 * process state, so both are set before the order is created and cleared or stopped in the finally
 * block. The main looper is pumped by hand, because the network results come back through it.
 */
package com.dranero.yyjj.ui.sub.charge.pay;

import android.app.Activity;
import android.os.Looper;

import com.dranero.yyjj.Wait;
import com.dranero.yyjj.config.UserConfig;
import com.zentazo.edit_platform.env.BaseConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat payment of a VIP order: the cashier answers unpaid and nothing is credited. */
@RunWith(RobolectricTestRunner.class)
public class WxPayUtilsTest {

    /** The cashier's answers, which the app only logs. */
    private static List<String> cashierAnswers() {
        List<String> answers = new ArrayList<>();
        // ShadowLog keeps every log call made during the run, so each call rebuilds the list from
        // scratch and the polling loop below sees new lines as they arrive.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LogUtils")) {
            if (item.msg.startsWith("xxxx")) {
                answers.add(item.msg);
            }
        }
        return answers;
    }

    @Test
    public void cashierAnswersUnpaid() throws Exception {
        AppServer server = new AppServer(0).start();
        try {
            // Points the app's requests at the stub server's address; it must be set before
            // createOrder.
            BaseConstants.BaseUrl = server.baseUrl();
            // Orders belong to a signed-in user.
            UserConfig.getInstance().saveToken(server.issueToken(server.account("13800000001")));
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            WxPayUtils.getInstance().createOrder(activity, 1, PayType.WX, PaySource.VIP);
            // Polls until the first matching log line appears or the Wait gives up; idle() runs
            // the callbacks that finished requests post to the main thread, and the sleep gives
            // the request threads time to finish.
            for (Wait wait = new Wait(); cashierAnswers().isEmpty() && wait.on(); ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // Exactly one answer, so the order is not sent to the cashier twice.
            assertEquals(1, cashierAnswers().size());
            assertTrue(cashierAnswers().get(0), cashierAnswers().get(0).startsWith("xxxxFAIL----unpaid"));

            // Back from the cashier, the order status is asked twice and stays unpaid.
            WxPayUtils.getInstance().onShow();
            // 40 rounds of 50 ms move the looper clock forward 2 s and also wait about 2 s in real
            // time, so the delayed status checks fall inside the window.
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
            assertNull(ShadowToast.getTextOfLatestToast());
        } finally {
            // Clears the saved token so it does not carry over into later tests in the same
            // process.
            UserConfig.getInstance().clear();
            server.stop();
        }
    }
}
