/*
 * Shows a contact screen whose QR code image URL comes from the "/front" request. The image is
 * loaded only when the response contains codeImg, and only then is a long-press listener attached
 * that opens ImageShareDialog for that image view. The title bar back button finishes the
 * activity.
 */
package com.dranero.yyjj.ui.sub;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson2.JSONObject;
import com.dranero.yyjj.R;
import com.dranero.yyjj.base.PermissionActivity;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.utils.glide.GlideLoadUtils;
import com.dranero.yyjj.view.ImageShareDialog;
import com.dranero.yyjj.view.TitleBarView;

public class ContactUsActivity extends PermissionActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        ImageView iv_qrCode = findViewById(R.id.iv_qrCode);
        // The request is sent before the title bar is wired. Its callback reaches iv_qrCode as a
        // captured local.
        RetrofitRequest.sendGetRequest("/front", null, new Subscriber<JSONObject>() {
            @Override
            public void onResult(JSONObject o) {
                if (o.containsKey("codeImg")) {
                    GlideLoadUtils.loadImage(ContactUsActivity.this, o.getString("codeImg"), iv_qrCode);
                    iv_qrCode.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // The share callback ignores the platform result. Returning true
                            // consumes the long press, so no ordinary click follows it.
                            ImageShareDialog.show(ContactUsActivity.this, iv_qrCode, new ImageShareDialog.ShareBack() {
                                @Override
                                public void onSuccess(int platType) {
                                }
                            });
                            return true;
                        }
                    });
                }
            }
        });
        TitleBarView titleBarView = findViewById(R.id.titleBarView);
        titleBarView.showBack(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                finish();
            }
        });
    }
}
