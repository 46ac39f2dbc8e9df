/*
 * Resolves group names into permission strings, removes duplicates, and asks the user for whatever
 * is still missing. permission() builds an instance, callback() sets the optional receiver, and
 * request() runs the check. If everything is already granted, the callback is answered at once. If
 * there is no usable top activity, everything missing is reported as denied. Otherwise a headless
 * RequestFragment is attached to the top FragmentActivity; it asks, sorts the answers, removes
 * itself and reports.
 */
package com.dranero.yyjj.ui.yone.constants;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dranero.yyjj.state.LifeCycle;
import com.veltatix.base.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Runtime permission requests by group name ("STORAGE" = the storage / media read permissions of
 * the running Android version). The request runs on the top activity through a headless fragment.
 */
public final class PermissionUtils {

    public static final String STORAGE = "STORAGE";

    /**
     * Fixed when the instance is built; duplicates have already been removed.
     */
    private final String[] mPermissions;
    /**
     * Optional. When null, request() still checks and asks but reports nothing.
     */
    private FullCallback mCallback;

    private PermissionUtils(String[] permissions) {
        mPermissions = permissions;
    }

    /**
     * The LinkedHashSet drops repeats and keeps first-seen order. On API 29 to 32,
     * permission(STORAGE, READ_EXTERNAL_STORAGE) yields a single entry. A null array yields no
     * permissions, and request() then calls onGranted with an empty list.
     */
    public static PermissionUtils permission(String... groups) {
        Set<String> set = new LinkedHashSet<>();
        if (groups != null) {
            for (String group : groups) {
                set.addAll(Arrays.asList(getPermissions(group)));
            }
        }
        return new PermissionUtils(set.toArray(new String[0]));
    }

    /**
     * True when every permission of the group is granted.
     */
    public static boolean isGroupGranted(String group) {
        // A null group expands to no permissions, so the loop does not run and the method returns
        // true.
        Context context = Utils.getApp();
        for (String permission : getPermissions(group)) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public PermissionUtils callback(FullCallback callback) {
        mCallback = callback;
        return this;
    }

    public void request() {
        List<String> granted = new ArrayList<>();
        List<String> toRequest = new ArrayList<>();
        Context context = Utils.getApp();
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                toRequest.add(permission);
            }
        }
        // Nothing is missing, so no UI is shown and the callback gets only the permissions that
        // were already granted.
        if (toRequest.isEmpty()) {
            if (mCallback != null) {
                mCallback.onGranted(granted);
            }
            return;
        }
        Context top = LifeCycle.getInstance().getTopActivity();
        // Needs a live FragmentActivity to host the fragment. Any other kind of top context, or a
        // finishing activity, ends here.
        if (!(top instanceof FragmentActivity) || ((FragmentActivity) top).isFinishing()) {
            // No activity to ask from: report the missing ones as denied.
            if (mCallback != null) {
                // The "forever" list is empty because the user was never asked.
                mCallback.onDenied(new ArrayList<>(), toRequest);
            }
            return;
        }
        FragmentManager fm = ((FragmentActivity) top).getSupportFragmentManager();
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = toRequest.toArray(new String[0]);
        fragment.callback = mCallback;
        // Commits synchronously so the fragment is attached before requestPermissions, which
        // throws on a fragment not yet added.
        fm.beginTransaction().add(fragment, RequestFragment.TAG).commitNowAllowingStateLoss();
        // The fragment reports only the permissions asked for here; the already-granted ones
        // gathered above are not passed on.
        fragment.requestPermissions(fragment.permissions, RequestFragment.REQUEST_CODE);
    }

    private static String[] getPermissions(String group) {
        if (STORAGE.equals(group)) {
            // API 33 and later use the three media-read permissions; 29 to 32 use read only; older
            // versions use read and write.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return new String[]{"android.permission.READ_MEDIA_IMAGES",
                        "android.permission.READ_MEDIA_VIDEO",
                        "android.permission.READ_MEDIA_AUDIO"};
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
            }
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        // Anything else is taken as a single permission name.
        return group == null ? new String[0] : new String[]{group};
    }

    public interface FullCallback {
        void onGranted(List<String> permissionsGranted);

        /**
         * The first list is a subset of the second, holding the denials for which no rationale
         * would be shown.
         */
        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }

    /**
     * Asks for the permissions and removes itself once the answer is in.
     */
    public static class RequestFragment extends Fragment {
        static final String TAG = "yone_permission_request";
        /**
         * Matched in onRequestPermissionsResult so results for other requests are ignored.
         */
        static final int REQUEST_CODE = 0x1e01;
        String[] permissions;
        FullCallback callback;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] perms, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, perms, grantResults);
            if (requestCode != REQUEST_CODE) {
                return;
            }
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            List<String> deniedForever = new ArrayList<>();
            Activity activity = getActivity();
            for (int i = 0; i < perms.length; i++) {
                // A missing result entry counts as denied, so an empty grantResults array marks
                // every permission as denied.
                if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(perms[i]);
                } else {
                    denied.add(perms[i]);
                    // With [A, B], results [granted, denied] and no rationale for B, the lists are
                    // granted [A], denied [B] and deniedForever [B].
                    if (activity != null && !shouldShowRequestPermissionRationale(perms[i])) {
                        deniedForever.add(perms[i]);
                    }
                }
            }
            // Removes the fragment before reporting, whatever the outcome; the isAdded check
            // avoids a transaction on a fragment already detached.
            if (isAdded()) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (callback == null) {
                return;
            }
            // onGranted only when no permission was refused; any denial sends the whole answer
            // through onDenied instead.
            if (denied.isEmpty()) {
                callback.onGranted(granted);
            } else {
                callback.onDenied(deniedForever, denied);
            }
        }
    }
}
