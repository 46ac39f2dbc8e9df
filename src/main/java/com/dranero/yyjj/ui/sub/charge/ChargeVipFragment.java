/*
 * Shows the VIP membership purchase page: the user's name and avatar, the current VIP status, a
 * horizontal list of plans loaded from the server, and a pay button that only works once the
 * agreement checkbox is ticked. onViewCreated wires the views, requests the plan list and paints
 * the status from UserConfig. The adapter's callbacks store the chosen plan in chargeVipVo, which
 * bindBtnText and the pay button both read. The status is repainted whenever a TYPE_RECHARGE_VIP
 * event arrives, and each onResume asks the server whether to show the recharge-discount dialog.
 */
package com.dranero.yyjj.ui.sub.charge;

import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.base.BaseFragment;
import com.dranero.yyjj.base.WebViewActivity;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.config.vo.RechargeVo;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.ui.sub.charge.adapter.ChargeVipAdapter;
import com.dranero.yyjj.ui.sub.charge.adapter.OnItemSelect;
import com.dranero.yyjj.ui.sub.charge.dialog.ChargeReduceDialog;
import com.dranero.yyjj.ui.sub.charge.pay.PayHelper;
import com.dranero.yyjj.ui.sub.charge.pay.PaySource;
import com.dranero.yyjj.ui.sub.charge.pay.WxPayUtils;
import com.dranero.yyjj.ui.sub.charge.vo.ChargeVipVo;
import com.dranero.yyjj.ui.sub.charge.vo.ReduceVo;
import com.dranero.yyjj.utils.ToastUtils;
import com.zentazo.lib_base.eventBus.EventCenter;
import com.dranero.yyjj.utils.glide.GlideLoadUtils;

import java.util.List;

public class ChargeVipFragment extends BaseFragment {

    ImageView iv_avatar;
    TextView tv_expireTime;
    TextView btn_pay;
    TextView tv_charge_reward;
    TextView tv_name;
    ImageView iv_vip;
    TextView tv_vip_state;
    RecyclerView recycler;
    ChargeVipAdapter chargeVipAdapter;
    /**
     * The agreement checkbox. The pay button will not open the payment sheet until it is checked,
     * and taps on checkArea also toggle it.
     */
    private CheckBox checkBox;
    /**
     * The plan currently selected in the list. It stays null until the adapter reports a default
     * or selected item, and while it is null the pay button does nothing and the button text stays
     * as laid out.
     */
    ChargeVipVo chargeVipVo;
    private TextView tv_privacy;
    private FrameLayout checkArea;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_charge_vip, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first because it assigns every view field and the adapter, which
        // loadData and bindUI then use.
        initView(view);
        loadData();
        bindUI();
    }

    private void initView(View view) {
        iv_avatar = view.findViewById(R.id.iv_avatar);
        tv_expireTime = view.findViewById(R.id.tv_expireTime);
        btn_pay = view.findViewById(R.id.btn_pay);
        tv_charge_reward = view.findViewById(R.id.tv_charge_reward);
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement check runs before the plan check, so an unchecked box shows the
                // toast even when no plan has loaded yet.
                if(!checkBox.isChecked()){
                    ToastUtils.show("请先勾选同意会员服务协议");
                    return;
                }
                if (chargeVipVo != null) {
                    // Passes PaySource.VIP with the selected plan's id and price text. If no plan
                    // is selected, a tap that passed the checkbox test does nothing.
                    PayHelper.getInstance().showPaySelect(getActivity(), PaySource.VIP, chargeVipVo.getId(), chargeVipVo.getRmb());
                }
            }
        });
        tv_name = view.findViewById(R.id.tv_name);
        iv_vip = view.findViewById(R.id.iv_vip);
        tv_vip_state = view.findViewById(R.id.tv_vip_state);
        recycler = view.findViewById(R.id.recycler);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recycler.setLayoutManager(layoutManager);
        chargeVipAdapter = new ChargeVipAdapter(getContext(), new OnItemSelect<ChargeVipVo>() {
            @Override
            public void onDefault(ChargeVipVo item, int position) {
                chargeVipVo = item;
                bindBtnText();
            }

            @Override
            public void onSelect(ChargeVipVo item, int position) {
                chargeVipVo = item;
                bindBtnText();
                // Selecting the first plan never scrolls. Any other selection scrolls so that the
                // chosen item sits near the middle of the list.
                if (position != 0) {
                    final int recyclerWidth = recycler.getWidth();
                    final int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    final int pos = position - firstVisibleItemPosition;
                    final View selectItem = layoutManager.findViewByPosition(position);
                    final int itemWidth = selectItem.getWidth();
                    // Assumes all items share one width and the first visible item starts at the
                    // left edge. The item's left offset is pos*itemWidth; subtracting half the
                    // list width and adding half an item centres it. Example: list width 1000,
                    // first visible 1, position 3, item width 300 gives pos 2 and a scroll of
                    // 600-500+150 = 250 pixels to the right.
                    final int scrollX = pos * itemWidth - recyclerWidth / 2 + itemWidth / 2;
                    recycler.smoothScrollBy(scrollX, 0);
                }
            }
        });
        recycler.setAdapter(chargeVipAdapter);
        // Name and avatar are set only when user info is cached; otherwise the layout's defaults
        // remain. An empty head URL falls back to the bundled default header image.
        if (UserConfig.getInstance().getUserInfo() != null) {
            tv_name.setText(UserConfig.getInstance().getUserInfo().getNickname());
            String headUrl = UserConfig.getInstance().getUserInfo().getHeadUrl();
            if (!TextUtils.isEmpty(headUrl)) {
                GlideLoadUtils.glideLoadImgCircle(getContext(), headUrl, iv_avatar);
            } else {
                iv_avatar.setImageResource(R.mipmap.default_header);
            }
        }
        tv_privacy=view.findViewById(R.id.tv_privacy);
        checkBox=view.findViewById(R.id.checkBox);
        checkArea=view.findViewById(R.id.checkArea);
        createPrivacy(tv_privacy);
        // The larger checkArea toggles the checkbox, so the user does not have to hit the small
        // box itself.
        checkArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });
    }

    private void createPrivacy(TextView tv_privacy) {
        // The span offsets below count characters of this literal: 6 to 13 runs from the seventh
        // character to the end of the 13-character text. If the wording changes, both spans must
        // be recomputed.
        SpannableString sp = new SpannableString("开通即同意《会员服务协议》");
        //增加点击触发
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebViewActivity.open(getContext(),
                        "https://docs.example/app/vipservice.html", "会员服务协议");
            }
        }, 6, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置颜色
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.privacy)), 6, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without the LinkMovementMethod set right after this, the ClickableSpan would still show
        // its colour but would ignore taps.
        tv_privacy.setText(sp);
        //设置TextView可点击
        tv_privacy.setMovementMethod(LinkMovementMethod.getInstance());
    }
    private void loadData() {
        RetrofitRequest.sendGetRequest("/recharge/vip/list", null, new Subscriber<List<ChargeVipVo>>() {
            @Override
            public void onResult(List<ChargeVipVo> result) {
                // A null or empty reply leaves the adapter untouched, so the list it already shows
                // stays as it is.
                if (result != null && !result.isEmpty()) {
                    chargeVipAdapter.refresh(result);
                }
            }
        });
    }

    @Override
    public void onEvent(EventCenter eventCenter) {
        // Other event types are ignored. A VIP recharge re-reads the cached recharge state, so the
        // status and button text follow the new membership.
        if (eventCenter.getEventType() == EventCenter.TYPE_RECHARGE_VIP) {
            bindUI();
        }
    }

    private void bindUI() {
        RechargeVo rechargeVo = UserConfig.getInstance().getRecharge();
        // With no cached recharge state nothing is painted, not even the button text.
        if (rechargeVo == null) {
            return;
        }
        // An isVip of 0 means the user is not a member. Any other value counts as a member and
        // shows the expiry time. The non-member branch leaves tv_vip_state as it was.
        if (rechargeVo.getIsVip() == 0) {
            iv_vip.setImageResource(R.mipmap.charge7);
            tv_expireTime.setText("");
        } else {
            iv_vip.setImageResource(R.mipmap.charge9);
            tv_vip_state.setText("您当前是vip会员");
            tv_expireTime.setText(String.format("会员到期时间：%s", rechargeVo.getExpireTime()));
        }
        bindBtnText();
    }

    private void bindBtnText() {
        RechargeVo rechargeVo = UserConfig.getInstance().getRecharge();
        // Needs both a selected plan and cached recharge state. It runs after a plan is selected
        // and again from bindUI, so whichever of the two arrives last fills in the text.
        if (chargeVipVo != null && rechargeVo != null) {
            if (rechargeVo.getIsVip() == 0) {
                btn_pay.setText(String.format("立即开通¥%s", chargeVipVo.getRmb()));
            } else {
                btn_pay.setText(String.format("立即续费¥%s", chargeVipVo.getRmb()));
            }
            // Html.fromHtml renders the font tags, so the one-off and daily point amounts appear
            // in red within the sentence.
            tv_charge_reward.setText(Html.fromHtml(String.format("充值立即领取<font color='#E42121'>%s点</font> 每日赠送点数<font color='#E42121'>%s点</font>", chargeVipVo.getDisposablePoint(), chargeVipVo.getDayPoint())));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        WxPayUtils.getInstance().onShow();
        // Runs on every resume, so coming back to this page repeats the request and can show the
        // discount dialog again.
        loadReduceWindow();
    }
    //加载充值立减弹窗
    private void loadReduceWindow() {
        RetrofitRequest.sendGetRequest("/recharge/reduce/window", null, new Subscriber<ReduceVo>() {
            @Override
            public void onResult(ReduceVo result) {
                // Only an isShow value of exactly 1 shows the dialog, and only while the page is
                // still attached: a reply after leaving has no context to show it in.
                if (result != null&&result.getIsShow()==1&&getContext()!=null) {
                    ChargeReduceDialog dialog = new ChargeReduceDialog(getContext(), result.getRmb());
                    dialog.show();
                }
            }
        });
    }

}
