/*
 * A Glide bitmap transformation that rounds corners by a fixed pixel radius. Its equality, hash
 * and disk cache key are all built from that radius, so Glide treats two instances with the same
 * radius as the same transformation and caches them together.
 */
package com.nordeza.gkwrong.view;

import android.content.res.Resources;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that rounds an image's corners by the given radius in dp.
 */
public class GlideRoundTransform extends BitmapTransformation {
    private static final String ID = "com.nordeza.gkwrong.view.GlideRoundTransform";
    private final int radius;

    public GlideRoundTransform(int dp) {
        // The dp value is turned into pixels once, using the system display density; for example,
        // 8 dp at density 3 gives 24 px.
        radius = Math.round(Resources.getSystem().getDisplayMetrics().density * dp);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The requested output size is ignored: the image keeps its size and only its corners
        // change.
        return TransformationUtils.roundedCorners(pool, toTransform, radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The ID followed by the radius keys the disk cache, so each radius gets its own cached
        // result.
        messageDigest.update((ID + radius).getBytes(Charset.forName("UTF-8")));
    }
}
