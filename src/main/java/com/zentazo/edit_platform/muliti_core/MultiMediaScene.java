/*
 * Calls are expected in this order: setMediaPath, then setMediaSceneCallBack, then initMediaCodec
 * on the caller's thread, then decodeVideo, which reads the extractor and decoder on a new thread.
 * Every finishing path of a decode run releases both, so initMediaCodec must run again before
 * another decodeVideo. release is shared by both threads and is synchronized.
 */
package com.zentazo.edit_platform.muliti_core;

import android.content.Context;
import android.graphics.Rect;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.core.edit_nativelib.NativeLib;
import com.veltatix.base.utils.Utils;
import com.veltatix.base.utils.YOneLogger;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Splits one video into scenes: decodes its video track and hands every frame, as I420 bytes, to
 * NativeLib, which compares neighbouring frames and reports each scene through the callback.
 * Decoding runs on its own thread, so the callbacks arrive there. sceneEndingCallBack follows the
 * last frame; sceneCallError reports a file or native library that cannot be used.
 */
public class MultiMediaScene {

    private static final String TAG = "MultiMediaScene";
    /**
     * Each dequeue waits at most 10 ms, so the loop keeps feeding input while output is not ready.
     */
    private static final long TIMEOUT_US = 10_000;
    /** NativeLib's code for planar Y, U, V frames (I420). */
    private static final int COLOR_FORMAT_I420 = 1;

    private String mediaPath;
    private NativeLib.ISplitSceneCallBack sceneCallBack;
    private MediaExtractor extractor;
    private MediaCodec decoder;
    /**
     * Taken from the track format, 0 when the format has no duration, and passed to NativeLib with
     * every frame.
     */
    private long durationUs;

    public MultiMediaScene() {
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public void setMediaSceneCallBack(NativeLib.ISplitSceneCallBack callBack) {
        this.sceneCallBack = callBack;
    }

    /**
     * Opens the file and starts a decoder for its first video track, asking for YUV 4:2:0 output.
     */
    public void initMediaCodec() throws IOException {
        // Frees any decoder and extractor from an earlier call, so calling it again does not leave
        // the old ones open.
        release();
        extractor = new MediaExtractor();
        try {
            extractor.setDataSource(mediaPath);
            MediaFormat format = null;
            String mime = null;
            // Only the first video track is selected; the other tracks are never read.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String m = f.getString(MediaFormat.KEY_MIME);
                if (m != null && m.startsWith("video/")) {
                    extractor.selectTrack(i);
                    format = f;
                    mime = m;
                    break;
                }
            }
            if (format == null) {
                throw new IOException("no video track in " + mediaPath);
            }
            durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
            // The flexible YUV 4:2:0 output lets getOutputImage return three planes that toI420
            // can copy.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            decoder = MediaCodec.createDecoderByType(mime);
            decoder.configure(format, null, null, 0);
            decoder.start();
        } catch (IOException | RuntimeException e) {
            release();
            // Runtime failures, such as a configure the codec rejects, reach the caller as
            // IOException after the resources are freed.
            throw e instanceof IOException ? (IOException) e : new IOException("cannot decode " + mediaPath, e);
        }
    }

    /**
     * Starts decoding on a new thread. Without a successful initMediaCodec it reports an error.
     */
    public void decodeVideo() {
        new Thread(this::decodeFrames, TAG).start();
    }

    private void decodeFrames() {
        // Reads the callback once, so a setMediaSceneCallBack call during decoding does not change
        // where this run reports.
        NativeLib.ISplitSceneCallBack callBack = sceneCallBack;
        if (decoder == null) {
            YOneLogger.e(TAG, "decoder not initialised for " + mediaPath);
            notifyError(callBack);
            return;
        }
        NativeLib nativeLib;
        Context app;
        try {
            nativeLib = new NativeLib();
            if (callBack != null) {
                nativeLib.setSplitSceneCallBack(callBack);
            }
            app = Utils.getApp();
            nativeLib.init(app, app.getAssets());
        } catch (LinkageError e) {
            // The edit_nativelib library is missing or lacks these functions.
            YOneLogger.e(TAG, e);
            release();
            notifyError(callBack);
            return;
        }
        try {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean outputDone = false;
            while (!outputDone) {
                if (!inputDone) {
                    int in = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        ByteBuffer buffer = decoder.getInputBuffer(in);
                        // readSampleData returns a negative size past the last sample, and a null
                        // buffer is treated the same way; both queue the end-of-stream flag.
                        int size = buffer == null ? -1 : extractor.readSampleData(buffer, 0);
                        if (size < 0) {
                            decoder.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int out = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                // Negative results cover both "try again" and format or buffer change codes; all
                // of them just go round the loop again.
                if (out < 0) {
                    continue;
                }
                // The end-of-stream buffer may be empty; it still reaches releaseOutputBuffer and
                // the flag check below.
                if (info.size > 0) {
                    Image image = decoder.getOutputImage(out);
                    if (image != null) {
                        Rect crop = image.getCropRect();
                        byte[] frame = toI420(image, crop);
                        // The image is closed before handleFrame because its bytes were already
                        // copied into frame.
                        image.close();
                        nativeLib.handleFrame(durationUs, COLOR_FORMAT_I420, info.presentationTimeUs, frame,
                                crop.width(), crop.height(), app, app.getAssets());
                    }
                }
                decoder.releaseOutputBuffer(out, false);
                outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            }
            // The native side is told first that frames are over, the codec is then freed, and
            // only after that is the end reported.
            nativeLib.onFrameRelease();
            release();
            if (callBack != null) {
                callBack.sceneEndingCallBack();
            }
        } catch (RuntimeException e) {
            YOneLogger.e(TAG, e);
            release();
            notifyError(callBack);
        }
    }

    /** Copies the cropped Y, U and V planes of a YUV 4:2:0 image one after another. */
    private static byte[] toI420(Image image, Rect crop) {
        int width = crop.width();
        int height = crop.height();
        // Chroma sizes round up, so odd sizes keep their last column and row: a 1921 x 1081 crop
        // gives 961 x 541 chroma planes and a buffer of 1921*1081 + 2*961*541 bytes.
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        byte[] out = new byte[width * height + 2 * chromaWidth * chromaHeight];
        Image.Plane[] planes = image.getPlanes();
        int offset = 0;
        for (int p = 0; p < 3; p++) {
            boolean luma = p == 0;
            int w = luma ? width : chromaWidth;
            int h = luma ? height : chromaHeight;
            // The chroma planes are half resolution, so the crop origin is halved as well.
            int left = luma ? crop.left : crop.left / 2;
            int top = luma ? crop.top : crop.top / 2;
            ByteBuffer buffer = planes[p].getBuffer();
            int rowStride = planes[p].getRowStride();
            int pixelStride = planes[p].getPixelStride();
            for (int row = 0; row < h; row++) {
                // Byte offset of the row's first cropped sample, which accounts for the stride
                // padding at the end of each row.
                int pos = (top + row) * rowStride + left * pixelStride;
                // Tightly packed rows copy in bulk; other pixel strides, such as 2 for interleaved
                // chroma, copy one sample at a time.
                if (pixelStride == 1) {
                    buffer.position(pos);
                    buffer.get(out, offset, w);
                    offset += w;
                } else {
                    for (int col = 0; col < w; col++) {
                        out[offset++] = buffer.get(pos + col * pixelStride);
                    }
                }
            }
        }
        return out;
    }

    private static void notifyError(NativeLib.ISplitSceneCallBack callBack) {
        if (callBack != null) {
            callBack.sceneCallError();
        }
    }

    /**
     * Synchronized because both initMediaCodec's thread and the decode thread call it.
     */
    private synchronized void release() {
        if (decoder != null) {
            try {
                decoder.stop();
            } catch (IllegalStateException e) {
                // Not started or already stopped.
            }
            decoder.release();
            decoder = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }
}
