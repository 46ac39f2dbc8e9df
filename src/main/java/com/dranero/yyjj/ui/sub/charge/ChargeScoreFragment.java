/*
 * Points purchase page: loads the package list from the server into ChargeScoreAdapter, shows the
 * user's name, avatar, point balances and VIP badge, and starts payment for the selected package.
 * The adapter's callback writes the chosen package into chargeScoreVo, which the buy button reads.
 * Paying goes ahead only for members; others get a notice posted through EventBus whose confirm
 * button moves the host ChargeActivity to the VIP page. Balances are drawn from UserConfig when
 * the view is created and again on each TYPE_RECHARGE_VIP event.
 */
package com.dranero.yyjj.ui.sub.charge;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.base.BaseFragment;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.config.vo.RechargeVo;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.state.OnSelectItem;
import com.dranero.yyjj.ui.sub.charge.pay.PayHelper;
import com.dranero.yyjj.ui.sub.charge.pay.PaySource;
import com.dranero.yyjj.ui.sub.charge.pay.WxPayUtils;
import com.dranero.yyjj.ui.sub.charge.vo.ChargeScoreVo;
import com.zentazo.lib_base.eventBus.YOneEventMsgEvent;
import com.zentazo.lib_base.eventBus.YOnePostResultDlg;
import com.zentazo.lib_base.eventBus.YoneEventTipDialogVO;
import com.zentazo.lib_base.eventBus.EventCenter;
import com.dranero.yyjj.utils.glide.GlideLoadUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChargeScoreFragment extends BaseFragment {

    TextView btn_buy;
    RecyclerView recycler;
    ChargeScoreAdapter chargeScoreAdapter;
    TextView tv_score,tv_free_score,tv_money_score;

    ImageView iv_avatar;
    TextView tv_name,tv_vip_state;
    ImageView iv_vip;

    /**
     * Package currently selected in the grid; stays null until the adapter reports one, either
     * from refresh() or from a tap.
     */
    ChargeScoreVo chargeScoreVo;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_charge_score,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views and the adapter must exist before loadData(), because its result goes straight to
        // chargeScoreAdapter.refresh().
        initView(view);
        loadData();
        bindUI();
    }

    private void initView(View v){
        btn_buy = v.findViewById(R.id.btn_buy);
        recycler = v.findViewById(R.id.recycler);
        tv_score = v.findViewById(R.id.tv_score);
        tv_free_score = v.findViewById(R.id.tv_free_score);
        tv_money_score = v.findViewById(R.id.tv_money_score);
        // Three packages per row.
        recycler.setLayoutManager(new GridLayoutManager(getContext(),3));

        iv_avatar = v.findViewById(R.id.iv_avatar);
        tv_name = v.findViewById(R.id.tv_name);
        iv_vip = v.findViewById(R.id.iv_vip);
        tv_vip_state = v.findViewById(R.id.tv_vip_state);

        OnSelectItem<ChargeScoreVo> chargeCallBack = new OnSelectItem<ChargeScoreVo>() {
            @Override
            public void onSelect(ChargeScoreVo vo) {
                chargeScoreVo = vo;
            }
        };
        chargeScoreAdapter = new ChargeScoreAdapter(getContext(),chargeCallBack);
        recycler.setAdapter(chargeScoreAdapter);

        btn_buy.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Membership is read from the cached recharge info at tap time, not when the view
                // was built.
                if (UserConfig.getInstance().getRecharge().getIsVip() == 1){
                    // Without a selected package there is nothing to pay for, so the tap is
                    // ignored, for example before the list has loaded.
                    if (chargeScoreVo ==null) return;
                    // PaySource.POINT marks this as a points order; the id and price come from the
                    // selected package.
                    PayHelper.getInstance().showPaySelect(getActivity(), PaySource.POINT,chargeScoreVo.getId(),chargeScoreVo.getRmb());
                }else{
                    YOneEventMsgEvent msg = YOneEventMsgEvent.buildTextBtnWithLeftBtn("您目前还不是会员,请先升级VIP","系统通知","取消", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM,new YOnePostResultDlg.YoneTipDialogClickListener() {
                        @Override
                        public void onLeftClick(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onRightClick(Dialog dialog) {
                            dialog.dismiss();
                            // The type check limits the page switch to a host that exposes
                            // getViewPager().
                            if (getActivity() instanceof ChargeActivity){
                                ((ChargeActivity) getActivity()).getViewPager().setCurrentItem(0);
                            }
                        }
                    });
                    EventBus.getDefault().post(msg);
                }
            }
        });

        // Name and avatar are filled only when user info is cached; an empty head URL falls back
        // to the default avatar.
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

    private void loadData(){
        // Sent with null parameters; the result goes straight to refresh(), which also reports the
        // first package as the default selection.
        RetrofitRequest.sendGetRequest("/recharge/point/list", null, new Subscriber<List<ChargeScoreVo>>() {
            @Override
            public void onResult(List<ChargeScoreVo> result) {
                chargeScoreAdapter.refresh(result);
            }
        });
    }

    @Override
    public void onEvent(final EventCenter event) {
        // Only this event type triggers a redraw of the balances and badge from UserConfig.
        if (event.getEventType() == EventCenter.TYPE_RECHARGE_VIP) {
            bindUI();
        }
    }

    private void bindUI(){
        RechargeVo rechargeVo = UserConfig.getInstance().getRecharge();
        // Without cached recharge info the views keep their layout defaults.
        if (rechargeVo == null)
            return;
        // The total is permanent plus temporary points, e.g. a forever value of 120 and a temp
        // value of 30 show 150, with the two parts shown separately below.
        tv_score.setText(String.valueOf(rechargeVo.getForeverPoint() + rechargeVo.getTempPoint()));
        tv_money_score.setText(String.valueOf(rechargeVo.getForeverPoint()));
        tv_free_score.setText(String.valueOf(rechargeVo.getTempPoint()));

        if (rechargeVo.getIsVip() == 0){
            iv_vip.setImageResource(R.mipmap.charge7);
        }else{
            iv_vip.setImageResource(R.mipmap.charge9);
            // The status text is set only for members; non-members keep the layout's text.
            tv_vip_state.setText("您当前是vip会员");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume of this page, so WxPayUtils is notified each time the page becomes
        // visible again.
        WxPayUtils.getInstance().onShow();
    }
}
