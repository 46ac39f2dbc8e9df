/*
 * One test fills in an account's profile and recharge fields on the stub server, signs in and
 * starts the main screen. It finds the mine tab's view among the fragments, waits until the
 * balances have loaded, and checks each text. It then clicks every row in turn and checks which
 * screen was started. Last, it clicks the bind button and waits for the failure toast.
 */
package com.dranero.yyjj.ui.mine;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dranero.yyjj.R;
import com.dranero.yyjj.ServerTest;
import com.dranero.yyjj.ui.main.MainActivity;
import com.dranero.yyjj.ui.sub.AboutActivity;
import com.dranero.yyjj.ui.sub.ContactUsActivity;
import com.dranero.yyjj.ui.sub.SaveInviteCodeActivity;
import com.dranero.yyjj.ui.sub.SettingActivity;
import com.dranero.yyjj.ui.sub.charge.ChargeActivity;
import com.dranero.yyjj.ui.sub.feedback.FeedBackActivity;
import com.dranero.yyjj.ui.sub.invite.InviteActivity;
import com.dranero.yyjj.ui.sub.notify.NotifyActivity;
import com.dranero.yyjj.ui.sub.record.RecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The mine tab: profile and balances from /info and /recharge/info; each row opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest extends ServerTest {

    @Test
    public void showsProfileVipAndPointsAndEachRowOpensItsScreen() {
        AppServer.Account account = server.account("13800000001");
        account.info.put("nickname", "小明");
        account.info.put("isShowShare", 1);
        account.recharge.put("isVip", 1);
        account.recharge.put("remainDay", 12);
        account.recharge.put("foreverPoint", 100);
        account.recharge.put("tempPoint", 20);
        signIn("13800000001");
        MainActivity main = startMain();
        View mine = null;
        // The loop keeps the view of the last MineFragment it finds. mine stays null if there is
        // none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) mine = f.getView();
        }
        // The lambda below needs an effectively final copy of the view.
        View view = mine;
        // 120 is foreverPoint 100 plus tempPoint 20. The test waits on this text because the
        // balances load after the screen starts.
        await(() -> "剩余点数：120".contentEquals(((TextView) view.findViewById(R.id.tv_all_score)).getText()));
        assertEquals("付费点数：100", text(view, R.id.tv_pay_score));
        assertEquals("赠送点数：20", text(view, R.id.tv_free_score));
        assertTrue(text(view, R.id.tv_vip_state).contains("剩余12天"));
        assertEquals("立即续费", text(view, R.id.btn_vip));
        assertEquals("小明", text(view, R.id.tv_username));
        assertEquals("ID：" + account.id, text(view, R.id.tv_id));

        // rows and screens are paired by index, and both charge buttons lead to ChargeActivity.
        int[] rows = {R.id.btn_setting, R.id.btn_charge_vip, R.id.btn_charge_score, R.id.item_sysNotify,
                R.id.item_service, R.id.item_feedback, R.id.item_aboutUs, R.id.item_invite, R.id.item_saveCode,
                R.id.item_charge_record};
        Class<?>[] screens = {SettingActivity.class, ChargeActivity.class, ChargeActivity.class, NotifyActivity.class,
                ContactUsActivity.class, FeedBackActivity.class, AboutActivity.class, InviteActivity.class,
                SaveInviteCodeActivity.class, RecordActivity.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(View.VISIBLE, view.findViewById(rows[i]).getVisibility());
            view.findViewById(rows[i]).performClick();
            // next(main), from ServerTest, gives the class name of the screen the click started.
            assertEquals(screens[i].getName(), next(main));
        }

        view.findViewById(R.id.btn_bindWx).performClick();
        // awaitToast waits until the failure message appears as a toast.
        awaitToast("微信绑定失败");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
