/*
 * Hosts three pages in a ViewPager2 that has swiping turned off, under a TabLayout whose tabs get
 * custom icon views. onCreate stores the instance in a static field, checks for updates and builds
 * the pages. It then starts loads of user config, recharge data, font and BGM resources, and
 * system notices. EventCenter events drive reloads and the home dialogs, while msgPostDialogEvent
 * turns each posted YOneEventMsgEvent into a YOnePostResultDlg on whichever activity is on top.
 * Pressing back returns to the first page, and from there a second press within one second exits
 * the process.
 */
package com.dranero.yyjj.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.OnBackPressedDispatcher;
import androidx.viewpager2.widget.ViewPager2;

import com.dranero.yyjj.R;
import com.dranero.yyjj.base.BaseFragment;
import com.dranero.yyjj.base.PermissionActivity;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.state.LifeCycle;
import com.dranero.yyjj.ui.college.CollegeFragment;
import com.dranero.yyjj.ui.main.dialog.DialogHelper;
import com.dranero.yyjj.ui.mine.MineFragment;
import com.dranero.yyjj.ui.sub.notify.NotifyHelper;
import com.dranero.yyjj.ui.sub.notify.NotifyVo;
import com.dranero.yyjj.ui.yone.HomeFragment;
import com.zentazo.lib_base.eventBus.YOneEventMsgEvent;
import com.zentazo.lib_base.eventBus.YOnePostResultDlg;
import com.dranero.yyjj.update.UpdateManager;
import com.dranero.yyjj.utils.ToastUtils;
import com.dranero.yyjj.utils.download.ResourceDownlandHelper;
import com.zentazo.lib_base.eventBus.EventCenter;
import com.dranero.yyjj.view.HomeTopSysView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.veltatix.base.utils.ThreadUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends PermissionActivity {

    /**
     * Set in onCreate, so it holds the most recently created instance; cleared when it is destroyed.
     */
    public static MainActivity mainActivity;

    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    private HomeTopSysView home_top_sys;

    /**
     * Indexed by tab position in initTab, so the order must match the pages added in
     * initViewPager. The length must be at least the tab count, or the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] tab_icons = {
            R.drawable.main_tab_home,
            R.drawable.main_tab_college,
            R.drawable.main_tab_mine
    };

    private static final String[] tab_titles = {
            "首页",
            "学院",
            "我的"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainActivity = this;

        //检查更新
        UpdateManager updateManager = new UpdateManager(this);
        updateManager.checkUpdate(false);

        initView();
        UserConfig.getInstance().getConfigInfo();
        UserConfig.getInstance().refreshRecharge();
        ResourceDownlandHelper.getAllFontResource();
        ResourceDownlandHelper.getAllBGMResource();

        NotifyHelper.getHelper().getSysNotify();
    }

    private void initView() {
        viewPager = findViewById(R.id.viewPager);
        // Swipes are ignored, so pages change only through tab taps, onBackPressed, or
        // setCurrentItem calls such as the one on login.
        viewPager.setUserInputEnabled(false);
        tabLayout = findViewById(R.id.tabLayout);
        home_top_sys = findViewById(R.id.home_top_sys);
        initViewPager();
    }


    private void initViewPager() {
        List<BaseFragment> list = new ArrayList<>();
        list.add(HomeFragment.getInstance());
        list.add(CollegeFragment.getInstance());
        list.add(MineFragment.newInstance());
        MainAdapter adapter = new MainAdapter(this, list);
        viewPager.setAdapter(adapter);
        // A limit equal to the page count (3) keeps every page alive instead of rebuilding pages
        // that leave the screen.
        viewPager.setOffscreenPageLimit(list.size());

        // The flags turn autoRefresh on and smooth scrolling off for tab taps, and the empty
        // strategy leaves each tab blank for initTab. Because autoRefresh is on, a change to the
        // adapter's data rebuilds the tabs and drops the custom views set in initTab.
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager, true, false, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                //在这里只是关联，这里tab为空，需要手动初始化
            }
        });
        // attach creates one tab per page. Before it runs, getTabCount() is 0 and initTab's loop
        // would do nothing.
        mediator.attach(); //这一句必须放在initTab()前，否则会导致tablayout不显示内容
        //自定义图标和文字
        initTab();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void initTab() {
        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup.LayoutParams tabViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View tabView = inflater.inflate(R.layout.main_tab_item, null, false);
            tabView.setLayoutParams(tabViewParams);
            ImageView icon = tabView.findViewById(R.id.main_tab_icon);
            icon.setImageResource(tab_icons[i]);
            tab.setCustomView(tabView);
            tab.setTag(tab_titles[i]);
        }
    }

    /**
     * Type 4 returns to the first page and reloads config, recharge, notices and the expiry
     * window. Type 8 only reloads the window. Type 13 shows the latest system notice if one
     * exists. Type 17 (the expiry window's flow is done) asks for the activity poster.
     */
    @Override
    public void onEvent(EventCenter event) {
        super.onEvent(event);
        switch (event.getEventType()) {
            case EventCenter.TYPE_LOGIN_BACK:
                viewPager.setCurrentItem(0);
                UserConfig.getInstance().getConfigInfo();
                UserConfig.getInstance().refreshRecharge();

                NotifyHelper.getHelper().getSysNotify();
                // This showWindow belongs to the DialogHelper imported from the dialog package and
                // takes this activity as its argument.
                DialogHelper.showWindow(this);
                break;
            case EventCenter.TYPE_NEXT_DIALOG:
                DialogHelper.showWindow(this);
                break;
            case EventCenter.TYPE_NEXT_DIALOG4:
                DialogHelper.showImageDialog(this);
                break;
            case EventCenter.TYPE_SYS_NOTIFY:
                // Null when no notice has been loaded, in which case the top bar is left as it is.
                NotifyVo nastSysNotify = NotifyHelper.getHelper().getNastSysNotify();
                if (nastSysNotify != null) {
                    home_top_sys.show(nastSysNotify);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A later login then starts a new main screen instead of telling this one.
        if (mainActivity == this) {
            mainActivity = null;
        }
    }

    /**
     * Starts at 0, so the first back press on the first page always takes the toast branch.
     */
    private Long backTime = 0L;

    @Override
    public void onBackPressed() {
        // From any other page, back jumps straight to the first page without animation and does
        // not exit.
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0, false);
        } else {
            OnBackPressedDispatcher dispatcher = getOnBackPressedDispatcher();
            // Callbacks registered and enabled on the dispatcher take the press before the exit
            // check is reached.
            if (dispatcher.hasEnabledCallbacks()) {
                dispatcher.onBackPressed();
            } else {
                // Worked case: a press at 5000 ms sets backTime and shows the toast. A second
                // press at 5800 ms (800 apart) exits, while one at 6200 ms (1200 apart) shows the
                // toast again and resets backTime.
                if (System.currentTimeMillis() - backTime > 1000) {
                    backTime = System.currentTimeMillis();
                    ToastUtils.show("再按一次后退键退出");
                } else {
                    super.onBackPressed();
                    // The analytics agent is told the process is ending, then System.exit(0) ends
                    // the whole process after super.onBackPressed has finished the activity.
                    MobclickAgent.onKillProcess(this);
                    System.exit(0);
                }
            }
        }
    }


    //首页弹窗
    YOnePostResultDlg yOnePostResultDlg;

    /**
     * Receives, on the main thread, every YOneEventMsgEvent posted on EventBus, including those
     * from the builders in ui.main.DialogHelper. Nothing is shown when no activity is on top or
     * the event is null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void msgPostDialogEvent(final YOneEventMsgEvent yOnePostMsgEvent) {
        if (LifeCycle.getInstance().getTopActivity() == null) {
            return;
        }
        if (yOnePostMsgEvent == null) {
            return;
        }
        // The dialog is built inside the runnable, with the top activity read again at that point.
        // The field keeps only the latest dialog and is replaced on each event.
        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                yOnePostResultDlg = new YOnePostResultDlg(LifeCycle.getInstance().getTopActivity());
                yOnePostResultDlg.setOnDialogClickListener(yOnePostMsgEvent.getClickListener());
                yOnePostResultDlg.show(yOnePostMsgEvent.msg);
            }
        }, 0);
    }
}
