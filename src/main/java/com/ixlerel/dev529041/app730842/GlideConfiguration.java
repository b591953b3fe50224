package com.ixlerel.dev529041.app730842;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements a {

    @Override
    public void a(final f_2 builder) {
        // Prefer 32-bit ARGB decoding, which keeps alpha and full colour at a higher memory cost
        // per pixel.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
