/*
 * A Glide bitmap transformation that rounds a bitmap's corners by a fixed radius and can first
 * center-crop it to the target size. Glide calls transform with a bitmap pool and the target size.
 * It calls updateDiskCacheKey so that cached results made with different radii stay apart.
 */
package com.dranero.yyjj.utils.glide;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.util.Preconditions;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/** It can be cornerscrop or center */
public class RoundedCorners2 extends BitmapTransformation {
    /**
     * Its bytes, encoded with Glide's key charset, open every disk cache key this transformation
     * writes.
     */
    private static final String ID = "com.bumptech.glide.load.resource.bitmap.RoundedCorners2";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    private final int roundingRadius;

    private boolean isCenterCrop;

    /**
     * The radius must be positive; 0 or a negative value fails here with IllegalArgumentException.
     */
    @SuppressWarnings("WeakerAccess")
    public RoundedCorners2(int roundingRadius, boolean isCenterCrop) {
        Preconditions.checkArgument(roundingRadius > 0, "roundingRadius must be greater than 0.");
        this.roundingRadius = roundingRadius;
        this.isCenterCrop = isCenterCrop;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth,
                               int outHeight) {
        // With center crop, the bitmap is first scaled and cropped to exactly outWidth by
        // outHeight and then rounded, so the corners fall on the visible edges. Otherwise the
        // source is rounded at its own size.
        if (isCenterCrop) {
            return TransformationUtils.roundedCorners(pool, TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight), roundingRadius);
        }
        return TransformationUtils.roundedCorners(pool, toTransform, roundingRadius);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // The radius is written as four big-endian bytes; for example, 10 gives 00 00 00 0A, so
        // radii 10 and 12 yield different keys.
        byte[] radiusData = ByteBuffer.allocate(4).putInt(roundingRadius).array();
        messageDigest.update(radiusData);
    }
}
