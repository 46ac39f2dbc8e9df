package com.dranero.yyjj.ui.yone.kit;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.dranero.yyjj.R;
import com.dranero.yyjj.config.LocalDataKeyConfig;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.config.vo.RechargeVo;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.ui.yone.kit.common.MaterialSelectFlowNode;
import com.dranero.yyjj.ui.yone.kit.vo.ResidueCount;
import com.zentazo.edit_business.base.YoneFlowLineGroup;
import com.zentazo.edit_platform.draft.DraftCore;
import com.zentazo.edit_platform.util.MMKVS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static com.dranero.yyjj.ui.yone.kit.EditorLinesTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the home-drawer lines rest on: free uses and membership at the start, points asked and refused. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LineRulesTest extends HomeLines {

    /** The server's recharge state of the account, as the app refreshes it. */
    private void refreshRecharge() throws Exception {
        UserConfig.getInstance().refreshRecharge();
        RechargeVo expected = JSON.parseObject(account.recharge.toJSONString(), RechargeVo.class);
        waitFor("the recharge", () -> UserConfig.getInstance().getRecharge().getIsVip() == expected.getIsVip()
                && UserConfig.getInstance().getRecharge().getForeverPoint() == expected.getForeverPoint());
    }

    @Test
    public void startNeedsFreeUsesOrMembership() throws Exception {
        // A non-member who took the three free frame-by-frame uses of the day.
        waitFor("the free uses", () -> MMKVS.getMmkv().decodeInt(LocalDataKeyConfig.MMKV_AUTO_EDITOR_SPEED_COUNT) == 3);
        account.recharge.put("isVip", 0);
        refreshRecharge();
        int[] left = {-1};
        for (int i = 0; i < 3; i++) {
            left[0] = -1;
            RetrofitRequest.sendGetRequest("/app/speed/up", null, new Subscriber<ResidueCount>() {
                @Override
                public void onResult(ResidueCount count) {
                    left[0] = count.getResidueCount();
                }
            });
            waitFor("a use taken", () -> left[0] >= 0);
        }
        main.pause().resume();
        waitFor("the uses left", () -> MMKVS.getMmkv().decodeInt(LocalDataKeyConfig.MMKV_AUTO_EDITOR_SPEED_COUNT) == 0);
        assertNull(start(4));
        assertEquals("您的试用天数已到期，请购买会员后使用", tipText());
        tip().findViewById(com.veltatix.base.R.id.tv_msg_left).performClick();
        // Commentary is for members only, whatever the uses.
        assertNull(start(1));
        assertEquals("您的会员已过期，请重新购买会员", tipText());
        tip().findViewById(com.veltatix.base.R.id.tv_msg_left).performClick();
        // A member goes on without free uses.
        account.recharge.put("isVip", 1);
        refreshRecharge();
        assertEquals(FlowLineActivity.class.getName(), start(4).getComponent().getClassName());
    }

    @Test
    public void rolesAreRefusedWhenPointsAreShort() throws Exception {
        account.recharge.put("foreverPoint", 0);
        refreshRecharge();
        openLine(3);
        // The 1 point asked for the film's roles is confirmed; the server refuses it, the line stays at the video.
        confirmTip();
        waitFor("the refusal", () -> "点数不足，请充值".equals(ShadowToast.getTextOfLatestToast()) && !busy());
        assertTrue(YoneFlowLineGroup.getInstance().getCurFlowNode() instanceof MaterialSelectFlowNode);
        assertTrue(YoneFlowLineGroup.getInstance().getEditorContext().getRoleInfo().getRoleInfos().isEmpty());
        assertTrue(DraftCore.getInstance().getDrafts().isEmpty());
    }

    @Test
    public void rewrittenLinesOutsideTheLimitsStopTheSave() throws Exception {
        // Rewriting that doubles each line: 12 characters where the limits allow 3 to 8 for 6.
        server.route("POST", "/scenedetect/get_zhipu_trans", call -> {
            JSONArray answer = JSON.parseArray(call.json().getString("text"));
            for (int i = 0; i < answer.size(); i++) {
                answer.getJSONObject(i).put("text", answer.getJSONObject(i).getString("text") + answer.getJSONObject(i).getString("text"));
            }
            return answer;
        });
        toCaptionEditor();
        shown(R.id.tv_selected_confirm).performClick();
        waitFor("the rewritten texts", () -> !busy() && YoneFlowLineGroup.getInstance().getEditorContext().getSliceSign().getIllegalTextDesc().size() == 2);
        shown(R.id.iv_save).performClick();
        assertEquals("片段-1 中，第1句话，修改的文本添加的过多，请调整", ShadowToast.getTextOfLatestToast());
        // The lines stay in the editor, off the timeline.
        assertEquals("片段-1|", captions());
        assertTrue(shown(R.id.rv_edit_txt) != null);
    }

    @Test
    public void sliceCaptionsAskThePointsAndAreRefusedWhenShort() throws Exception {
        account.recharge.put("foreverPoint", 0);
        refreshRecharge();
        openLine(1);
        runUntil("the slice board", () -> shown(R.id.iv_slice_add) != null);
        shown(R.id.iv_slice_add).performClick();
        idle();
        shown(R.id.tv_slice_gain_btn).performClick();
        waitFor("the points tip", () -> tip() != null);
        // The marked slice is the whole 4 s film: one point at 60 s a point.
        assertEquals("当前剩余点数：0 ，本次标记共计时长 4 s约需消耗 1点", tipText());
        confirmTip();
        // The server refuses; the slice is left without captions.
        waitFor("the refusal", () -> tip() != null);
        assertEquals("点数不足，请充值", ShadowToast.getTextOfLatestToast());
        assertEquals("字幕识别失败，请更新片段再次尝试", tipText());
        assertEquals("", sliceTexts());
        assertEquals(0, account.recharge.getIntValue("foreverPoint"));
    }
}
