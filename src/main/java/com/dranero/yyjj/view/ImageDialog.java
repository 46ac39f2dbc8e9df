/*
 * A dialog that shows one image from a URL. Tapping the image either follows jumpUrl and closes
 * the dialog, or opens ImageShareDialog for the image when no jumpUrl is set.
 */
package com.dranero.yyjj.view;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.base.PermissionActivity;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.utils.JumpUtils;
import com.dranero.yyjj.utils.glide.GlideLoadUtils;

public class ImageDialog extends Dialog {

    private String imgUrl;
    private PermissionActivity activity;

    /** Where a tap on the picture leads; empty for the share sheet. */
    private String jumpUrl;

    public ImageDialog(PermissionActivity activity, String imgUrl) {
        super(activity, R.style.CustomDialog);
        this.activity = activity;
        this.imgUrl = imgUrl;
    }

    /**
     * Chains to the two-argument constructor and then sets jumpUrl; a null or empty value keeps
     * the share behaviour.
     */
    public ImageDialog(PermissionActivity activity, String imgUrl, String jumpUrl) {
        this(activity, imgUrl);
        this.jumpUrl = jumpUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_image);


        ImageView iv_image = findViewById(R.id.iv_pic);
        GlideLoadUtils.loadImage(getContext(), imgUrl, iv_image);
        iv_image.setOnClickListener(new OnSafeClickListener() {

            @Override
            protected void onSafeClick(View v) {
                // The dialog closes only on the jump path. On the share path it stays open while
                // the share dialog shows.
                if (!TextUtils.isEmpty(jumpUrl)) {
                    JumpUtils.jump(activity, jumpUrl);
                    dismiss();
                    return;
                }
                ImageShareDialog.show(activity, iv_image, null);
            }
        });

    }


}
