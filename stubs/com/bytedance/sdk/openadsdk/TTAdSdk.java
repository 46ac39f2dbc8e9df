// Plain stand-in for the Pangle / GroMore ad SDK entry: no ad network is present, so start fails, the SDK is never ready and every ad load reports none.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.mediation.IMediationManager;
import com.bytedance.sdk.openadsdk.mediation.IMediationPreloadRequestInfo;

import java.util.List;

public class TTAdSdk {

    /** Error code of a load that found no ad. */
    static final int ERROR_NO_AD = 20001;
    private static final int ERROR_NOT_AVAILABLE = 4000;

    private static TTAdConfig config;

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    /** Answers fail on the main thread. */
    public static void start(Callback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() ->
                    callback.fail(ERROR_NOT_AVAILABLE, "ad SDK is not available"));
        }
    }

    public static boolean isSdkReady() {
        return false;
    }

    public static IMediationManager getMediationManager() {
        return new IMediationManager() {
            @Override
            public void preload(Activity activity, List<IMediationPreloadRequestInfo> requests, int parallelNum, int requestIntervalS) {
                // Nothing to preload: there are no ads.
            }
        };
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager() {
            @Override
            public TTAdNative createAdNative(Context context) {
                return (adSlot, listener) -> {
                    if (listener != null) {
                        new Handler(Looper.getMainLooper()).post(() ->
                                listener.onError(ERROR_NO_AD, "no ad available"));
                    }
                };
            }
        };
    }
}
