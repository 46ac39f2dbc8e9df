/*
 * Builds the home screen: a header with the user's avatar, name, ID and agent badge, a list of
 * function, lesson and draft items, and a side drawer that function items open. One shared
 * instance is handed out through getInstance and stays reachable while it lives. Each onResume
 * fetches lessons from the network, reads local drafts and refreshes the speed settings. The two
 * cache lists make those repeated loads append only entries not yet shown. While the drawer is
 * open, the back callback is enabled so that a back press closes the drawer instead of leaving the
 * screen.
 */
package com.dranero.yyjj.ui.yone;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.base.BaseFragment;
import com.dranero.yyjj.config.LocalDataKeyConfig;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.config.vo.RechargeVo;
import com.dranero.yyjj.config.vo.UserVo;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.ui.sub.PreVideoActivity;
import com.dranero.yyjj.ui.sub.SettingActivity;
import com.dranero.yyjj.ui.yone.home.Home2Adapter;
import com.dranero.yyjj.ui.yone.home.base.ItemClickListener;
import com.dranero.yyjj.ui.yone.home.drawer.HomeDrawer;
import com.dranero.yyjj.ui.yone.home.vo.HomeVOWrapper;
import com.dranero.yyjj.ui.yone.kit.vo.ResidueCount;
import com.dranero.yyjj.ui.yone.kit.vo.SpeedConfigVo;
import com.dranero.yyjj.ui.yone.util.DraftsHelper;
import com.dranero.yyjj.ui.yone.util.FileUtil;
import com.dranero.yyjj.ui.yone.util.ItemDecoration;
import com.dranero.yyjj.ui.yone.view.OnDrawerSwitch;
import com.dranero.yyjj.ui.yone.view.SwipeDrawer;
import com.dranero.yyjj.ui.yone.vo.HomeVo;
import com.dranero.yyjj.ui.yone.vo.ResHomeVo;
import com.dranero.yyjj.utils.ToastUtils;
import com.zentazo.lib_base.eventBus.EventCenter;
import com.dranero.yyjj.utils.glide.GlideLoadUtils;
import com.veltatix.base.utils.FormatUtils;
import com.veltatix.base.utils.YOneLogger;
import com.zentazo.edit_platform.draft.DraftCore;
import com.zentazo.edit_platform.draft.DraftVo;
import com.zentazo.edit_platform.util.MMKVS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Holds the shared instance for getInstance; onDestroy clears it only when the destroyed
     * fragment is the one stored here.
     */
    private static HomeFragment homeFragment;

    RecyclerView recycler;
    private ViewGroup leftLayout;
    SwipeDrawer swipeDrawer;
    /**
     * Starts disabled so back presses go to the normal handling; the drawer's onOpen and onClose
     * listeners switch it on and off, and while enabled it takes the back press and closes the
     * drawer.
     */
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            if (swipeDrawer.getShow()) {
                swipeDrawer.closeDrawer();
            }
        }
    };

    /**
     * Created once per fragment, so it lives on across view recreation; initView attaches it to
     * each new leftLayout.
     */
    private final HomeDrawer homeDrawer = new HomeDrawer();

    private ImageView iv_avatar;//头像
    private ImageView btn_setting;//设置
    private TextView tv_username;//用户名
    private TextView tv_id;
    private ImageView iv_agent_level;//代理等级
    private LinearLayout ll_agent;//代理布局

    /**
     * 首页列表的适配器
     */
    Home2Adapter homeAdapter;
    /**
     * Keeps the last lesson page response from loadData.
     */
    ResHomeVo homeVo;

    /**
     * 记录在线课堂 动态拉取的数据|防重复添加
     */
    private final List<String> cacheData = new ArrayList<>();
    /**
     * 记录草稿箱 动态拉取的数据|防重复添加
     */
    private final List<String> cacheDraftData = new ArrayList<>();

    private int funType;

    /**
     * Created on the first call; later calls return that same object until it is destroyed.
     */
    public static HomeFragment getInstance() {
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
        }
        return homeFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frag_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first: bindAvatarName writes to tv_id, tv_username, iv_avatar and
        // ll_agent, which are only looked up there.
        initView(view);
        bindAvatarName();
    }

    private void initView(View view) {
        ll_agent = view.findViewById(R.id.ll_agent);
        iv_agent_level = view.findViewById(R.id.iv_agent_level);
        swipeDrawer = view.findViewById(R.id.home_swipe_drawer);
        recycler = view.findViewById(R.id.recycler);
        leftLayout = view.findViewById(R.id.leftLayout);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // A function item records its position as funType; a locked one only shows a toast. Lesson
        // items open the video player; draft items do nothing yet.
        homeAdapter = new Home2Adapter(new ItemClickListener.BaseItemLogic() {
            @Override
            public void itemClick(View view, Object item, int position, int viewType) {
                if (item instanceof HomeVOWrapper.HomeFunItem) {
                    //点击的首页功能 itemLogic
                    HomeFragment.this.funType = position;
                    HomeVOWrapper.HomeFunItem funItem = (HomeVOWrapper.HomeFunItem) item;
                    //敬请期待
                    if (funItem.isLock()) {
                        //提示功能敬请期待
                        ToastUtils.show("敬请期待...");
                    } else {
                        // The drawer is prepared with the item's request type before it opens, so
                        // it shows content for the tapped function.
                        int requestType = funItem.getRequestType();
                        homeDrawer.prepareType(requestType);
                        swipeDrawer.openDrawer(1);
                    }
                } else if (item instanceof HomeVOWrapper.HomeStudyItem.InnerItemVideo) {
                    //点击在线学习
                    PreVideoActivity.open(getContext(), ((HomeVOWrapper.HomeStudyItem.InnerItemVideo) item).getVideoUrl());
                }//点击草稿箱
                else if (item instanceof HomeVOWrapper.HomeEditItem) {
                    if (item instanceof HomeVOWrapper.HomeEditItem.InnerItemEdit) {
                    }//点击了草稿箱的开始编辑
                } else {
                    //未显示的
                }
            }

            @Override
            public void itemMoreData(int moreType, int viewType) {
                super.itemMoreData(moreType, viewType);
            }
        });
        recycler.addItemDecoration(new ItemDecoration(10, 6, 10, 36));
        recycler.setAdapter(homeAdapter);
        // The shared fragment outlives its views: a new list starts with no lesson or draft shown,
        // and a new drawer starts closed.
        cacheData.clear();
        cacheDraftData.clear();
        backCallback.setEnabled(false);
        YOneLogger.e("------xxxx-----funItem:");


        //设置drawer 抽屉展开后功能:如果抽屉展开，则阻止fragment销毁
        swipeDrawer.setOnDrawerSwitch(new OnDrawerSwitch() {
            @Override
            public void onOpen(SwipeDrawer drawer) {
                backCallback.setEnabled(true);
            }

            @Override
            public void onClose(SwipeDrawer drawer) {
                backCallback.setEnabled(false);
            }
        });

        // When the drawer logic finishes it closes the swipe drawer, and the onClose listener then
        // disables the back callback again.
        homeDrawer.attachView(leftLayout, requireActivity(), new HomeDrawer.IDrawerLogicCallback() {
            @Override
            public void onDrawerLogic() {
                swipeDrawer.closeDrawer();
            }
        });

        /**
         * 会员点
         */
        setDrawerPoint();

        // Registered against this fragment's view lifecycle, so it is removed when the view is
        // destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backCallback);

        iv_avatar = view.findViewById(R.id.iv_avatar);
        btn_setting = view.findViewById(R.id.btn_setting);
        // The fragment handles this click in onClick.
        btn_setting.setOnClickListener(this);

        tv_username = view.findViewById(R.id.tv_username);
        tv_id = view.findViewById(R.id.tv_id);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on every return to the screen, so these loads repeat; the lesson and draft
        // loaders skip entries already in their cache lists instead of clearing the list.
        loadData();
        loadDraft();
        loadSpeedConfig();
        //刷新一下虚拟币
        UserConfig.getInstance().refreshRecharge();
    }

    /**
     * 请求 在线学习 拉取网络数据|动态添加至列表中
     */
    private void loadData() {
        // The page number and size come from static fields on ResHomeVo, so every call asks for
        // the same page unless something changes them.
        Map<String, Object> value = new HashMap<>();
        value.put("pageNum", ResHomeVo.collegePageNum);
        value.put("pageSize", ResHomeVo.collegePageSize);
        RetrofitRequest.sendGetRequest("/app/knowledge/college", value, new Subscriber<ResHomeVo>() {
            @Override
            public void onResult(ResHomeVo vo) {
                homeVo = vo;
                List<HomeVo> lessonList = homeVo.getList();
                if (lessonList != null) {
                    List<HomeVOWrapper.HomeStudyItem.InnerItemVideo> lessons = new ArrayList<>();
                    lessonList.forEach(home -> {
                        // Duplicates are found by the key createTime + "-" + title, so two lessons
                        // with the same time and title show once, and a lesson already shown on an
                        // earlier resume is not added again.
                        if (!cacheData.contains(home.getCreateTime() + "-" + home.getTitle())) {
                            cacheData.add(home.getCreateTime() + "-" + home.getTitle());//防重复添加
                            HomeVOWrapper.HomeStudyItem.InnerItemVideo video = new HomeVOWrapper.HomeStudyItem.InnerItemVideo();
                            video.setCreateTime(home.getCreateTime());
                            // Titles longer than six characters are cut to six and given an
                            // ellipsis, e.g. "Editing basics" becomes "Editin..."; a title of
                            // exactly six characters stays whole.
                            if (home.getTitle().length() > 6) {
                                video.setItemName(home.getTitle().substring(0, 6) + "...");
                            } else {
                                video.setItemName(home.getTitle());
                            }
                            video.setVideoUrl(home.getVideoUrl());
                            video.setCoverUrl(home.getCoverUrl());
                            lessons.add(video);
                        }
                    });
                    // The adapter is called only when this response held new lessons, so a
                    // repeated resume with nothing new leaves the list as it is.
                    if (lessons.size() > 0)
                        homeAdapter.appendCollegeLesson(lessons);
                }
            }
        });
    }

    /**
     * 请求草稿箱
     */
    private void loadDraft() {
        // Drafts come from local storage through DraftCore, not from the network.
        List<DraftVo> data = DraftCore.getInstance().getDrafts();
        if (data != null) {
            List<HomeVOWrapper.HomeEditItem.InnerItemEdit> drafts = new ArrayList<>();
            for (DraftVo dt : data) {
                // Drafts that DraftsHelper intercepts are skipped before anything else and never
                // added to the cache.
                if (DraftsHelper.interceptDraftData(dt)) continue;
                boolean bHasSourcePath = dt.getSourcePath() != null && !dt.getSourcePath().isEmpty();
                // A draft with no source path is skipped without being cached, so it is checked
                // again on a later resume and shows once its path is set.
                if (cacheDraftData.contains(dt.getUuidStr()) || !bHasSourcePath)
                    continue;
                cacheDraftData.add(dt.getUuidStr());
                HomeVOWrapper.HomeEditItem.InnerItemEdit edit = new HomeVOWrapper.HomeEditItem.InnerItemEdit();
                edit.setUid(dt.getUuidStr());
                edit.setEditDate(dt.getVideoCreateDate());
                edit.setEditVideoPath(dt.getSourcePath());
                edit.setEditTitle(FileUtil.subTargetStr(dt.getVideoTitle(), "-"));
                edit.setSaveTime(dt.getSaveTime());
                if (!TextUtils.isEmpty(dt.getVideoDuration())) {
                    // The duration string is read as milliseconds and formatted by FormatUtils; an
                    // empty or null duration leaves the size unset.
                    edit.setEditSize(FormatUtils.millisecond2Time(Long.parseLong(dt.getVideoDuration())));
                }
                // Each draft goes to the front, so the order is reversed: drafts A, B, C from
                // DraftCore are appended as C, B, A.
                drafts.add(0, edit);//插入到列表头部
            }

            if (drafts.size() > 0) {
                homeAdapter.appendDraft(drafts);
            }
        }
    }

    /**
     * 请求倍速配置和剩余次数
     */
    private void loadSpeedConfig() {
        // The speed config and the speed count are chained: the count request is sent only from
        // the config result callback. The dedup count request below is sent right away,
        // independent of both.
        RetrofitRequest.sendGetRequest("/app/speed/config", null, new Subscriber<SpeedConfigVo>() {
            @Override
            public void onResult(SpeedConfigVo vo) {
                //存毫秒
                MMKVS.getMmkv().encode(LocalDataKeyConfig.MMKV_AUTO_EDITOR_MS, vo.getMs());
                //存倍速范围
                MMKVS.getMmkv().encode(LocalDataKeyConfig.MMKV_AUTO_EDITOR_SPEED_RANDOM, vo.getSpeedRange());

                //接口返回剩余次数
                RetrofitRequest.sendGetRequest("/app/speed/count", null, new Subscriber<ResidueCount>() {
                    @Override
                    public void onResult(ResidueCount vo) {
                        if (vo != null)
                            MMKVS.getMmkv().encode(LocalDataKeyConfig.MMKV_AUTO_EDITOR_SPEED_COUNT, vo.getResidueCount());
                    }
                });
            }
        });

        //去重剩余次数
        RetrofitRequest.sendGetRequest("/app/dedup/count?id=1", null, new Subscriber<ResidueCount>() {
            @Override
            public void onResult(ResidueCount vo) {
                if (vo != null)
                    MMKVS.getMmkv().encode(LocalDataKeyConfig.MMKV_AUTO_EDITOR_DEEP_DUP_COUNT, vo.getResidueCount());
            }
        });
    }

    @Override
    public void onEvent(EventCenter mMessageEvent) {
        super.onEvent(mMessageEvent);
        // Login-back and user-info events both rebind avatar and name; the recharge event refreshes the
        // drawer's point total.
        if (mMessageEvent.getEventType() == EventCenter.TYPE_LOGIN_BACK) {
            bindAvatarName();//头像昵称
        } else if (mMessageEvent.getEventType() == EventCenter.TYPE_USER_INFO) {
            bindAvatarName();//头像昵称
        } else if (mMessageEvent.getEventType() == EventCenter.TYPE_RECHARGE_VIP) {
            //维护-会员点
            setDrawerPoint();
        }
    }

    /**
     * 维护-会员点
     */
    private void setDrawerPoint() {
        if (this.homeDrawer != null) {
            // The drawer shows the sum of forever and temporary points, e.g. 100 + 20 shows 120;
            // if no recharge data is present the drawer keeps its previous value.
            RechargeVo vo = UserConfig.getInstance().getRecharge();
            if (vo != null) {
                this.homeDrawer.setPoint(vo.getForeverPoint() + vo.getTempPoint());
            }
        }
    }

    private void bindAvatarName() {
        // With no user info loaded the header keeps its layout defaults, and the speed settings
        // are not refreshed from here.
        if (UserConfig.getInstance().getUserInfo() == null)
            return;
        UserVo userVo = UserConfig.getInstance().getUserInfo();
        tv_id.setText("ID：" + userVo.getVirtuallyId());
        tv_username.setText(userVo.getNickname());
        String headUrl = userVo.getHeadUrl();
        // An empty or null head URL falls back to the default header image instead of a Glide
        // load.
        if (!TextUtils.isEmpty(headUrl)) {
            GlideLoadUtils.glideLoadImgCircle(getContext(), headUrl, iv_avatar);
        } else {
            iv_avatar.setImageResource(R.mipmap.default_header);
        }

        // Only roleType 1 shows the agent row; levels 1 to 4 each pick a badge, and any other
        // level leaves whatever image the view already had.
        if (userVo.getRoleType() == 1) {//代理
            ll_agent.setVisibility(View.VISIBLE);
            if (userVo.getLevelNum() == 1) {
                iv_agent_level.setImageResource(R.mipmap.agent_v1);
            } else if (userVo.getLevelNum() == 2) {
                iv_agent_level.setImageResource(R.mipmap.agent_v2);
            } else if (userVo.getLevelNum() == 3) {
                iv_agent_level.setImageResource(R.mipmap.agent_v3);
            } else if (userVo.getLevelNum() == 4) {
                iv_agent_level.setImageResource(R.mipmap.agent_v4);
            }
        } else {//非代理
            ll_agent.setVisibility(View.GONE);
        }

        // Called after each rebind as well as in onResume, so a login or user-info event also
        // refreshes the speed config and remaining counts.
        loadSpeedConfig();
    }

    @Override
    public void onClick(View view) {
        // The settings button is the only view this listener is registered on.
        if (view.getId() == R.id.btn_setting) {
            Intent intent = new Intent(getContext(), SettingActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check stops an older instance destroyed after a newer one was stored from clearing
        // that newer reference.
        if (homeFragment == this) {
            homeFragment = null;
        }
    }
}
