/*
 * Screen that starts the diagnosis flow from its check button and completes it when the
 * authorization result arrives. That result comes in as a TYPE_DY_OPEN_BACK event, and its code is
 * handed back to AiCheckManager, which opens the diagnosis page.
 */
package com.dranero.yyjj.ui.sub.aicheck;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.view.TitleBarView;
import com.zentazo.lib_base.YOneBaseActivity;
import com.zentazo.lib_base.eventBus.EventCenter;

public class DouYinAiCheckActivity extends YOneBaseActivity {

    TitleBarView title_bar;
    ImageView btn_check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dy_ai_check);
        initView();
    }

    private void initView() {
        title_bar = findViewById(R.id.title_bar);
        btn_check = findViewById(R.id.btn_check);
        title_bar.showBack(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                finish();
            }
        });
        btn_check.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The activity is passed so the manager can open the web page from it once the
                // server answers.
                AiCheckManager.getManager().checkIsNeedToken(DouYinAiCheckActivity.this);
            }
        });
    }


    @Override
    public void onEvent(EventCenter eventCenter) {
        // Events of any other type are ignored here. For this type, the event extra is treated as
        // the authorization code.
        if (eventCenter.getEventType() == EventCenter.TYPE_DY_OPEN_BACK) {
            String code = eventCenter.getEventExtra();
            //上传code到服务器 成功后进入ai检测页面
            AiCheckManager.getManager().AuthCode(this,code);
        }
    }
}
