/*
 * Sets up a signed-in user and a main activity by hand and asks RewardAdManager for an ad from a
 * plain base activity. It then drains the main looper and checks the toast, the dialog and the
 * callback.
 */
package com.dranero.yyjj.ad;

import android.os.Looper;

import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.config.vo.UserVo;
import com.dranero.yyjj.ui.main.MainActivity;
import com.zentazo.lib_base.YOneBaseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A reward ad asked for while no ad network is there: the user is told it failed, no reward. */
@RunWith(RobolectricTestRunner.class)
public class RewardAdManagerTest {

    @After
    public void forgetMain() {
        // Statics survive between tests, so they are reset here.
        MainActivity.mainActivity = null;
        UserConfig.getInstance().clear();
    }

    @Test
    public void noAdGivesFailureToastAndNoReward() throws Exception {
        // A signed-in user on the main screen, as when CreateActivity asks for the ad.
        Field user = UserConfig.class.getDeclaredField("userInfo");
        user.setAccessible(true);
        user.set(UserConfig.getInstance(), new UserVo());
        // The activity is only constructed, not set up, so MainActivity runs none of its
        // lifecycle.
        MainActivity.mainActivity = Robolectric.buildActivity(MainActivity.class).get();
        YOneBaseActivity top = Robolectric.buildActivity(YOneBaseActivity.class).setup().get();
        boolean[] rewarded = {false};

        RewardAdManager.getInstance().loadRewardAd(top, "code-1", (valid, closed) -> rewarded[0] = true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("广告加载失败～", ShadowToast.getTextOfLatestToast());
        // The last dialog shown must be closed again; this line needs some dialog to have been
        // shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(rewarded[0]);
    }
}
