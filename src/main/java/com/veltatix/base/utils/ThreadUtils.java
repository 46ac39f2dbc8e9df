/*
 * Gives library code a main-thread Handler and three lazily built, process-wide executors: a
 * fixed-size pool for blocking I/O, a cached pool and a single-thread pool. Each pool is created
 * on its first request under the class lock with double-checked locking and is reused after that.
 * runOnUiThread runs inline when the caller is already on the main looper and otherwise posts
 * through the shared Handler, while the delayed variants always post.
 */
package com.veltatix.base.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared thread pools and main-thread posting.
 */
public final class ThreadUtils {

    /**
     * Bound to the main looper once at class load, so anything posted through it from any thread
     * runs on the main thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * volatile so that a pool published inside the synchronized block is seen fully built by
     * threads that read it outside the lock.
     */
    private static volatile ExecutorService sIoPool;
    private static volatile ExecutorService sCachedPool;
    private static volatile ExecutorService sSinglePool;

    private ThreadUtils() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static Handler getMainHandler() {
        return MAIN_HANDLER;
    }

    /**
     * Runs at once when already on the main thread, else posts it there.
     */
    public static void runOnUiThread(Runnable runnable) {
        // Comparing loopers tells whether the caller is on the main thread; the inline run keeps
        // the call synchronous there, so the runnable has finished when runOnUiThread returns.
        if (isMainThread()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        // Always posts, even from the main thread, so the runnable runs after the delay on a later
        // turn of the main looper.
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }

    /**
     * The int delay widens to long; the behaviour matches the long overload.
     */
    public static void runOnUiThreadDelayed(Runnable runnable, int delayMillis) {
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }

    /**
     * Pool for blocking I/O work: 2 * CPU + 1 threads.
     */
    public static ExecutorService getIoPool() {
        // The first check skips the lock once the pool exists; the second, under the lock, keeps
        // two racing threads from both building one.
        if (sIoPool == null) {
            synchronized (ThreadUtils.class) {
                if (sIoPool == null) {
                    // With 4 cores this gives 9 threads; core and max sizes are equal and the
                    // queue is unbounded, so extra tasks wait in the queue instead of adding
                    // threads.
                    int size = 2 * CPU_COUNT + 1;
                    ThreadPoolExecutor pool = new ThreadPoolExecutor(size, size, 30, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<>(), new NamedFactory("io"));
                    // Lets even core threads end after 30 s idle, so the pool holds no threads
                    // while it is unused.
                    pool.allowCoreThreadTimeOut(true);
                    // Assigned only after the core timeout is set, so no reader sees the pool half
                    // configured.
                    sIoPool = pool;
                }
            }
        }
        return sIoPool;
    }

    public static ExecutorService getCachedPool() {
        if (sCachedPool == null) {
            synchronized (ThreadUtils.class) {
                if (sCachedPool == null) {
                    sCachedPool = Executors.newCachedThreadPool(new NamedFactory("cached"));
                }
            }
        }
        return sCachedPool;
    }

    public static ExecutorService getSinglePool() {
        if (sSinglePool == null) {
            synchronized (ThreadUtils.class) {
                if (sSinglePool == null) {
                    sSinglePool = Executors.newSingleThreadExecutor(new NamedFactory("single"));
                }
            }
        }
        return sSinglePool;
    }

    /**
     * Names threads "yone-<pool>-<n>" with n counting from 1 per factory, so the first I/O thread
     * is "yone-io-1".
     */
    private static final class NamedFactory implements ThreadFactory {
        private final String prefix;
        private final AtomicInteger count = new AtomicInteger();

        NamedFactory(String name) {
            prefix = "yone-" + name + "-";
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, prefix + count.incrementAndGet());
            // Non-daemon threads keep the process's JVM alive while they run.
            thread.setDaemon(false);
            return thread;
        }
    }
}
