/*
 * Shows the submitted image after an image-to-video request and offers a jump to the task list.
 * open passes the image URL as the "url" extra, which initView reads to load the picture.
 */
package com.dranero.yyjj.ui.yone.home.drawer.img2video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.utils.glide.GlideLoadUtils;
import com.zentazo.lib_base.YOneBaseActivity;

public class Img2VideoResultActivity extends YOneBaseActivity {
    RelativeLayout btn_record;
    ImageView iv_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imgvideo_result);
        initView();
    }

    public static void open(Context context, String imgUrl) {
        Intent intent = new Intent(context, Img2VideoResultActivity.class);
        intent.putExtra("url", imgUrl);
        context.startActivity(intent);
    }

    private void initView() {
        btn_record = findViewById(R.id.btn_record);
        iv_img = findViewById(R.id.iv_img);
        // Reads the same "url" key that open writes; starting this screen any other way leaves no
        // URL to load.
        GlideLoadUtils.loadImage(this, getIntent().getStringExtra("url"), iv_img);

        btn_record.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                startActivity(new Intent(Img2VideoResultActivity.this, Img2VideoListActivity.class));
                // Finishing here means that going back from the list skips this result page.
                finish();
            }
        });
    }
}
