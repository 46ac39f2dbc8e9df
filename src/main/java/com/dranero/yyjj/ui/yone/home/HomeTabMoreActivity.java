/*
 * Builds a screen of three three-column grids, each given a fixed list of Home2Item entries and
 * its own Home2TabAdapter, which handles the taps. onCreate sets the layout before it calls
 * initView, so that the findViewById lookups resolve against that layout. Each entry carries an
 * icon, a display name and one target: a page string, a number or a Home2SelectDialog.SelectType.
 * The lists are built once per onCreate and are not changed afterwards.
 */
package com.dranero.yyjj.ui.yone.home;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.ui.yone.home.adapter.Home2TabAdapter;
import com.dranero.yyjj.ui.yone.home.dialog.Home2SelectDialog;
import com.dranero.yyjj.ui.yone.util.ItemDecoration;
import com.dranero.yyjj.ui.yone.vo.Home2Item;
import com.dranero.yyjj.utils.UIUtils;
import com.dranero.yyjj.view.TitleBarView;
import com.zentazo.lib_base.YOneBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多模块
 */
public class HomeTabMoreActivity extends YOneBaseActivity {

    RecyclerView feature_recycler;
    RecyclerView free_recycler;
    RecyclerView core_recycler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_tab_more);
        // Must come after setContentView, or every findViewById in initView would return null.
        initView();
    }

    private void initView() {

        TitleBarView title_bar = findViewById(R.id.title_bar);
        // The back button ends this activity.
        title_bar.showBack(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                finish();
            }
        });
        feature_recycler = findViewById(R.id.feature_recycler);
        free_recycler = findViewById(R.id.free_recycler);
        core_recycler = findViewById(R.id.core_recycler);

        int dp16 = UIUtils.dp2px(this, 16.0F);
        // Each grid gets its own GridLayoutManager and decoration instance, because a layout
        // manager can be attached to only one RecyclerView at a time.
        feature_recycler.setLayoutManager(new GridLayoutManager(this, 3));
        feature_recycler.addItemDecoration(new ItemDecoration(0, dp16, 0, dp16));
        free_recycler.setLayoutManager(new GridLayoutManager(this, 3));
        free_recycler.addItemDecoration(new ItemDecoration(0, dp16, 0, dp16));
        core_recycler.setLayoutManager(new GridLayoutManager(this, 3));
        core_recycler.addItemDecoration(new ItemDecoration(0, dp16, 0, dp16));


        //特色功能
        List<Home2Item> itemList = new ArrayList<>();
        // Entries in this grid pass a second mipmap as a tip badge; the other grids pass none.
        itemList.add(new Home2Item(R.mipmap.home_item_aicheck, R.mipmap.home2_item_tip_xm, "PAGE_AI_CHECK", "AI账号检测"));
        itemList.add(new Home2Item(R.mipmap.home_item_img2video, R.mipmap.home2_item_tip_zf, 9, "图生视频"));
        itemList.add(new Home2Item(R.mipmap.home_item_text2video, R.mipmap.home2_item_tip_ql, 10, "热点资讯"));
        Home2TabAdapter adapter = new Home2TabAdapter(itemList);
        feature_recycler.setAdapter(adapter);

        //限免功能
        List<Home2Item> itemList2 = new ArrayList<>();
        itemList2.add(new Home2Item(R.mipmap.home2_item_zzqc, 4, "逐帧去重"));
        itemList2.add(new Home2Item(R.mipmap.home2_item_sdqc, 0, "深度去重"));
        itemList2.add(new Home2Item(R.mipmap.home2_item_sppj, 6, "视频拼接"));
        itemList2.add(new Home2Item(R.mipmap.home2_item_zxjx, "PAGE_STUDY", "在线教学"));
        Home2TabAdapter adapter2 = new Home2TabAdapter(itemList2);
        free_recycler.setAdapter(adapter2);


        //投放必备
        List<Home2Item> itemList3 = new ArrayList<>();
        itemList3.add(new Home2Item(R.mipmap.home2_item_tab_grhj, 7, "高燃混剪"));
        // These entries carry a Home2SelectDialog.SelectType instead of a page string or number.
        // Home2TabAdapter opens that dialog only when the item has no jump URL and no function
        // type of zero or more.
        itemList3.add(new Home2Item(R.mipmap.home2_item_tab_zntjjs, Home2SelectDialog.SelectType.ZNDJ_SDXQ, "智能添加解说"));
        itemList3.add(new Home2Item(R.mipmap.home2_item_tab_jsec, Home2SelectDialog.SelectType.ZDSB_JSEC, "解说二创"));
        Home2TabAdapter adapter3 = new Home2TabAdapter(itemList3);
        core_recycler.setAdapter(adapter3);
    }
}
