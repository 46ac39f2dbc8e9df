package com.dranero.yyjj.ui.yone.log;

import android.content.Context;

import com.veltatix.base.utils.Utils;

import java.io.File;

/**
 * Where the app keeps its logs: a "log" folder in the app's external files (internal files when
 * there is no external storage), with one sub folder per log kind.
 */
public class LogPathUtil {
    private static final String ROOT_NAME = "log";
    private static final String MARS_LOG_NAME = "marslog";

    /**
     * The root folder of all logs (created when missing).
     */
    public static String logRootPath() {
        Context context = Utils.getApp();
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File root = new File(base, ROOT_NAME);
        if (!root.exists()) {
            root.mkdirs();
        }
        return root.getAbsolutePath();
    }

    /**
     * The name of the folder for the xlog (mars) logs.
     */
    public static String getMarsLogDir() {
        return MARS_LOG_NAME;
    }

    /**
     * The folder of the given name under the log root (created when missing).
     */
    public static String getLogDir(String name) {
        File dir = new File(logRootPath(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
