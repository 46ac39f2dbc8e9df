/*
 * Builds the home side drawer for one editing function type and launches the editing flow from it.
 * attachView inflates the layout into the parent and finds the views, so it must run before
 * prepareType or setPoint. prepareType stores the type, sets the editor mode on the shared
 * YoneFlowLineGroup singleton, shows tips and a fresh step grid, and starts two requests: one for
 * the teaching video cover and one for caption length rules handed to the flow group. The create
 * button checks quota or membership for the type, copies the adapter's steps into the flow group
 * and opens FlowLineActivity.
 */
package com.dranero.yyjj.ui.yone.home.drawer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dranero.yyjj.R;
import com.dranero.yyjj.config.LocalDataKeyConfig;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.config.vo.RechargeVo;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.ui.sub.PreVideoActivity;
import com.dranero.yyjj.ui.sub.charge.ChargeActivity;
import com.zentazo.lib_base.eventBus.YOneEventMsgEvent;
import com.dranero.yyjj.ui.yone.kit.FlowLineActivity;
import com.zentazo.edit_business.base.IFlowNode;
import com.zentazo.edit_business.base.YoneFlowLineGroup;
import com.zentazo.lib_base.eventBus.YOnePostResultDlg;
import com.zentazo.lib_base.eventBus.YoneEventTipDialogVO;
import com.dranero.yyjj.ui.yone.util.ItemDecoration;
import com.dranero.yyjj.ui.yone.vo.ResDrawerVo;
import com.dranero.yyjj.utils.UIUtils;
import com.veltatix.base.utils.YOneLogger;
import com.zentazo.edit_platform.YoneEditorContext;
import com.zentazo.edit_platform.util.MMKVS;
import com.zentazo.edit_platform.vo.ResSubtitleCharLimitVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 首页侧边abountMedia
 */
public class HomeDrawer {

    View contentView;
    private TextView mPoint;
    private View mCreater;
    private RecyclerView mSteps;
    private ImageView mRecommendVideo;

    private ResDrawerVo mResDrawerVo;
    private LifecycleOwner owner;
    IDrawerLogicCallback logicCallback;
    /**
     * Glide options for the recommended video cover: a placeholder while loading, corners rounded
     * by 20, and the image kept at its source size.
     */
    private final RequestOptions requestOptions = new RequestOptions()
            .placeholder(R.mipmap.iv_yone_inner_item_bg)
            .apply(RequestOptions.bitmapTransform(new RoundedCorners(20)))
            .override(Target.SIZE_ORIGINAL);
    /**
     * Kept as one instance so prepareType can remove it before adding it again; repeated
     * prepareType calls then leave a single decoration on the grid.
     */
    private final ItemDecoration decoration = new ItemDecoration(14, 14, 14, 30);

    public void attachView(ViewGroup parent, LifecycleOwner owner, IDrawerLogicCallback callback) {
        this.owner = owner;
        this.logicCallback = callback;
        contentView = LayoutInflater.from(parent.getContext()).inflate(getViewLayoutId(), parent, false);
        parent.addView(contentView);

        initView();
    }

    private int getViewLayoutId() {
        return R.layout.yone_drawer_main_layout;
    }

    private void initView() {
        mPoint = contentView.findViewById(R.id.tv_yone_point);
        mCreater = contentView.findViewById(R.id.fl_create_start);
        mSteps = contentView.findViewById(R.id.rv_yone_steps);
        mRecommendVideo = contentView.findViewById(R.id.iv_drawer_recommend_video);
        autoMutlieFrameTip = contentView.findViewById(R.id.autoMutlieFrameTip);
        tv_drawer_tips = contentView.findViewById(R.id.tv_drawer_tips);

        // Clears steps left in the shared flow group so nodes from an earlier drawer don't join
        // the next flow.
        YoneFlowLineGroup.getInstance().clear();
        mSteps.setLayoutManager(new GridLayoutManager(contentView.getContext(), 2));

        mCreater.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {

                // A missing user config stops the click before any quota check, with a retry
                // message.
                if (UserConfig.getInstance().getConfig() == null) {
                    showVipDialog("信息异常稍后重试");
                    return;
                }

                if (funcType == 4) {
                    /**
                     * 逻辑为:
                     * 1:会员可以无限制点击.
                     * 2:非会员 优先判断是否 《速度》还有使用次数，
                     * 3:《速度》使用次数为0时判断是否是会员 ，如果是会员可以无限使用
                     */
                    if (!checkUserPermissionFrame()) {
                        showVipDialog("您的试用天数已到期，请购买会员后使用");
                        return;
                    }
                }

                if (funcType == 0) {
                    /**
                     * 深度去重
                     */
                    int maxCount = MMKVS.getMmkv().decodeInt(LocalDataKeyConfig.MMKV_AUTO_EDITOR_DEEP_DUP_COUNT);

                    // Deep dedup is blocked only when the stored count is 0 or less and the user
                    // is not a member; a count of 3 lets anyone through, while a count of 0 with
                    // isVip 0 shows the dialog.
                    if (maxCount <= 0 && !checkUserIsVip()) {
                        showVipDialog("您的会员已过期，请重新购买会员");
                        return;
                    }
                }

                // Types 1 and 3 need membership; types 2, 5 and 6 pass with no check here.
                if (funcType == 1 || funcType == 3) {
                    if (!checkUserIsVip()) {
                        showVipDialog("您的会员已过期，请重新购买会员");
                        return;
                    }
                }

                // mStepAdapter is created in prepareType, so this click expects prepareType to
                // have run; the steps are appended to the singleton in adapter order before the
                // next screen opens.
                List<IFlowNode> types = mStepAdapter.getTypeSteps();
                for (IFlowNode flowNode : types) {
                    YoneFlowLineGroup.getInstance().addFlowNode(flowNode);
                }

                // The owner is cast to Activity, so it must be an Activity for this to start
                // FlowLineActivity.
                if (owner != null) {
                    // 页面的跳转全部走这里
                    ((Activity) owner).startActivity(new Intent((Activity) owner, FlowLineActivity.class));
                }

                if (logicCallback != null) {
                    logicCallback.onDrawerLogic();
                }

            }
        });

        mRecommendVideo.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Until a video info response has arrived the field is null and the click does
                // nothing.
                if (mResDrawerVo != null) {
                    // 目前弹出一个默认界面让大家看一下！
                    PreVideoActivity.open(mRecommendVideo.getContext(), mResDrawerVo.getVideoUrl());
                }
            }
        });

    }

    private void loadData() {
        Map<String, Object> params = new HashMap<>();
        // Function type 0 is sent as type 2 and every other type unchanged, so types 0 and 2
        // request the same teaching video; funcType 3 sends 3.
        params.put("type", (funcType == 0 ? 2 : funcType));

        RetrofitRequest.sendGetRequest("/teach/video/info", params, new Subscriber<ResDrawerVo>() {
            @Override
            public void onResult(ResDrawerVo drawerVo) {
                // 在这里拿到了我们的数据！刷新一下图片视图
                if (drawerVo != null && !TextUtils.isEmpty(drawerVo.getVideoUrl())) {

                    // Only a response with a non-empty video URL replaces the stored info; other
                    // responses leave the info and the image as they were.
                    mResDrawerVo = drawerVo;

                    String defaultUrl = "";
                    // The cover URL is preferred; without a cover the video URL itself is loaded
                    // and frame(0L) takes its first frame as the picture.
                    if (mResDrawerVo.getCoverUrl() != null && !mResDrawerVo.getCoverUrl().isEmpty()) {
                        defaultUrl = mResDrawerVo.getCoverUrl();
                    } else {
                        defaultUrl = mResDrawerVo.getVideoUrl();
                    }

                    // Glide refuses to start a load for a destroyed Activity, so a response
                    // arriving after the screen is gone is dropped here.
                    if (mRecommendVideo.getContext() instanceof Activity
                            && ((Activity) mRecommendVideo.getContext()).isDestroyed()) {
                        return;
                    }
                    Glide.with(mRecommendVideo.getContext())
                            .asBitmap()
                            .apply(requestOptions)
                            .load(defaultUrl)
                            .frame(0L)
                            .into(mRecommendVideo);
                }
            }
        });
    }

    /**
     * Needs attachView first, since mPoint is found there.
     */
    public void setPoint(int point) {
        mPoint.setText(String.valueOf(point));
    }

    /**
     * Set in prepareType and read by the create click, loadData and the usage tip.
     */
    private int funcType;
    private TextView autoMutlieFrameTip;
    private TextView tv_drawer_tips;

    public void prepareType(int type) {
        funcType = type;
        YOneLogger.e("-=-=======---------funcType:" + funcType);
        int res = -1;
        // 我们制定为每种类型准备不同的模板流程和推荐视频，以下是默认
        switch (funcType) {
            case 0:
                YoneFlowLineGroup.getInstance().mode(YoneEditorContext.EditorMode.type_default);
                res = R.string.home_drawer_sdqc;
                break;
            case 1:
                YoneFlowLineGroup.getInstance().mode(YoneEditorContext.EditorMode.mode_explain);
                res = R.string.home_drawer_jsec;
                break;
            case 2:
                YoneFlowLineGroup.getInstance().mode(YoneEditorContext.EditorMode.mode_mux);
                res = R.string.home_drawer_jsec;
                break;
            case 3:
                YoneFlowLineGroup.getInstance().mode(YoneEditorContext.EditorMode.mode_create);
                res = R.string.home_drawer_zndjjs;
                break;
            case 4:
                YoneFlowLineGroup.getInstance().mode(YoneEditorContext.EditorMode.type_auto_ex);
                res = R.string.home_drawer_zzqc;
                break;
            case 5:
                YoneFlowLineGroup.getInstance().mode(YoneEditorContext.EditorMode.type_auto_mux);
                res = R.string.home_drawer_zdbjjs;
                break;
            case 6:
                YoneFlowLineGroup.getInstance().mode(YoneEditorContext.EditorMode.type_plus_video);
                res = R.string.home_drawer_sppj;
                break;
            default:
                break;
        }
        // res stays -1 for unknown types, so the tip keeps its previous text; types 1 and 2 share
        // one string.
        if (res > 0) {
            tv_drawer_tips.setText(res);
            UIUtils.setTextMarquee(tv_drawer_tips);
        }

        showRestrictionsUseTip();
        // A new adapter is built for the type on each call, replacing the grid's previous one.
        mStepAdapter = new StepAdapter(funcType);
        mSteps.removeItemDecoration(decoration);
        mSteps.addItemDecoration(decoration);
        mSteps.setAdapter(mStepAdapter);
        loadData();
        // 在这里提前把规则下载了！
        gainLimitRule();

    }

    /**
     * Passes when the stored speed count is above 0, whatever the membership; at 0 or below it
     * falls back to the membership check.
     */
    private boolean checkUserPermissionFrame() {

        boolean video_count = MMKVS.getMmkv().decodeInt(LocalDataKeyConfig.MMKV_AUTO_EDITOR_SPEED_COUNT) > 0;
        if (video_count) {
            return true;
        }
        return checkUserIsVip();
    }

    /**
     * Posts an event instead of showing a dialog itself, so a subscriber on the bus displays it;
     * the left button only dismisses, the right one dismisses and opens ChargeActivity from the
     * dialog's context.
     */
    private void showVipDialog(String msg) {
        EventBus.getDefault().post(YOneEventMsgEvent.buildTextBtnWithLeftBtn(
                msg,
                "系统提醒",
                "取消",
                YoneEventTipDialogVO.EventTipConstant.TIPTXT_BUY,
                new YOnePostResultDlg.YoneTipDialogClickListener() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        dialog.dismiss();
                        dialog.getContext().startActivity(new Intent(dialog.getContext(), ChargeActivity.class));
                    }
                })
        );
    }

    private void gainLimitRule() {
        // Sent with no query parameters; the result goes to the flow group as received, and a
        // failure only runs the base handling and leaves the flow group untouched.
        RetrofitRequest.sendGetRequest("/scenedetect/subtitle/char/limit", null, new Subscriber<List<ResSubtitleCharLimitVo>>() {
            @Override
            public void onResult(List<ResSubtitleCharLimitVo> charLimitVos) {
                // 目前在这里开始获得
                YoneFlowLineGroup.getInstance().buildCaptionLimitRule(charLimitVos);
            }

            @Override
            public void onAfterFailure(int retCode, String retMsg) {
                super.onAfterFailure(retCode, retMsg);
            }
        });
    }

    /**
     * A missing recharge record counts as non-member; only an isVip value of exactly 1 counts as
     * member.
     */
    private boolean checkUserIsVip() {

        RechargeVo rechargeVo = UserConfig.getInstance().getRecharge();
        if (rechargeVo == null) {
            return false;
        }
        return rechargeVo.getIsVip() == 1;
    }


    public interface IDrawerLogicCallback {
        void onDrawerLogic();
    }

    StepAdapter mStepAdapter;

    /**
     * The tip shows whenever the stored count is 0 or more, so 0 reads as zero uses left and a
     * speed count of 3 under type 4 reads with 3 filled in; a negative count, or any type other
     * than 0 and 4, hides it.
     */
    private void showRestrictionsUseTip() {
        if (funcType == 4) {
            int maxCount = MMKVS.getMmkv().decodeInt(LocalDataKeyConfig.MMKV_AUTO_EDITOR_SPEED_COUNT);
            if (maxCount >= 0) {
                autoMutlieFrameTip.setVisibility(View.VISIBLE);
                autoMutlieFrameTip.setText(String.format("非会员每日可用%s次", maxCount));
            } else {
                autoMutlieFrameTip.setVisibility(View.GONE);
            }
        } else if (funcType == 0) {
            int maxCount = MMKVS.getMmkv().decodeInt(LocalDataKeyConfig.MMKV_AUTO_EDITOR_DEEP_DUP_COUNT);
            if (maxCount >= 0) {
                autoMutlieFrameTip.setVisibility(View.VISIBLE);
                autoMutlieFrameTip.setText(String.format("非会员今日可用%s次", maxCount));
            } else {
                autoMutlieFrameTip.setVisibility(View.GONE);
            }
        } else {
            autoMutlieFrameTip.setVisibility(View.GONE);
        }

    }

}
