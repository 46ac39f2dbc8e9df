// Replacement for Tencent mars Xlog (its native appender cannot load on the JVM): appends plain text lines to a file per day in the log folder.
package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Files are named PREFIX_yyyyMMdd.xlog in the log folder. Mode 0 writes on a background thread,
 * mode 1 on the caller's thread. Lines below the level are dropped (0 verbose .. 4 error). The
 * cache folder is only created; cacheDays and pubKey are not used (no cache file, no encryption).
 */
public class Xlog implements Log.LogImp {

    private static final int LEVEL_ERROR = 4;
    private static final String[] LEVEL_NAMES = {"V", "D", "I", "W", "E", "F"};

    private static final Object lock = new Object();
    private static int level = 1;
    private static boolean async;
    private static File logDir;
    private static String namePrefix;
    private static boolean consoleOpen;
    private static ExecutorService writer;

    public static void appenderOpen(int level, int mode, String cacheDir, String logDir, String nameprefix, int cacheDays, String pubkey) {
        synchronized (lock) {
            Xlog.level = level;
            Xlog.async = mode == 0;
            Xlog.logDir = new File(logDir);
            Xlog.logDir.mkdirs();
            if (cacheDir != null && !cacheDir.isEmpty()) {
                new File(cacheDir).mkdirs();
            }
            Xlog.namePrefix = nameprefix;
            if (async && writer == null) {
                writer = Executors.newSingleThreadExecutor(r -> {
                    Thread t = new Thread(r, "xlog-writer");
                    t.setDaemon(true);
                    return t;
                });
            }
        }
    }

    public static void setConsoleLogOpen(boolean isOpen) {
        consoleOpen = isOpen;
    }

    @Override
    public void logE(String tag, String log) {
        write(LEVEL_ERROR, tag, log);
    }

    private static void write(int lvl, String tag, String log) {
        if (consoleOpen) {
            android.util.Log.println(android.util.Log.ERROR - LEVEL_ERROR + lvl, tag, log == null ? "" : log);
        }
        final File dir;
        final String prefix;
        final ExecutorService exec;
        synchronized (lock) {
            if (logDir == null || lvl < level) {
                return;
            }
            dir = logDir;
            prefix = namePrefix;
            exec = async ? writer : null;
        }
        Date now = new Date();
        final String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now)
                + " [" + LEVEL_NAMES[lvl] + "][" + tag + "][" + android.os.Process.myPid() + ", "
                + Thread.currentThread().getId() + "] " + log + "\n";
        final File file = new File(dir, prefix + "_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".xlog");
        if (exec != null) {
            exec.execute(() -> append(file, line));
        } else {
            append(file, line);
        }
    }

    private static void append(File file, String line) {
        synchronized (lock) {
            try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
                w.write(line);
            } catch (IOException e) {
                android.util.Log.e("Xlog", "cannot write " + file, e);
            }
        }
    }
}
