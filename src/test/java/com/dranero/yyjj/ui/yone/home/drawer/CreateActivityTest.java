/*
 * Robolectric tests of CreateActivity as MainActivity opens it for a function type, with the user
 * signed in on the stub server through SignedIn. Each test starts the app with startMain and has
 * CreateActivity.open record its intent on MainActivity. It then builds that intent with open, so
 * SignedIn tracks the activity and tears it down. The start button then leads to
 * FlowLineActivity's first node, the charge dialog, a reward-ad tip or the type-5 guide, depending
 * on membership, the server's ad config and whether the guide was skipped.
 */
package com.dranero.yyjj.ui.yone.home.drawer;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.dranero.yyjj.R;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.ui.main.MainActivity;
import com.dranero.yyjj.ui.main.dialog.MainChargeDialog;
import com.dranero.yyjj.ui.sub.charge.ChargeActivity;
import com.dranero.yyjj.ui.yone.SignedIn;
import com.dranero.yyjj.ui.yone.kit.FlowLineActivity;
import com.dranero.yyjj.ui.yone.kit.common.MaterialSelectFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.guide.util.GuideViewHelper;
import com.dranero.yyjj.ui.yone.kit.common.hotnews.HotNewsGenerateTxtFlowNode;
import com.zentazo.edit_business.base.YoneFlowLineGroup;
import com.zentazo.lib_base.eventBus.YOnePostResultDlg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CreateActivity for each function type: its checks, the reward ad, then FlowLineActivity. */
@RunWith(RobolectricTestRunner.class)
public class CreateActivityTest extends SignedIn {

    /**
     * CreateActivity.open only records a start request on MainActivity's shadow, and
     * getNextStartedActivity pops it, so each call needs its own CreateActivity.open. start sets
     * the activity up and keeps its controller for signOut.
     */
    private CreateActivity open(MainActivity main, int funType) {
        CreateActivity.open(main, funType);
        return start(CreateActivity.class, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void everyTypeOpensTheFirstNodeOfItsLine() {
        makeVip();
        server.editor.guideSkipped.add(account.id); // this user skipped type 5's guide before
        MainActivity main = startMain();
        // The guide is offered while this flag is 1 (see theGuideOfTypeFiveCanBeSkipped); waiting
        // for 0 makes type 5 go straight to its line like the others.
        waitFor(() -> UserConfig.getInstance().getConfig().getIfFirstAutomaticUser() == 0);
        for (int funType : new int[]{0, 1, 3, 4, 5, 6, 7, 8, 10}) {
            CreateActivity create = open(main, funType);
            create.findViewById(R.id.iv_create_start).performClick();
            // Read before any teardown: the start button both starts FlowLineActivity and finishes
            // CreateActivity.
            Intent next = shadowOf(create).getNextStartedActivity();
            assertTrue(create.isFinishing());
            FlowLineActivity flow = startFlowLine(next);
            Fragment shown = shownNode(flow);
            // Type 10 opens on HotNewsGenerateTxtFlowNode, every other type listed here on
            // MaterialSelectFlowNode; the message names the type that failed.
            assertEquals("type " + funType, funType == 10 ? HotNewsGenerateTxtFlowNode.class : MaterialSelectFlowNode.class, shown.getClass());
            assertSame(YoneFlowLineGroup.getInstance().getCurFlowNode(), shown);
            assertNotNull(shown.getView());
            // Both activities are destroyed before the next type, so each round starts with only
            // MainActivity alive.
            destroy(flow);
            destroy(create);
        }
    }

    @Test
    public void nonVipMeetsTheChargeDialogOrTheRewardAd() {
        // Set before startMain because the /app/sys/config route merges sysConfig into every
        // answer, and SplashActivity loads the config during startMain; this turns ads on with one
        // ad entry of type 3.
        sysConfig.put("adConfig", JSONObject.of("adActiveSwitch", 1, "adList",
                JSONArray.of(JSONObject.of("type", 3, "adId", "code-sdqc"))));
        MainActivity main = startMain();

        // Without makeVip the user is no member, so type 1 answers the start button with
        // MainChargeDialog, whose button opens ChargeActivity and finishes CreateActivity.
        CreateActivity explain = open(main, 1);
        explain.findViewById(R.id.iv_create_start).performClick();
        MainChargeDialog charge = (MainChargeDialog) latestDialog();
        assertTrue(charge.isShowing());
        charge.findViewById(R.id.iv_btn).performClick();
        assertEquals(ChargeActivity.class.getName(), shadowOf(explain).getNextStartedActivity().getComponent().getClassName());
        assertTrue(explain.isFinishing());

        // A free function: the user is asked to watch an ad; none can be had, so nothing starts.
        CreateActivity dedup = open(main, 0);
        // Type 0 instead shows a tip offering an ad; confirming it tries to load the ad, which
        // fails here, so only a toast appears and no activity starts.
        dedup.findViewById(R.id.iv_create_start).performClick();
        YOnePostResultDlg tip = awaitTip();
        assertEquals("非会员用户观看广告后可获得一次免费机会", ((TextView) tip.findViewById(com.veltatix.base.R.id.tv_msgContent)).getText().toString());
        tip.findViewById(com.veltatix.base.R.id.fl_msg_right).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("广告加载失败～", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(dedup).getNextStartedActivity());
    }

    @Test
    public void theGuideOfTypeFiveCanBeSkipped() {
        // The account is not in guideSkipped this time, so the server reports a first automatic
        // user (1).
        makeVip();
        // The server offers the guide to this new user.
        MainActivity main = startMain();
        waitFor(() -> UserConfig.getInstance().getConfig().getIfFirstAutomaticUser() == 1);
        // The guide button scales without end: frames wait for the clock, so the main looper can go idle.
        ShadowChoreographer.setPaused(true);
        CreateActivity create = open(main, 5);
        create.findViewById(R.id.iv_create_start).performClick();
        assertEquals(View.VISIBLE, create.findViewById(R.id.guideStartLayout).getVisibility());
        assertNull(shadowOf(create).getNextStartedActivity());

        // guideBtn2 skips the guide: FlowLineActivity starts at once, CreateActivity finishes and
        // the skip reaches the server, which adds the account to guideSkipped.
        create.findViewById(R.id.guideBtn2).performClick();
        Intent next = shadowOf(create).getNextStartedActivity();
        assertTrue(create.isFinishing());
        waitFor(() -> server.editor.guideSkipped.contains(account.id));
        destroy(create);
        FlowLineActivity flow = startFlowLine(next);
        assertEquals(MaterialSelectFlowNode.class, shownNode(flow).getClass());
        assertFalse(GuideViewHelper.isOpenGuideTech(5));
    }
}
