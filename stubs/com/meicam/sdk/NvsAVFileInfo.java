// Plain stand-in of the Meicam SDK (com.meicam.sdk) for this build: keeps the edit state in memory, renders nothing.
package com.meicam.sdk;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Read from the file itself: a movie (mp4/mov) from its header boxes (moov: mvhd, and per trak
 * tkhd, mdhd and hdlr), a picture from its bitmap bounds, other audio with MediaMetadataRetriever.
 */
public class NvsAVFileInfo {
    public static final int AV_FILE_TYPE_AUDIOVIDEO = 0;
    public static final int AV_FILE_TYPE_AUDIO = 1;
    public static final int AV_FILE_TYPE_IMAGE = 2;

    private int type = AV_FILE_TYPE_AUDIOVIDEO;
    private long duration;
    /** Per video stream: width, height and rotation in quarter turns (0..3). */
    private final List<int[]> videoStreams = new ArrayList<>();
    private int audioStreamCount;
    /** While the header boxes are read: the track being read, its kind, the longest track. */
    private int[] track = new int[3];
    private String handler;
    private long trackDuration;
    private boolean movieRead;
    /** The heights the convertor gave its outputs ("custom-video-height"): the copies keep their source's header. */
    static final java.util.Map<String, Integer> convertedHeights = new java.util.concurrent.ConcurrentHashMap<>();

    /** A file path or an "assets:/" path; throws when there is no such file. */
    static InputStream open(String path) throws IOException {
        if (path.startsWith("assets:/")) {
            if (NvsStreamingContext.appContext == null) {
                throw new IOException("the engine is not started");
            }
            return NvsStreamingContext.appContext.getAssets().open(path.substring("assets:/".length()));
        }
        return new FileInputStream(path);
    }

    /** Null when the file cannot be read. */
    static NvsAVFileInfo read(String path) {
        if (path == null || (!path.startsWith("assets:/") && !new File(path).isFile())) {
            return null;
        }
        NvsAVFileInfo info = new NvsAVFileInfo();
        byte[] head = new byte[12];
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(open(path)))) {
            in.mark(head.length);
            int headLength = in.read(head);
            in.reset();
            if (isImage(head, headLength)) {
                return info.readImage(path);
            }
            info.readBoxes(in, -1);
        } catch (IOException | RuntimeException e) {
            // Not a movie: audio of another kind, or nothing readable.
        }
        if (!info.videoStreams.isEmpty() || info.audioStreamCount > 0) {
            info.type = info.videoStreams.isEmpty() ? AV_FILE_TYPE_AUDIO : AV_FILE_TYPE_AUDIOVIDEO;
            info.duration = info.duration > 0 ? info.duration : info.trackDuration;
            Integer height = convertedHeights.get(path);
            for (int[] stream : info.videoStreams) {
                if (height != null && stream[1] > height) {
                    stream[0] = stream[0] * height / stream[1] / 2 * 2;
                    stream[1] = height;
                }
            }
            return info;
        }
        return info.readAudio(path);
    }

    /** JPEG, PNG, GIF, BMP or WebP by their first bytes. */
    private static boolean isImage(byte[] b, int length) {
        if (length < 12) {
            return false;
        }
        return (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8
                || (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G'
                || b[0] == 'G' && b[1] == 'I' && b[2] == 'F'
                || b[0] == 'B' && b[1] == 'M'
                || b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F' && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P';
    }

    private NvsAVFileInfo readImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = open(path)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        type = AV_FILE_TYPE_IMAGE;
        videoStreams.add(new int[]{options.outWidth, options.outHeight, 0});
        return this;
    }

    /**
     * Reads the boxes within length bytes (to the end of the file for -1), entering moov, trak
     * and mdia, until the movie box has been read.
     */
    private void readBoxes(DataInputStream in, long length) throws IOException {
        long read = 0;
        while (!movieRead && (length < 0 || read + 8 <= length)) {
            long size;
            try {
                size = in.readInt() & 0xffffffffL;
            } catch (EOFException e) {
                return;
            }
            String box = fourCC(in.readInt());
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = length < 0 ? Long.MAX_VALUE : length - read;
            }
            if (size < header || !box.matches("[ -~]{4}")) {
                throw new IOException("not an mp4/mov box structure");
            }
            long body = size - header;
            if (box.equals("moov") || box.equals("trak") || box.equals("mdia")) {
                if (box.equals("trak")) {
                    track = new int[3];
                    handler = null;
                }
                readBoxes(in, body);
                if (box.equals("moov")) {
                    movieRead = true;
                } else if (box.equals("trak") && "vide".equals(handler)) {
                    videoStreams.add(track);
                } else if (box.equals("trak") && "soun".equals(handler)) {
                    audioStreamCount++;
                }
            } else if ((box.equals("mvhd") || box.equals("tkhd") || box.equals("mdhd") || box.equals("hdlr")) && body <= 4096) {
                byte[] bytes = new byte[(int) body];
                in.readFully(bytes);
                readHeader(box, ByteBuffer.wrap(bytes));
            } else {
                skip(in, body);
            }
            read += size;
        }
    }

    /**
     * mvhd: the movie's length; mdhd: a track's length (used when the movie has none); tkhd: the
     * track's width and height (16.16) and the quarter turns of its matrix; hdlr: the track's kind.
     */
    private void readHeader(String box, ByteBuffer data) {
        int version = data.getInt() >>> 24;
        if (box.equals("hdlr")) {
            data.getInt();
            handler = fourCC(data.getInt());
            return;
        }
        data.position(data.position() + (version == 1 ? 16 : 8));
        if (box.equals("tkhd")) {
            // track id, reserved, duration, reserved, layer, group, volume, reserved
            data.position(data.position() + 8 + (version == 1 ? 8 : 4) + 16);
            int a = data.getInt();
            int b = data.getInt();
            data.position(data.position() + 28);
            track[0] = data.getInt() >>> 16;
            track[1] = data.getInt() >>> 16;
            // The matrix is {a, b, u, c, d, v, x, y, w}: a quarter turn clockwise has b = 1, a half turn a = -1.
            track[2] = b > 0 ? 1 : a < 0 ? 2 : b < 0 ? 3 : 0;
            return;
        }
        long timescale = data.getInt() & 0xffffffffL;
        long length = version == 1 ? data.getLong() : data.getInt() & 0xffffffffL;
        long micros = timescale == 0 ? 0 : length * 1_000_000 / timescale;
        if (box.equals("mvhd")) {
            duration = micros;
        } else {
            trackDuration = Math.max(trackDuration, micros);
        }
    }

    private static String fourCC(int value) {
        return new String(new char[]{(char) (value >>> 24 & 0xff), (char) (value >>> 16 & 0xff),
                (char) (value >>> 8 & 0xff), (char) (value & 0xff)});
    }

    private static void skip(DataInputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    return;
                }
                skipped = 1;
            }
            count -= skipped;
        }
    }

    /** Audio that is not in an mp4 box structure (WAV from its header; mp3, aac). */
    private NvsAVFileInfo readAudio(String path) {
        if (path.startsWith("assets:/")) {
            return null;
        }
        long wavDuration = wavDuration(path);
        if (wavDuration >= 0) {
            type = AV_FILE_TYPE_AUDIO;
            duration = wavDuration;
            audioStreamCount = 1;
            return this;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            type = AV_FILE_TYPE_AUDIO;
            duration = value == null ? 0 : Long.parseLong(value.trim()) * 1000;
            audioStreamCount = 1;
            return this;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** A WAV's length in microseconds (data size over byte rate), or -1 for another file. */
    static long wavDuration(String path) {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
            byte[] id = new byte[4];
            in.readFully(id);
            int riffSize = Integer.reverseBytes(in.readInt());
            in.readFully(id);
            if (riffSize < 0 || !new String(id, "ISO-8859-1").equals("WAVE")) {
                return -1;
            }
            int byteRate = 0;
            while (true) {
                in.readFully(id);
                int size = Integer.reverseBytes(in.readInt());
                String chunk = new String(id, "ISO-8859-1");
                if (chunk.equals("fmt ")) {
                    in.skipBytes(8);
                    byteRate = Integer.reverseBytes(in.readInt());
                    skip(in, size - 12);
                } else if (chunk.equals("data")) {
                    return byteRate > 0 ? (size & 0xffffffffL) * 1000000L / byteRate : -1;
                } else {
                    skip(in, size);
                }
            }
        } catch (IOException e) {
            return -1;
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
        int[] stream = streamIndex >= 0 && streamIndex < videoStreams.size() ? videoStreams.get(streamIndex) : null;
        return stream == null ? new NvsSize(0, 0) : new NvsSize(stream[0], stream[1]);
    }

    public int getVideoStreamRotation(int streamIndex) {
        return streamIndex >= 0 && streamIndex < videoStreams.size() ? videoStreams.get(streamIndex)[2] : 0;
    }
}
