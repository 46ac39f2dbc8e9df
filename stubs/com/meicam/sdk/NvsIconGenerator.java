// Plain stand-in of the Meicam SDK (com.meicam.sdk) for this build: keeps the edit state in memory, renders nothing.
package com.meicam.sdk;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Icons are plain grey placeholders in the file's aspect; each one is cached once made. */
public class NvsIconGenerator {
    public interface IconCallback {
        void onIconReady(Bitmap icon, long timestamp, long taskId);
    }

    private static final int ICON_SIZE = 180;
    private static final int CACHE_SIZE = 200;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The most recently used icons. */
    private final Map<String, Bitmap> cache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            return size() > CACHE_SIZE;
        }
    };
    /** Shown size of each file, read once. */
    private final Map<String, NvsSize> sizes = new HashMap<>();
    private final Set<Long> pending = new HashSet<>();
    private IconCallback callback;
    private long lastTaskId;

    static Bitmap placeholder(int width, int height, NvsRational scale) {
        if (scale != null && scale.num > 0 && scale.den > 0) {
            width = width * scale.num / scale.den;
            height = height * scale.num / scale.den;
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        return bitmap;
    }

    public void setIconCallback(IconCallback callback) {
        this.callback = callback;
    }

    public Bitmap getIconFromCache(String mediaFilePath, long timestamp, int flags) {
        return cache.get(mediaFilePath + "@" + timestamp);
    }

    /**
     * Here flags is ignored and timestamp only forms the cache key, so every request for one file
     * gets the same placeholder, whereas the SDK's generator decodes the video frame at that time.
     */
    public long getIcon(String mediaFilePath, long timestamp, int flags) {
        long taskId = ++lastTaskId;
        pending.add(taskId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!pending.remove(taskId)) {
                    return;
                }
                NvsSize size = sizes.get(mediaFilePath);
                if (size == null) {
                    NvsAVFileInfo info = NvsAVFileInfo.read(mediaFilePath);
                    size = info == null ? new NvsSize(0, 0) : info.getVideoStreamDimension(0);
                    if (info != null && info.getVideoStreamRotation(0) % 2 == 1) {
                        size = new NvsSize(size.height, size.width);
                    }
                    sizes.put(mediaFilePath, size);
                }
                int longSide = Math.max(size.width, size.height);
                Bitmap icon = longSide <= 0 ? placeholder(ICON_SIZE, ICON_SIZE, null)
                        : placeholder(size.width, size.height, new NvsRational(ICON_SIZE, longSide));
                cache.put(mediaFilePath + "@" + timestamp, icon);
                if (callback != null) {
                    callback.onIconReady(icon, timestamp, taskId);
                }
            }
        });
        return taskId;
    }

    public void cancelTask(long taskId) {
        pending.remove(taskId);
    }

    public void release() {
        pending.clear();
        cache.clear();
        sizes.clear();
        callback = null;
    }
}
