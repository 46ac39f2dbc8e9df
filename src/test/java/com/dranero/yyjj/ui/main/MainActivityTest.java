/*
 * Starts the main screen against the stub server with a signed-in user. Server data is set before
 * signIn so the startup requests see it. The first test follows the startup dialogs (update offer,
 * then poster), the loaded recharge and config data, the rotating system notice banner, tab
 * switching and back handling. The second checks that a forced update dialog stays open after its
 * download button is pressed.
 */
package com.dranero.yyjj.ui.main;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager2.widget.ViewPager2;

import com.dranero.yyjj.R;
import com.dranero.yyjj.ServerTest;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.ui.sub.notify.NotifyActivity;
import com.dranero.yyjj.view.HomeTopSysView;
import com.dranero.yyjj.view.ImageDialog;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: the update check (the offers after it) and the signed-in user's data at start, system notices, tabs and back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTest {

    @Test
    public void startLoadsUserDataShowsEachSystemNoticeAndBackGoesToTheFirstTab() {
        // Set before sign-in so the recharge data loaded at start carries 30 points.
        server.account("13800000001").recharge.put("foreverPoint", 30);
        // A server version code of 2 makes the update dialog appear at start.
        server.accountApi.latestVersion.put("versionCode", 2);
        server.accountApi.latestVersion.put("versionName", "1.1.0");
        signIn("13800000001");
        MainActivity main = startMain();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 1.1.0", ((TextView) update.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Put off: the offers follow (for this user, the activity poster).
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof ImageDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        await(() -> UserConfig.getInstance().getRecharge() != null && UserConfig.getInstance().getConfig() != null);
        assertEquals(30, UserConfig.getInstance().getRecharge().getForeverPoint());
        // 10 comes from the stub server's config, since the test sets no consume point.
        assertEquals(10, UserConfig.getInstance().getConfig().getConsumePoint());

        HomeTopSysView banner = main.findViewById(R.id.home_top_sys);
        TextView title = banner.findViewById(R.id.tv_title);
        // The banner shows the first notice; clicking it opens the notice screen and the banner
        // moves to the next notice.
        await(() -> "系统维护通知".equals(title.getText().toString()));
        banner.performClick();
        assertEquals(NotifyActivity.class.getName(), next(main));
        await(() -> "新功能上线".equals(title.getText().toString()));

        TabLayout tabs = main.findViewById(R.id.tabLayout);
        ViewPager2 pager = main.findViewById(R.id.viewPager);
        assertEquals(3, tabs.getTabCount());
        tabs.getTabAt(2).select();
        assertEquals(2, pager.getCurrentItem());
        // Back from another tab returns to tab 0 instead of leaving.
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        // Back on the first tab only shows the press-again toast; the activity keeps running.
        main.onBackPressed();
        assertEquals("再按一次后退键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void aForcedUpdateStaysOpenWhenItsDownloadStarts() {
        server.accountApi.latestVersion.put("versionCode", 2);
        server.accountApi.latestVersion.put("versionName", "1.1.0");
        // isForce 1 marks the update as forced.
        server.accountApi.latestVersion.put("isForce", 1);
        signIn("13800000001");
        startMain();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Still showing after the download starts, so a forced update cannot be dismissed this
        // way.
        assertTrue(update.isShowing());
    }
}
