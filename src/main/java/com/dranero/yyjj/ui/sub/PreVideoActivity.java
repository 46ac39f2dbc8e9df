/*
 * Plays one video full screen, taking its path from the launching Intent's "url" extra. The static
 * open helpers build that Intent. onCreate lays out the screen, then initView wires the player's
 * inner VideoView so a tap closes the screen. loadData then reads the extras and starts playback,
 * and if a "thumUrl" extra is present, a long press opens VideoShareDialog with both values.
 * onDestroy releases the VideoPlayView when it is still playing or visible.
 */
package com.dranero.yyjj.ui.sub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.base.PermissionActivity;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.view.VideoPlayView;
import com.dranero.yyjj.view.VideoShareDialog;

public class PreVideoActivity extends PermissionActivity {

    private VideoPlayView videoPlayVideo;

    /**
     * Launches without a thumbnail, so loadData reads thumUrl as null and long presses open no
     * share dialog.
     */
    public static void open(Context context, String url) {
        Intent intent = new Intent(context, PreVideoActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void open(Context context, String url,String thumUrl) {
        Intent intent = new Intent(context, PreVideoActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("thumUrl", thumUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is set before setContentView, so the layout is inflated into a window that is
        // already full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pre_video);

        // Order matters: loadData reads videoPlayVideo, which is assigned only in initView.
        initView();
        loadData();
    }

    private void initView() {
        videoPlayVideo = findViewById(R.id.videoPlayVideo);
        videoPlayVideo.getVideoView().setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                PreVideoActivity.this.finish();
            }
        });
    }

    /**
     * The same VideoView that initView gave the tap listener; it is kept as a field so onDestroy
     * can ask isPlaying.
     */
    private VideoView videoView;
    private void loadData() {
        String url = getIntent().getStringExtra("url");
        String thumUrl = getIntent().getStringExtra("thumUrl");
        videoView = videoPlayVideo.getVideoView();
        videoView.setVideoPath(url);
        videoView.start();
        videoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With no thumbnail the method returns false, leaving the long press unconsumed.
                if(!TextUtils.isEmpty(thumUrl)){
                    VideoShareDialog.show(PreVideoActivity.this,url,thumUrl);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        if( videoView.isPlaying()||videoPlayVideo.getVisibility()==View.VISIBLE){
            videoPlayVideo.release();
        }
        super.onDestroy();
    }
}
