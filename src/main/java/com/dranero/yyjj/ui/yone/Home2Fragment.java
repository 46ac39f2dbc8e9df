/*
 * Builds the home screen: it inflates a layout, wires most buttons to this fragment's single click
 * handler, and fills three lists: a fixed grid of feature tabs, a horizontal row of saved drafts
 * and a two-column grid of college entries fetched from the server. Setup runs in a fixed order,
 * because the later steps and their callbacks write into the views and adapters that the earlier
 * steps assign. Each resume reloads drafts and several server settings, and the settings go into
 * MMKV for other screens to read. A floating icon appears only when the server returns a non-empty
 * jump target, and it slides aside while the scroll view moves.
 */
package com.dranero.yyjj.ui.yone;

import android.animation.Animator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.config.LocalDataKeyConfig;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.config.vo.ConfigVo;
import com.dranero.yyjj.config.vo.UserVo;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.ui.college.CollegeInfo;
import com.dranero.yyjj.ui.sub.charge.ChargeActivity;
import com.dranero.yyjj.ui.yone.home.adapter.Home2CollegeAdapter;
import com.dranero.yyjj.ui.yone.home.adapter.Home2RecordAdapter;
import com.dranero.yyjj.ui.yone.home.adapter.Home2TabAdapter;
import com.dranero.yyjj.ui.yone.home.dialog.Home2SelectDialog;
import com.dranero.yyjj.ui.yone.home.drawer.CreateActivity;
import com.dranero.yyjj.ui.yone.home.vo.HomeVOWrapper;
import com.dranero.yyjj.ui.yone.kit.vo.ResidueCount;
import com.dranero.yyjj.ui.yone.kit.vo.SpeedConfigVo;
import com.dranero.yyjj.ui.yone.util.DraftsHelper;
import com.dranero.yyjj.ui.yone.util.FileUtil;
import com.dranero.yyjj.ui.yone.util.ItemDecoration;
import com.dranero.yyjj.ui.yone.view.YOneSwitchView;
import com.dranero.yyjj.ui.yone.vo.Home2Item;
import com.dranero.yyjj.utils.JumpUtils;
import com.dranero.yyjj.utils.UIUtils;
import com.dranero.yyjj.utils.glide.GlideLoadUtils;
import com.dranero.yyjj.utils.point.PointUtils;
import com.veltatix.base.bean.MediaData;
import com.veltatix.base.utils.FormatUtils;
import com.zentazo.edit_platform.draft.DraftCore;
import com.zentazo.edit_platform.draft.DraftVo;
import com.zentazo.edit_platform.util.MMKVS;
import com.zentazo.lib_base.YOneBaseFragment;
import com.zentazo.lib_base.eventBus.EventCenter;
import com.zentazo.lib_base.view.DialogPoolHelper;
import com.zentazo.lib_base.view.EditVideoWaitTipTextVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Home screen fragment. getInstance hands out one shared instance, so fields below outlive a
 * single view; the draft cache is emptied when the view is recreated.
 */
public class Home2Fragment extends YOneBaseFragment implements View.OnClickListener {
    /**
     * Set on the first getInstance call and never reset here, so the same object backs every view
     * this fragment creates.
     */
    private static Home2Fragment home2Fragment;
    ScrollView scrollView;
    ImageView home2_text_alfx;
    ImageView home2_text_czjl;
    TextView btn_record_more2;
    RecyclerView recycler_record;
    RecyclerView recycler_college;
    ImageView btn_fast_create;
    ImageView btn_grhj;
    ImageView btn_zntjjs;
    ImageView btn_jsec;
    ImageView btn_vip;
    ImageView btn_first_pay;
    ImageView iv_act;
    ImageView btn_record_more;
    ImageView btn_college_more;
    TextView btn_college_more2;
    RecyclerView tab_recycler;
    Home2RecordAdapter recordAdapter;
    Home2CollegeAdapter collegeAdapter;
    ImageView iv_free_class;
    /**
     * Resting x of iv_free_class, captured after layout in createFloat; the scroll slide moves the
     * icon to this value plus 100 pixels, and resetIconRunnable animates it back here.
     */
    private float iv_free_class_x;
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static Home2Fragment getInstance() {
        if (home2Fragment == null)
            home2Fragment = new Home2Fragment();
        return home2Fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frag_home2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must come first: every later call reads the view fields it assigns, and an
        // unassigned field would throw a NullPointerException.
        initView(view);
        initInter();
        loadCollege();
        bindState();
        loadPhoneBrandCheck();
        createFloat();
        // Sent each time a view is created, so a recreated view sends the event again even though
        // the instance is shared.
        PointUtils.send("guide_step_click", "新手引导第0步");
    }

    /**
     * Caches view references from the inflated layout and makes this fragment the click listener
     * for the buttons handled in onClick; btn_first_pay and iv_act get their listener later in
     * bindState, and only when its conditions hold.
     */
    private void initView(View view) {
        scrollView = view.findViewById(R.id.scrollView);
        home2_text_alfx = view.findViewById(R.id.home2_text_alfx);
        home2_text_czjl = view.findViewById(R.id.home2_text_czjl);
        iv_free_class = view.findViewById(R.id.iv_free_class);
        btn_record_more2 = view.findViewById(R.id.btn_record_more2);
        recycler_record = view.findViewById(R.id.recycler_record);
        recycler_college = view.findViewById(R.id.recycler_college);

        btn_fast_create = view.findViewById(R.id.btn_fast_create);
        btn_fast_create.setOnClickListener(this);
        tab_recycler = view.findViewById(R.id.tab_recycler);

        btn_grhj = view.findViewById(R.id.btn_grhj);
        btn_grhj.setOnClickListener(this);
        btn_zntjjs = view.findViewById(R.id.btn_zntjjs);
        btn_zntjjs.setOnClickListener(this);
        btn_jsec = view.findViewById(R.id.btn_jsec);
        btn_jsec.setOnClickListener(this);
        btn_vip = view.findViewById(R.id.btn_vip);
        btn_vip.setOnClickListener(this);
        btn_first_pay = view.findViewById(R.id.btn_first_pay);
        iv_act = view.findViewById(R.id.iv_act);
        btn_record_more = view.findViewById(R.id.btn_record_more);
        btn_college_more = view.findViewById(R.id.btn_college_more);
        btn_college_more.setOnClickListener(this);
        btn_college_more2 = view.findViewById(R.id.btn_college_more2);
        btn_college_more2.setOnClickListener(this);
    }

    /**
     * Sets up the three RecyclerViews and registers the draft save callback.
     */
    private void initInter() {
        recordAdapter = new Home2RecordAdapter();
        // The record adapter is new on each view creation, so the uuid cache is emptied alongside
        // it; without this, drafts held by the previous adapter would be skipped and the new row
        // would stay empty.
        cacheDraftData.clear();
        // Only the record row converts its spacing from 10 dp to pixels; the college and tab grids
        // pass plain numbers to ItemDecoration.
        recycler_record.addItemDecoration(new ItemDecoration(0, 0, UIUtils.dp2px(getContext(), 10), 0));
        recycler_record.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recycler_record.setAdapter(recordAdapter);

        collegeAdapter = new Home2CollegeAdapter();
        // With nested scrolling off, the grid does not scroll on its own inside scrollView, and
        // the outer scroll view moves the whole page.
        recycler_college.setNestedScrollingEnabled(false);
        recycler_college.addItemDecoration(new ItemDecoration(0, 10, 10, 10));
        recycler_college.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recycler_college.setAdapter(collegeAdapter);

        // Saving a draft anywhere reruns loadDraft, and the uuid cache means only drafts not yet
        // shown are appended to the row.
        DraftCore.getInstance().setSaveDraftSuccessCallback(this::loadDraft);

        // Each Home2Item takes either a page key string or an integer as its target, with or
        // without a second image; the eight entries fill the 4-column grid as two rows of four, in
        // this order.
        List<Home2Item> list = new ArrayList<>();
        list.add(new Home2Item(R.mipmap.home_item_aicheck, R.mipmap.home2_item_tip_xm, "PAGE_AI_CHECK", "AI账号检测"));
        list.add(new Home2Item(R.mipmap.home_item_img2video, R.mipmap.home2_item_tip_zf, 9, "图生视频"));
        list.add(new Home2Item(R.mipmap.home_item_text2video, R.mipmap.home2_item_tip_ql, 10, "热点资讯"));
        list.add(new Home2Item(R.mipmap.home2_item_zxjx, "PAGE_STUDY", "在线教学"));
        list.add(new Home2Item(R.mipmap.home2_item_zzqc, 4, "逐帧去重"));
        list.add(new Home2Item(R.mipmap.home2_item_sdqc, 0, "深度去重"));
        list.add(new Home2Item(R.mipmap.home2_item_sppj, 6, "视频拼接"));
        list.add(new Home2Item(R.mipmap.home2_item_more, "PAGE_HOME_TAB_MORE", "更多"));
        Home2TabAdapter adapter = new Home2TabAdapter(list);
        tab_recycler.setLayoutManager(new GridLayoutManager(getContext(), 4));
        tab_recycler.addItemDecoration(new ItemDecoration(0, 10, 0, 10));
        tab_recycler.setNestedScrollingEnabled(false);
        tab_recycler.setAdapter(adapter);
    }

    /**
     * Reads the cached user and config once per view creation, not on resume. btn_first_pay is
     * shown only to a user with isMember 0 and a non-empty jump url; INVISIBLE keeps its layout
     * space, so the layout does not shift.
     */
    private void bindState() {
        UserVo userInfo = UserConfig.getInstance().getUserInfo();
        ConfigVo config = UserConfig.getInstance().getConfig();
        if (userInfo != null && userInfo.getIsMember() == 0 && !TextUtils.isEmpty(userInfo.getJumpUrl())) {
            btn_first_pay.setVisibility(View.VISIBLE);
            btn_first_pay.setOnClickListener(this);
        } else {
            btn_first_pay.setVisibility(View.INVISIBLE);
        }


        // iv_act gets a listener whenever both objects exist, even when neither branch sets a tag;
        // onClick ignores a null tag. The invite url takes priority: if the config has one and the
        // user also has a jump url, the invite image and url are used.
        if (userInfo != null && config != null) {
            iv_act.setOnClickListener(this);
            if (!TextUtils.isEmpty(config.getInviteJumpUrl())) {
                GlideLoadUtils.loadImage(getContext(), config.getInviteImgUrl(), iv_act);
                iv_act.setTag(config.getInviteJumpUrl());
            } else if (userInfo.getIsMember() == 0 && !TextUtils.isEmpty(userInfo.getJumpUrl())) {
                iv_act.setImageResource(R.mipmap.unvip_home_2);
                iv_act.setTag(userInfo.getJumpUrl());
            }
        }
    }

    /**
     * Uuids already handed to recordAdapter. Entries are cleared only when a new adapter is
     * created, so a draft shown once is skipped on every later load into that adapter.
     */
    final List<String> cacheDraftData = new ArrayList<>();

    /**
     * Asks DraftCore for all drafts and turns each new, displayable one into a row item. Drafts
     * rejected by interceptDraftData for their editor mode, or with no source path, are skipped
     * without entering the cache, so they are checked again on later loads.
     */
    private void loadDraft() {
        DraftCore.getInstance().getDrafts(new DraftCore.IDraftCoreCallback() {
            @Override
            public void onDraftCall(List<DraftVo> drafts) {
                if (drafts != null) {
                    List<HomeVOWrapper.HomeEditItem.InnerItemEdit> itemEdits = new ArrayList<>();
                    for (int i = 0; i < drafts.size(); ++i) {
                        DraftVo item = drafts.get(i);
                        if (DraftCore.getInstance().interceptDraftData(item.getEditorMode())) {
                            continue;
                        }
                        // Skip drafts that have no source media
                        boolean hasSourcePath = item.getSourcePath() != null && !item.getSourcePath().isEmpty();
                        // A uuid enters the cache only when its draft is converted, which stops
                        // duplicates when loadDraft runs from both onResume and the save callback.
                        if (!cacheDraftData.contains(item.getUuidStr()) && hasSourcePath) {
                            cacheDraftData.add(item.getUuidStr());
                            HomeVOWrapper.HomeEditItem.InnerItemEdit itemEdit = new HomeVOWrapper.HomeEditItem.InnerItemEdit();
                            itemEdit.setUid(item.getUuidStr());
                            itemEdit.setEditDate(item.getVideoCreateDate2());
                            // When parsing yields media entries, the first entry's path is used;
                            // an empty result means the raw source path is used as a single path.
                            List<MediaData> mediaDataList = DraftsHelper.parseMediaDataList(item.getSourcePath());
                            if (mediaDataList.isEmpty()) {
                                itemEdit.setEditVideoPath(item.getSourcePath());
                            } else {
                                itemEdit.setEditVideoPath(mediaDataList.get(0).getPath());
                            }
                            itemEdit.setEditTitle(FileUtil.subTargetStr(item.getVideoTitle(), "-"));
                            itemEdit.setSaveTime(item.getSaveTime());
                            // An empty duration leaves the size unset; otherwise the value is
                            // parsed as a long, so a non-numeric value makes parseLong throw
                            // NumberFormatException.
                            if (!TextUtils.isEmpty(item.getVideoDuration()))
                                itemEdit.setEditSize(FormatUtils.millisecond2Time(Long.parseLong(item.getVideoDuration())));
                            // Inserting at index 0 reverses DraftCore's order: for drafts A, B, C
                            // the batch becomes C, B, A.
                            itemEdits.add(0, itemEdit);
                        }
                    }
                    // Only non-empty batches are posted. post queues the update on the view's UI
                    // thread, so the adapter and visibility change run there whatever thread
                    // delivered the callback.
                    if (!itemEdits.isEmpty()) {
                        recycler_record.post(new Runnable() {
                            @Override
                            public void run() {
                                home2_text_czjl.setVisibility(View.VISIBLE);
                                // addMore adds to the items already in the adapter, which is why
                                // the uuid cache has to filter out drafts that are already shown.
                                recordAdapter.addMore(itemEdits);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Requests the first page of ten home college entries. The adapter receives the list even when
     * it is null or empty; the header and both more buttons are only ever made visible here, so
     * with no entries they keep the state the layout gave them.
     */
    private void loadCollege() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", 1);
        params.put("pageSize", 10);
        params.put("isHome", 1);
        RetrofitRequest.sendGetRequest("/app/make/college", params, new Subscriber<CollegeInfo>() {
            @Override
            public void onResult(CollegeInfo collegeInfo) {
                collegeAdapter.setData(collegeInfo.getList());
                if (collegeInfo.getList() != null && !collegeInfo.getList().isEmpty()) {
                    home2_text_alfx.setVisibility(View.VISIBLE);
                    btn_college_more.setVisibility(View.VISIBLE);
                    btn_college_more2.setVisibility(View.VISIBLE);
                }
            }

            // On failure only the base Subscriber handling runs, and the college section stays
            // unchanged.
            @Override
            public void onAfterFailure(int code, String failureString) {
                super.onAfterFailure(code, failureString);
            }
        });
    }

    /**
     * Set while a slide-out is in progress; scroll events return early until resetIconRunnable
     * clears it, so a burst of scrolling starts only one slide.
     */
    private boolean isMoving;
    /**
     * Clears the flag and animates the icon back to its saved resting x.
     */
    private final Runnable resetIconRunnable = new Runnable() {
        @Override
        public void run() {
            isMoving = false;
            iv_free_class.animate().x(iv_free_class_x).start();
        }
    };

    /**
     * Asks the server for the floating icon target. An empty answer leaves the icon hidden, with
     * no scroll or click listener set; otherwise the returned string becomes the jump target for
     * taps on the icon.
     */
    private void createFloat() {
        RetrofitRequest.sendGetRequest("/homepage/free/teaching", null, new Subscriber<String>() {
            @Override
            public void onResult(String s) {
                if (TextUtils.isEmpty(s)) return;
                iv_free_class.setVisibility(View.VISIBLE);
                // getX is read inside post, so it runs after layout has placed the icon that was
                // just made visible; the scroll listener is also attached only then, once the
                // resting x is known.
                iv_free_class.post(() -> {
                    ViewPropertyAnimator animator = iv_free_class.animate();
                    iv_free_class_x = iv_free_class.getX();
                    // Slide the float icon aside while scrolling, then move it back
                    scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                            // Example: the first scroll event moves the icon to resting x + 100,
                            // and when that animation starts a reset is queued for 1000 ms later.
                            // Scroll events before the reset return here, so the icon comes back
                            // about a second after the slide begins, even if scrolling continues.
                            if (isMoving) return;
                            isMoving = true;
                            // Drops any reset that is still pending before the next one is queued,
                            // so at most one reset waits at a time.
                            iv_free_class.removeCallbacks(resetIconRunnable);
                            animator.x(iv_free_class_x + 100).setListener(new YOneSwitchView.SimpleAnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    super.onAnimationStart(animation);
                                    iv_free_class.postDelayed(resetIconRunnable, 1000);
                                }
                            }).start();
                        }
                    });
                });
                iv_free_class.setOnClickListener(new OnSafeClickListener() {
                    @Override
                    protected void onSafeClick(View v) {
                        // Exceptions from the tracking call or the jump are caught and printed, so
                        // a target that fails to open does not crash the tap.
                        try {
                            PointUtils.send("home_float_icon", "首页下方悬浮按钮点击");
                            JumpUtils.jump(getContext(), s);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs each time the fragment becomes visible: it refreshes speed settings, recharge data,
     * drafts and tip texts. loadDraft here picks up drafts saved while the user was away, and the
     * uuid cache keeps repeated resumes from adding the same rows twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadSpeedConfig();
        UserConfig.getInstance().refreshRecharge();
        loadDraft();
        loadDoEditVideoTipText();
    }

    /**
     * Passes the weighted tip list to DialogPoolHelper's static setter; nothing is kept in this
     * fragment.
     */
    private void loadDoEditVideoTipText() {
        RetrofitRequest.sendGetRequest("/homepage/text/weight", null, new Subscriber<List<EditVideoWaitTipTextVo>>() {
            @Override
            public void onResult(List<EditVideoWaitTipTextVo> editVideoWaitTipTextVo) {
                DialogPoolHelper.setEditVideoWaitTipTextVo(editVideoWaitTipTextVo);
            }
        });
    }

    /**
     * Sends the device model as the brand parameter and stores the server's answer as a boolean in
     * MMKV. A null Build.MODEL is sent as an empty string.
     */
    private void loadPhoneBrandCheck() {
        Map<String, Object> params = new HashMap<>();
        // phoneBrand keeps the same value for the callback, which checks it again when the answer
        // arrives.
        String phoneBrand = Build.MODEL == null ? "" : Build.MODEL;
        params.put("brand", Build.MODEL == null ? "" : Build.MODEL);
        RetrofitRequest.sendGetRequest("/homepage/phone/brand/check", params, new Subscriber<String>() {
            @Override
            public void onResult(String s) {
                // The flag is true only when the server answers "0" and the model is known.
                boolean isPhoneIsHeight = "0".equals(s) && !phoneBrand.isEmpty();
                MMKVS.getMmkv().encode(LocalDataKeyConfig.MMKV_PHONE_IS_HEIGHT, isPhoneIsHeight);
            }
        });
    }

    /**
     * Stores three speed settings in MMKV. The speed count request is started inside the first
     * callback, so it runs only after the settings have arrived. The dedup count request is
     * independent and can finish before or after either of them.
     */
    private void loadSpeedConfig() {
        RetrofitRequest.sendGetRequest("/app/speed/config", null, new Subscriber<SpeedConfigVo>() {
            @Override
            public void onResult(SpeedConfigVo module) {
                MMKVS.getMmkv().encode(LocalDataKeyConfig.MMKV_AUTO_EDITOR_MS, module.getMs());
                MMKVS.getMmkv().encode(LocalDataKeyConfig.MMKV_AUTO_EDITOR_SPEED_RANDOM, module.getSpeedRange());
                MMKVS.getMmkv().encode(LocalDataKeyConfig.MMKV_AUTO_EDITOR_FRAME_EXTRACTION, module.getFrameExtraction());
                RetrofitRequest.sendGetRequest("/app/speed/count", null, new Subscriber<ResidueCount>() {
                    @Override
                    public void onResult(ResidueCount residueCount) {
                        if (residueCount != null) {
                            MMKVS.getMmkv().encode(LocalDataKeyConfig.MMKV_AUTO_EDITOR_SPEED_COUNT, residueCount.getResidueCount());
                        }
                    }
                });
            }
        });

        // The id is part of the path string, so params is null.
        RetrofitRequest.sendGetRequest("/app/dedup/count?id=1", null, new Subscriber<ResidueCount>() {
            @Override
            public void onResult(ResidueCount residueCount) {
                if (residueCount != null) {
                    MMKVS.getMmkv().encode(LocalDataKeyConfig.MMKV_AUTO_EDITOR_DEEP_DUP_COUNT, residueCount.getResidueCount());
                }
            }
        });
    }

    /**
     * Dispatches by view id, and each branch sends an analytics event before acting. Three buttons
     * open Home2SelectDialog with different SelectType values, btn_grhj opens CreateActivity with
     * 7, the pay and vip buttons both open ChargeActivity, and both college buttons jump to
     * PAGE_COLLEGE.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_fast_create) {
            PointUtils.send("home2_btn_fast_create", "快速创作按钮");
            Home2SelectDialog dialog = new Home2SelectDialog(getContext(), Home2SelectDialog.SelectType.ZNDJ_ZDSB_GRHJ);
            dialog.show();
        } else if (v.getId() == R.id.btn_zntjjs) {
            PointUtils.send("home2_btn_zntjjs", "智能添加解说按钮");
            Home2SelectDialog dialog = new Home2SelectDialog(getContext(), Home2SelectDialog.SelectType.ZNDJ_SDXQ);
            dialog.show();
        } else if (v.getId() == R.id.btn_jsec) {
            PointUtils.send("home2_btn_jsec", "解说二创按钮");
            Home2SelectDialog dialog = new Home2SelectDialog(getContext(), Home2SelectDialog.SelectType.ZDSB_JSEC);
            dialog.show();
        } else if (v.getId() == R.id.btn_grhj) {
            PointUtils.send("home2_btn_grhj", "高燃混剪按钮");
            CreateActivity.open(getContext(), 7);
        } else if (v.getId() == R.id.btn_first_pay) {
            PointUtils.send("home2_btn_first_pay", "首充活动按钮");
            startActivity(new Intent(getContext(), ChargeActivity.class));
        } else if (v.getId() == R.id.btn_vip) {
            PointUtils.send("home2_btn_vip", "vip按钮");
            startActivity(new Intent(getContext(), ChargeActivity.class));
        } else if (v.getId() == R.id.iv_act) {
            // bindState stores a jump url string in this tag; with no tag the tap does nothing,
            // and the cast expects a String.
            if (v.getTag() != null) {
                String url = (String) v.getTag();
                PointUtils.send("home2_btn_act", url);
                JumpUtils.jump(getContext(), url);
            }
        } else if (v.getId() == R.id.btn_college_more || v.getId() == R.id.btn_college_more2) {
            PointUtils.send("home2_btn_college_more", "案例分享更多按钮");
            JumpUtils.jump(getContext(), "PAGE_COLLEGE");
        }
    }

    @Override
    public void onEvent(EventCenter c) {
        // The base fragment handles the event first, before this fragment's own check.
        super.onEvent(c);
        // TYPE_NEXT_DIALOG is answered by posting a new TYPE_NEXT_DIALOG2 event on the default bus.
        if (c.getEventType() == EventCenter.TYPE_NEXT_DIALOG) {
            EventBus.getDefault().post(new EventCenter(EventCenter.TYPE_NEXT_DIALOG2));
        }
    }
}
