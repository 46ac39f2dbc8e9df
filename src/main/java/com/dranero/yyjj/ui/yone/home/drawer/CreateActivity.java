/*
 * Hosts the creation entry screen for one feature, chosen by an integer funType passed through
 * open(). onCreate reads funType, initView wires the views and click handlers, and bindData shows
 * the point balance, resets the shared YoneFlowLineGroup, sets its editor mode and tip text, loads
 * a teaching video and requests caption limit rules. The start button runs startCreate, which
 * applies VIP, usage-count, guide and ad checks before doStartVideoEditor runs. For most types
 * that method fills the shared group with steps and opens FlowLineActivity. For type 9 it opens an
 * image picker instead, and onActivityResult validates the picked image, confirms the point cost
 * and uploads it through uploadImg.
 */
package com.dranero.yyjj.ui.yone.home.drawer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dranero.yyjj.R;
import com.dranero.yyjj.ad.AdConfig;
import com.dranero.yyjj.ad.RewardAdManager;
import com.dranero.yyjj.ad.impl.RewardAdListener;
import com.dranero.yyjj.config.LocalDataKeyConfig;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.config.vo.ConfigVo;
import com.dranero.yyjj.config.vo.FunctionDesc;
import com.dranero.yyjj.config.vo.RechargeVo;
import com.dranero.yyjj.net.ProgressMultipartBody;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.ui.main.dialog.MainChargeDialog;
import com.dranero.yyjj.ui.main.dialog.OnMainDialogListener;
import com.dranero.yyjj.ui.sub.charge.ChargeActivity;
import com.dranero.yyjj.ui.yone.home.drawer.img2video.Img2VideoListActivity;
import com.dranero.yyjj.ui.yone.home.drawer.img2video.Img2VideoResultActivity;
import com.dranero.yyjj.ui.yone.home.drawer.img2video.Img2VideoRuleDialog;
import com.dranero.yyjj.ui.yone.home.vo.ImgUploadVo;
import com.dranero.yyjj.ui.yone.kit.FlowLineActivity;
import com.dranero.yyjj.ui.yone.kit.common.guide.util.GuideViewHelper;
import com.dranero.yyjj.ui.yone.kit.common.guide.util.ViewToolKt;
import com.dranero.yyjj.ui.yone.util.FileUtil;
import com.dranero.yyjj.ui.yone.vo.ResDrawerVo;
import com.dranero.yyjj.utils.PermissionTools;
import com.dranero.yyjj.utils.ToastUtils;
import com.dranero.yyjj.utils.UIUtils;
import com.dranero.yyjj.utils.glide.GlideLoadUtils;
import com.dranero.yyjj.utils.point.PointUtils;
import com.dranero.yyjj.view.CreatePageVideoPlayView;
import com.zentazo.edit_business.base.IFlowNode;
import com.zentazo.edit_business.base.YoneFlowLineGroup;
import com.zentazo.edit_platform.YoneEditorContext;
import com.zentazo.edit_platform.util.MMKVS;
import com.zentazo.edit_platform.util.ModeConverter;
import com.zentazo.edit_platform.vo.ResSubtitleCharLimitVo;
import com.zentazo.lib_base.YOneBaseActivity;
import com.zentazo.lib_base.eventBus.YOneEventMsgEvent;
import com.zentazo.lib_base.eventBus.YOnePostResultDlg;
import com.zentazo.lib_base.eventBus.YoneEventTipDialogVO;
import com.zentazo.lib_base.view.BusinessLoadingDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class CreateActivity extends YOneBaseActivity {
    /**
     * Feature type chosen by the caller and read once in onCreate. It drives the layout, editor
     * mode, tips, the checks in startCreate and the final action. Values 0 to 10 have branches.
     * Any other value sets no editor mode in prepareType and falls back to description id 1 in
     * getTips.
     */
    int funType;
    LinearLayout ll_root;
    TextView tv_point;
    TextView tv_drawer_tips;
    ImageView iv_drawer_describe;
    ImageView iv_create_start;
    CreatePageVideoPlayView videoPlayVideo;
    TextView autoMutlieFrameTip;
    private ConstraintLayout guideStartLayout;
    ImageView guideBtn1;
    ImageView guideBtn2;

    LinearLayout ll_img2video;
    ImageView iv_create_select_img;
    ImageView iv_create_img_record;

    /**
     * Types that require an active VIP in startCreate. A non-VIP user with one of these types gets
     * the charge dialog instead of starting.
     */
    private final int[] interceptType = new int[]{1,3, 5, 8,7}; // 需要拦截的功能类型

    //免费使用的类型
    int[] freeTypes = new int[]{0, 4, 6};


    /**
     * Starts this screen with the feature type as the "funType" extra. If the extra is absent,
     * onCreate falls back to type 1.
     */
    public static void open(Context context, int funType) {
        Intent intent = new Intent(context, CreateActivity.class);
        intent.putExtra("funType", funType);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create);

        funType = getIntent().getIntExtra("funType", 1);
        initView();
        bindData();
    }

    private void initView() {
        int statusBarHeight = UIUtils.getStatusBarHeight(this);

        ll_root = findViewById(R.id.ll_root);
        // The cast assumes ll_root sits inside a RelativeLayout in activity_create. The top margin
        // pushes the content below the status bar, and nothing changes if the view has no layout
        // params.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_root.getLayoutParams();
        if (null != layoutParams) {
            layoutParams.topMargin = statusBarHeight;
        }

        tv_point = findViewById(R.id.tv_point);
        tv_drawer_tips = findViewById(R.id.tv_drawer_tips);
        iv_drawer_describe = findViewById(R.id.iv_drawer_describe);
        videoPlayVideo = findViewById(R.id.videoPlayVideo);
        iv_create_start = findViewById(R.id.iv_create_start);
        autoMutlieFrameTip = findViewById(R.id.autoMutlieFrameTip);
        guideStartLayout = findViewById(R.id.guideStartLayout);
        guideBtn1 = findViewById(R.id.guideBtn1);
        guideBtn2 = findViewById(R.id.guideBtn2);
        ll_img2video = findViewById(R.id.ll_img2video);
        iv_create_select_img = findViewById(R.id.iv_create_select_img);
        iv_create_img_record = findViewById(R.id.iv_create_img_record);
        // Type 10 gets its own start button image; every other type shares the default one.
        if (10 == funType) {
            iv_create_start.setImageResource(R.mipmap.create_p_to_v_btn);
        } else {
            iv_create_start.setImageResource(R.mipmap.create_btn);
        }

        iv_create_start.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                startCreate();
            }
        });
        // The record button opens the list of earlier image-to-video jobs without any check.
        iv_create_img_record.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                PointUtils.send("图生视频","创作记录按钮点击");
                startActivity(new Intent(CreateActivity.this, Img2VideoListActivity.class));
            }
        });
        // Type 9 hides the single start button and shows the image-to-video panel instead. Its
        // select-image button goes through the same startCreate checks as the normal start button.
        if (funType == 9) {
            iv_create_start.setVisibility(View.GONE);
            ll_img2video.setVisibility(View.VISIBLE);
            iv_create_select_img.setOnClickListener(new OnSafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    startCreate();
                }
            });
        }
        // The pulsing animation on the guide button only runs when guide mode is enabled for this
        // type. The guide layout itself is only made visible later, by startCreate.
        if (GuideViewHelper.isOpenGuideTech(funType)) {
            ViewToolKt.startLoopingScaleAnimation(guideBtn1, 1.1f, 1.0f);
        }
        //引导科技模式-开始引导体系
        guideBtn1.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Stores that the user chose guided mode, then enters the editor straight away,
                // with no ad step.
                GuideViewHelper.setLocalGuideOpen(true);
                doStartVideoEditor();
            }
        });
        //引导科技模式-跳过引导体系
        guideBtn2.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Skipping stores false locally and notifies the server through doSKipGuide. The
                // editor opens at once, without waiting for the server's reply.
                GuideViewHelper.setLocalGuideOpen(false);
                doSKipGuide();
                doStartVideoEditor();
            }
        });

    }

    /**
     * The balance shown is the sum of permanent and temporary points; for example, 120 permanent
     * and 30 temporary shows 150. When recharge info is null, the text keeps its layout default.
     */
    protected void bindData() {
        RechargeVo recharge = UserConfig.getInstance().getRecharge();
        if (null != recharge) {
            tv_point.setText(String.valueOf(recharge.getForeverPoint() + recharge.getTempPoint()));
        }

        // Resets the shared flow-line group before prepareType sets the mode. This way, the mode
        // and the steps added later in doStartVideoEditor start from a freshly cleared group.
        YoneFlowLineGroup.getInstance().clear();
        prepareType();

        loadVideoData();

        showRestrictionsUseTip();

        // getTips has already run inside prepareType by this point. The tip text therefore uses
        // the config that was cached before this refresh call.
        UserConfig.getInstance().getConfigInfo();


    }

    /**
     * Sets the editor mode and description image for the type, then the tip text, the event-map
     * formatting and the caption rule request. Type 9 sets no mode, because it never uses the flow
     * line. Type 2 reuses type 1's description image.
     */
    public void prepareType() {
        String tips = getTips();
        switch (funType) {
            case 0://深度去重
                YoneFlowLineGroup.getInstance().mode(YoneEditorContext.EditorMode.type_default);
                iv_drawer_describe.setImageResource(R.mipmap.create_text_sdqc);
                break;
            case 1:
                YoneFlowLineGroup.getInstance().mode(YoneEditorContext.EditorMode.mode_explain);
                iv_drawer_describe.setImageResource(R.mipmap.create_text_jsec);
                break;
            case 2:// 文案创作
                YoneFlowLineGroup.getInstance().mode(YoneEditorContext.EditorMode.mode_mux);
                iv_drawer_describe.setImageResource(R.mipmap.create_text_jsec);
                break;
            case 3:// 拆分剪辑
                YoneFlowLineGroup.getInstance().mode(YoneEditorContext.EditorMode.mode_create);
                iv_drawer_describe.setImageResource(R.mipmap.create_text_zndjjs);
                break;
            case 4:// 智能快进
                YoneFlowLineGroup.getInstance().mode(YoneEditorContext.EditorMode.type_auto_ex);
                iv_drawer_describe.setImageResource(R.mipmap.create_text_zzqc);
                break;
            case 5:// 批量混剪
                YoneFlowLineGroup.getInstance().mode(YoneEditorContext.EditorMode.type_auto_mux);
                iv_drawer_describe.setImageResource(R.mipmap.create_text_zdsbjs);
                break;
            case 6:// 视频评解说
                YoneFlowLineGroup.getInstance().mode(YoneEditorContext.EditorMode.type_plus_video);
                iv_drawer_describe.setImageResource(R.mipmap.create_text_sppj);
                break;
            case 7:// 干货合集
                YoneFlowLineGroup.getInstance().mode(YoneEditorContext.EditorMode.mode_mix_mux);
                iv_drawer_describe.setImageResource(R.mipmap.create_text_grhj);
                break;
            case 8:// 精彩瞬间
                YoneFlowLineGroup.getInstance().mode(YoneEditorContext.EditorMode.mode_choose_wisely_will);
                iv_drawer_describe.setImageResource(R.mipmap.create_text_sdxq);
                break;
            case 9: // 图生视频

                iv_drawer_describe.setImageResource(R.mipmap.create_text_img2video);
                break;
            case 10: // 视频热点
                YoneFlowLineGroup.getInstance().mode(YoneEditorContext.EditorMode.mode_hot_news);
                iv_drawer_describe.setImageResource(R.mipmap.create_text_text2video);
                break;
        }

        // Runs after the mode switch, so it receives the editor context as configured for this
        // type.
        PointUtils.formatEventMap(YoneFlowLineGroup.getInstance().getEditorContext());
        tv_drawer_tips.setText(tips);
        // Lets a long tip scroll instead of being cut off.
        UIUtils.setTextMarquee(tv_drawer_tips);

        //获取字幕限制规则
        gainLimitRule();
    }

    /**
     * Maps funType to a description id and returns the text of the first config entry with that
     * id; for example, funType 4 looks up id 5. Types 1 and 2 share id 2, and unknown types use id
     * 1. Returns an empty string when the config or its list is null or empty, or when no entry
     * matches.
     */
    private String getTips() {
        String tips = "";

        ConfigVo configVo = UserConfig.getInstance().getConfig();
        if (null == configVo || null == configVo.getDescList() || configVo.getDescList().isEmpty()) {
            return tips;
        }
        int id;
        switch (funType) {
            case 0:// 深度去重
                id = 6;
                break;
            case 1:
            case 2: // 文案创作
                id = 2;
                break;
            case 3: // 拆分剪辑
                id = 3;
                break;
            case 4: // 智能快进
                id = 5;
                break;
            case 5: //批量混剪
                id = 1;
                break;
            case 6: // 视频评解说
                id = 7;
                break;
            case 7: // 干货合集
                id = 4;
                break;
            case 8://精彩瞬间
                id = 8;
                break;
            case 9: //图生视频
                id = 9;
                break;
            case 10://视频热点
                id = 10;
                break;
            default:
                id = 1;
                break;
        }

        for (FunctionDesc functionDesc : configVo.getDescList()) {
            if (functionDesc.getId() == id) {
                tips = functionDesc.getDesc();
                break;
            }
        }
        return tips;
    }

    /**
     * Only types 4 and 0 show a remaining-use counter, each read from its own MMKV key. A count of
     * 0 still shows the tip, while a negative stored value hides it. All other types hide the tip.
     */
    private void showRestrictionsUseTip() {
        if (funType == 4) {
            int times = MMKVS.getMmkv().decodeInt(LocalDataKeyConfig.MMKV_AUTO_EDITOR_SPEED_COUNT);
            if (times >= 0) {
                autoMutlieFrameTip.setVisibility(View.VISIBLE);
                autoMutlieFrameTip.setText(String.format("非会员每日可用%s次", times));
            } else {
                autoMutlieFrameTip.setVisibility(View.GONE);
            }

        } else if (funType == 0) {
            int times = MMKVS.getMmkv().decodeInt(LocalDataKeyConfig.MMKV_AUTO_EDITOR_DEEP_DUP_COUNT);
            if (times >= 0) {
                autoMutlieFrameTip.setVisibility(View.VISIBLE);
                autoMutlieFrameTip.setText(String.format("非会员今日可用%s次", times));
            } else {
                autoMutlieFrameTip.setVisibility(View.GONE);
            }
        } else {
            autoMutlieFrameTip.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the teaching video for this type; type 0 sends type 2, and every other type sends
     * its own value. If the response or its video URL is empty, the player is left untouched.
     * Otherwise the cover loads into the player thumbnail and the URL becomes the video path.
     */
    private void loadVideoData() {
        Map<String, Object> map = new HashMap<>();
        map.put("type", (funType == 0) ? 2 : funType);
        RetrofitRequest.sendGetRequest("/teach/video/info", map, new Subscriber<ResDrawerVo>() {
            @Override
            public void onResult(ResDrawerVo resDrawerVo) {
                if (null == resDrawerVo) {
                    return;
                }
                String videoUrl = resDrawerVo.getVideoUrl();
                if (TextUtils.isEmpty(videoUrl))
                    return;

                String cover = resDrawerVo.getCoverUrl();
                GlideLoadUtils.loadImage(CreateActivity.this, cover, videoPlayVideo.getThumb());

                videoPlayVideo.getVideoView().setVideoPath(videoUrl);
            }
        });
    }


    /**
     * The checks run in this order, and the first one that fails shows the charge dialog and
     * returns. First, the config must be present. Next, type 4 needs remaining speed uses or VIP,
     * and type 0 needs remaining deep uses or VIP. Finally, any intercepted type needs VIP. After
     * these checks, guide mode shows the guide layout and waits for its buttons; otherwise the ad
     * path or a direct start follows.
     */
    private void startCreate() {
        ConfigVo configVo = UserConfig.getInstance().getConfig();
        if (null == configVo) {
            showVipDialog("信息异常稍后重试");
            return;
        }

        // 智能快进次数校验
        if (funType == 4 && !checkUserPermissionFrame()) {
            showVipDialog("您的试用天数已到期，请购买会员后使用");
            return;
        }

        // For example, type 0 with a stored count of 0 and isVip not equal to 1 is stopped here. A
        // positive count lets a non-VIP user continue.
        if (funType == 0 && MMKVS.getMmkv().decodeInt(LocalDataKeyConfig.MMKV_AUTO_EDITOR_DEEP_DUP_COUNT) <= 0 && !checkUserIsVip()) {
            // isMember 0 gets the trial-ended message; any other value gets the renew-membership
            // message.
            if (UserConfig.getInstance().getUserInfo().getIsMember() == 0) {
                showVipDialog("您的试用天数已到期，请购买会员后使用");
            } else {
                showVipDialog("您的会员已过期，请重新购买会员");
            }
            return;
        }

        // 被拦截的功能-VIP拦截
        if (Arrays.stream(interceptType).anyMatch(value -> value == funType) && !checkUserIsVip()) {
            if (UserConfig.getInstance().getUserInfo().getIsMember() == 0) {
                showVipDialog("您的试用天数已到期，请购买会员后使用");
            } else {
                showVipDialog("您的会员已过期，请重新购买会员");
            }
            return;
        }


        if (GuideViewHelper.isOpenGuideTech(funType)) {
            if (guideStartLayout != null) {
                guideStartLayout.setVisibility(View.VISIBLE);
            }
        } else {
            //广告位-非会员使用免费功能前观看激励广告
            if (!checkUserIsVip() && Arrays.stream(freeTypes).anyMatch(value -> value == funType)) {
                // Only free types reach this point, so the default slot covers type 0; type 4 uses
                // ZZQC and type 6 uses SPPJ.
                AdConfig.AdConfigType configType = AdConfig.AdConfigType.SDQC;
                if (funType == 4) {
                    configType = AdConfig.AdConfigType.ZZQC;
                } else if (funType == 6) {
                    configType = AdConfig.AdConfigType.SPPJ;
                }
                String adId = AdConfig.getInstance().getAdId(configType);
                // An ad slot with no configured id does not block the feature.
                if (TextUtils.isEmpty(adId)) {
                    //广告位没有配置
                    doStartVideoEditor();
                    return;
                }
                // When isCheckAdOpen returns true, the ad is skipped as well.
                if (UserConfig.getInstance().isCheckAdOpen()) {
                    doStartVideoEditor();
                    return;
                }
                rewardAdAndStart(adId);
            } else {
                doStartVideoEditor();
            }
        }
    }

    /**
     * 观看广告后，开启功能
     */
    private void rewardAdAndStart(String adId) {
        // Posts a tip-dialog request on the EventBus, so the dialog only appears if a subscriber
        // handles it. Cancel only logs the choice. Confirm logs, then loads the reward ad. The
        // editor starts only when the callback reports both a valid reward and a closed ad, so any
        // other outcome leaves the user on this screen.
        EventBus.getDefault().post(YOneEventMsgEvent.buildTextBtnWithLeftBtn("非会员用户观看广告后可获得一次免费机会", "系统提示", "取消", YoneEventTipDialogVO.EventTipConstant.TIPTXT_PLAYAD, new YOnePostResultDlg.YoneTipDialogClickListener() {
            @Override
            public void onLeftClick(Dialog dialog) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("modType", funType);
                map.put("actionBehavior", "广告取消按钮点击");
                PointUtils.send("AdPlay", map);
                dialog.dismiss();
            }

            @Override
            public void onRightClick(Dialog dialog) {
                // The prompt is dismissed before the ad loads, so it does not stay behind the ad.
                dialog.dismiss();
                HashMap<String, Object> map = new HashMap<>();
                map.put("modType", funType);
                map.put("actionBehavior", "广告确认按钮点击");
                PointUtils.send("AdPlay", map);
                RewardAdManager.getInstance().loadRewardAd(CreateActivity.this, adId, new RewardAdListener() {
                    @Override
                    public void onReward(boolean isRewardValid, boolean isClosed) {
                        if (isRewardValid && isClosed) {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("modType", funType);
                            map.put("actionBehavior", "广告播放完成");
                            PointUtils.send("AdPlay", map);
                            //激励视频奖励有效且广告已关闭，开启功能
                            doStartVideoEditor();
                        }
                    }
                });
            }
        }));
    }

    /**
     * Type 9 opens the gallery only after the permission check passes; the lambda's null return is
     * just the callback's result value. Every other type adds its steps to the shared group, logs
     * the start and opens FlowLineActivity. It then finishes this screen, so Back from the editor
     * does not return here.
     */
    private void doStartVideoEditor() {
        if (funType == 9) {
            new PermissionTools().checkPermission(this, () -> {
                openGallery();
                return null;
            });
        } else {
            //步骤数据绑定
            StepBuilderNode builder = new StepBuilderNode();
            // Nodes are added in the order that getTypeSteps returns them for this type.
            for (IFlowNode node : builder.getTypeSteps(funType)) {
                YoneFlowLineGroup.getInstance().addFlowNode(node);
            }


            HashMap<String, Object> map = new HashMap<>();
            map.put("modType", ModeConverter.getModeName(funType));
            map.put("actionBehavior", "开始创作");
            PointUtils.send("Start_click", map);

            startActivity(new Intent(this, FlowLineActivity.class));
            finish();

        }
    }

    /**
     * Request code that onActivityResult matches; only this code leads to the upload path.
     */
    private static final int PICK_IMAGE_REQUEST = 1;

    /**
     * Shows the rules dialog first, and the picker opens only from the dialog's button. The picker
     * asks for images restricted to JPEG and PNG through EXTRA_MIME_TYPES. The cancel button does
     * nothing, and the dialog dismisses itself only if its own code does so.
     */
    private void openGallery() {
        PointUtils.send("图生视频", "上传图片按钮点击");
        new Img2VideoRuleDialog(this, new OnMainDialogListener() {

            @Override
            public void onBtnClick(Dialog dialog) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});
                startActivityForResult(intent, PICK_IMAGE_REQUEST);
            }

            @Override
            public void onCancelClick(Dialog dialog) {

            }
        }).show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, cancelled picks and null data. The picked image must be no
        // larger than 10 * 1024 * 1024 = 10,485,760 bytes and must pass checkImageDimensions. The
        // user then confirms the point cost before the upload starts.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK) {
            if (data != null) {

                Uri selectedImageUri = data.getData();
                // 检查文件大小（不能超过10MB）
                long fileSizeInBytes = getFileSizeFromUri(selectedImageUri);
                if (fileSizeInBytes > 10 * 1024 * 1024) {
                    ToastUtils.show("图片大小不能超过 10MB");
                    return;
                }
                // 检查图片的长宽比和分辨率
                boolean validImage = checkImageDimensions(selectedImageUri);
                if (!validImage) {
                    PointUtils.send("图生视频", "图片不符合宽高比或像素要求");
                    ToastUtils.show("图片不符合宽高比或像素要求");
                    return;
                }

                // 图片符合要求，可以继续处理

                // 上传图片到服务器
                String content = String.format("图生视频每次固定扣除%s剪辑点", UserConfig.getInstance().getConfig().getConsumePoint());
                // The confirmation text shows the consume-point value from the config. Only the
                // right button starts the upload; the left button only logs the cancel.
                EventBus.getDefault().post(YOneEventMsgEvent.buildTextBtnWithLeftBtn(content, "系统提示", "取消", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM, new YOnePostResultDlg.YoneTipDialogClickListener() {
                    @Override
                    public void onLeftClick(Dialog dialog) {

                        dialog.dismiss();
                        PointUtils.send("图生视频", "扣除弹窗点击取消");
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        dialog.dismiss();
                        uploadImg(selectedImageUri);
                    }
                }));
            }
        }
    }


    /**
     * Returns true while the stored speed counter is positive and otherwise falls back to VIP
     * status. For example, 0 uses left with isVip 1 gives true, and 0 uses left without VIP gives
     * false.
     */
    private boolean checkUserPermissionFrame() {
        int times = MMKVS.getMmkv().decodeInt(LocalDataKeyConfig.MMKV_AUTO_EDITOR_SPEED_COUNT);
        if (times > 0) {
            return true;
        }

        return checkUserIsVip();
    }

    /**
     * A user counts as non-VIP when recharge info is absent; only an isVip value of exactly 1
     * counts as VIP.
     */
    private boolean checkUserIsVip() {
        RechargeVo recharge = UserConfig.getInstance().getRecharge();
        if (null == recharge) {
            return false;
        }

        return recharge.getIsVip() == 1;
    }

    /**
     * Confirm opens the charge screen and finishes this one. Cancel only dismisses the dialog and
     * leaves the user here.
     */
    private void showVipDialog(String s) {
        MainChargeDialog mainChargeDialog = new MainChargeDialog(this, s, new OnMainDialogListener() {
            @Override
            public void onBtnClick(Dialog dialog) {
                dialog.dismiss();
                startActivity(new Intent(CreateActivity.this, ChargeActivity.class)); // 开通会员
                finish();
            }

            @Override
            public void onCancelClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
        mainChargeDialog.show();
    }

    /**
     * Passes the server's caption character limits into the shared flow-line group. On failure,
     * only the base failure handler runs.
     */
    private void gainLimitRule() {
        RetrofitRequest.sendGetRequest("/scenedetect/subtitle/char/limit", null, new Subscriber<List<ResSubtitleCharLimitVo>>() {
            @Override
            public void onResult(List<ResSubtitleCharLimitVo> resSubtitleCharLimitVos) {
                YoneFlowLineGroup.getInstance().buildCaptionLimitRule(resSubtitleCharLimitVos);
            }

            @Override
            public void onAfterFailure(int errorCode, String errorMsg) {
                super.onAfterFailure(errorCode, errorMsg);

            }
        });

    }

    /**
     * 引导跳过
     */
    private void doSKipGuide() {
        // The server response is ignored, and the editor start does not depend on it.
        RetrofitRequest.sendGetRequest("/scenedetect/automatic/jump/over", null, new Subscriber<Object>() {

            @Override
            public void onResult(Object resObj) {

            }

        });
    }

    /**
     * Shows a loading dialog, resolves the content URI to a file path and uploads that file.
     * Success logs, closes the dialog, opens the result screen with the returned task image URL
     * and finishes this screen. Failure closes the dialog and logs the error message, leaving the
     * user here to pick again.
     */
    private void uploadImg(Uri selectedImageUri) {
        // 显示加载框
        BusinessLoadingDialog loadingDialog = new BusinessLoadingDialog(this);
        loadingDialog.show();
        PointUtils.send("图生视频", "开始上传");
        // 上传图片
        String realPath = FileUtil.getFilePathFromContentUri(this, selectedImageUri);
        File file = new File(realPath);
        // Upload progress is reported but not shown.
        RetrofitRequest.sendFileRequest("/scenedetect/picture/product/video", file, null, new ProgressMultipartBody.UploadProgressListener() {
            @Override
            public void onProgress(long currentBytes, long totalBytes) {

            }
        }, new Subscriber<ImgUploadVo>() {
            @Override
            public void onResult(ImgUploadVo resultVo) {
                PointUtils.send("图生视频", "上传成功");
                // 关闭加载框
                loadingDialog.dismiss();
                // 跳转到结果页面
                Img2VideoResultActivity.open(CreateActivity.this, resultVo.getTaskImgUrl());
                finish();

            }

            @Override
            public void onAfterFailure(int errorCode, String errorMsg) {
                super.onAfterFailure(errorCode, errorMsg);
                loadingDialog.dismiss();
                PointUtils.send("图生视频", "上传失败-" + errorMsg);
            }
        });
    }

    /**
     * Reads the SIZE column from the first row of a content resolver query for the URI. Returns 0
     * when the query gives no cursor.
     */
    private long getFileSizeFromUri(Uri uri) {
        long fileSize = 0;
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
            fileSize = cursor.getLong(sizeIndex);
            // Closes the cursor once the size is read.
            cursor.close();
        }
        return fileSize;
    }

    /**
     * Decodes only the image bounds and accepts a width-to-height ratio from 0.4 to 2.5 inclusive,
     * with the shortest side at least 300 and the longest at most 6000. For example, 1080x1920
     * gives a ratio of 0.5625 and is accepted. 200x400 gives a ratio of 0.5 but fails the
     * 300-pixel minimum. An IOException when opening or closing the stream returns false.
     */
    private boolean checkImageDimensions(Uri imageUri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without allocating pixel memory.
            options.inJustDecodeBounds = true;
            InputStream inputStream = getContentResolver().openInputStream(imageUri);
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            int width = options.outWidth;
            int height = options.outHeight;

            // If decoding fails, both sizes are -1, which gives a ratio of 1.0. That passes the
            // ratio check, but the shortest side of -1 then fails the minimum check.
            float aspectRatio = (float) width / height;
            if (aspectRatio < 0.4f || aspectRatio > 2.5f) {
                return false;
            }
            int shortestSide = Math.min(width, height);
            int longestSide = Math.max(width, height);

            if (shortestSide < 300 || longestSide > 6000) {
                return false;
            }

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Adds no cleanup beyond the base class.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
