/*
 * Live platform for a user-supplied RTMP address: check() calls getUrl(), which hands the stored
 * URL straight to ready() and reports "success" synchronously, with no network call. The pause,
 * clear and other lifecycle hooks do nothing.
 */
package com.melsatra.insta360air.live;

public class RtmpPlatform implements LivePlatform {
    LiveListener listener;
    String url;

    RtmpPlatform(LiveListener listener, String url) {
        this.listener = listener;
        this.url = url;
    }

    @Override
    public String getName() {
        return "RTMP";
    }

    @Override
    public void clear() {

    }

    @Override
    public void stopRecieveEvent() {

    }

    @Override
    public void getUrl() {
        listener.ready(url);
        listener.livingMsg("success");
    }

    @Override
    public boolean check() {
        getUrl();
        return true;
    }

    @Override
    public void pause() {

    }

    @Override
    public void setLiveListener(LiveListener listener) {
        this.listener = listener;
    }

    @Override
    public void overLive() {

    }
}
