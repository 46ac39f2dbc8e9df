// Replacement for the Tencent mars xlog Log front end: hands each line to the installed LogImp.
package com.tencent.mars.xlog;

/**
 * Until setLogImp is called, lines go to android.util.Log, as the mars default does.
 */
public class Log {

    public interface LogImp {
        void logE(String tag, String log);
    }

    private static volatile LogImp logImp;

    public static void setLogImp(LogImp imp) {
        logImp = imp;
    }

    public static void e(String tag, String msg) {
        LogImp imp = logImp;
        if (imp != null) {
            imp.logE(tag, msg);
        } else {
            android.util.Log.e(tag, msg == null ? "" : msg);
        }
    }
}
