/*
 * Hosts the recharge screen as two pages in a ViewPager2: the VIP fragment at index 0 and the
 * points fragment at index 1. Swiping is turned off, so the page changes only through the two tab
 * buttons, the "current" intent extra at start, or a fragment calling getViewPager(). Each switch
 * restyles both tab labels and swaps the back icon to match that page. onEvent opens the SMS
 * verification dialog when a TYPE_SIGN_SMS event arrives.
 */
package com.dranero.yyjj.ui.sub.charge;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.dranero.yyjj.R;
import com.dranero.yyjj.base.BaseFragment;
import com.dranero.yyjj.base.BasePage2Adapter;
import com.dranero.yyjj.base.PermissionActivity;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.ui.sub.charge.pay.DialogVerifySms;
import com.zentazo.lib_base.eventBus.EventCenter;

import java.util.ArrayList;
import java.util.List;

public class ChargeActivity extends PermissionActivity {

    private ViewPager2 viewPager;
    private ImageView iv_back;
    private TextView btn_vip,btn_score;

    /**
     * Holds the page index read from the "current" intent extra; only the value 1 changes the
     * starting page.
     */
    private int current = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);
        initView();
    }

    @Override
    public void onEvent(EventCenter eventCenter) {
        // super runs first, so the base activity still sees every event before the SMS case is
        // checked.
        super.onEvent(eventCenter);
        // 验证码验证事件
        if (eventCenter.getEventType() == EventCenter.TYPE_SIGN_SMS) {
            DialogVerifySms dialogVerifySms = new DialogVerifySms(this);
            dialogVerifySms.show();
        }
    }

    private void initView(){
        viewPager = findViewById(R.id.viewPager);
        iv_back = findViewById(R.id.iv_back);
        btn_vip = findViewById(R.id.btn_vip);
        btn_score = findViewById(R.id.btn_score);

        iv_back.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                finish();
            }
        });

        List<BaseFragment> fragmentList = new ArrayList<>();
        fragmentList.add(new ChargeVipFragment());
        fragmentList.add(new ChargeScoreFragment());
        // A limit equal to the page count (2) keeps both fragments alive, so neither is rebuilt
        // when switching tabs.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        viewPager.setAdapter(new BasePage2Adapter(this,fragmentList));
        // With swiping off, the tab styling set in the click handlers stays in step with the
        // visible page.
        viewPager.setUserInputEnabled(false);

        btn_vip.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Restyling happens only on a real change, so tapping the active tab again does
                // nothing.
                if (viewPager.getCurrentItem() != 0){
                    viewPager.setCurrentItem(0);
                    btn_vip.setTextColor(Color.WHITE);
                    btn_score.setTextColor(Color.parseColor("#818181"));
                    iv_back.setImageResource(R.mipmap.back_white);
                }
            }
        });
        btn_score.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (viewPager.getCurrentItem() != 1){
                    viewPager.setCurrentItem(1);
                    btn_vip.setTextColor(Color.parseColor("#818181"));
                    btn_score.setTextColor(Color.BLACK);
                    iv_back.setImageResource(R.mipmap.back_black);
                }
            }
        });

        // The assignment inside the condition stores the extra; any other value, including a
        // missing extra that defaults to 0, leaves page 0 with the layout's own styling.
        if (getIntent() != null && (current = getIntent().getIntExtra("current",0)) == 1){
            viewPager.setCurrentItem(1);
            btn_vip.setTextColor(Color.parseColor("#818181"));
            btn_score.setTextColor(Color.BLACK);
            iv_back.setImageResource(R.mipmap.back_black);
        }
    }

    /**
     * Lets a hosted fragment change the page, as the points fragment does to reach the VIP page
     * from its non-member dialog.
     */
    public ViewPager2 getViewPager() {
        return viewPager;
    }
}
