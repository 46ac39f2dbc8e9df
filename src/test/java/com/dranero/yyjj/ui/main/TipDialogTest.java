/*
 * Each test starts a stub server, saves a token for one of its accounts and builds the main
 * screen, so the app starts signed in. A test then calls AiCheckManager to raise the tip.
 * assertOneTipOverTopActivity polls the shown dialogs, then checks that exactly one tip is
 * showing, that it belongs to the activity LifeCycle reports on top, and what its message says.
 * The second test first runs a side screen through saving its state and being destroyed, and it
 * recreates the main screen before raising the tip.
 */
package com.dranero.yyjj.ui.main;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.dranero.yyjj.Wait;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.state.LifeCycle;
import com.dranero.yyjj.ui.sub.ContactUsActivity;
import com.dranero.yyjj.ui.sub.aicheck.AiCheckManager;
import com.zentazo.edit_platform.env.BaseConstants;
import com.zentazo.lib_base.eventBus.YOnePostResultDlg;
import com.zentazo.lib_base.utils.UtilsExKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tip posted on EventBus (AiCheckManager posts the lib_base event) shows once, as
 * YOnePostResultDlg over the top activity.
 */
@RunWith(RobolectricTestRunner.class)
public class TipDialogTest {
    private AppServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void start() throws Exception {
        server = new AppServer(0).start();
        BaseConstants.BaseUrl = server.baseUrl();
        // The token has to be saved before the main screen is built, so the screen starts as a
        // signed-in user.
        UserConfig.getInstance().saveToken(server.issueToken(server.account("13800000001")));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Running the tasks posted during setup lets the screen settle before the test acts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() {
        // Destroying unregisters MainActivity from EventBus and frees its shared tab fragments.
        controller.pause().stop().destroy();
        UserConfig.getInstance().clear();
        server.stop();
    }

    private static void assertOneTipOverTopActivity(String text) throws InterruptedException {
        List<YOnePostResultDlg> tips = new ArrayList<>();
        // Polling stops after the first round that finds any tip, or when the wait runs out. Every
        // showing tip from that round is collected, so a duplicate makes the count 2 rather than
        // hiding.
        for (Wait wait = new Wait(); tips.isEmpty() && wait.on(); ) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Dialog dialog : Wait.shownDialogs()) {
                if (dialog instanceof YOnePostResultDlg && dialog.isShowing()) {
                    tips.add((YOnePostResultDlg) dialog);
                }
            }
            Thread.sleep(50);
        }
        assertEquals(1, tips.size());
        // The dialog's context is unwrapped to its activity, which must be the very instance
        // LifeCycle reports as the top one.
        assertSame(LifeCycle.getInstance().getTopActivity(), UtilsExKt.getActivity(tips.get(0).getContext()));
        TextView content = tips.get(0).findViewById(com.veltatix.base.R.id.tv_msgContent);
        assertEquals(text, content.getText().toString());
    }

    @Test
    public void libBaseTipFromAiCheckShows() throws Exception {
        AiCheckManager.getManager().checkIsNeedToken(controller.get());
        assertOneTipOverTopActivity("AI账号诊断需要获取抖音官方平台授权，授权通过即可生成诊断报告服务，点击\"确认\"即视为同意上述内容");
    }

    @Test
    public void tipShowsOverTheLiveScreenAfterASavedScreenClosesAndTheMainScreenIsRecreated() throws Exception {
        // A screen that saved its state on the way to the background and was then closed.
        Robolectric.buildActivity(ContactUsActivity.class).setup().pause().saveInstanceState(new Bundle()).stop().destroy();
        // The closed screen must not stay the top activity after it is destroyed.
        assertSame(controller.get(), LifeCycle.getInstance().getTopActivity());
        // A recreated screen is a new instance, and it is the one on top.
        controller.recreate();
        // After recreate, controller.get() returns the new instance, and it must be the one
        // LifeCycle now reports on top.
        assertSame(controller.get(), LifeCycle.getInstance().getTopActivity());
        AiCheckManager.getManager().checkIsNeedToken(controller.get());
        assertOneTipOverTopActivity("AI账号诊断需要获取抖音官方平台授权，授权通过即可生成诊断报告服务，点击\"确认\"即视为同意上述内容");
    }
}
