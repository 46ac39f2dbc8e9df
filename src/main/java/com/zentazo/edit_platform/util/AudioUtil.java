/*
 * Queries MediaStore for audio rows flagged as music, newest first. It keeps only rows whose file
 * exists and that last at least one second, and turns each into a MusicInfo whose trim range
 * covers the whole track. getAudioList runs the query on the IO pool. It hands the list to the
 * listener on the UI thread only while the activity is still alive and not finishing. MediaStore
 * gives times in milliseconds; they are stored in microseconds, the unit AudioPlayer works in.
 */
package com.zentazo.edit_platform.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.veltatix.base.utils.ThreadUtils;
import com.veltatix.base.utils.YOneLogger;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the music on the device from MediaStore.
 */
public class AudioUtil {

    /** Tracks shorter than this (µs) are left out (ring tones, notification sounds). */
    private static final long MIN_DURATION_US = 1_000_000L;

    public interface AudioLoadListener {
        void loadComplete(List<MusicInfo> list);
    }

    /**
     * Held weakly so that a load still running does not keep a closed activity in memory.
     */
    private final WeakReference<FragmentActivity> mActivity;

    public AudioUtil(FragmentActivity activity) {
        mActivity = new WeakReference<>(activity);
    }

    /**
     * Reads the music of shared storage (external true) or of the system's internal store
     * (external false) off the main thread; the listener gets the list on the main thread.
     */
    public void getAudioList(boolean external, AudioLoadListener listener) {
        FragmentActivity activity = mActivity.get();
        if (activity == null) {
            // If the activity is already gone, the listener is never called.
            return;
        }
        // The resolver and Uri are taken on the calling thread, so the background task needs no
        // activity.
        ContentResolver resolver = activity.getApplicationContext().getContentResolver();
        Uri uri = external ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
        ThreadUtils.getIoPool().execute(() -> {
            List<MusicInfo> list = query(resolver, uri);
            ThreadUtils.runOnUiThread(() -> {
                FragmentActivity host = mActivity.get();
                // The activity is looked up again because it may have finished while the query
                // ran; in that case the result is dropped.
                if (listener != null && host != null && !host.isFinishing()) {
                    listener.loadComplete(list);
                }
            });
        });
    }

    private static List<MusicInfo> query(ContentResolver resolver, Uri uri) {
        List<MusicInfo> list = new ArrayList<>();
        String[] projection = {
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION,
        };
        try (Cursor cursor = resolver.query(uri, projection, MediaStore.Audio.Media.IS_MUSIC + "!=0",
                null, MediaStore.Audio.Media.DATE_ADDED + " DESC")) {
            if (cursor == null) {
                return list;
            }
            // Throws IllegalArgumentException if a column is missing, which the catch below turns
            // into an empty list.
            int titleIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
            int artistIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
            int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            int durationIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataIndex);
                // DURATION is in milliseconds: 180,000 ms becomes 180,000,000 µs, while 800 ms
                // becomes 800,000 µs and is skipped below.
                long durationUs = cursor.getLong(durationIndex) * 1000L;
                // Rows are also skipped when the DATA path is empty or the file no longer exists
                // on disk.
                if (TextUtils.isEmpty(path) || durationUs < MIN_DURATION_US || !new File(path).exists()) {
                    continue;
                }
                MusicInfo info = new MusicInfo();
                info.setTitle(cursor.getString(titleIndex));
                String artist = cursor.getString(artistIndex);
                // MediaStore's unknown-artist placeholder is stored as an empty string.
                info.setArtist(MediaStore.UNKNOWN_STRING.equals(artist) ? "" : artist);
                info.setFilePath(path);
                info.setDuration(durationUs);
                info.setTrimIn(0);
                // A trim-in of 0 and a trim-out equal to the duration select the whole track.
                info.setTrimOut(durationUs);
                list.add(info);
            }
        } catch (RuntimeException e) {
            // A failure partway through the loop returns the rows already gathered.
            YOneLogger.e("AudioUtil", "query " + uri + " failed: " + e);
        }
        return list;
    }

    /**
     * One music file. Times are in microseconds; the trim range is the part that is used.
     */
    public static class MusicInfo implements Serializable {

        /**
         * A fixed id keeps serialized instances readable while the class's fields stay compatible.
         */
        private static final long serialVersionUID = 1L;

        public String title;
        public String artist;
        public String filePath;
        public long duration;
        /**
         * AudioPlayer starts and rewinds at trimIn, and when trimOut is above 0 it stops or loops
         * once the position reaches it.
         */
        public long trimIn;
        public long trimOut;
        /** Volume 0..100 chosen for this music as background. */
        public int logicVolumn = 100;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getArtist() {
            return artist;
        }

        public void setArtist(String artist) {
            this.artist = artist;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public long getTrimIn() {
            return trimIn;
        }

        public void setTrimIn(long trimIn) {
            this.trimIn = trimIn;
        }

        public long getTrimOut() {
            return trimOut;
        }

        public void setTrimOut(long trimOut) {
            this.trimOut = trimOut;
        }

        public int getLogicVolumn() {
            return logicVolumn;
        }

        public void setLogicVolumn(int logicVolumn) {
            this.logicVolumn = logicVolumn;
        }
    }
}
