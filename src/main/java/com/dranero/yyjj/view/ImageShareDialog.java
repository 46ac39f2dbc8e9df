/*
 * Turns a view snapshot or an image URL into a Bitmap and offers it in a ShareOptionDialog sheet
 * with two choices. The first sends it through WeChatHelper; the second saves it as a PNG into the
 * gallery once withStorage has settled storage permission. The optional callback receives
 * PLAT_WECHAT or PLAT_SAVE, and for saving it fires only when the write succeeded.
 */
package com.dranero.yyjj.view;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dranero.yyjj.base.PermissionActivity;
import com.dranero.yyjj.state.PermissionCallback;
import com.dranero.yyjj.state.WeChatHelper;
import com.dranero.yyjj.utils.ToastUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;

/**
 * Share sheet for an image (a view's snapshot or an image address): send to WeChat or save to
 * the gallery.
 */
public class ImageShareDialog {

    /**
     * Values passed to ShareBack.onSuccess to tell which choice was taken.
     */
    public static final int PLAT_SAVE = 0;
    public static final int PLAT_WECHAT = 1;

    public interface ShareBack {
        void onSuccess(int platType);
    }

    public static void show(PermissionActivity activity, View view, @Nullable ShareBack back) {
        if (view == null) {
            return;
        }
        Bitmap bitmap = createBitmapByView(view);
        // A view that is not laid out yet gives null, and then no sheet is shown.
        if (bitmap != null) {
            showFor(activity, bitmap, back);
        }
    }

    public static void show(PermissionActivity activity, String imageUrl, @Nullable ShareBack back) {
        // Glide loads the bitmap asynchronously. The sheet opens only if the activity is not
        // finishing when the bitmap arrives, and a failed load only shows a toast.
        Glide.with(activity).asBitmap().load(imageUrl).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (!activity.isFinishing()) {
                    showFor(activity, resource, back);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                ToastUtils.show("图片加载失败");
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    /** Draws the view as it is laid out now; null if it has no size yet. */
    public static Bitmap createBitmapByView(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        // ARGB_8888 keeps transparency; draw paints the view and its children at their current
        // size, so a 300×200 view gives a 300×200 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void showFor(PermissionActivity activity, Bitmap bitmap, ShareBack back) {
        ShareOptionDialog.show(activity, new String[]{"分享给微信好友", "保存到相册"}, new Runnable[]{
                () -> {
                    WeChatHelper.getInstance().shareImage(activity, SHARE_MEDIA.WEIXIN, bitmap);
                    // The callback fires as soon as shareImage returns.
                    if (back != null) back.onSuccess(PLAT_WECHAT);
                },
                () -> withStorage(activity, () -> {
                    // The millisecond timestamp makes each save a new file name; the quality of
                    // 100 has no effect because PNG is lossless.
                    boolean ok = ShareOptionDialog.saveToGallery(activity, "yyjj_" + System.currentTimeMillis() + ".png",
                            "image/png", false, out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
                    ToastUtils.show(ok ? "已保存到相册" : "保存失败");
                    if (ok && back != null) back.onSuccess(PLAT_SAVE);
                })
        });
    }

    /** Runs the action once writing to shared storage is allowed (no permission needed on Q+). */
    static void withStorage(PermissionActivity activity, Runnable action) {
        // From Android 10 saveToGallery writes through MediaStore, so the action runs at once.
        // Older versions ask for WRITE_EXTERNAL_STORAGE and run the action only if it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            action.run();
            return;
        }
        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                action.run();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                ToastUtils.show("没有存储权限，无法保存");
            }
        });
    }
}
