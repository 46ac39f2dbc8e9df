/*
 * Opens the account check page through JumpUtils from a signed-in MainActivity and follows it to
 * Douyin's entry activity. The consent dialog is awaited, checked to belong to the check screen
 * and accepted; the entry activity, started with no granted authorization, shows a failure toast
 * and finishes. The signed-in session and main activity are set up before and torn down after each
 * test.
 */
package com.dranero.yyjj.ui.sub.aicheck;

import android.content.Intent;

import com.dranero.yyjj.R;
import com.dranero.yyjj.ServerTest;
import com.dranero.yyjj.douyinapi.DouYinEntryActivity;
import com.dranero.yyjj.ui.college.SignedIn;
import com.dranero.yyjj.ui.main.MainActivity;
import com.dranero.yyjj.utils.JumpUtils;
import com.zentazo.lib_base.eventBus.YOnePostResultDlg;
import com.zentazo.lib_base.utils.UtilsExKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account check (PAGE_AI_CHECK): asks consent, then Douyin's authorization (not granted here). */
@RunWith(RobolectricTestRunner.class)
public class DouYinAiCheckActivityTest {
    /**
     * Holds the signed-in session for one test; stop() in the teardown ends it.
     */
    private SignedIn signedIn;
    private ActivityController<MainActivity> main;

    @Before
    public void start() throws Exception {
        signedIn = new SignedIn("13800000301", 0);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ServerTest.closeOffers();
    }

    @After
    public void stop() {
        // Main is destroyed before the session stops, the reverse of the setup order.
        main.pause().stop().destroy();
        signedIn.stop();
    }

    @Test
    public void checkAsksConsentThenDouyinAuthorization() throws Exception {
        JumpUtils.jump(main.get(), "PAGE_AI_CHECK");
        DouYinAiCheckActivity check = Robolectric.buildActivity(DouYinAiCheckActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        check.findViewById(R.id.btn_check).performClick();
        // The dialog shows asynchronously after the click, so the test waits for one of the right
        // type that is showing.
        SignedIn.await(() -> ShadowDialog.getLatestDialog() instanceof YOnePostResultDlg && ShadowDialog.getLatestDialog().isShowing());
        YOnePostResultDlg consent = (YOnePostResultDlg) ShadowDialog.getLatestDialog();
        // The dialog's context resolves to the check activity, so it belongs to that screen rather
        // than to main.
        assertSame(check, UtilsExKt.getActivity(consent.getContext()));

        // The right-hand button is the consent answer; it starts DouYinEntryActivity on the check
        // screen.
        consent.findViewById(R.id.fl_msg_right).performClick();
        Intent answer = shadowOf(check).getNextStartedActivity();
        assertEquals(DouYinEntryActivity.class.getName(), answer.getComponent().getClassName());
        DouYinEntryActivity entry = Robolectric.buildActivity(DouYinEntryActivity.class, answer).setup().get();
        // Started with no authorization response, the entry activity reports failure by a toast
        // beginning with the failure text and finishes.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("授权失败"));
        assertTrue(entry.isFinishing());
    }
}
