/*
 * Holds the state of one share download: the share, the URLs to fetch, and the success and failure
 * lists that callers append to. It also keeps a progress value, notice IDs by key, and watchers
 * held both in a list and in a map by key. It is a plain container that applies no checks between
 * the lists. The getters return the live lists, so callers that change them change this object's
 * state.
 */
package com.melsatra.insta360air.model;

import com.melsatra.insta360air.download.DownloadWatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadInfo {
    private UserShare userShare;
    private List<DownloadWatcher> mDownloadWatcherList = new ArrayList<>();

    private boolean isStop = false;
    private HashMap<String, DownloadWatcher> watcherMap = new HashMap<>();
    private List<String> downloadUrlList = new ArrayList<String>();
    private List<String> downloadFailUrlList = new ArrayList<String>();
    private List<String> downloadSuccessUrlList = new ArrayList<String>();
    /**
     * Unlike the other collections, this map stays null until setNoticeIdMap is called.
     */
    private HashMap<String, Integer> noticeIdMap;
    private int progress;

    /**
     * Keeps the caller's list itself, so later changes to that list show up here.
     */
    public void setDownloadUrlList(List<String> downloadUrlList) {
        this.downloadUrlList = downloadUrlList;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public DownloadInfo(UserShare userShare) {
        this.userShare = userShare;
    }

    public DownloadInfo(UserShare userShare, List<String> downloadUrlList) {
        this.userShare = userShare;
        this.downloadUrlList = downloadUrlList;
    }

    public List<String> getDownloadUrlList() {
        return downloadUrlList;
    }

    public List<String> getDownloadFailUrlList() {
        return downloadFailUrlList;
    }

    public List<String> getDownloadSuccessUrlList() {
        return downloadSuccessUrlList;
    }

    public void addSuccessUrl(String url) {
        downloadSuccessUrlList.add(url);
    }

    public UserShare getUserShare() {
        return userShare;
    }

    public void setUserShare(UserShare userShare) {
        this.userShare = userShare;
    }

    public void addDownloadWatcher(DownloadWatcher watcher) {
        mDownloadWatcherList.add(watcher);
    }

    public void removeDownloadWatcher(DownloadWatcher watcher) {
        // List.remove drops only the first watcher equal to the argument; it does nothing if none
        // matches.
        mDownloadWatcherList.remove(watcher);
    }

    public List<DownloadWatcher> getDownloadWatcherList() {
        return mDownloadWatcherList;
    }

    public void addFailUrl(String url) {
        downloadFailUrlList.add(url);
    }

    public void setNoticeIdMap(HashMap<String, Integer> noticeIdMap) {
        this.noticeIdMap = noticeIdMap;
    }

    public HashMap<String, Integer> getNoticeIdMap() {
        return noticeIdMap;
    }

    public void addWatcherMapItem(String key, DownloadWatcher watcher) {
        // A second watcher under the same key replaces the first.
        watcherMap.put(key, watcher);
    }

    /**
     * Returns null for a key that was never added.
     */
    public DownloadWatcher getWatcherMapItem(String key) {
        return watcherMap.get(key);
    }

}
