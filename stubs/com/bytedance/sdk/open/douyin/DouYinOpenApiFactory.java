// Plain stand-in for the Douyin open SDK factory: there is no Douyin app to ask, so every authorization answers not granted.
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinOpenApiFactory {

    private static final String EXTRA_TYPE = "_bytedance_params_type";
    private static final String EXTRA_ERROR_CODE = "_bytedance_params_error_code";
    private static final String EXTRA_ERROR_MSG = "_bytedance_params_error_msg";
    /** The error code of an authorization that was not granted (cancelled). */
    private static final int ERROR_CANCEL = -2;

    public static DouYinOpenApi create(Activity activity) {
        return new Api(activity);
    }

    private static class Api implements DouYinOpenApi {
        private final Activity activity;

        Api(Activity activity) {
            this.activity = activity;
        }

        /** Starts the app's entry activity at once with a "not granted" response. */
        @Override
        public boolean authorize(Authorization.Request request) {
            String pkg = activity.getPackageName();
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(pkg, pkg + ".douyinapi.DouYinEntryActivity"));
            intent.putExtra(EXTRA_TYPE, Authorization.TYPE_RESPONSE);
            intent.putExtra(EXTRA_ERROR_CODE, ERROR_CANCEL);
            intent.putExtra(EXTRA_ERROR_MSG, "Douyin authorization is not available");
            try {
                activity.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IApiEventHandler handler) {
            if (handler == null) {
                return false;
            }
            if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != Authorization.TYPE_RESPONSE) {
                handler.onErrorIntent(intent);
                return false;
            }
            Authorization.Response resp = new Authorization.Response();
            resp.errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, ERROR_CANCEL);
            resp.errorMsg = intent.getStringExtra(EXTRA_ERROR_MSG);
            // Granted permissions are always empty and authCode is never set here, whatever the
            // intent carries, whereas the Douyin SDK fills its response from the result intent.
            resp.grantedPermissions = "";
            handler.onResp(resp);
            return true;
        }
    }
}
