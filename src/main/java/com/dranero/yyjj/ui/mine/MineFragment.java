/*
 * Shows the signed-in user's profile page: avatar, name and ID, membership state, point balances,
 * and entries that open other screens. onViewCreated looks up every view, then binds user info and
 * recharge data read from the UserConfig singleton. Both binders run again when EventCenter
 * reports a login, user-info or recharge change. onResume asks UserConfig to refresh recharge data
 * and NotifyHelper to fetch notices, but does not redraw anything itself. Most taps go through
 * onClick by view id, while btn_vip and btn_bindWx have their own OnSafeClickListener handlers.
 */
package com.dranero.yyjj.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.base.BaseActivity;
import com.dranero.yyjj.base.BaseFragment;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.config.vo.RechargeVo;
import com.dranero.yyjj.config.vo.UserVo;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.state.WeChatHelper;
import com.dranero.yyjj.ui.sub.AboutActivity;
import com.dranero.yyjj.ui.sub.ContactUsActivity;
import com.dranero.yyjj.ui.sub.SaveInviteCodeActivity;
import com.dranero.yyjj.ui.sub.SettingActivity;
import com.dranero.yyjj.ui.sub.charge.ChargeActivity;
import com.dranero.yyjj.ui.sub.feedback.FeedBackActivity;
import com.dranero.yyjj.ui.sub.invite.InviteActivity;
import com.dranero.yyjj.ui.sub.notify.NotifyActivity;
import com.dranero.yyjj.ui.sub.notify.NotifyHelper;
import com.dranero.yyjj.ui.sub.record.RecordActivity;
import com.dranero.yyjj.utils.DeviceUtils;
import com.zentazo.lib_base.eventBus.EventCenter;
import com.dranero.yyjj.utils.glide.GlideLoadUtils;
import com.dranero.yyjj.view.MineItemView;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot set to false, because the framework attaches a fragment's
        // view itself.
        return LayoutInflater.from(getContext()).inflate(R.layout.frag_mine, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, since both binders write to the fields it looks up and would
        // throw NullPointerException otherwise.
        initView(view);
        bindAvatarName();
        bindScore();
    }


    private void initView(View view) {
        ll_agent = view.findViewById(R.id.ll_agent);
        iv_agent_level = view.findViewById(R.id.iv_agent_level);

        tv_all_score = view.findViewById(R.id.tv_all_score);
        tv_vip_state = view.findViewById(R.id.tv_vip_state);
        tv_pay_score = view.findViewById(R.id.tv_pay_score);
        tv_free_score = view.findViewById(R.id.tv_free_score);
        btn_vip = view.findViewById(R.id.btn_vip);
        rl_wx_bottom = view.findViewById(R.id.rl_wx_bottom);
        btn_bindWx = view.findViewById(R.id.btn_bindWx);

        btn_charge_vip = view.findViewById(R.id.btn_charge_vip);
        btn_charge_score = view.findViewById(R.id.btn_charge_score);
        // These buttons and the item entries below are handled in onClick, which dispatches by
        // view id.
        btn_charge_vip.setOnClickListener(this);
        btn_charge_score.setOnClickListener(this);

        item_score = view.findViewById(R.id.item_score);
        item_drafts = view.findViewById(R.id.item_drafts);
        item_sysNotify = view.findViewById(R.id.item_sysNotify);
        item_service = view.findViewById(R.id.item_service);
        item_feedback = view.findViewById(R.id.item_feedback);
        item_aboutUs = view.findViewById(R.id.item_aboutUs);
        item_invite = view.findViewById(R.id.item_invite);
        item_saveCode = view.findViewById(R.id.item_saveCode);
        item_charge_record = view.findViewById(R.id.item_charge_record);

        item_score.setOnClickListener(this);
        item_drafts.setOnClickListener(this);
        item_sysNotify.setOnClickListener(this);
        item_service.setOnClickListener(this);
        item_feedback.setOnClickListener(this);
        item_aboutUs.setOnClickListener(this);
        item_invite.setOnClickListener(this);
        item_saveCode.setOnClickListener(this);
        item_charge_record.setOnClickListener(this);

        tv_id = view.findViewById(R.id.tv_id);
        iv_avatar = view.findViewById(R.id.iv_avatar);

        btn_setting = view.findViewById(R.id.btn_setting);
        btn_setting.setOnClickListener(this);
        tv_username = view.findViewById(R.id.tv_username);


        // Handled here rather than in onClick. It opens ChargeActivity with no extra, exactly as
        // the btn_charge_vip branch does.
        btn_vip.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                startActivity(new Intent(getContext(), ChargeActivity.class));
            }
        });

        btn_bindWx.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // A WeChat login starts only when the bind flag is not 1; when it is 1, the tap
                // does nothing.
                if (UserConfig.getInstance().getUserInfo().getIfBindingWx() != 1) {
                    // The host is cast to BaseActivity, so this fragment must be hosted by one or
                    // the cast throws ClassCastException.
                    WeChatHelper.getInstance().loginByWx((BaseActivity) getActivity(), false);
                }
            }
        });
        // The literal comes first, so a null channel name keeps the default title instead of
        // throwing.
        if ("huawei".equals(DeviceUtils.getChannelName(getContext()))){
            item_feedback.setTitle("投诉与反馈");
        }

    }

    /**
     * All of these are filled by initView and stay null until onViewCreated has run.
     */
    private LinearLayout ll_agent;
    private ImageView iv_agent_level;
    private TextView tv_username;
    private TextView tv_id;
    private ImageView iv_avatar;
    private ImageView btn_setting;

    private ImageView btn_charge_vip;//开通
    private ImageView btn_charge_score;//点数充值
    private MineItemView item_score;//云币明细
    private MineItemView item_drafts;//草稿箱
    private MineItemView item_sysNotify;//系统通知
    private MineItemView item_service;//联系客服
    private MineItemView item_feedback;//投诉与反馈
    private MineItemView item_aboutUs;//关于我们
    private MineItemView item_invite;//邀请好友
    private MineItemView item_saveCode;//保存邀请码
    private MineItemView item_charge_record;//充值记录

    private TextView tv_all_score;//点数余额
    private TextView tv_vip_state;//会员状态
    private TextView tv_pay_score;//付费点数
    private TextView tv_free_score;//赠送点数
    private TextView btn_vip;//开通会员

    private RelativeLayout rl_wx_bottom;
    private View btn_bindWx;//绑定微信

    /**
     * Returns early when there is no user info, leaving the views as inflated. Otherwise it sets
     * the ID, name and avatar and shows or hides rows by flags. Each flag is tested against 1, so
     * any other value, including 0, takes the else branch.
     */
    private void bindAvatarName() {
        if (UserConfig.getInstance().getUserInfo() == null) {
            return;
        }

        UserVo userInfo = UserConfig.getInstance().getUserInfo();
        tv_id.setText("ID：" + userInfo.getVirtuallyId());
        tv_username.setText(userInfo.getNickname());
        String headUrl = userInfo.getHeadUrl();
        // An empty or null URL falls back to the bundled default avatar instead of calling Glide.
        if (!TextUtils.isEmpty(headUrl)) {
            GlideLoadUtils.glideLoadImgCircle(getContext(), headUrl, iv_avatar);
        } else {
            iv_avatar.setImageResource(R.mipmap.default_header);
        }

        if (userInfo.getIfBindingWx() == 1) {
            rl_wx_bottom.setVisibility(View.GONE);
        } else {
            rl_wx_bottom.setVisibility(View.VISIBLE);
        }

        if (userInfo.getIsShowShare() == 1) {
            item_invite.setVisibility(View.VISIBLE);
        } else {
            item_invite.setVisibility(View.GONE);
        }

        // Role type 1 shows the agent block and hides the save-code entry; any other role does the
        // opposite.
        if (userInfo.getRoleType() == 1) {
            item_saveCode.setVisibility(View.GONE);
            ll_agent.setVisibility(View.VISIBLE);
            // Only levels 1 to 4 set a badge; any other value leaves the badge image as it was
            // before.
            if (userInfo.getLevelNum() == 1) {
                iv_agent_level.setImageResource(R.mipmap.agent_v1);
            } else if (userInfo.getLevelNum() == 2) {
                iv_agent_level.setImageResource(R.mipmap.agent_v2);
            } else if (userInfo.getLevelNum() == 3) {
                iv_agent_level.setImageResource(R.mipmap.agent_v3);
            } else if (userInfo.getLevelNum() == 4) {
                iv_agent_level.setImageResource(R.mipmap.agent_v4);
            }
        } else {
            ll_agent.setVisibility(View.GONE);
            item_saveCode.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With no recharge data cached, it asks for a refresh and returns, leaving the views unchanged
     * until bindScore runs again, as it does on a TYPE_RECHARGE_VIP event.
     */
    private void bindScore() {
        RechargeVo recharge = UserConfig.getInstance().getRecharge();
        if (recharge == null) {
            UserConfig.getInstance().refreshRecharge();
            return;
        }
        int isVip = recharge.getIsVip();
        // isVip is compared with 1; any other value shows the non-member text and the
        // open-membership label.
        if (isVip == 1) {
            btn_vip.setText("立即续费");
            // The remaining day count fills %s inside a font tag. With getRemainDay() returning
            // 12, the tail reads 剩余12天 in red once Html.fromHtml renders it.
            String str = "会员有效期剩余天数 <font color='#FF0707'>剩余%s天</font>";
            str = String.format(str, recharge.getRemainDay());
            tv_vip_state.setText(Html.fromHtml(str));
        } else {
            btn_vip.setText("立即开通");
            tv_vip_state.setText("您当前不是会员");
        }
        // The total is built from the paid and gifted values read on the next two lines, combined
        // with + before formatting.
        tv_all_score.setText(String.format("剩余点数：%s", recharge.getForeverPoint() + recharge.getTempPoint()));
        tv_pay_score.setText(String.format("付费点数：%s", recharge.getForeverPoint()));
        tv_free_score.setText(String.format("赠送点数：%s", recharge.getTempPoint()));


    }

    @Override
    public void onResume() {
        super.onResume();

        // These calls only request fresh data; redrawing happens in onEvent when the matching
        // events arrive, not here.
        UserConfig.getInstance().refreshRecharge();
        NotifyHelper.getHelper().getNotify();
    }

    /**
     * A login rebinds the profile and calls loadData, a user-info change rebinds the profile only,
     * and a recharge change rebinds the balances only.
     */
    @Override
    public void onEvent(EventCenter event) {
        super.onEvent(event);
        switch (event.getEventType()) {
            case EventCenter.TYPE_LOGIN_BACK:
                bindAvatarName();
                loadData();
                break;
            case EventCenter.TYPE_USER_INFO:
                bindAvatarName();
                break;
            case EventCenter.TYPE_RECHARGE_VIP:
                bindScore();
                break;
        }
    }

    private void loadData() {

    }

    /**
     * Dispatches by the clicked view's id. btn_vip and btn_bindWx never reach this method, since
     * they have their own listeners.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_setting) {
            startActivity(new Intent(getContext(), SettingActivity.class));
        } else if (id == R.id.btn_charge_vip) {
            Intent intent = new Intent(getContext(), ChargeActivity.class);
            startActivity(intent);
        } else if (id == R.id.btn_charge_score) {
            Intent intent = new Intent(getContext(), ChargeActivity.class);
            // Passes current = 1 to ChargeActivity; the btn_charge_vip branch above leaves this
            // extra unset.
            intent.putExtra("current", 1);
            startActivity(intent);
        } else if (id == R.id.item_score) {

        } else if (id == R.id.item_drafts) {

        } else if (id == R.id.item_sysNotify) {
            startActivity(new Intent(getContext(), NotifyActivity.class));
        } else if (id == R.id.item_service) {
            startActivity(new Intent(getContext(), ContactUsActivity.class));
        } else if (id == R.id.item_feedback) {
            startActivity(new Intent(getContext(), FeedBackActivity.class));
        } else if (id == R.id.item_aboutUs) {
            startActivity(new Intent(getContext(), AboutActivity.class));
        } else if (id == R.id.item_invite) {
            startActivity(new Intent(getContext(), InviteActivity.class));
        } else if (id == R.id.item_saveCode) {
            startActivity(new Intent(getContext(), SaveInviteCodeActivity.class));
        } else if (id == R.id.item_charge_record) {
            startActivity(new Intent(getContext(), RecordActivity.class));
        }
    }
}
