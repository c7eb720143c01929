/*
 * Stand-in for the NetEase NIM UIKit (a source module, never published): only what the message
 * module calls, on the in-memory NIM stand-in.
 */
package com.netease.nim.uikit.api.model.main;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells whether the data sync that follows a login is done, and calls back once when it is.
 */
public class LoginSyncDataStatusObserver {

    private static final LoginSyncDataStatusObserver sInstance = new LoginSyncDataStatusObserver();

    private LoginSyncStatus mSyncStatus = LoginSyncStatus.NO_BEGIN;

    private final List<Observer<Void>> mObservers = new ArrayList<>();

    private final Observer<LoginSyncStatus> mLoginSyncStatusObserver = new Observer<LoginSyncStatus>() {
        @Override
        public void onEvent(LoginSyncStatus status) {
            mSyncStatus = status;
            if (status == LoginSyncStatus.SYNC_COMPLETED) {
                List<Observer<Void>> observers = new ArrayList<>(mObservers);
                mObservers.clear();
                for (Observer<Void> observer : observers) {
                    observer.onEvent(null);
                }
            }
        }
    };

    public static LoginSyncDataStatusObserver getInstance() {
        return sInstance;
    }

    public void registerLoginSyncDataStatus(boolean register) {
        NIMClient.getService(AuthServiceObserver.class).observeLoginSyncDataStatus(mLoginSyncStatusObserver, register);
    }

    /**
     * Returns true when no sync is running now (done, or not signed in); otherwise the observer is
     * called once when the running sync completes.
     */
    public boolean observeSyncDataCompletedEvent(Observer<Void> observer) {
        if (mSyncStatus != LoginSyncStatus.BEGIN_SYNC) {
            return true;
        }
        mObservers.add(observer);
        return false;
    }
}
