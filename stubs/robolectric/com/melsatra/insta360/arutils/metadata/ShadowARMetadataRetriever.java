/*
 * Stand-in for the native metadata reader (libarmetadataretriever) behind ARMetadataRetriever,
 * for local images: their size comes from the image header; a file that cannot be read as an
 * image gives metadata with an error. The panorama tags (offset, projection, comment) and video
 * metadata are not read here.
 */
package com.melsatra.insta360.arutils.metadata;

import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(value = ARMetadataRetriever.class, isInAndroidSdk = false)
public class ShadowARMetadataRetriever {

    private static final int ERROR_UNREADABLE = -1;

    @Implementation
    protected ARMetadata nativeGetImageARMetadata(String url) {
        ARMetadata metadata = new ARMetadata();
        if (!new File(url).isFile()) {
            metadata.mError = ERROR_UNREADABLE;
            return metadata;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(url, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            metadata.mError = ERROR_UNREADABLE;
            return metadata;
        }
        metadata.mWidth = options.outWidth;
        metadata.mHeight = options.outHeight;
        return metadata;
    }
}
