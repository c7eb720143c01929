package com.melsatra.insta360air.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView for the app's help and web pages, with JavaScript and DOM storage on.
 */
public class InstaWebView extends WebView {

    public InstaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        // WebView starts with JavaScript off.
        settings.setJavaScriptEnabled(true);
        // DOM storage is off by default too. Pages using localStorage need it.
        settings.setDomStorageEnabled(true);
    }
}
