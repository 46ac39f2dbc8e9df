/*
 * Provides a downscale-then-blur filter for bitmaps and a helper that writes a bitmap to a file.
 * fastBlur scales and copies the source into a mutable ARGB_8888 bitmap. It then approximates a
 * Gaussian blur with three rounds of separable box blur, each a horizontal pass into a scratch
 * array and a vertical pass back. save prepares the target path and compresses at quality 100.
 */
package com.veltatix.base.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap blur and saving.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Blurred copy: scaled by {@code scale} (0..1], then three box-blur passes of {@code radius} px.
     */
    public static Bitmap fastBlur(Bitmap src, float scale, int radius) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        // Out-of-range scales fall back to 1, meaning no scaling. A 1000×600 source at 0.25
        // becomes 250×150, and Math.max keeps tiny results at least 1×1.
        float s = scale <= 0 || scale > 1 ? 1f : scale;
        int width = Math.max(1, Math.round(src.getWidth() * s));
        int height = Math.max(1, Math.round(src.getHeight() * s));
        Bitmap scaled = Bitmap.createScaledBitmap(src, width, height, true);
        // The copy is mutable ARGB_8888 whatever the source config, which is the pixel layout the
        // channel shifts in boxBlur expect.
        Bitmap bitmap = scaled.copy(Bitmap.Config.ARGB_8888, true);
        // createScaledBitmap can return the source itself when the size is unchanged. Only a
        // separate intermediate is recycled; the caller's bitmap is never recycled here.
        if (scaled != src && scaled != bitmap) {
            scaled.recycle();
        }
        // A radius below 1 returns the scaled copy unblurred.
        if (radius < 1) {
            return bitmap;
        }
        int[] pixels = new int[width * height];
        int[] tmp = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Each round runs horizontally into tmp and vertically back, so the result ends in pixels.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, width, height, radius, true);
            boxBlur(tmp, pixels, width, height, radius, false);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        // A horizontal pass walks rows and a vertical pass walks columns. lines is how many to
        // process, and length is how many pixels each one has.
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            int a = 0, r = 0, g = 0, b = 0, count = 0;
            // Fills the window for output position 0 with pixels 0 to radius, clipped to the line.
            // With radius 2 and length 10, count starts at 3.
            for (int i = -radius; i <= radius; i++) {
                if (i >= 0 && i < length) {
                    int p = in[index(line, i, width, horizontal)];
                    // The unsigned shift keeps alpha in 0 to 255; the other channels are masked to
                    // one byte each.
                    a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                    count++;
                }
            }
            for (int i = 0; i < length; i++) {
                // Writes the window's mean, then slides the window by removing position i − radius
                // and adding i + radius + 1. count shrinks near the line ends instead of padding
                // with edge pixels, and each line costs O(length) whatever the radius.
                out[index(line, i, width, horizontal)] =
                        ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
                int leave = i - radius;
                if (leave >= 0) {
                    int p = in[index(line, leave, width, horizontal)];
                    a -= p >>> 24; r -= (p >> 16) & 0xff; g -= (p >> 8) & 0xff; b -= p & 0xff;
                    count--;
                }
                int enter = i + radius + 1;
                if (enter < length) {
                    int p = in[index(line, enter, width, horizontal)];
                    a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                    count++;
                }
            }
        }
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        // Row-major layout: a horizontal line is a row (line × width + i), and a vertical line is
        // a column (i × width + line).
        return horizontal ? line * width + i : i * width + line;
    }

    /**
     * Writes the bitmap to the file (replacing it; a directory of that name is removed first).
     */
    public static boolean save(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        if (bitmap == null || bitmap.isRecycled() || file == null) {
            return false;
        }
        // FileOutputStream cannot open a directory, so a directory at the target path is removed
        // with its content first.
        if (file.isDirectory()) {
            FileUtils.delete(file);
        }
        File parent = file.getParentFile();
        // Missing parent directories are created. If that fails, nothing is written.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try (OutputStream os = new FileOutputStream(file)) {
            // Quality 100 applies to lossy formats and is ignored for PNG. The result is whatever
            // compress reports.
            return bitmap.compress(format, 100, os);
        } catch (IOException e) {
            YOneLogger.e(e);
            return false;
        }
    }
}
