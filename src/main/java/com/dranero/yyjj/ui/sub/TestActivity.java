/*
 * Loads one remote image at its original size with Glide and shows it in a PhotoView.
 * onResourceReady derives the zoom levels from the screen size and the bitmap size, so the image
 * can start zoomed to fill the screen width.
 */
package com.dranero.yyjj.ui.sub;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dranero.yyjj.R;
import com.dranero.yyjj.base.BaseActivity;
import com.dranero.yyjj.utils.UIUtils;
import com.github.chrisbanes.photoview.PhotoView;

public class TestActivity extends BaseActivity {
    PhotoView photoView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        photoView = findViewById(R.id.photoView);
        RequestOptions requestOptions = new RequestOptions()
                .override(com.bumptech.glide.request.target.Target.SIZE_ORIGINAL);  //原图

        Glide.with(this).asBitmap()
                .load("https://media.example/youpin/1704425620042.jpg")
                .apply(requestOptions)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        int screenWidth = UIUtils.getScreenWidth(TestActivity.this);
                        int screenHeight = UIUtils.getRealHeight(TestActivity.this);

                        int bitmapHeight = resource.getHeight();
                        int bitmapWidth = resource.getWidth();
                        photoView.setImageBitmap(resource);

                        // sx is bitmap height over screen height, and bitmapWidth / sx is the
                        // image width when it is fitted to the screen height. For a 1080x2400
                        // screen and a 1000x4000 bitmap: sx ≈ 1.667, fitted width 600, maxScale
                        // 1.8.
                        float sx =bitmapHeight/(float)screenHeight;
                        float maxScale =screenWidth/(bitmapWidth / sx );
                        // The maximum is set first, to maxScale+3, so it is already above maxScale
                        // when the medium scale is set, as PhotoView requires medium to stay below
                        // maximum.
                        photoView.getAttacher().setMaximumScale(maxScale+3);
                        photoView.getAttacher().setMediumScale(maxScale);
                        // Opens at maxScale, focused on (0, 0) without animation, so the image's
                        // top-left part is shown first.
                        photoView.getAttacher().setScale(maxScale,0,0,false);
                    }



                    // Nothing is released because the bitmap was handed to photoView and not kept
                    // elsewhere.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });

    }
}
