// Plain stand-in of the Meicam SDK (com.meicam.sdk) for this build: keeps the edit state in memory, renders nothing.
package com.meicam.sdk;

import android.content.res.AssetFileDescriptor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.File;

/** Read from the file itself: with MediaMetadataRetriever, or for a picture from its header. */
public class NvsAVFileInfo {
    public static final int AV_FILE_TYPE_AUDIOVIDEO = 0;
    public static final int AV_FILE_TYPE_AUDIO = 1;
    public static final int AV_FILE_TYPE_IMAGE = 2;

    private int type = AV_FILE_TYPE_AUDIOVIDEO;
    private long duration;
    private int videoStreamCount;
    private NvsSize dimension = new NvsSize(0, 0);
    private int rotation;

    /** Null when the file cannot be read. */
    static NvsAVFileInfo read(String path) {
        if (path == null) {
            return null;
        }
        NvsAVFileInfo info = new NvsAVFileInfo();
        String asset = path.startsWith("assets:/") ? path.substring("assets:/".length()) : null;
        if (asset == null) {
            if (!new File(path).isFile()) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth > 0 && options.outHeight > 0) {
                info.type = AV_FILE_TYPE_IMAGE;
                info.videoStreamCount = 1;
                info.dimension = new NvsSize(options.outWidth, options.outHeight);
                return info;
            }
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (asset != null) {
                if (NvsStreamingContext.appContext == null) {
                    return null;
                }
                try (AssetFileDescriptor fd = NvsStreamingContext.appContext.getAssets().openFd(asset)) {
                    retriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                }
            } else {
                retriever.setDataSource(path);
            }
            info.duration = toLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
            boolean hasVideo = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO));
            if (hasVideo) {
                info.videoStreamCount = 1;
                info.dimension = new NvsSize((int) toLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)),
                        (int) toLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
                // Degrees to the SDK's quarter turns (0..3).
                info.rotation = (int) (toLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)) / 90 % 4);
            } else {
                info.type = AV_FILE_TYPE_AUDIO;
            }
            return info;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static long toLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getAVFileType() {
        return type;
    }

    /** In microseconds. */
    public long getDuration() {
        return duration;
    }

    public NvsSize getVideoStreamDimension(int streamIndex) {
        return streamIndex < videoStreamCount ? new NvsSize(dimension.width, dimension.height) : new NvsSize(0, 0);
    }

    public int getVideoStreamRotation(int streamIndex) {
        return streamIndex < videoStreamCount ? rotation : 0;
    }
}
