/*
 * Queries the MediaStore for local videos or images on a new background thread and posts the
 * resulting list to the main thread. Both public loaders go through load, which switches to the
 * application context and starts the thread. query reads the rows newest first, drops unusable
 * ones and wraps each remaining row in a MediaVO. MediaVO.transferVO then turns a chosen item into
 * a MediaData.
 */
package com.dranero.yyjj.ui.yone.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.veltatix.base.bean.MediaData;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's local videos / images from the MediaStore (newest first) off the main thread
 * and hands the list back on the main thread.
 */
public class MediaUtils {

    /**
     * Stored on each MediaVO by query and passed on to MediaData.setType in transferVO.
     */
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_IMAGE = 2;

    /**
     * A single handler on the main looper is shared by all loads, so callbacks always run on the
     * UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface LocalMediaCallback {
        void onLocalMediaCallback(List<MediaVO> localMedias);
    }

    public static void getAllVideoInfos(Context context, LocalMediaCallback callback) {
        load(context, true, callback);
    }

    public static void getAllImages(Context context, LocalMediaCallback callback) {
        load(context, false, callback);
    }

    /**
     * Each call starts a fresh thread and cannot be cancelled, so the callback may arrive after
     * the caller's screen has gone. Using the application context means the thread holds no
     * reference to an Activity.
     */
    private static void load(Context context, boolean video, LocalMediaCallback callback) {
        // A null context returns at once, and the callback is never called.
        if (context == null) {
            return;
        }
        final Context app = context.getApplicationContext();
        new Thread(() -> {
            List<MediaVO> list = query(app, video);
            // The query still runs when the callback is null, and its result is then dropped.
            if (callback != null) {
                MAIN.post(() -> callback.onLocalMediaCallback(list));
            }
        }, "yone-media-load").start();
    }

    private static List<MediaVO> query(Context context, boolean video) {
        List<MediaVO> list = new ArrayList<>();
        Uri uri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        List<String> columns = new ArrayList<>();
        columns.add(MediaStore.MediaColumns._ID);
        columns.add(MediaStore.MediaColumns.DATA);
        columns.add(MediaStore.MediaColumns.DISPLAY_NAME);
        columns.add(MediaStore.MediaColumns.SIZE);
        // Only videos ask for DURATION, so images always end up with a duration of 0.
        if (video) {
            columns.add(MediaStore.Video.Media.DURATION);
        }
        ContentResolver resolver = context.getContentResolver();
        // try-with-resources closes the cursor even when reading throws. Sorting by DATE_ADDED
        // descending puts the newest files first.
        try (Cursor cursor = resolver.query(uri, columns.toArray(new String[0]), null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            // A null cursor yields an empty list, not an error.
            if (cursor == null) {
                return list;
            }
            // getColumnIndex returns -1 for a missing column, and every read below checks for that
            // before touching the cursor.
            int idCol = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
            int dataCol = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            int nameCol = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
            int sizeCol = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
            int durationCol = video ? cursor.getColumnIndex(MediaStore.Video.Media.DURATION) : -1;
            while (cursor.moveToNext()) {
                String path = dataCol >= 0 ? cursor.getString(dataCol) : null;
                long size = sizeCol >= 0 ? cursor.getLong(sizeCol) : 0L;
                // Rows with no path or a size of 0 or less are skipped, for example an entry for a
                // file that is still empty.
                if (path == null || size <= 0) {
                    continue;
                }
                long id = idCol >= 0 ? cursor.getLong(idCol) : 0L;
                long duration = durationCol >= 0 ? cursor.getLong(durationCol) : 0L;
                // Videos with no positive duration are skipped. Images never hit this check,
                // because video is false for them.
                if (video && duration <= 0) {
                    continue;
                }
                // From Android 10 the thumbnail is loaded from the content uri, before from the file.
                String thumbPath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        ? ContentUris.withAppendedId(uri, id).toString() : path;
                String name = nameCol >= 0 ? cursor.getString(nameCol) : null;
                // Position is the list size before adding, so positions count only kept rows: if
                // cursor row 2 is skipped, cursor row 3 gets position 2. The long id is cast down
                // to int.
                MediaVO vo = new MediaVO((int) id, list.size(), path, thumbPath, duration, size,
                        name == null ? "" : name, false);
                vo.mediaType = video ? TYPE_VIDEO : TYPE_IMAGE;
                list.add(vo);
            }
        } catch (Exception e) {
            // On any exception the rows gathered so far are still returned, so a partial list can
            // reach the callback.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * One local video or image. duration is in ms, size in bytes; state tells whether it is
     * selected and selectTagCount the number shown on its badge.
     */
    public static class MediaVO {
        private int id;
        private int position;
        private String path;
        private String thumbPath;
        private long duration;
        private long size;
        private String displayName;
        /**
         * The selected flag; query always creates items unselected.
         */
        private boolean state;
        private int selectTagCount;
        /**
         * Package-private and not set by the constructor. It defaults to TYPE_VIDEO, and query
         * overwrites it right after construction.
         */
        int mediaType = TYPE_VIDEO;

        /**
         * selectTagCount is not a parameter, so every new item starts with a badge count of 0.
         */
        public MediaVO(int id, int position, String path, String thumbPath, long duration,
                       long size, String displayName, boolean state) {
            this.id = id;
            this.position = position;
            this.path = path;
            this.thumbPath = thumbPath;
            this.duration = duration;
            this.size = size;
            this.displayName = displayName;
            this.state = state;
        }

        public int getId() {
            return id;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getThumbPath() {
            return thumbPath;
        }

        public long getDuration() {
            return duration;
        }

        public long getSize() {
            return size;
        }

        public String getDisplayName() {
            return displayName;
        }

        public boolean isState() {
            return state;
        }

        public void setState(boolean state) {
            this.state = state;
        }

        public int getSelectTagCount() {
            return selectTagCount;
        }

        public void setSelectTagCount(int selectTagCount) {
            this.selectTagCount = selectTagCount;
        }

        /**
         * Builds a new MediaData on each call, copying path, name, duration, size and type. The
         * id, thumbPath, position, selection state and badge count are not carried over.
         */
        public MediaData transferVO() {
            MediaData data = new MediaData();
            data.setPath(path);
            data.setDisplayName(displayName);
            data.setDuration(duration);
            data.setSize(size);
            data.setType(mediaType);
            return data;
        }
    }
}
