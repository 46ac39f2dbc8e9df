/*
 * Shows an about screen with a back button and the app's version name, read through DeviceUtils
 * and prefixed with a fixed label.
 */
package com.dranero.yyjj.ui.sub;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.base.BaseActivity;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.utils.DeviceUtils;
import com.dranero.yyjj.view.TitleBarView;

public class AboutActivity extends BaseActivity {

    private TextView tv_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
    }

    private void initView() {
        TitleBarView titleBarView = findViewById(R.id.titleBarView);
        // OnSafeClickListener routes the tap to onSafeClick; the back arrow just finishes this
        // activity.
        titleBarView.showBack(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                finish();
            }
        });
        tv_version = findViewById(R.id.tv_version);
        // Set once at creation, so the shown text does not change while the screen is open.
        tv_version.setText("Version：" + DeviceUtils.getCurrentVersionName(this));
    }
}
