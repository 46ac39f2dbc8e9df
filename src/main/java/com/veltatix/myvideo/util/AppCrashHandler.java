/*
 * Extends the shared crash handler with a lazily created singleton whose hook resets the app
 * manager's source type to -1, but only while the editor engine still holds a current timeline.
 */
package com.veltatix.myvideo.util;

import com.veltatix.base.manager.AppManager;
import com.veltatix.base.utils.CrashHandler;
import com.veltatix.base.utils.LogUtils;
import com.veltatix.base.utils.YOneLogger;
import com.veltatix.engine.EditorEngine;

/**
 * 功能：全局捕获异常
 */
public class AppCrashHandler extends CrashHandler {
    private static AppCrashHandler mInstance;

    private AppCrashHandler() {

    }

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized AppCrashHandler getInstance() {
        if (mInstance == null) {
            mInstance = new AppCrashHandler();
        }
        return mInstance;
    }

    @Override
    public void doChildLogic() {
        saveDraft();
    }

    /**
     * 程序崩溃时调用，时间线存在时重置来源类型
     */
    public void saveDraft() {
        // Any exception from the engine or manager is logged with its message and not rethrown out
        // of the handler.
        try {
            if (EditorEngine.getInstance().getCurrentTimeline() == null) {
                LogUtils.e("timeline is null");
                return;
            }
            // Reached only when a timeline exists; a null timeline logs an error and returns
            // without touching the source type.
            AppManager.getInstance().setFromType(-1);
        } catch (Exception e) {
            YOneLogger.e("saveDraft error: " + e.getMessage());
        }
    }

}
