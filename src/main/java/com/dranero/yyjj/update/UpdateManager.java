/*
 * checkUpdate sends the channel and installed version code to /app/version and compares the reply
 * with the installed code. A newer version with a download url opens a dialog whose update button
 * starts the apk download. Any other outcome, a failure included, posts the next-dialog event on
 * EventBus. A forced dialog cannot be dismissed and posts no event; a non-forced one posts it when
 * put off or cancelled.
 */
package com.dranero.yyjj.update;

import android.app.Activity;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.utils.DeviceUtils;
import com.dranero.yyjj.utils.ToastUtils;
import com.dranero.yyjj.utils.download.DownloadHelper;
import com.zentazo.lib_base.eventBus.EventCenter;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server for a newer version of the app and offers to download it. When no update is
 * offered, or the user puts a non-forced one off, the main screen's next dialog (its offers) follows.
 */
public class UpdateManager {

    private final Activity activity;

    public UpdateManager(Activity activity) {
        this.activity = activity;
    }

    /** showToast: also say so when the app is already up to date. */
    public void checkUpdate(boolean showToast) {
        Map<String, Object> params = new HashMap<>();
        params.put("channel", DeviceUtils.getChannelName(activity));
        params.put("versionCode", DeviceUtils.getCurrentVersionCode(activity));
        RetrofitRequest.sendGetRequest("/app/version", params, new Subscriber<UpdateVo>() {
            @Override
            public void onResult(UpdateVo vo) {
                // Both checks must pass: a reply with versionCode 120 against installed 118 but an
                // empty url is handled as up to date.
                if (vo != null && vo.getVersionCode() > DeviceUtils.getCurrentVersionCode(activity)
                        && !TextUtils.isEmpty(vo.getDownloadUrl())) {
                    showUpdate(vo);
                    return;
                }
                if (showToast) {
                    ToastUtils.show("已是最新版本");
                }
                nextDialog();
            }

            @Override
            public void onAfterFailure(int code, String msg) {
                if (showToast) {
                    // The base failure handling runs only when showToast is set; nextDialog
                    // follows either way.
                    super.onAfterFailure(code, msg);
                }
                nextDialog();
            }
        });
    }

    private void showUpdate(UpdateVo vo) {
        // A finishing activity gets no dialog and no next-dialog event.
        if (activity.isFinishing()) {
            return;
        }
        // Only isForce 1 forces the update; any other value, 0 included, lets the user put it off.
        boolean force = vo.getIsForce() == 1;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + (vo.getVersionName() == null ? "" : vo.getVersionName()))
                .setMessage(vo.getContent())
                .setCancelable(!force)
                .setPositiveButton("立即更新", (dialog, which) ->
                        DownloadHelper.getInstance().downloadApk(activity, vo.getDownloadUrl()));
        if (!force) {
            builder.setNegativeButton("以后再说", (dialog, which) -> nextDialog())
                    .setOnCancelListener(dialog -> nextDialog());
        }
        AlertDialog shown = builder.show();
        // Replacing the positive button's listener after show keeps a forced dialog open when it
        // is tapped, so each tap calls downloadApk again while the dialog stays.
        if (force) {
            shown.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v ->
                    DownloadHelper.getInstance().downloadApk(activity, vo.getDownloadUrl()));
        }
    }

    private static void nextDialog() {
        EventBus.getDefault().post(new EventCenter(EventCenter.TYPE_NEXT_DIALOG));
    }
}
