/*
 * Voice-pack recharge screen. On view creation it binds views and the cached user name and avatar,
 * loads the package list into a horizontal list, and fills the VIP block from UserConfig's
 * recharge info. Selecting a package stores it, updates the pay button and reward text, and
 * scrolls the item to the center. The pay button opens the payment selector for the stored
 * package. Each resume notifies WxPayUtils and checks whether a reduction dialog should show, and
 * a TYPE_RECHARGE_VIP event refreshes the VIP block.
 */
package com.dranero.yyjj.ui.sub.charge;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dranero.yyjj.R;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.config.vo.RechargeVo;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.state.OnItemClick;
import com.dranero.yyjj.ui.sub.charge.adapter.ChargeVoiceAdapter;
import com.dranero.yyjj.ui.sub.charge.dialog.ChargeReduceDialog;
import com.dranero.yyjj.ui.sub.charge.pay.PayHelper;
import com.dranero.yyjj.ui.sub.charge.pay.PaySource;
import com.dranero.yyjj.ui.sub.charge.pay.WxPayUtils;
import com.dranero.yyjj.ui.sub.charge.vo.ChargeVoiceVo;
import com.dranero.yyjj.ui.sub.charge.vo.ReduceVo;
import com.dranero.yyjj.utils.glide.GlideLoadUtils;
import com.dranero.yyjj.utils.point.PointUtils;
import com.dranero.yyjj.view.CustomRecyclerView;
import com.zentazo.lib_base.YOneBaseFragment;
import com.zentazo.lib_base.eventBus.EventCenter;

import java.util.List;

public class ChargeVoiceFragment extends YOneBaseFragment {
    ImageView iv_avatar;
    TextView tv_wordPoint;
    TextView btn_pay;
    CustomRecyclerView recycler;
    ChargeVoiceAdapter chargeVoiceAdapter;
    /**
     * Currently selected package; null until the adapter reports a selection, and both the pay
     * button and bindBtnText do nothing while it is null.
     */
    ChargeVoiceVo chargeVoiceVo;
    TextView tv_name;
    ImageView iv_vip;
    TextView tv_vip_state;
    TextView tv_charge_reward;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_charge_voice, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        loadData();
        bindUI();
    }

    private void initView(View view) {
        iv_avatar = view.findViewById(R.id.iv_avatar);
        tv_wordPoint = view.findViewById(R.id.tv_wordPoint);
        btn_pay = view.findViewById(R.id.btn_pay);
        tv_charge_reward = view.findViewById(R.id.tv_charge_reward);
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap before any package has been selected is ignored.
                if (chargeVoiceVo != null) {
                    PointUtils.send("charge_page","语音包点击充值按钮",chargeVoiceVo.getRmb());
                    PayHelper.getInstance().showPaySelect(getActivity(), PaySource.WORD, chargeVoiceVo.getId(),chargeVoiceVo.getRmb());
                }
            }
        });
        tv_name = view.findViewById(R.id.tv_name);
        iv_vip = view.findViewById(R.id.iv_vip);
        tv_vip_state = view.findViewById(R.id.tv_vip_state);
        recycler = view.findViewById(R.id.recycler);
        // Kept in a local so the selection callback can reuse it to work out the scroll distance.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recycler.setLayoutManager(layoutManager);
        chargeVoiceAdapter = new ChargeVoiceAdapter(getContext(), new OnItemClick<ChargeVoiceVo>() {
            @Override
            public void onSelect(ChargeVoiceVo voiceVo, int position) {
                chargeVoiceVo = voiceVo;
                bindBtnText();
                // Position 0 is left where it is, without scrolling.
                if (position != 0) {
                    int parentWidth = recycler.getWidth();
                    // 找到索引位置的偏移量
                    int viewOffset = position - layoutManager.findFirstVisibleItemPosition();

                    View viewByPosition = layoutManager.findViewByPosition(position);
                    int childWidth = viewByPosition.getWidth();  //child的宽度
                    // Moves the chosen item's center to the list's center, assuming equal item
                    // widths and the first visible item starting at the left edge. Example: with a
                    // parent 1000 wide, children 200 wide, position 5 and first visible 2, the
                    // offset is 3, so 3*200 - 500 + 100 = 200 px.
                    int scrollDistance = viewOffset * childWidth - parentWidth / 2 + childWidth / 2;
                    recycler.smoothScrollBy(scrollDistance, 0);
                }
            }
        });
        recycler.setAdapter(chargeVoiceAdapter);
        // Name and avatar are only set when user info is cached; otherwise the layout defaults
        // stay.
        if (UserConfig.getInstance().getUserInfo() != null) {
            tv_name.setText(UserConfig.getInstance().getUserInfo().getNickname());
            String headUrl = UserConfig.getInstance().getUserInfo().getHeadUrl();
            if (!TextUtils.isEmpty(headUrl)) {
                GlideLoadUtils.glideLoadImgCircle(getContext(), headUrl, iv_avatar);
            } else {
                iv_avatar.setImageResource(R.mipmap.default_header);
            }
        }
    }

    private void loadData() {
        RetrofitRequest.sendGetRequest("/recharge/word/list", null, new Subscriber<List<ChargeVoiceVo>>() {
            @Override
            public void onResult(List<ChargeVoiceVo> chargeVoiceVos) {
                // A null or empty list leaves the adapter's current items untouched.
                if (chargeVoiceVos != null && !chargeVoiceVos.isEmpty()) {
                    chargeVoiceAdapter.refresh(chargeVoiceVos);
                }
            }
        });
    }

    @Override
    public void onEvent(EventCenter eventCenter) {
        if (eventCenter.getEventType() == EventCenter.TYPE_RECHARGE_VIP) {
            bindUI();
        }
    }

    private void bindUI() {
        RechargeVo recharge = UserConfig.getInstance().getRecharge();
        // Without cached recharge info nothing is bound, including the button text.
        if (recharge == null) {
            return;
        }
        //检查wordPoint 赋值
        if (recharge.getIsVip() == 0) {
            iv_vip.setImageResource(R.mipmap.charge7);
            tv_wordPoint.setText("");
            tv_wordPoint.setVisibility(View.GONE);
        } else {
            iv_vip.setImageResource(R.mipmap.charge9);
            tv_vip_state.setText("您当前是vip会员");
            tv_wordPoint.setText(String.format("%s字", recharge.getWordPoint()));
            tv_wordPoint.setVisibility(View.VISIBLE);
        }
        bindBtnText();
    }

    private void bindBtnText() {
        RechargeVo recharge = UserConfig.getInstance().getRecharge();
        // Needs both a selection and recharge info; the recharge value is only null-checked here,
        // and the texts come from the selected package.
        if (chargeVoiceVo == null || recharge == null) {
            return;
        }
        btn_pay.setText(String.format("立即购买¥%s", chargeVoiceVo.getRmb()));
        // Html.fromHtml is used so the package's word count appears in the highlighted font color.
        tv_charge_reward.setText(Html.fromHtml(String.format("一次性获得<font color='#FF66AB'>%s字</font>的付费语言合成包", chargeVoiceVo.getBuyPoint())));
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the reduction window is requested again each time the fragment
        // returns to the foreground.
        super.onResume();
        WxPayUtils.getInstance().onShow();
        loadReduceWindow();
    }

    private void loadReduceWindow() {
        RetrofitRequest.sendGetRequest("/recharge/reduce/window", null, new Subscriber<ReduceVo>() {
            @Override
            public void onResult(ReduceVo reduceVo) {
                // The dialog shows only when the server sets isShow to 1; any other value, or a
                // null result, shows nothing.
                if (reduceVo != null && reduceVo.getIsShow() == 1) {
                    new ChargeReduceDialog(getContext(), reduceVo.getRmb()).show();
                }
            }
        });
    }
}
