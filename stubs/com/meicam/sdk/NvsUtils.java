// Plain stand-in of the Meicam SDK (com.meicam.sdk) for this build: keeps the edit state in memory, renders nothing.
package com.meicam.sdk;

import android.os.Looper;
import android.util.Log;

public class NvsUtils {
    public static void checkFunctionInMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.e("Meicam", "This function must be called in the main thread!", new Throwable());
        }
    }
}
