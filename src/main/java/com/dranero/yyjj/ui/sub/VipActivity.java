/*
 * Shows the user's VIP levels. One GET to /my/vip returns a list of VipVo, which VipBannerAdapter
 * turns into one ViewPager page per entry. Below the pager, one RecyclerView shows the selected
 * level's equities in a four-column grid, and another shows its tasks in a vertical list. loadData
 * fills both lists from entry 0, and the page-change listener refills them when another page is
 * selected. tv_nextLevelName is set once, from entry 0.
 */
package com.dranero.yyjj.ui.sub;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dranero.yyjj.R;
import com.dranero.yyjj.base.BaseActivity;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.ui.sub.adapter.VipBannerAdapter;
import com.dranero.yyjj.ui.sub.adapter.VipTabAdapter;
import com.dranero.yyjj.ui.sub.adapter.VipTaskAdapter;
import com.dranero.yyjj.ui.sub.vo.VipVo;

import java.util.List;

public class VipActivity extends BaseActivity {

    private ViewPager viewPager;
    private RecyclerView task_recycler, tab_recycler;
    private TextView tv_nextLevelName;
    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        initView();
        loadData();
    }

    /**
     * Created once in initView and refilled through notifyData, so each RecyclerView keeps the
     * same adapter for every page.
     */
    private VipTaskAdapter vipTaskAdapter;
    private VipTabAdapter vipTabAdapter;

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        task_recycler = findViewById(R.id.task_recycler);
        task_recycler.setLayoutManager(new LinearLayoutManager(VipActivity.this));
        vipTaskAdapter = new VipTaskAdapter(this);
        task_recycler.setAdapter(vipTaskAdapter);

        tab_recycler = findViewById(R.id.tab_recycler);
        tab_recycler.setLayoutManager(new GridLayoutManager(VipActivity.this, 4));
        vipTabAdapter = new VipTabAdapter(this);
        tab_recycler.setAdapter(vipTabAdapter);
        tv_nextLevelName = findViewById(R.id.tv_nextLevelName);
        iv_back.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                finish();
            }
        });

        viewPager = findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position indexes mList directly because the banner adapter is built from that
                // same list, so page n matches entry n.
                vipTabAdapter.notifyData(mList.get(position).getEquities());
                vipTaskAdapter.notifyData(mList.get(position).getTasks());

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Null until the /my/vip response arrives; then it is the list the banner adapter was given.
     */
    private List<VipVo> mList;

    private void loadData() {
        RetrofitRequest.sendGetRequest("/my/vip", null, new Subscriber<List<VipVo>>() {
            @Override
            public void onResult(List<VipVo> list) {
                mList = list;
                viewPager.setAdapter(new VipBannerAdapter(VipActivity.this, list));
                // Page 0 shows first, so the grid and task list are filled from entry 0 without
                // waiting for a selection event.
                vipTabAdapter.notifyData(mList.get(0).getEquities());
                vipTaskAdapter.notifyData(mList.get(0).getTasks());


                // Taken from entry 0 only; onPageSelected does not change it.
                tv_nextLevelName.setText(mList.get(0).getNextName());
            }
        });
    }
}
