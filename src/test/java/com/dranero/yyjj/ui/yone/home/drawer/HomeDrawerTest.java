package com.dranero.yyjj.ui.yone.home.drawer;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.ui.main.MainActivity;
import com.dranero.yyjj.ui.sub.charge.ChargeActivity;
import com.dranero.yyjj.ui.yone.HomeFragment;
import com.dranero.yyjj.ui.yone.SignedIn;
import com.dranero.yyjj.ui.yone.kit.FlowLineActivity;
import com.dranero.yyjj.ui.yone.kit.common.AutoMaterialSelectFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.MaterialSelectFlowNode;
import com.dranero.yyjj.ui.yone.kit.vo.ResidueCount;
import com.zentazo.edit_business.base.YoneFlowLineGroup;
import com.zentazo.lib_base.eventBus.YOnePostResultDlg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Home tab card → HomeDrawer (steps, caption limits) → create: the checks, then FlowLineActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeDrawerTest extends SignedIn {

    private Intent create(MainActivity main) throws InterruptedException {
        // The button takes one tap in 500 ms (OnSafeClickListener, wall-clock time).
        Thread.sleep(OnSafeClickListener.MIN_CLICK_DELAY_TIME + 10);
        HomeFragment.getInstance().getView().findViewById(R.id.fl_create_start).performClick();
        waitFor(() -> true);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void everyCardOpensTheFirstNodeOfItsLine() throws Exception {
        makeVip();
        MainActivity main = startMain();
        Map<Integer, Class<?>> firstNodes = new LinkedHashMap<>();
        firstNodes.put(0, MaterialSelectFlowNode.class);
        firstNodes.put(1, MaterialSelectFlowNode.class);
        firstNodes.put(3, MaterialSelectFlowNode.class);
        firstNodes.put(4, AutoMaterialSelectFlowNode.class);
        firstNodes.put(6, MaterialSelectFlowNode.class);
        for (Map.Entry<Integer, Class<?>> line : firstNodes.entrySet()) {
            tapCard(line.getKey());
            RecyclerView steps = HomeFragment.getInstance().getView().findViewById(R.id.rv_yone_steps);
            assertEquals(line.getKey() == 4 || line.getKey() == 6 ? 3 : line.getKey() == 0 ? 5 : 6, steps.getAdapter().getItemCount());
            // The caption limits of the server replacement reach the flow's editor context.
            waitFor(() -> YoneFlowLineGroup.getInstance().getEditorContext().getLimitRule().findLimitVo(15) != null);
            assertEquals(20, YoneFlowLineGroup.getInstance().getEditorContext().getLimitRule().findLimitVo(15).charLimitMax);

            FlowLineActivity flow = startFlowLine(create(main));
            Fragment shown = shownNode(flow);
            assertEquals("line " + line.getKey(), line.getValue(), shown.getClass());
            assertSame(YoneFlowLineGroup.getInstance().getCurFlowNode(), shown);
            assertNotNull(shown.getView());
            destroy(flow);
        }
    }

    @Test
    public void usedUpQuotaOrNoVipLeadsToCharge() throws Exception {
        // The one free deep dedup of today is taken.
        int[] left = {-1};
        for (int i = 0; i < 2; i++) {
            RetrofitRequest.sendGetRequest("/app/dedup/up?id=1", null, new Subscriber<ResidueCount>() {
                @Override
                public void onResult(ResidueCount count) {
                    left[0] = count.getResidueCount();
                }
            });
            waitFor(() -> left[0] == 1 || left[0] == 0);
        }
        MainActivity main = startMain();
        tapCard(0);
        // The function's teaching video from the server plays on a tap.
        View teach = HomeFragment.getInstance().getView().findViewById(R.id.iv_drawer_recommend_video);
        waitFor(() -> {
            teach.performClick();
            Intent play = shadowOf(main).getNextStartedActivity();
            return play != null && server.fileUrl("lesson.mp4").equals(play.getStringExtra("url"));
        });
        assertNull(create(main));
        YOnePostResultDlg tip = awaitTip();
        assertEquals("您的会员已过期，请重新购买会员", ((android.widget.TextView) tip.findViewById(com.veltatix.base.R.id.tv_msgContent)).getText().toString());
        tip.findViewById(com.veltatix.base.R.id.fl_msg_right).performClick();
        assertEquals(ChargeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The frame-by-frame dedup still has free uses.
        tapCard(4);
        assertEquals(FlowLineActivity.class.getName(), create(main).getComponent().getClassName());
    }
}
