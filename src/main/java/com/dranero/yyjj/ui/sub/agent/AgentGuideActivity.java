/*
 * Guide page that shows a single image whose URL arrives as the "url" extra. open builds that
 * intent from any Context, and onCreate reads the extra back and hands it to GlideLoadUtils
 * together with iv_img.
 */
package com.dranero.yyjj.ui.sub.agent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.utils.glide.GlideLoadUtils;
import com.dranero.yyjj.view.TitleBarView;
import com.zentazo.lib_base.YOneBaseActivity;

/**
 * 代理指导页面
 */
public class AgentGuideActivity extends YOneBaseActivity {

    ImageView iv_img;
    TitleBarView title_bar;
    String url;

    public static void open(Context context, String url) {
        Intent intent = new Intent(context, AgentGuideActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_guide);
        title_bar = findViewById(R.id.title_bar);
        iv_img = findViewById(R.id.iv_img);
        title_bar.showBack(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                finish();
            }
        });
        // The key has to match the one written in open; a launch that does not go through open
        // gives null here.
        url = getIntent().getStringExtra("url");
        GlideLoadUtils.loadImage(this, url, iv_img);
    }
}
