package com.melsatra.insta360air.util;

import android.support.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;

/**
 * Request options kept by GlideRequests, in place of the class Glide's annotation processor would
 * generate.
 */
public final class GlideOptions extends RequestOptions {

    @Override
    public final GlideOptions apply(@NonNull RequestOptions other) {
        // The override only narrows the return type, so chained calls keep returning GlideOptions.
        return (GlideOptions) super.apply(other);
    }
}
