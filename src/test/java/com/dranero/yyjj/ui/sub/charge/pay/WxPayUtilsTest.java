package com.dranero.yyjj.ui.sub.charge.pay;

import android.app.Activity;
import android.os.Looper;

import com.dranero.yyjj.ui.sub.charge.vo.OrderVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat payment of a created order: the cashier answers unpaid and nothing is credited. */
@RunWith(RobolectricTestRunner.class)
public class WxPayUtilsTest {

    @Test
    public void cashierAnswersUnpaid() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OrderVo order = new OrderVo();
        order.setOrderId("T1");
        order.setMerId("M1");
        order.setAmount("9.9");
        // The order as /recharge/create/order returns it (a route the server replacement lacks).
        Method toPay = WxPayUtils.class.getDeclaredMethod("toPay", Activity.class, PayType.class, OrderVo.class);
        toPay.setAccessible(true);
        toPay.invoke(WxPayUtils.getInstance(), activity, PayType.WX, order);
        shadowOf(Looper.getMainLooper()).idle();

        // The app only logs the cashier's answer.
        List<String> answers = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LogUtils")) {
            if (item.msg.startsWith("xxxx")) {
                answers.add(item.msg);
            }
        }
        assertEquals(1, answers.size());
        assertTrue(answers.get(0), answers.get(0).startsWith("xxxxFAIL----unpaid"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
