/*
 * Lazily created process-wide holder for the application context and the host's dependency; both
 * getters return null until init has run.
 */
package com.melsatra.insta360.message;

import android.content.Context;

/**
 * Holds what the host app handed to the message module: its context and its dependency.
 */
public class MessageManager {

    private static MessageManager sInstance;

    private Context mContext;
    private IMessageDependency mDependency;

    private MessageManager() {
    }

    public static synchronized MessageManager getInstance() {
        if (sInstance == null) {
            sInstance = new MessageManager();
        }
        return sInstance;
    }

    public void init(Context context, IMessageDependency dependency) {
        // The application context is kept instead of the one passed in, so an Activity given to
        // init is not held by the singleton.
        mContext = context.getApplicationContext();
        mDependency = dependency;
    }

    public Context getContext() {
        return mContext;
    }

    public IMessageDependency getDependency() {
        return mDependency;
    }
}
