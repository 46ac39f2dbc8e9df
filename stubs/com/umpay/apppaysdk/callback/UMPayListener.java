// Plain stand-in for the UMPay result callback.
package com.umpay.apppaysdk.callback;

import android.content.Context;

public interface UMPayListener {

    void onResult(String code, String message);

    Context getContext();
}
