package com.dranero.yyjj.ui.yone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson2.JSONObject;
import com.dranero.yyjj.R;
import com.dranero.yyjj.ServerTest;
import com.dranero.yyjj.Wait;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.ui.main.MainActivity;
import com.dranero.yyjj.ui.splash.SplashActivity;
import com.dranero.yyjj.ui.yone.home.Home2Adapter;
import com.dranero.yyjj.ui.yone.kit.FlowLineActivity;
import com.zentazo.edit_business.base.YoneFlowLineGroup;
import com.zentazo.edit_platform.env.BaseConstants;
import com.zentazo.edit_platform.util.MMKVS;
import com.zentazo.lib_base.eventBus.YOnePostResultDlg;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * A user signed in against the server replacement (token saved, then the app's own refresh of the
 * user info), with the storage permissions granted, and the activities a test starts.
 */
public abstract class SignedIn {
    protected AppServer server;
    protected AppServer.Account account;
    /** Changes to the system config the server answers; by default every function card shows. */
    protected final JSONObject sysConfig = JSONObject.of("isOpen", 0);
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void signIn() throws Exception {
        server = new AppServer(0).start();
        BaseConstants.BaseUrl = server.baseUrl();
        server.route("GET", "/app/sys/config", call -> {
            JSONObject config = (JSONObject) AppServer.data("sys-config.json");
            config.putAll(sysConfig);
            return config;
        });
        account = server.account("13800000001");
        account.info.put("nickname", "测试用户");
        account.info.put("virtuallyId", "8801");
        UserConfig.getInstance().saveToken(server.issueToken(account));
        MMKVS.getUserMmkv().encode("agree_yin_si", "agree");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO");
    }

    @After
    public void signOut() {
        for (int i = started.size() - 1; i >= 0; i--) {
            if (!started.get(i).get().isDestroyed()) {
                started.get(i).pause().stop().destroy();
            }
        }
        UserConfig.getInstance().clear();
        server.stop();
    }

    protected void makeVip() {
        account.recharge.put("isVip", 1);
        UserConfig.getInstance().refreshRecharge();
        waitFor(() -> UserConfig.getInstance().getRecharge() != null && UserConfig.getInstance().getRecharge().getIsVip() == 1);
    }

    /** Runs the main looper until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        for (Wait wait = new Wait(); !condition.getAsBoolean(); ) {
            if (!wait.on()) {
                throw Wait.failed("the condition");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <A extends Activity> A start(Class<A> type, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Closes a started activity as the system would after finish(). */
    protected void destroy(Activity activity) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity && !activity.isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** The user comes back to a started activity that another one had covered. */
    protected void returnTo(Activity activity) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) {
                controller.pause().stop().restart().start().resume();
            }
        }
    }

    /**
     * The app's start: SplashActivity loads the system config and the user info, then opens
     * MainActivity, returned on the home tab, its offers closed, once the config and the home list
     * have loaded.
     */
    protected MainActivity startMain() {
        SplashActivity splash = start(SplashActivity.class, null);
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivity main = start(MainActivity.class, shadowOf(splash).getNextStartedActivity());
        ServerTest.closeOffers();
        waitFor(() -> UserConfig.getInstance().getConfig() != null && homeList().getAdapter().getItemCount() > 6);
        return main;
    }

    protected static RecyclerView homeList() {
        return HomeFragment.getInstance().getView().findViewById(R.id.recycler);
    }

    /** Taps the function card of a request type on the home tab. */
    protected static void tapCard(int requestType) {
        RecyclerView list = homeList();
        Home2Adapter adapter = (Home2Adapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == 0 && adapter.getFunc(i).getRequestType() == requestType) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no card of type " + requestType);
    }

    /** FlowLineActivity started by the intent, once its first node is open. */
    protected FlowLineActivity startFlowLine(Intent intent) {
        FlowLineActivity flow = start(FlowLineActivity.class, intent);
        waitFor(() -> YoneFlowLineGroup.getInstance().getCurFlowNode() != null);
        return flow;
    }

    /** The node shown in FlowLineActivity's container. */
    protected static Fragment shownNode(FlowLineActivity flow) {
        return flow.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    /** The tip dialog shown over the top activity, once it shows. */
    protected static YOnePostResultDlg awaitTip() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof YOnePostResultDlg && ShadowDialog.getLatestDialog().isShowing());
        return (YOnePostResultDlg) ShadowDialog.getLatestDialog();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
