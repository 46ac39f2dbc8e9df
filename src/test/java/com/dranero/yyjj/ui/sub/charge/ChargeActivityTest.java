/*
 * Exercises the charge screens against an AppServer started per test: setup points
 * BaseConstants.BaseUrl at it, signs a fresh account in with a server-issued token and waits until
 * UserConfig holds both user info and recharge state. Screens are opened through start, which
 * records each controller so teardown destroys them newest first before clearing UserConfig and
 * stopping the server. Helpers wait on the main looper for dialogs and list contents, find
 * fragment pages and tap pay channels; payment outcomes come only from the server's order table,
 * marked paid or checked against its SMS codes.
 */
package com.dranero.yyjj.ui.sub.charge;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson2.JSONObject;
import com.dranero.yyjj.R;
import com.dranero.yyjj.ServerTest;
import com.dranero.yyjj.Wait;
import com.dranero.yyjj.base.WebViewActivity;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.ui.main.MainActivity;
import com.dranero.yyjj.ui.mine.MineFragment;
import com.dranero.yyjj.ui.sub.charge.dialog.ChargeReduceDialog;
import com.dranero.yyjj.ui.sub.charge.pay.DialogPaySelect;
import com.dranero.yyjj.ui.sub.charge.pay.DialogSelectBank;
import com.dranero.yyjj.ui.sub.charge.pay.DialogSelectCard;
import com.dranero.yyjj.ui.sub.charge.pay.DialogVerifySms;
import com.dranero.yyjj.ui.sub.charge.pay.PayEditCardActivity;
import com.zentazo.edit_platform.env.BaseConstants;
import com.zentazo.lib_base.eventBus.YOnePostResultDlg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import stubserver.AppServer;
import stubserver.ChargeApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The charge screens of a signed-in user against the server replacement; nothing pays by itself. */
@RunWith(RobolectricTestRunner.class)
public class ChargeActivityTest {
    private static final String PHONE = "13800000001";
    /**
     * A new server per test, so orders, codes and accounts do not carry over between tests.
     */
    private AppServer server;
    private AppServer.Account account;
    /**
     * Newest first, since start inserts at index 0; signOut destroys in that order, so screens
     * opened later go before the ones beneath them.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void signIn() throws Exception {
        server = new AppServer(0).start();
        // The app's base URL is a static field, reassigned in each setup to the new server.
        BaseConstants.BaseUrl = server.baseUrl();
        account = server.account(PHONE);
        account.info.put("nickname", "小明");
        UserConfig.getInstance().saveToken(server.issueToken(account));
        UserConfig.getInstance().refreshUserInfo();
        // Both refreshes are asynchronous; the wait below returns once both answers are stored.
        UserConfig.getInstance().refreshRecharge();
        waitFor(() -> UserConfig.getInstance().getRecharge() != null && UserConfig.getInstance().getUserInfo() != null);
    }

    @After
    public void signOut() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        // Clearing UserConfig after the activities are gone leaves no token for the next test.
        UserConfig.getInstance().clear();
        server.stop();
    }

    /**
     * Idles the main looper between checks so posted callbacks run, and sleeps on the real clock
     * so network threads progress; when wait.on() gives up it throws what Wait.failed returns.
     */
    private static void waitFor(BooleanSupplier done) {
        for (Wait wait = new Wait(); !done.getAsBoolean(); ) {
            if (!wait.on()) {
                throw Wait.failed("the condition");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A second tap on a button whose listener ignores taps within 500 ms (of the real clock). */
    private static void tapAgain(View button) throws InterruptedException {
        // Sleeping one millisecond past the listener's minimum delay gets the second tap through
        // its filter.
        Thread.sleep(OnSafeClickListener.MIN_CLICK_DELAY_TIME + 1);
        button.performClick();
    }

    /** How many order status answers the app has logged with this status. */
    private static long statusAnswers(int status) {
        // Counts logged responses whose message starts with the status path and contains the given
        // status field, e.g. two unpaid answers awaited in the Alipay test.
        return ShadowLog.getLogsForTag("LogUtils").stream()
                .filter(item -> item.msg.startsWith("okhttp--/recharge/order/status") && item.msg.contains("\"status\":" + status)).count();
    }

    private static Dialog shown(Class<? extends Dialog> type) {
        // isInstance is false for a null latest dialog, so the wait continues until a matching
        // dialog exists and shows.
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private <A extends FragmentActivity> ActivityController<A> start(Class<A> type, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        // Insertion at the front gives teardown its newest-first order.
        controllers.add(0, controller);
        return controller;
    }

    /**
     * Returns the view of the first attached fragment of that type; with none attached it throws.
     */
    private static <F extends Fragment> View page(FragmentActivity activity, Class<F> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView loaded(View page, int count) {
        RecyclerView list = page.findViewById(R.id.recycler);
        // The count is the number of items the server answers; the extra idle lets the list lay
        // out its holders so findViewHolderForAdapterPosition finds them.
        waitFor(() -> list.getAdapter().getItemCount() == count);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static TextView text(RecyclerView list, int position, int id) {
        // Works only for positions whose view holder is laid out; otherwise the holder is null and
        // this throws.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The VIP page with the agreement ticked, its new-user reduction dialog closed. */
    private View vipPage(ChargeActivity charge) {
        View vip = page(charge, ChargeVipFragment.class);
        loaded(vip, 3);
        // The reduction dialog shows for this new user on entry; dismissing it lets later lookups
        // find the pay dialogs, and the checkbox is ticked because without it the pay button only
        // toasts.
        shown(ChargeReduceDialog.class).dismiss();
        ((CheckBox) vip.findViewById(R.id.checkBox)).setChecked(true);
        return vip;
    }

    /** Opens the pay choice from the page's pay button and confirms the channel at a position. */
    private static void pay(View payButton, int channel) {
        payButton.performClick();
        Dialog select = shown(DialogPaySelect.class);
        RecyclerView channels = select.findViewById(R.id.recycler);
        // Idling lays out the channel list before the holder at the position is clicked; the tests
        // use 1 for the order page and 2 for bank cards.
        shadowOf(Looper.getMainLooper()).idle();
        channels.findViewHolderForAdapterPosition(channel).itemView.performClick();
        select.findViewById(R.id.btn_pay).performClick();
    }

    @Test
    public void vipPlansPreselectCentreAndNeedTheAgreement() {
        ChargeActivity charge = start(ChargeActivity.class, null).get();
        View vip = page(charge, ChargeVipFragment.class);
        RecyclerView plans = loaded(vip, 3);
        TextView pay = vip.findViewById(R.id.btn_pay);
        // A new user is not VIP: the first plan is preselected, and the reduction is offered.
        assertEquals("立即开通¥30.00", pay.getText().toString());
        assertEquals("新用户充值\n立减10元", ((TextView) shown(ChargeReduceDialog.class).findViewById(R.id.tv_text)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // Choosing the third plan moves the price to its amount; a second of scheduler time lets
        // the list scroll toward it, shown by a positive horizontal offset.
        plans.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("立即开通¥298.00", pay.getText().toString());
        assertTrue(plans.computeHorizontalScrollOffset() > 0);

        pay.performClick();
        assertEquals("请先勾选同意会员服务协议", ShadowToast.getTextOfLatestToast());
        // Without the agreement the toast appears and no pay choice opens.
        assertFalse(ShadowDialog.getLatestDialog() instanceof DialogPaySelect);
        // Tapping the area around the checkbox ticks it as well.
        vip.findViewById(R.id.checkArea).performClick();
        pay.performClick();
        // The pay dialog shows the chosen plan's amount without the currency sign.
        assertEquals("298.00", ((TextView) shown(DialogPaySelect.class).findViewById(R.id.tv_money)).getText().toString());
    }

    @Test
    public void reductionAnsweredAfterLeavingTheVipPageShowsNothing() {
        // The server answers the reduction only once the user has left the charge screen.
        CountDownLatch left = new CountDownLatch(1);
        // The route blocks on the latch, so the server's reply is sent only after the activity has
        // been destroyed.
        server.route("GET", "/recharge/reduce/window", call -> {
            left.await();
            JSONObject answer = new JSONObject();
            answer.put("isShow", 1);
            answer.put("rmb", "10");
            return answer;
        });
        // The whole lifecycle runs to destroy before the latch opens.
        Robolectric.buildActivity(ChargeActivity.class).setup().pause().stop().destroy();
        left.countDown();
        // The log entry for that path shows the late answer reached the app before the dialog
        // check.
        waitFor(() -> ShadowLog.getLogsForTag("LogUtils").stream().anyMatch(item -> item.msg.startsWith("okhttp--/recharge/reduce/window")));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ChargeReduceDialog);
    }

    @Test
    public void pointsFromMineNeedVip() throws Exception {
        MainActivity main = start(MainActivity.class, null).get();
        ServerTest.closeOffers();
        page(main, MineFragment.class).findViewById(R.id.btn_charge_score).performClick();
        // The Mine page's points button starts ChargeActivity on the points page, index 1 of the
        // pager.
        ChargeActivity charge = start(ChargeActivity.class, shadowOf(main).getNextStartedActivity()).get();
        assertEquals(1, charge.getViewPager().getCurrentItem());
        View points = page(charge, ChargeScoreFragment.class);
        loaded(points, 3);

        // Not VIP: the upgrade tip, whose button moves the pager to the VIP page.
        points.findViewById(R.id.btn_buy).performClick();
        Dialog tip = shown(YOnePostResultDlg.class);
        // The tip's right-hand button, from the base library's layout, turns the pager back to the
        // VIP page at index 0.
        tip.findViewById(com.veltatix.base.R.id.fl_msg_right).performClick();
        assertEquals(0, charge.getViewPager().getCurrentItem());

        // Making the account VIP on the server and refreshing recharge state lets the same button
        // open the pay choice.
        account.recharge.put("isVip", 1);
        UserConfig.getInstance().refreshRecharge();
        waitFor(() -> UserConfig.getInstance().getRecharge().getIsVip() == 1);
        // tapAgain, because the previous tap on this button came less than the listener's delay
        // ago.
        tapAgain(points.findViewById(R.id.btn_buy));
        assertEquals("6.00", ((TextView) shown(DialogPaySelect.class).findViewById(R.id.tv_money)).getText().toString());
    }

    @Test
    public void alipayOrderOpensItsPageAndOnlyATestPaysIt() throws Exception {
        ActivityController<MainActivity> main = start(MainActivity.class, null);
        ServerTest.closeOffers();
        ActivityController<ChargeActivity> controller = start(ChargeActivity.class, null);
        ChargeActivity charge = controller.get();
        View vip = vipPage(charge);

        // No browser or Alipay app here: the order's page opens in WebViewActivity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        pay(vip.findViewById(R.id.btn_pay), 1);
        waitFor(() -> shadowOf(charge).peekNextStartedActivity() != null);
        // The only order placed so far, read from the stub's table.
        ChargeApi.Order order = server.charge.orders.values().iterator().next();
        Intent web = shadowOf(charge).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        String mainUrl = web.getStringExtra("url");
        // The page's URL is fetched straight from the stub server to check it names this order and
        // shows it unpaid.
        try (InputStream page = new URL(mainUrl).openStream()) {
            String html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains(order.orderId) && html.contains("待支付"));
        }
        WebViewActivity opened = start(WebViewActivity.class, web).get();
        // The WebView is the second child of the activity's root layout, and its shadow records
        // the last loaded URL.
        ViewGroup root = (ViewGroup) ((ViewGroup) opened.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(mainUrl, shadowOf((WebView) root.getChildAt(1)).getLastLoadedUrl());
        opened.finish();

        // Back from the page: the status is asked and answers unpaid.
        controller.pause().resume();
        // The clock moves 100 ms per check so delayed main-looper work runs while the answers are
        // awaited.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return statusAnswers(0) == 2;
        });
        assertNotEquals("充值成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, UserConfig.getInstance().getRecharge().getIsVip());

        // markPaid changes only the server's order; the next resume's status query sees it.
        server.charge.markPaid(order.orderId);
        controller.pause().resume();
        waitFor(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> UserConfig.getInstance().getRecharge().getIsVip() == 1);
        // The VIP page and the Mine page both show the refreshed recharge state.
        assertEquals("您当前是vip会员", ((TextView) vip.findViewById(R.id.tv_vip_state)).getText().toString());
        assertEquals("赠送点数：100", ((TextView) page(main.get(), MineFragment.class).findViewById(R.id.tv_free_score)).getText().toString());
    }

    @Test
    public void bankCardIsSignedWithItsSmsCode() throws Exception {
        ChargeActivity charge = start(ChargeActivity.class, null).get();
        View vip = vipPage(charge);
        pay(vip.findViewById(R.id.btn_pay), 2);
        // The new account has no bound cards, hence an empty list and the add-card entry.
        Dialog cards = shown(DialogSelectCard.class);
        assertEquals(0, ((RecyclerView) cards.findViewById(R.id.recycler)).getAdapter().getItemCount());
        cards.findViewById(R.id.rl_addCard).performClick();
        Dialog banks = shown(DialogSelectBank.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The credit card bank: its order asks for the valid date.
        ((RecyclerView) banks.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Picking a bank starts the card form; peeking does not consume the intent, so the next
        // line can take it.
        waitFor(() -> PayEditCardActivity.class.getName().equals(peekStarted(charge)));
        PayEditCardActivity form = start(PayEditCardActivity.class, shadowOf(charge).getNextStartedActivity()).get();
        // The valid date field is shown for this bank's card.
        assertEquals(View.VISIBLE, form.findViewById(R.id.edit_validDate).getVisibility());
        int[] fields = {R.id.edit_cardId, R.id.edit_validDate, R.id.edit_identityCode, R.id.edit_cardHolder, R.id.edit_phone};
        String[] values = {"6225880112341234", "12/29", "110101199001011234", "张三", PHONE};
        for (int i = 0; i < fields.length; i++) {
            ((TextView) form.findViewById(fields[i])).setText(values[i]);
        }
        form.findViewById(R.id.btn_pay).performClick();
        Dialog sms = shown(DialogVerifySms.class);
        // Submitting the form finishes it and opens the SMS dialog.
        assertTrue(form.isFinishing());

        // The server's code for the phone is read back; the wrong code differs only in its sixth
        // character, set to 1 if it was 0 and to 0 otherwise.
        String code = server.charge.smsCode(PHONE);
        TextView edit = sms.findViewById(R.id.editText);
        edit.setText(code.substring(0, 5) + (code.charAt(5) == '0' ? "1" : "0"));
        sms.findViewById(R.id.btn_pay).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code keeps the dialog open for another try.
        assertTrue(sms.isShowing());
        edit.setText(code);
        // tapAgain waits out the listener's delay since the failed tap.
        tapAgain(sms.findViewById(R.id.btn_pay));
        // The clock moves 100 ms per check so delayed main-looper work can dismiss the dialog.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !sms.isShowing();
        });
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());

        // The card is bound now: signing with it sends a new code.
        pay(vip.findViewById(R.id.btn_pay), 2);
        Dialog bound = shown(DialogSelectCard.class);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = bound.findViewById(R.id.recycler);
        // The bound card is listed by bank and card type with the last four digits of the number
        // entered above.
        assertEquals("招商银行信用卡(1234)", text(list, 0, R.id.tv_card).getText().toString());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A new SMS dialog, not the earlier one, opens for the bound card, and the server then
        // holds one order per payment.
        assertNotEquals(sms, shown(DialogVerifySms.class));
        assertEquals(2, server.charge.orders.size());
    }

    /**
     * Reads the next started activity without consuming it; null when nothing was started or the
     * intent has no component.
     */
    private static String peekStarted(FragmentActivity activity) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void fullerAdaptersShowThePlansAndPackages() {
        ChargeActivity charge = start(ChargeActivity.class, null).get();
        // Each check reads one field of one view holder; both lists hold the three items the stub
        // server answers.
        RecyclerView plans = loaded(page(charge, ChargeVipFragment.class), 3);
        assertEquals("原价¥45.00", text(plans, 0, R.id.tv_originalRmb).getText().toString());
        assertEquals("每日多领10点", text(plans, 1, R.id.tv_description2).getText().toString());
        assertEquals("1年", text(plans, 2, R.id.tv_time).getText().toString());
        RecyclerView packages = loaded(page(charge, ChargeScoreFragment.class), 3);
        assertEquals("60", text(packages, 0, R.id.tv_count).getText().toString());
    }
}
