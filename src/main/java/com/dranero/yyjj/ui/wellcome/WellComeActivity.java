/*
 * First-run welcome screen: a ViewPager2 of welcome pages with a horizontal dot indicator, kept in
 * step by a page-change callback. On create, it writes 1 under KEY in MMKV storage. The activity's
 * own button and the last page's button share one listener, which opens LoginActivity and finishes
 * this screen.
 */
package com.dranero.yyjj.ui.wellcome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dranero.yyjj.R;
import com.dranero.yyjj.ui.login.LoginActivity;
import com.dranero.yyjj.ui.yone.util.ItemDecoration;
import com.dranero.yyjj.utils.UIUtils;
import com.zentazo.edit_platform.util.MMKVS;
import com.zentazo.lib_base.YOneBaseActivity;

public class WellComeActivity extends YOneBaseActivity {

    private ViewPager2 viewPager;
    private RecyclerView recycler;
    private PointAdapter pointAdapter;

    /**
     * Shared by both buttons. Finishing removes this screen, so pressing back from login does not
     * return here.
     */
    protected View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WellComeActivity.this.startActivity(new Intent(WellComeActivity.this, LoginActivity.class));
            finish();
        }
    };
    private ImageView iv_btn;
    /**
     * The storage key under which the value 1 is written on each creation.
     */
    public static final String KEY = "WellComeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wellcome);
        initView();
        initListener();
        // Written in onCreate, before any button is pressed, so leaving the screen any other way
        // still records it.
        MMKVS.getMmkv().encode(KEY, 1);
    }

    private void initView() {
        viewPager = findViewById(R.id.view_pager);
        recycler = findViewById(R.id.recycler);

        SimpleViewPagerAdapter simpleTextPagerAdapter = new SimpleViewPagerAdapter(onClickListener);
        viewPager.setAdapter(simpleTextPagerAdapter);
        recycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        pointAdapter = new PointAdapter();
        // The same 6dp pixel value used for the dot size is passed to the indicator's item
        // decoration.
        int value = UIUtils.dp2px(this, 6);
        recycler.addItemDecoration(new ItemDecoration(value, 0, value, 0));
        recycler.setAdapter(pointAdapter);

        iv_btn = findViewById(R.id.iv_btn);
        iv_btn.setOnClickListener(onClickListener);
    }

    private void initListener() {
        // For example, reaching page 4 (the dot count 5 minus 1) hides the activity's button,
        // since that page shows its own, and pages 0 to 3 show it again. This relies on the dot
        // count matching the pager's page count.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                pointAdapter.onSelect(position);
                if (position == pointAdapter.getItemCount() - 1) {
                    iv_btn.setVisibility(View.GONE);
                } else {
                    iv_btn.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
