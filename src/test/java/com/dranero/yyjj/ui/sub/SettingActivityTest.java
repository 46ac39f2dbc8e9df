package com.dranero.yyjj.ui.sub;

import android.app.Dialog;
import android.os.Looper;

import com.dranero.yyjj.R;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.config.vo.UserVo;
import com.zentazo.lib_base.view.BusinessLoadingDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The clear button shows the loading dialog through the lib_base DialogPoolHelper. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @After
    public void signOut() {
        UserConfig.getInstance().clear();
    }

    @Test
    public void clearShowsTheLoadingDialog() throws Exception {
        // The screen shows the signed-in user's details.
        Field user = UserConfig.class.getDeclaredField("userInfo");
        user.setAccessible(true);
        user.set(UserConfig.getInstance(), new UserVo());
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // startDialog starts the dialog thread in onCreate; a click before its handler exists is
        // dropped, so the click is repeated until the dialog shows.
        Dialog loading = null;
        for (int i = 0; i < 100 && loading == null; i++) {
            setting.findViewById(R.id.btn_clear).performClick();
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest instanceof BusinessLoadingDialog && latest.isShowing()) {
                loading = latest;
            }
        }
        assertTrue(loading instanceof BusinessLoadingDialog);
    }
}
