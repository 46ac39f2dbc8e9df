// Plain stand-in for the UMPay cashier: no payment service is present, so every payment answers unpaid.
package com.umpay.apppaysdk;

import android.os.Handler;
import android.os.Looper;

import com.umpay.apppaysdk.callback.UMPayListener;

import java.util.Map;

public final class UMPayUnifyPayPlugin {

    public static final UMPayUnifyPayPlugin INSTANCE = new UMPayUnifyPayPlugin();

    /** Result code of a payment that did not take place. */
    private static final String CODE_UNPAID = "FAIL";

    private UMPayUnifyPayPlugin() {
    }

    /** Answers unpaid on the main thread; nothing is charged. */
    public void cashierPay(Map<String, String> params, UMPayListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onResult(CODE_UNPAID, "unpaid: payment service is not available"));
    }
}
