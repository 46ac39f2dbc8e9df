/*
 * Asks for only the permissions not yet granted and reports once to a callback: granted when all
 * end up granted, otherwise with the denied names. One request runs at a time per screen, keyed by
 * REQUEST_PERMISSIONS, and its callback is kept until the system answers.
 */
package com.dranero.yyjj.base;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dranero.yyjj.state.PermissionCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen that asks for runtime permissions and reports the outcome to a PermissionCallback.
 */
public class PermissionActivity extends BaseActivity {

    private static final int REQUEST_PERMISSIONS = 0x1101;
    private PermissionCallback permissionCallback;

    public void requestPermissions(String[] permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When everything is already granted, it reports at once without showing the system
        // dialog.
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.onPermissionGranted();
            }
            return;
        }
        // A second call before the first answer replaces this callback, so the first caller never
        // hears back.
        permissionCallback = callback;
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        PermissionCallback callback = permissionCallback;
        // Cleared before calling out, so a late or repeated result cannot report twice.
        permissionCallback = null;
        if (callback == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // An empty result array, as when the request is interrupted, counts every asked
            // permission as denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            callback.onPermissionGranted();
        } else {
            callback.onPermissionDenied(denied);
        }
    }
}
