/*
 * Fetches a file from a URL with OkHttp on a new background thread and writes it as update.apk.
 * The target is the app's external downloads folder, or the internal files folder when that folder
 * is unavailable. The file is then handed to the package installer through a FileProvider URI on
 * the UI thread. A volatile downloading flag on the single shared instance turns away new requests
 * until the current one has finished or failed.
 */
package com.dranero.yyjj.utils.download;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.dranero.yyjj.utils.ToastUtils;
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
 * Downloads an installer package into the app's download folder and opens the system installer.
 */
public class DownloadHelper {

    private static DownloadHelper instance;
    private final OkHttpClient client = new OkHttpClient();
    private volatile boolean downloading;

    public static synchronized DownloadHelper getInstance() {
        if (instance == null) {
            instance = new DownloadHelper();
        }
        return instance;
    }

    public void downloadApk(Context context, String url) {
        if (downloading) {
            ToastUtils.show("正在下载，请稍候");
            return;
        }
        downloading = true;
        // The application context is kept so the thread does not hold the caller, and install
        // later starts with FLAG_ACTIVITY_NEW_TASK.
        Context app = context.getApplicationContext();
        ToastUtils.show("开始下载");
        new Thread(() -> {
            File dir = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            File apk = new File(dir != null ? dir : app.getFilesDir(), "update.apk");
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    // A non-2xx status or a missing body becomes an IOException so it reaches the
                    // same failure toast as network errors.
                    throw new IOException("HTTP " + response.code());
                }
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(apk)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    // Copies in 8 KB chunks until read returns -1; an existing update.apk is
                    // overwritten.
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                ThreadUtils.runOnUiThread(() -> install(app, apk));
            } catch (IOException | RuntimeException e) {
                ToastUtils.show("下载失败");
            } finally {
                // The flag clears as soon as the file is written or the attempt fails, before
                // install runs on the UI thread.
                downloading = false;
            }
        }).start();
    }

    private void install(Context context, File apk) {
        // The authority is the package name plus ".fileprovider", so a FileProvider with that
        // authority covering this folder must be declared for the app.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Read permission lets the installer open the content URI; NEW_TASK is needed because the
        // context is the application context.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show("无法打开安装程序");
        }
    }
}
