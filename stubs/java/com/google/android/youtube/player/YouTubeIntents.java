/*
 * Stand-in for the YouTube Android Player API's YouTubeIntents (not on Maven), written from the
 * app's calls: builds the intent that hands a video to the YouTube app for upload. Starting it
 * reaches the YouTube app only where it is installed, as with the library.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class YouTubeIntents {

    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    public static Intent createUploadIntent(Context context, Uri videoUri) {
        if (videoUri == null) {
            throw new IllegalArgumentException("videoUri parameter cannot be null.");
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, videoUri);
        intent.setPackage(YOUTUBE_PACKAGE);
        return intent;
    }
}
