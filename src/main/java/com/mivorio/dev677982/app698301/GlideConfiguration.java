package com.mivorio.dev677982.app698301;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.module.GlideModule {

    @Override
    public final void a(GlideBuilder builder) {
        // Prefer full 32-bit ARGB_8888 bitmaps, trading memory for colour and alpha.
        builder.decodeFormat = DecodeFormat.PREFER_ARGB_8888;
    }
}
