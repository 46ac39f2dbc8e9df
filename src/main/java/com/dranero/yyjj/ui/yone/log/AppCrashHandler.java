/*
 * Provides the one instance of this CrashHandler subclass and supplies the doChildLogic hook that
 * the parent type declares.
 */
package com.dranero.yyjj.ui.yone.log;

/***************************************************************************************************
 *******                              APP 当前异常崩溃处理类                                ******
 **************************************************************************************************/
public class AppCrashHandler extends CrashHandler {
    /**
     * 单例的
     */
    private AppCrashHandler() {
    }

    private static AppCrashHandler mInstance = null;

    /**
     * Synchronized, so threads racing on the first call still share one instance.
     */
    public static synchronized AppCrashHandler getInstance() {
        if (mInstance == null) {
            mInstance = new AppCrashHandler();
        }
        return mInstance;
    }

    /**
     * CrashHandler的子逻辑
     */
    @Override
    public void doChildLogic() {

    }
}
