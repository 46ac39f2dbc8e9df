package com.dranero.yyjj.ui.yone;

import android.util.Log;

import com.dranero.yyjj.ui.yone.log.LogPathUtil;
import com.dranero.yyjj.utils.DeviceInfoUtil;
import com.tencent.mars.xlog.Xlog;

import java.io.File;

/**
 * 初始化
 */
public class YoneKit {

    /**
     * 初始化xlog
     */
    public static void initXLog() {
        // Throwable is caught as well because a failed loadLibrary throws UnsatisfiedLinkError, an
        // Error rather than an Exception. Startup then continues without xlog.
        try {
            Log.e("xlog", "开始初始化");
            // c++_shared is loaded before marsxlog so the shared C++ runtime marsxlog links
            // against is already present.
            System.loadLibrary("c++_shared");
            System.loadLibrary("marsxlog");
            //日志目录
            String logPath = LogPathUtil.getLogDir(LogPathUtil.getMarsLogDir()) + File.separator + "yyjj_xlog";
            // Log files and cache files sit in sibling folders under the same mars log directory.
            String cachePath = LogPathUtil.getLogDir(LogPathUtil.getMarsLogDir()) + File.separator + "yyjj_cachexlog";
            Log.e("xlog", "logPath地址:" + logPath);
            Log.e("xlog", "cachePath地址:" + cachePath);
            //             ilevel	0:verbose, 1:debug, 2:info, 3:warnning, 4:error (0~4, default 1)
            //            mode int	0:async, 1:sync (default)
            //            cacheDir	Directory to cache temp file
            //            logDir	Directory to store log file
            //            nameprefix	Log file's prefix
            //            cacheDays	Days to cache temp log file, if file cached beyond cacheDays, it will delete (min value: 1)
            //            pubkey	RSA public key (can be null)
            Xlog.appenderOpen(
                    1,
                    0,
                    cachePath, logPath, "_YYJJLogrelease",
                    0, "");
            Xlog.setConsoleLogOpen(true);
            // Routes all mars Log calls through the Xlog appender opened above; until this runs
            // those calls have no implementation.
            com.tencent.mars.xlog.Log.setLogImp(new Xlog());
            Log.e("xlog", "初始化完成");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("xlog", "initxlog Exception" + e.getMessage());
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("xlog", "initxlog Throwable" + e.getMessage());
        }

        // Runs after the try block even if initialization failed, in which case no Xlog
        // implementation is installed.
        com.tencent.mars.xlog.Log.e("initXLog>>[]>>11111", "初始化 YoneInit >> 行数: " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        com.tencent.mars.xlog.Log.e("initXLog>>[]>>11111", "初始化 MemoryInfoStr >> \n" + DeviceInfoUtil.getMemoryInfoStr());
    }

}
