/*
 * Hosts the charge and spending record lists in a ViewPager2 with swiping turned off, so two
 * header buttons are the only way to switch between them. Each button moves the pager and restyles
 * both tabs: the chosen label turns white with its underline shown, and the other turns grey with
 * its underline hidden. The title bar's back action closes the screen.
 */
package com.dranero.yyjj.ui.sub.record;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.dranero.yyjj.R;
import com.dranero.yyjj.base.BaseActivity;
import com.dranero.yyjj.base.BaseFragment;
import com.dranero.yyjj.base.BasePage2Adapter;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class RecordActivity extends BaseActivity {

    private TitleBarView titleBarView;
    private ViewPager2 viewPager;

    private RelativeLayout btn_charge, btn_expend;
    private TextView tv_charge, tv_expend;
    private View view_charge, view_expend;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        initView();
    }

    private void initView() {

        titleBarView = findViewById(R.id.titleBarView);
        titleBarView.showBack(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                finish();
            }
        });

        viewPager = findViewById(R.id.viewPager);

        btn_charge = findViewById(R.id.btn_charge);
        btn_expend = findViewById(R.id.btn_expend);

        tv_charge = findViewById(R.id.tv_charge);
        tv_expend = findViewById(R.id.tv_expend);

        view_charge = findViewById(R.id.view_charge);
        view_expend = findViewById(R.id.view_expend);

        //ViewPager
        List<BaseFragment> fragments = new ArrayList<>();
        fragments.add(new ChargeRecordFragment());
        fragments.add(new ExpendRecordFragment());
        // The limit equals the fragment count, 2, so the second list is built and starts loading
        // its first page without having to be shown first.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new BasePage2Adapter(this, fragments));
        // With swiping off, the pager can only change through the click handlers below, which also
        // update the tab styles, so the two stay in step.
        viewPager.setUserInputEnabled(false);

        btn_charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Page 0 is the charge list and page 1 the spending list; clicking the tab already
                // shown does nothing.
                if (viewPager.getCurrentItem() == 1) {
                    viewPager.setCurrentItem(0);
                    selectUI(tv_charge, view_charge);
                    unSelectUI(tv_expend, view_expend);
                }
            }
        });

        btn_expend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only acts when the charge page is showing, so a repeat click on this tab changes
                // nothing.
                if (viewPager.getCurrentItem() == 0) {
                    viewPager.setCurrentItem(1);
                    selectUI(tv_expend, view_expend);
                    unSelectUI(tv_charge, view_charge);
                }
            }
        });
    }

    /**
     * Selected style: white label and visible underline.
     */
    private void selectUI(TextView textView, View view) {
        textView.setTextColor(Color.WHITE);
        view.setVisibility(View.VISIBLE);
    }

    private void unSelectUI(TextView textView, View view) {
        // INVISIBLE hides the underline but, unlike GONE, keeps its space in the layout.
        textView.setTextColor(Color.parseColor("#808080"));
        view.setVisibility(View.INVISIBLE);
    }

}
