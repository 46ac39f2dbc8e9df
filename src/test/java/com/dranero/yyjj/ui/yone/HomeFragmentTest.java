/*
 * Sets the signed-in account's role, level and points, opens the main screen, and reads the home
 * fragment's header, card order, lessons row and free-use figures. The account values must be set
 * before startMain, because the screen reads them from the server when it starts. Rows of the home
 * list are scrolled into view and awaited, since each is bound only once it is laid out.
 */
package com.dranero.yyjj.ui.yone;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson2.JSONArray;
import com.dranero.yyjj.R;
import com.dranero.yyjj.config.LocalDataKeyConfig;
import com.dranero.yyjj.ui.sub.PreVideoActivity;
import com.dranero.yyjj.ui.main.MainActivity;
import com.dranero.yyjj.ui.yone.home.Home2Adapter;
import com.zentazo.edit_platform.util.MMKVS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: profile header, function cards, the lessons row and the free-use figures. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends SignedIn {

    @Test
    public void homeTabShowsProfileCardsLessonsAndQuotas() throws Exception {
        // Set before startMain so the server's first answer already carries them.
        account.info.put("roleType", 1);
        account.info.put("levelNum", 2);
        account.recharge.put("foreverPoint", 5);
        account.recharge.put("tempPoint", 2);
        MainActivity main = startMain();
        View home = HomeFragment.getInstance().getView();
        assertEquals("测试用户", ((TextView) home.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("ID：8801", ((TextView) home.findViewById(R.id.tv_id)).getText().toString());
        // With this role, the agent row is shown.
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_agent).getVisibility());

        Home2Adapter adapter = (Home2Adapter) homeList().getAdapter();
        List<Integer> cards = new ArrayList<>();
        // The request types of the first six cards, in display order.
        for (int i = 0; i < 6; i++) {
            cards.add(adapter.getFunc(i).getRequestType());
        }
        assertEquals(Arrays.asList(3, 1, 4, 6, 0, 5), cards);

        // The lessons row: the first page of the server's lessons, long titles cut.
        homeList().scrollToPosition(6);
        waitFor(() -> homeList().findViewHolderForAdapterPosition(6) != null);
        RecyclerView lessons = homeList().findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.rv_stu_list);
        // The expected count comes from the same JSON file the server serves.
        int served = ((JSONArray) AppServer.data("knowledge-college.json")).size();
        waitFor(() -> lessons.getAdapter().getItemCount() == served && lessons.findViewHolderForAdapterPosition(0) != null);
        View first = lessons.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("第1课 剪辑...", ((TextView) first.findViewById(R.id.tv_stu_item_desc)).getText().toString());
        first.performClick();
        assertEquals(PreVideoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The free uses left today, as the server counts them, and the points.
        waitFor(() -> MMKVS.getMmkv().decodeInt(LocalDataKeyConfig.MMKV_AUTO_EDITOR_SPEED_COUNT) == 3
                && MMKVS.getMmkv().decodeInt(LocalDataKeyConfig.MMKV_AUTO_EDITOR_DEEP_DUP_COUNT) == 2);
        // Card 4 has request type 0, and its tip shows the count of 3.
        tapCard(4);
        assertEquals("非会员每日可用3次", ((TextView) home.findViewById(R.id.autoMutlieFrameTip)).getText().toString());
        // Card 0 has request type 3, and its tip shows the count of 2.
        tapCard(0);
        assertEquals("非会员今日可用2次", ((TextView) home.findViewById(R.id.autoMutlieFrameTip)).getText().toString());
        // Points shown are foreverPoint 5 + tempPoint 2 = 7.
        assertEquals("7", ((TextView) home.findViewById(R.id.tv_yone_point)).getText().toString());
    }
}
