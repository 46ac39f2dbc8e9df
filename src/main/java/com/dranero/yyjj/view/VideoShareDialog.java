/*
 * Offers two actions for an online video through ShareOptionDialog: send it to a WeChat friend or
 * save it to the gallery. Both fetch the file with a blocking OkHttp call on a new thread, using
 * one shared client. The WeChat path first loads the cover with Glide at 200×200. Only when that
 * bitmap arrives does it download the video into the app cache, then pass thumbnail and file path
 * to WeChatHelper on the UI thread. The gallery path asks for storage access when the activity can
 * request it, then streams the download into ShareOptionDialog.saveToGallery.
 */
package com.dranero.yyjj.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dranero.yyjj.base.PermissionActivity;
import com.dranero.yyjj.state.WeChatHelper;
import com.dranero.yyjj.utils.ToastUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.veltatix.base.utils.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Share sheet for an online video: send to WeChat (downloaded first, with its cover as thumbnail)
 * or save into the gallery.
 */
public class VideoShareDialog {

    /**
     * One client for every download, so its connection pool and dispatcher are reused.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static void show(Activity activity, String videoUrl, String thumbUrl) {
        // Labels and actions match by index: the first label runs the WeChat share, the second the
        // gallery save.
        ShareOptionDialog.show(activity, new String[]{"分享给微信好友", "保存到相册"}, new Runnable[]{
                () -> shareToWeChat(activity, videoUrl, thumbUrl),
                () -> saveVideoToGallery(activity, videoUrl)
        });
    }

    /** Downloads the video into DCIM/yyjj and tells the outcome in a toast. */
    public static void saveVideoToGallery(Activity activity, String url) {
        Runnable save = () -> {
            ToastUtils.show("正在保存视频…");
            new Thread(() -> {
                // The name carries the current time in milliseconds, so saves get distinct names
                // unless two start in the same millisecond. The lambda streams the download into
                // the stream that saveToGallery supplies.
                boolean ok = ShareOptionDialog.saveToGallery(activity, "yyjj_" + System.currentTimeMillis() + ".mp4",
                        "video/mp4", true, out -> download(url, out));
                ToastUtils.show(ok ? "视频已保存到相册" : "视频保存失败");
            }).start();
        };
        // Only a PermissionActivity can be asked for storage access. Any other activity saves
        // straight away.
        if (activity instanceof PermissionActivity) {
            ImageShareDialog.withStorage((PermissionActivity) activity, save);
        } else {
            save.run();
        }
    }

    private static void shareToWeChat(Activity activity, String videoUrl, String thumbUrl) {
        // The 200×200 target makes Glide deliver a bitmap of about that size, which becomes the
        // share thumbnail.
        Glide.with(activity).asBitmap().load(thumbUrl).into(new CustomTarget<Bitmap>(200, 200) {
            @Override
            public void onResourceReady(@NonNull Bitmap thumb, @Nullable Transition<? super Bitmap> transition) {
                // Glide calls onResourceReady on the main thread, so the blocking download moves
                // to a worker thread.
                new Thread(() -> {
                    // The fixed name in the cache directory means each share overwrites the
                    // previous download.
                    File file = new File(activity.getCacheDir(), "share_video.mp4");
                    try (OutputStream out = new FileOutputStream(file)) {
                        download(videoUrl, out);
                    } catch (IOException e) {
                        ToastUtils.show("视频下载失败");
                        return;
                    }
                    ThreadUtils.runOnUiThread(() -> {
                        // The share is skipped if the activity is finishing by the time the
                        // download completes.
                        if (!activity.isFinishing()) {
                            WeChatHelper.getInstance().shareVideo(activity, SHARE_MEDIA.WEIXIN, thumb, file.getAbsolutePath());
                        }
                    });
                }).start();
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // When the cover fails to load, the video is neither downloaded nor shared.
                ToastUtils.show("封面加载失败");
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    /**
     * Copies the response body into out in 8 KB chunks. A non-success status or a missing body
     * throws IOException carrying the HTTP code. The response and input stream are closed here,
     * but out is left for the caller to close.
     */
    private static void download(String url, OutputStream out) throws IOException {
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            try (InputStream in = body.byteStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        }
    }
}
