/*
 * Gives the app's Glide request manager typed builders. Each entry point is overridden only to
 * narrow its return type to GlideRequest, so chained calls stay on that type. New builders come
 * from as(). The base class routes asBitmap, asGif, asDrawable, asFile, downloadOnly and every
 * load or download overload through as(), which is what makes the casts hold. Default options
 * given to the manager are stored as GlideOptions.
 */
package com.melsatra.insta360air.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequests extends RequestManager {
    /**
     * Arguments pass straight to the base manager, which ties request start, pause and clear to
     * the given lifecycle.
     */
    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    @CheckResult
    public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceClass) {
        // Sole factory for builders; the casts below depend on the base class creating every
        // request here.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    @Override
    public GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
    }

    @Override
    public GlideRequests setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        // Replaces the defaults through setRequestOptions below, so they are stored as
        // GlideOptions.
        return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
    }

    @Override
    @NonNull
    @CheckResult
    public  GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @Override
    @NonNull
    @CheckResult
    public  GlideRequest<GifDrawable> asGif() {
        return (GlideRequest<GifDrawable>) super.asGif();
    }

    @Override
    @NonNull
    @CheckResult
    public  GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    @Override
    @NonNull
    @CheckResult
    public  GlideRequest<Drawable> load(@Nullable Bitmap resourceId) {
        // Trace for the load overloads: load(bitmap) calls asDrawable(), which calls
        // as(Drawable.class) to get a new GlideRequest and then sets the model on it, so the cast
        // matches.
        return (GlideRequest<Drawable>) super.load(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public  GlideRequest<Drawable> load(@Nullable Drawable resourceId) {
        return (GlideRequest<Drawable>) super.load(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public  GlideRequest<Drawable> load(@Nullable String uri) {
        return (GlideRequest<Drawable>) super.load(uri);
    }

    @Override
    @NonNull
    @CheckResult
    public  GlideRequest<Drawable> load(@Nullable Uri uri) {
        return (GlideRequest<Drawable>) super.load(uri);
    }

    @Override
    @NonNull
    @CheckResult
    public  GlideRequest<Drawable> load(@Nullable File resourceId) {
        return (GlideRequest<Drawable>) super.load(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public  GlideRequest<Drawable> load(@Nullable Integer resourceId) {
        return (GlideRequest<Drawable>) super.load(resourceId);
    }

    @Override
    @CheckResult
    @Deprecated
    public  GlideRequest<Drawable> load(@Nullable URL url) {
        // Kept as an override despite the deprecation, so URL models also return a GlideRequest.
        return (GlideRequest<Drawable>) super.load(url);
    }

    @Override
    @NonNull
    @CheckResult
    public  GlideRequest<Drawable> load(@Nullable byte[] model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    @Override
    @NonNull
    @CheckResult
    public  GlideRequest<Drawable> load(@Nullable Object model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    @Override
    @NonNull
    @CheckResult
    public  GlideRequest<File> downloadOnly() {
        // Goes through as(File.class), so the request yields the cached source file rather than a
        // decoded image.
        return (GlideRequest<File>) super.downloadOnly();
    }

    @Override
    @NonNull
    @CheckResult
    public  GlideRequest<File> download(@Nullable Object model) {
        return (GlideRequest<File>) super.download(model);
    }

    @Override
    @NonNull
    @CheckResult
    public  GlideRequest<File> asFile() {
        return (GlideRequest<File>) super.asFile();
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions toSet) {
        // A plain RequestOptions is copied into a new GlideOptions by apply(). Stored defaults are
        // therefore GlideOptions, and the caller's object is left unchanged.
        if (toSet instanceof GlideOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new GlideOptions().apply(toSet));
        }
    }
}
