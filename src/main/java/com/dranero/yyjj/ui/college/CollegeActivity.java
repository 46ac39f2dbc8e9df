/*
 * Hosts the college feed as a standalone screen: its layout supplies a fragment container and a
 * title bar whose back button closes the activity. The fragment is added only on first creation,
 * because after recreation the fragment manager restores the earlier one and adding again would
 * stack a second feed.
 */
package com.dranero.yyjj.ui.college;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.dranero.yyjj.R;
import com.dranero.yyjj.base.BaseActivity;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.view.TitleBarView;

public class CollegeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_college);
        // Puts its own CollegeFragment in the container; commitAllowingStateLoss does
        // not throw if the activity's state has already been saved.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, CollegeFragment.getInstance());
            transaction.commitAllowingStateLoss();
        }

        TitleBarView titleBarView = findViewById(R.id.titleBarView);
        // Back only finishes this activity, and the hosted fragment goes with it.
        titleBarView.showBack(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                finish();
            }
        });
    }
}
