/*
 * Shared setup and steps for Robolectric tests that drive a home-tab line end to end against a
 * local stub server. Each test starts a fresh AppServer and signs in an account with the VIP flag
 * and 100 forever points. It writes that recharge and a config into the UserConfig singleton by
 * reflection, serves one clip through a registered MediaStore provider, and launches MainActivity.
 * Steps then chain: start taps the card and the drawer's start button, open builds
 * FlowLineActivity from the captured intent, openLine picks the clip, runUntil advances through
 * nodes, and toCaptionEditor and editLine build on these.
 */
package com.dranero.yyjj.ui.yone.kit;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson2.JSON;
import com.dranero.yyjj.R;
import com.dranero.yyjj.ServerTest;
import com.dranero.yyjj.Wait;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.config.vo.ConfigVo;
import com.dranero.yyjj.config.vo.RechargeVo;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.ui.main.MainActivity;
import com.dranero.yyjj.ui.yone.HomeFragment;
import com.dranero.yyjj.ui.yone.home.Home2Adapter;
import com.dranero.yyjj.ui.yone.kit.common.MaterialPreviewFlowNode;
import com.zentazo.edit_business.base.YoneFlowLineGroup;
import com.zentazo.edit_platform.env.BaseConstants;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.AppServer;

import static com.dranero.yyjj.ui.yone.kit.EditorLinesTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A member with 100 points on the home tab, who opens a line of the home
 * drawer on the phone's one video and goes through it.
 */
public abstract class HomeLines {
    /**
     * A new server is made in each setup and stopped in teardown; its base URL replaces
     * BaseConstants.BaseUrl so that app requests reach it.
     */
    AppServer server;
    AppServer.Account account;
    ActivityController<MainActivity> main;
    /**
     * Stays null until open runs, which is why teardown checks it before destroying.
     */
    ActivityController<FlowLineActivity> flow;

    @Before
    public void signIn() throws Exception {
        server = new AppServer(0).start();
        BaseConstants.BaseUrl = server.baseUrl();
        account = server.account("13800000014");
        account.recharge.put("isVip", 1);
        account.recharge.put("foreverPoint", 100);
        UserConfig user = UserConfig.getInstance();
        user.saveToken(server.issueToken(account));
        set(user, "recharge", JSON.parseObject(account.recharge.toJSONString(), RechargeVo.class));
        ConfigVo config = new ConfigVo();
        config.setPointConsumeSecond(60);
        set(user, "config", config);
        // Granting these media permissions up front lets the app's media permission checks pass
        // under Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO);
        // The Videos provider answers MediaStore queries, and its static paths hold exactly one
        // clip, which is why openLine waits for a material list of one item.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, Robolectric.setupContentProvider(Videos.class));
        Videos.paths = new String[]{media("clip.mp4")};
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ServerTest.closeOffers();
    }

    @After
    public void stop() {
        // Teardown only drives the flow screen down while it is still alive, since the line may
        // have finished it already.
        if (flow != null && !flow.get().isDestroyed()) {
            flow.pause().stop().destroy();
        }
        main.pause().stop().destroy();
        server.stop();
    }

    /**
     * getDeclaredField sees only fields declared by the target's own class, so an inherited or
     * misspelled field throws NoSuchFieldException.
     */
    static void set(Object target, String field, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    HomeFragment home() {
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                return (HomeFragment) f;
            }
        }
        // Fails the test outright when no attached fragment is a HomeFragment.
        throw new AssertionError("no home tab");
    }

    /**
     * A list that was never measured has no view holders; laying it out at 1080 by 4000 pixels
     * binds the rows that fit, so findViewHolderForAdapterPosition can return them.
     */
    static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** Taps the home card of the line and the drawer's start button: the screen started, if any. */
    Intent start(int requestType) throws Exception {
        RecyclerView cards = laidOut(home().requireView().findViewById(R.id.recycler));
        Home2Adapter adapter = (Home2Adapter) cards.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // View type 0 is checked before getFunc is read, and each card whose function has the
            // requested type is tapped.
            if (adapter.getItemViewType(i) == 0 && adapter.getFunc(i).getRequestType() == requestType) {
                cards.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        idle();
        // The button takes one tap in 500 ms (OnSafeClickListener, wall-clock time).
        Thread.sleep(OnSafeClickListener.MIN_CLICK_DELAY_TIME + 10);
        home().requireView().findViewById(R.id.fl_create_start).performClick();
        idle();
        // Null if neither tap started an activity.
        return shadowOf(main.get()).getNextStartedActivity();
    }

    /** The line opens on the video picked. */
    void openLine(int requestType) throws Exception {
        open(start(requestType));
        // The list is null until the picker's views are inflated, so both the null check and the
        // count of one are needed.
        waitFor("the videos", () -> list(R.id.rv_material_list) != null && list(R.id.rv_material_list).getAdapter().getItemCount() == 1);
        laidOut(list(R.id.rv_material_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        flow.get().findViewById(R.id.tv_selected_confirm).performClick();
    }

    void open(Intent started) {
        assertEquals(FlowLineActivity.class.getName(), started.getComponent().getClassName());
        flow = Robolectric.buildActivity(FlowLineActivity.class, started).setup();
        idle();
    }

    RecyclerView list(int id) {
        return flow.get().findViewById(id);
    }

    View shown(int id) {
        View v = flow.get().findViewById(id);
        return v != null && v.isShown() ? v : null;
    }

    /** Confirms the tips, the preview and each node's "next" until the condition holds. */
    void runUntil(String what, BooleanSupplier done) throws Exception {
        Wait wait = new Wait();
        // Each pass does at most one action: the tip first, then the preview confirm, then the
        // edit confirm. The edit confirm is tapped only on passes 0, 20, 40 and so on, so with 25
        // ms sleeps it comes at least about 500 ms apart.
        for (int i = 0; !done.getAsBoolean(); i++) {
            // When the Wait gives up, the failure names what was awaited and the node the line
            // stopped at.
            if (!wait.on()) {
                throw Wait.failed(what + " at node " + node());
            }
            idle();
            if (tip() != null) {
                confirmTip();
            } else if (YoneFlowLineGroup.getInstance().getCurFlowNode() instanceof MaterialPreviewFlowNode && shown(R.id.tv_selected_confirm) != null) {
                shown(R.id.tv_selected_confirm).performClick();
            } else if (i % 20 == 0 && shown(R.id.tv_edit_confirm) != null) {
                shown(R.id.tv_edit_confirm).performClick();
            }
            Thread.sleep(25);
        }
    }

    /**
     * The commentary line to its caption editor: the whole film marked as a slice, its captions
     * made (one point confirmed), "next" on the slice board.
     */
    void toCaptionEditor() throws Exception {
        openLine(1);
        runUntil("the slice board", () -> shown(R.id.iv_slice_add) != null);
        shown(R.id.iv_slice_add).performClick();
        idle();
        // The gain button first shows a tip that confirmTip accepts; the next wait then holds
        // until the same button's label reads the next-step text before tapping it again.
        shown(R.id.tv_slice_gain_btn).performClick();
        confirmTip();
        waitFor("next", () -> shown(R.id.tv_slice_gain_btn) != null && "下一步".equals(((TextView) shown(R.id.tv_slice_gain_btn)).getText().toString()));
        shown(R.id.tv_slice_gain_btn).performClick();
        runUntil("the lines", () -> shown(R.id.rv_edit_txt) != null);
    }

    /** Opens the first line of the caption editor and types the text: the dialog. */
    Dialog editLine(String text) {
        // The row tap opens the edit dialog, which ShadowDialog reports as the latest dialog. The
        // text is only typed, not confirmed, so the caller decides how the dialog is closed.
        laidOut(list(R.id.rv_edit_txt)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.et_slice_editText)).setText(text);
        return edit;
    }

    /** The text of the tip showing. */
    static String tipText() {
        // The message view's id comes from the com.veltatix.base R class rather than the app's own
        // R.
        return ((TextView) tip().findViewById(com.veltatix.base.R.id.tv_msgContent)).getText().toString();
    }
}
