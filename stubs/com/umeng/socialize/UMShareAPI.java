// Plain stand-in for Umeng UMShareAPI: there is no platform sign-in, so every request answers that nobody is signed in.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    /** The action code of a profile request. */
    private static final int ACTION_GET_PROFILE = 2;

    /** The entry point, as in Umeng: one instance for the app. */
    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    /** Answers on the main thread, after the call returns: onStart, then onError. */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStart(platform);
            listener.onError(platform, ACTION_GET_PROFILE,
                    new IllegalStateException("not signed in: " + platform + " sign-in is not available"));
        });
    }
}
