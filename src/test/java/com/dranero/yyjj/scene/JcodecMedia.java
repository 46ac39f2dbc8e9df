package com.dranero.yyjj.scene;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.JCodecException;
import org.jcodec.api.PictureWithMetadata;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Picture;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;

/**
 * The platform's MP4 demuxer and H.264 decoder, which the host (Robolectric) lacks, for tests:
 * JCodec (pure Java) decodes the video when the extractor opens it; the extractor then hands out
 * the frames as I420 samples in display order with their times, and the decoder (Robolectric's
 * ShadowMediaCodec with a copying codec) returns each output buffer as a YUV 4:2:0 Image.
 */
public final class JcodecMedia {

    /** Lets "video/avc" decoders of width x height frames be created. */
    public static void install(int width, int height) {
        int frame = width * height * 3 / 2;
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(frame, frame, (in, out) -> out.put(in)));
    }

    @Implements(MediaExtractor.class)
    public static class Extractor {
        private final TreeMap<Long, byte[]> frames = new TreeMap<>();
        private Map.Entry<Long, byte[]> sample;
        private int width;
        private int height;
        private long durationUs;

        @Implementation
        protected void setDataSource(String path) throws IOException {
            try {
                FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(new File(path)));
                for (PictureWithMetadata p; (p = grab.getNativeFrameWithMetadata()) != null; ) {
                    Picture picture = p.getPicture();
                    width = picture.getWidth();
                    height = picture.getHeight();
                    byte[] i420 = new byte[width * height * 3 / 2];
                    int offset = 0;
                    for (int plane = 0; plane < 3; plane++) {
                        byte[] data = picture.getPlaneData(plane);
                        for (int i = 0, n = picture.getPlaneWidth(plane) * picture.getPlaneHeight(plane); i < n; i++) {
                            i420[offset++] = (byte) (data[i] + 128);
                        }
                    }
                    long us = Math.round(p.getTimestamp() * 1_000_000);
                    frames.put(us, i420);
                    durationUs = Math.max(durationUs, us + Math.round(p.getDuration() * 1_000_000));
                }
            } catch (JCodecException e) {
                throw new IOException(e);
            }
            sample = frames.firstEntry();
        }

        @Implementation
        protected int getTrackCount() {
            return 1;
        }

        @Implementation
        protected MediaFormat getTrackFormat(int index) {
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            format.setLong(MediaFormat.KEY_DURATION, durationUs);
            return format;
        }

        @Implementation
        protected void selectTrack(int index) {
        }

        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            if (sample == null) {
                return -1;
            }
            buffer.position(offset);
            buffer.put(sample.getValue());
            return sample.getValue().length;
        }

        @Implementation
        protected long getSampleTime() {
            return sample == null ? -1 : sample.getKey();
        }

        @Implementation
        protected boolean advance() {
            sample = sample == null ? null : frames.higherEntry(sample.getKey());
            return sample != null;
        }

        @Implementation
        protected void release() {
            frames.clear();
        }
    }

    @Implements(MediaCodec.class)
    public static class Decoder extends ShadowMediaCodec {

        @Implementation
        protected Image getOutputImage(int index) {
            MediaFormat format = getInputFormat();
            return new I420Image(getBuffer(false, index), format.getInteger(MediaFormat.KEY_WIDTH),
                    format.getInteger(MediaFormat.KEY_HEIGHT));
        }
    }

    /** One frame of planar Y, U, V bytes. */
    private static class I420Image extends Image {
        private final Plane[] planes;
        private final int width;
        private final int height;

        I420Image(ByteBuffer data, int width, int height) {
            this.width = width;
            this.height = height;
            mIsImageValid = true;
            int luma = width * height;
            int chroma = luma / 4;
            planes = new Plane[]{plane(data, 0, luma, width), plane(data, luma, chroma, width / 2),
                    plane(data, luma + chroma, chroma, width / 2)};
        }

        private static Plane plane(ByteBuffer data, int start, int length, int stride) {
            ByteBuffer bytes = data.duplicate();
            bytes.position(start).limit(start + length);
            ByteBuffer slice = bytes.slice();
            return new Plane() {
                @Override
                public int getRowStride() {
                    return stride;
                }

                @Override
                public int getPixelStride() {
                    return 1;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return slice;
                }
            };
        }

        @Override
        public int getFormat() {
            return android.graphics.ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return 0;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes;
        }

        @Override
        public void close() {
            mIsImageValid = false;
        }
    }
}
