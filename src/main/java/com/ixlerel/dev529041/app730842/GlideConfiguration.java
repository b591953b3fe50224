/*
 * Configures Glide as a module that prefers decoding images as ARGB_8888 bitmaps and leaves
 * Glide's default components unchanged.
 */
package com.ixlerel.dev529041.app730842;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {

    @Override
    public void applyOptions(final Context context, final GlideBuilder builder) {
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(final Context context, final Glide glide) {
        // Glide's own components serve this app; none is added.
    }
}
