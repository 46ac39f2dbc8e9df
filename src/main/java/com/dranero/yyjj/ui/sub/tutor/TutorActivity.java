/*
 * Loads tutor details from "/homepage/init/teacher" and shows the returned image and WeChat id.
 * initView must run before loadData, because the response handler writes into the views that
 * initView looks up. This code attaches the share button's listener only after a successful
 * response. That listener passes the same image URL to ImageShareDialog.
 */
package com.dranero.yyjj.ui.sub.tutor;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.base.PermissionActivity;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.utils.glide.GlideLoadUtils;
import com.dranero.yyjj.view.ImageShareDialog;
import com.dranero.yyjj.view.TitleBarView;

public class TutorActivity extends PermissionActivity {

    TextView tutor_wechat;
    TitleBarView titleBarView;
    ImageView ic_launcher_circle, iv_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutor);
        // The views are looked up before the request is sent, so onResult never finds them unset.
        initView();
        loadData();
    }

    private void initView() {
        tutor_wechat = findViewById(R.id.tutor_wechat);
        titleBarView = findViewById(R.id.titleBarView);
        ic_launcher_circle = findViewById(R.id.ic_launcher_circle);
        iv_btn = findViewById(R.id.iv_btn);
        // The title bar's back control finishes the activity.
        titleBarView.showBack(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                finish();
            }
        });
    }

    private void loadData() {
        RetrofitRequest.sendGetRequest("/homepage/init/teacher", null, new Subscriber<TutorVo>() {
            @Override
            public void onResult(TutorVo tutorVo) {
                // The URL loaded into the avatar view is the one later handed to the share dialog.
                GlideLoadUtils.loadImage(TutorActivity.this, tutorVo.getImgUrl(), ic_launcher_circle);
                tutor_wechat.setText(tutorVo.getWx());
                // The listener is set inside onResult so that it captures tutorVo; on failure,
                // this code sets no listener.
                iv_btn.setOnClickListener(new OnSafeClickListener() {
                    @Override
                    protected void onSafeClick(View v) {
                        ImageShareDialog.show(TutorActivity.this, tutorVo.getImgUrl(),
                                new ImageShareDialog.ShareBack() {
                                    // The share result code is ignored.
                                    @Override
                                    public void onSuccess(int code) {

                                    }
                                });
                    }
                });
            }
        });
    }


}
