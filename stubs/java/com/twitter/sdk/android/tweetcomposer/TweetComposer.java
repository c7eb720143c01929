/*
 * Stand-in for Twitter Kit's TweetComposer (not served here), written from the app's calls. It
 * opens a tweet composer as on a device: the Twitter app when it is installed, else Twitter's web
 * intent page in the browser. No result comes back, as with the library.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.net.URL;
import java.util.List;

/**
 * show first builds an ACTION_SEND intent, with the text and URL joined by one space and any image
 * attached as a JPEG stream, and aims it at the first resolved activity whose package starts with
 * com.twitter.android. If no such activity resolves, it opens the web intent page instead, with
 * text and url as query parameters and the image left out. A context that is not an Activity gets
 * FLAG_ACTIVITY_NEW_TASK, and a missing handler is only logged.
 */
public class TweetComposer {

    private static final String TWITTER_PACKAGE = "com.twitter.android";
    private static final String WEB_INTENT_URL = "https://twitter.com/intent/tweet";

    public static class Builder {

        private final Context context;
        private String text;
        private URL url;
        private Uri imageUri;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public void show() {
            Intent intent = createTwitterAppIntent();
            if (intent == null) {
                intent = createWebIntent();
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

        private String tweetText() {
            StringBuilder tweet = new StringBuilder();
            if (text != null) {
                tweet.append(text);
            }
            if (url != null) {
                if (tweet.length() > 0) {
                    tweet.append(' ');
                }
                tweet.append(url.toString());
            }
            return tweet.toString();
        }

        private Intent createTwitterAppIntent() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, tweetText());
            if (imageUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.setType("image/jpeg");
            } else {
                intent.setType("text/plain");
            }
            List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
            for (ResolveInfo info : activities) {
                if (info.activityInfo != null && info.activityInfo.packageName.startsWith(TWITTER_PACKAGE)) {
                    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    return intent;
                }
            }
            return null;
        }

        private Intent createWebIntent() {
            Uri.Builder uri = Uri.parse(WEB_INTENT_URL).buildUpon();
            uri.appendQueryParameter("text", text == null ? "" : text);
            if (url != null) {
                uri.appendQueryParameter("url", url.toString());
            }
            return new Intent(Intent.ACTION_VIEW, uri.build());
        }
    }
}
