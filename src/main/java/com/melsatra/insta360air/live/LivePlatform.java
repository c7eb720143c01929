/*
 * Contract LiveManager uses to start, pause and end a stream on one service.
 */
package com.melsatra.insta360air.live;

public interface LivePlatform {

    String getName();

    void getUrl();

    boolean check();

    void pause();

    void setLiveListener(LiveListener liveListener);

    void overLive();

    void clear();

    void stopRecieveEvent();

}
