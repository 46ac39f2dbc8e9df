/*
 * Signs in through the ServerTest base, opens the invite screen, waits for the profile's
 * invitation code, then copies it and opens the share dialog. It then seeds the stub profile with
 * charge orders and one point use, so that the record screen has to page: it shows a first page,
 * loads one more on demand, and then switches to the spending tab. The waits poll the adapters'
 * counts, since the data arrives over the network.
 */
package com.dranero.yyjj.ui.sub.invite;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson2.JSONObject;
import com.dranero.yyjj.R;
import com.dranero.yyjj.ServerTest;
import com.dranero.yyjj.ui.sub.record.ChargeRecordFragment;
import com.dranero.yyjj.ui.sub.record.ExpendRecordFragment;
import com.dranero.yyjj.ui.sub.record.RecordActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.AccountApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Invite pages with the user's code (copy, share) and the charge / point records, paged. */
@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest extends ServerTest {

    @Test
    public void invitePagesCopyAndShareThenRecordsPageByPage() {
        AccountApi.Profile profile = server.accountApi.profile(signIn("13800000001"));
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        TextView code = invite.findViewById(R.id.tv_invite_code);
        // The code arrives from the server, so the text is polled until it matches the profile's
        // invitation.
        await(() -> profile.invitation.contentEquals(code.getText()));
        assertEquals(2, ((ViewPager) invite.findViewById(R.id.viewPager)).getAdapter().getCount());
        invite.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the code into the clipboard as the first item of the primary clip.
        assertEquals(profile.invitation, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        invite.findViewById(R.id.btn_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Twelve orders, numbered 12 down to 1, so the records come as a full first page of 10 and
        // a second page of 2.
        for (int i = 12; i >= 1; i--) {
            JSONObject order = new JSONObject();
            order.put("productName", "点数包" + i);
            order.put("rmb", "9.9");
            order.put("createTime", "2026-12-" + (10 + i) + " 10:00:00");
            profile.orders.add(order);
        }
        JSONObject use = new JSONObject();
        use.put("description", "自动混剪");
        use.put("point", 10);
        profile.points.add(use);
        RecordActivity records = Robolectric.buildActivity(RecordActivity.class).setup().get();
        View charge = fragment(records, ChargeRecordFragment.class).getView();
        RecyclerView orders = charge.findViewById(R.id.recycler);
        // The first page holds 10 of the 12 orders.
        await(() -> orders.getAdapter().getItemCount() == 10);
        ((SmartRefreshLayout) charge.findViewById(R.id.smartRefresh)).autoLoadMore();
        // The footer's animation runs on the main looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the load-more, 10 + 2 = 12 rows are shown.
        await(() -> orders.getAdapter().getItemCount() == 12);

        records.findViewById(R.id.btn_expend).performClick();
        // Switching tabs brings the spending fragment, whose list holds the single point use added
        // above.
        RecyclerView points = fragment(records, ExpendRecordFragment.class).getView().findViewById(R.id.recycler);
        await(() -> points.getAdapter().getItemCount() == 1);
    }

    /**
     * Returns the first attached fragment of the given type, or null if there is none.
     */
    private static Fragment fragment(RecordActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        return null;
    }
}
