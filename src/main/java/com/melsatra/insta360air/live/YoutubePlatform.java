/*
 * Runs a YouTube live broadcast for the capture app: it signs in a saved Google account, makes
 * sure a stream with RTMP ingestion is bound to the saved broadcast, then polls the stream and
 * broadcast status and moves the broadcast through testing to live, and on request to complete.
 * getUrl (or check) must run first, because it creates the credential that every later API call is
 * built from. Each network step runs on a new worker thread, which starts the next step, so the
 * flow is a chain of threads sharing the youtube, rtmpUrl, streamId and mThread fields. Results
 * reach the LiveListener as Messages routed by YoutubeHandler, keyed by three status codes with
 * one string in the Bundle. clear sets isFinish here and in the handler, which stops new steps and
 * silences the listener.
 */
package com.melsatra.insta360air.live;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.yt.YtLiveInfo;
import com.melsatra.insta360air.service.AirCaptureManager;
import com.facebook.FacebookSdk;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.CdnSettings;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastListResponse;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.LiveStreamListResponse;
import com.google.api.services.youtube.model.LiveStreamSnippet;

import java.io.IOException;
import java.util.Arrays;

import permissions.dispatcher.NeedsPermission;

/**
 * LivePlatform for YouTube: turns the saved broadcast data in YtLiveInfo into an RTMP url and a
 * running broadcast, reporting progress to a LiveListener.
 */
public class YoutubePlatform implements LivePlatform {

    /**
     * Status code meaning LiveBroadcast is Ready.
     */
    private static final int YOUTUBE_READY = 2;

    /**
     * Status code meaning LiveBroadcast is Living.
     */
    private static final int YOUTUBE_LIVING = 3;

    /**
     * Status code meaning LiveBroadcast is error.
     */
    private static final int YOUTUBE_ERROR = 5;

    /**
     * OAuth scopes passed to usingOAuth2 in getUrl; the YouTube scope grants the account access
     * used by the insert, bind, list, transition and control calls below.
     */
    private static final String[] SCOPES = {"profile", "https://www.googleapis.com/auth/youtube"};

    /**
     * Global instance of the HTTP transport.
     */
    private static final HttpTransport TRANSPORT = AndroidHttp.newCompatibleTransport();

    /**
     * Global instance of the JSON factory.
     */
    private static final JsonFactory JSON_FACTORY = new GsonFactory();

    public String TAG = "youtube live";
    /**
     * Rebuilt from credential at the start of each worker's run; pause uses whatever instance the
     * last worker built, so it relies on createStream or a status poll having run first.
     */
    private YouTube youtube;
    /**
     * Ingestion address and stream name joined by "/", either returned by the API or read back
     * from the saved YtLiveInfo.
     */
    private String rtmpUrl;
    private GoogleAccountCredential credential;
    /**
     * Both ids start empty; broadcastId is always taken from ytLiveInfo in createBroadcast,
     * streamId from the saved info or the newly inserted stream.
     */
    private String broadcastId = "";
    private String streamId = "";
    /**
     * Supplies the package name used as the API application name and the progress strings sent to
     * the listener.
     */
    private Context mComtext;
    /**
     * Set only by clear; each step checks it before starting a thread, so once set no new step
     * begins, though a request already running still completes.
     */
    private boolean isFinish;
    /**
     * True while the slate is shown, that is after an odd number of successful pause calls.
     */
    private boolean pauseState = false;
    /**
     * Holds only the most recently started worker; each step replaces it and none is joined or
     * interrupted.
     */
    private Thread mThread;
    /**
     * Handler created in the constructor, so sendMessage delivers to the listener on the Looper
     * thread that built this platform.
     */
    private YoutubeHandler handler;
    private YtLiveInfo ytLiveInfo;
    private String mResolution;
    private AirCaptureManager.CaptureMode mCaptureMode;

    /**
     * Only stores its arguments; no network work starts until getUrl or check.
     */
    YoutubePlatform(Context context, LiveListener liveListener, String resolution, YtLiveInfo ytLiveInfo, AirCaptureManager.CaptureMode captureMode) {
        this.mComtext = context;
        this.isFinish = false;
        this.mResolution = resolution;
        this.ytLiveInfo = ytLiveInfo;
        this.handler = new YoutubeHandler(liveListener);
        this.mCaptureMode = captureMode;
    }

    @Override
    public String getName() {
        return "Youtube";
    }

    /**
     * Builds the credential from the application context and the saved account, then hands off to
     * createBroadcast; PermissionsDispatcher applies the annotation only through its generated
     * wrapper, and check calls this method directly.
     */
    @Override
    @NeedsPermission(value = {"android.permission.READ_CONTACTS"})
    public void getUrl() {
        // Initialize credentials and service object.
        credential = GoogleAccountCredential.usingOAuth2(
                FacebookSdk.getApplicationContext(), Arrays.asList(SCOPES));
        // Back-off used by the credential when a token request fails.
        credential.setBackOff(new ExponentialBackOff());
        // Selecting the saved account by name and type lets token requests proceed without an
        // account picker.
        credential.setSelectedAccount(new Account(ytLiveInfo.getAccountName(), ytLiveInfo.getAccountType()));

        Logger.getLogger(getClass()).i(TAG, "initAccount:" + ytLiveInfo.getAccountName());
        createBroadcast();
    }

    /**
     * Always returns true; the real outcome arrives later through the listener, since getUrl only
     * starts asynchronous work.
     */
    @Override
    public boolean check() {
        getUrl();
        return true;
    }

    @Override
    public void overLive() {
        // transitionLiveEnd does not check isFinish, so ending still works after clear.
        transitionLiveEnd();
    }

    @Override
    public void clear() {
        // The handler keeps its own flag, so both are set: this one stops new steps, the handler's
        // one drops messages that are already queued.
        isFinish = true;
        handler.setFinish(true);
    }

    @Override
    public void stopRecieveEvent() {

    }

    /**
     * Toggles the slate on the live broadcast on a worker thread; showing the slate is reported as
     * pause, removing it as play.
     */
    @Override
    public void pause() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    youtube.liveBroadcasts()
                            .control(broadcastId, "snippet,contentDetails")
                            .setDisplaySlate(!pauseState)
                            .execute();
                    // handleMessage is called directly instead of being posted, so the listener
                    // runs on this worker thread. The message reflects the state before the
                    // toggle: "play" after a slate was shown, "pause" after it was removed
                    // (CaptureActivity.livingMsg reads "play" as "now paused").
                    handler.handleMessage(getMessage(YOUTUBE_LIVING, pauseState ? "pause" : "play"));
                    // The flag flips only after the request succeeds, so after an IOException the
                    // next call retries the same direction.
                    pauseState = (pauseState == true ? false : true);
                } catch (IOException e) {
                    // pauseState false means the failed call tried to show the slate, hence
                    // "pauseError"; true means it tried to remove it.
                    if (!pauseState) {
                        handler.handleMessage(getMessage(YOUTUBE_LIVING, "pauseError"));
                    } else {
                        handler.handleMessage(getMessage(YOUTUBE_LIVING, "playError"));
                    }
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void setLiveListener(LiveListener liveListener) {
        // Swapping the handler's listener redirects every later message, including those from
        // threads already running.
        handler.liveListener = liveListener;
    }

    /**
     * Uses the saved broadcast; creates a stream unless an RTMP url is already stored.
     */
    private void createBroadcast() {
        // This class never creates a broadcast; it always reuses the id saved in ytLiveInfo.
        broadcastId = ytLiveInfo.getBroadcastId();
        // An empty saved url means no stream has been bound yet, e.g. on first use, so one is
        // created; otherwise the saved url and stream id are reused and polling starts at once.
        if (ytLiveInfo.getRtmpUrl().equals("")) {
            createStream(this.broadcastId);
        } else {
            rtmpUrl = ytLiveInfo.getRtmpUrl();
            streamId = ytLiveInfo.getStreamId();
            // READY goes out before polling so the listener can start pushing RTMP, which the
            // stream poll waits for as status "active".
            handler.sendMessage(getMessage(YOUTUBE_READY, rtmpUrl));
            getStreamStatus();
        }
    }

    /**
     * create a stream
     */
    @NeedsPermission(value = {"android.permission.GET_ACCOUNTS"})
    private void createStream(final String broadcastId) {
        if (!isFinish) {
            Logger.getLogger(getClass()).i(TAG, "createStream");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Build the YouTube service object.
                    youtube = new YouTube.Builder(TRANSPORT, JSON_FACTORY, credential)
                            .setApplicationName(mComtext.getPackageName()).build();
                    handler.sendMessage(getMessage(YOUTUBE_LIVING, mComtext.getString(R.string.live_create_stream)));
                    LiveStreamSnippet streamSnippet = new LiveStreamSnippet();
                    streamSnippet.setTitle("Insta360Stream");

                    CdnSettings cdnSettings = new CdnSettings();
                    // Frame rate is fixed while resolution comes from the constructor argument.
                    cdnSettings.setFrameRate("30fps");
                    cdnSettings.setResolution(mResolution);
                    cdnSettings.setIngestionType("rtmp");

                    LiveStream stream = new LiveStream();
                    stream.setKind("youtube#liveStream");
                    stream.setSnippet(streamSnippet);
                    stream.setCdn(cdnSettings);

                    try {
                        // Call the API's LiveStreams.insert method to create and insert the liveStream.
                        YouTube.LiveStreams.Insert liveStreamInsert = youtube.liveStreams().insert("snippet,cdn", stream);
                        LiveStream returnedStream = liveStreamInsert.execute();
                        // For an ingestion address A and stream name K the url becomes A/K, the
                        // form the listener receives in READY.
                        rtmpUrl = returnedStream.getCdn().getIngestionInfo().getIngestionAddress() + "/" + returnedStream.getCdn().getIngestionInfo().getStreamName();
                        streamId = returnedStream.getId();
                        // Binding runs synchronously on this same worker thread.
                        bindBroadcastAndStream(broadcastId, returnedStream.getId());
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed insert is reported once and the chain stops here, with no
                        // retry.
                        handler.sendMessage(getMessage(YOUTUBE_ERROR, "Create Stream fail"));
                    }
                }
            }).start();
        }
    }

    /**
     * bind broadcast and stream
     */
    @NeedsPermission(value = {"android.permission.GET_ACCOUNTS"})
    private void bindBroadcastAndStream(String broadcastId, String streamId) {
        // Called only from the createStream worker, so its blocking API call runs off the Looper
        // thread.
        if (!isFinish) {
            try {
                // Build the YouTube service object.
                youtube = new YouTube.Builder(TRANSPORT, JSON_FACTORY, credential)
                        .setApplicationName(mComtext.getPackageName()).build();

                YouTube.LiveBroadcasts.Bind liveBroadcastBind =
                        youtube.liveBroadcasts().bind(broadcastId, "id,contentDetails");
                liveBroadcastBind.setStreamId(streamId);
                LiveBroadcast returnedBroadcast = liveBroadcastBind.execute();
                Logger.getLogger(getClass()).i(TAG, "bind broadcast");

                Log.i(TAG, rtmpUrl);
                // 保存数据
                ytLiveInfo.setRtmpUrl(rtmpUrl);
                ytLiveInfo.setStreamId(streamId);
                LivePlatformManager.getInstance().getOnLiveStartEvent().saveYtLiveInfo(ytLiveInfo, mComtext, mCaptureMode);

                handler.sendMessage(getMessage(YOUTUBE_READY, rtmpUrl));
                getStreamStatus();
            } catch (IOException e) {
                e.printStackTrace();
                handler.sendMessage(getMessage(YOUTUBE_ERROR, "Bind Stream fail"));
            }
        }
    }

    /**
     * get stream status
     * if stream status = ‘active’, get broadcast status;
     */
    private void getStreamStatus() {
        if (isFinish) {
            return;
        }
        // Sent on every poll, so the listener receives it once per round while waiting for the
        // stream.
        handler.sendMessage(getMessage(YOUTUBE_LIVING, mComtext.getString(R.string.live_start_test)));
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Build the YouTube service object.
                    youtube = new YouTube.Builder(TRANSPORT, JSON_FACTORY, credential)
                            .setApplicationName(mComtext.getPackageName()).build();

                    LiveStreamListResponse liveStreamListResponse = youtube.liveStreams()
                            .list("status")
                            .setId(streamId)
                            .execute();
                    // No stream found for the stored id means it no longer exists, so a new one is
                    // created and bound, which itself restarts this poll.
                    if (liveStreamListResponse.getItems().size() == 0) {
                        createStream(broadcastId);
                    } else {
                        String status = liveStreamListResponse.getItems().get(0).getStatus().getStreamStatus();
                        Logger.getLogger(getClass()).i(TAG, "stream status:" + status);
                        // Any status other than "active" starts a new poll thread at once, with no
                        // pause between requests; an IOException does the same.
                        if (status.equals("active")) {
                            getBroadCastStatus();
                        } else {
                            getStreamStatus();
                        }
                    }
                } catch (IOException e) {
                    Logger.getLogger(getClass()).i(TAG, "get stream status error");
                    getStreamStatus();
                    e.printStackTrace();
                }
            }
        });
        mThread.start();
    }

    /**
     * get broadcast status;
     */
    private void getBroadCastStatus() {
        if (isFinish) {
            return;
        }
        // Like the stream poll, this message repeats on every round.
        handler.sendMessage(getMessage(YOUTUBE_LIVING, mComtext.getString(R.string.live_test_starting)));
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Build the YouTube service object.
                    youtube = new YouTube.Builder(TRANSPORT, JSON_FACTORY, credential)
                            .setApplicationName(mComtext.getPackageName()).build();

                    YouTube.LiveBroadcasts.List liveBroadcastsListRequest =
                            youtube.liveBroadcasts().list("status");
                    liveBroadcastsListRequest.setId(broadcastId);
                    LiveBroadcastListResponse returnedListResponse = liveBroadcastsListRequest.execute();

                    // A missing broadcast ends the chain with an error, unlike a missing stream,
                    // which is recreated.
                    if (returnedListResponse.getItems() == null || returnedListResponse.getItems().isEmpty()) {
                        handler.sendMessage(getMessage(YOUTUBE_ERROR, "Get Broadcast fail"));
                        return;
                    }
                    LiveBroadcast liveBroadcast = returnedListResponse.getItems().get(0);
                    String status = liveBroadcast.getStatus().getLifeCycleStatus();

                    Logger.getLogger(getClass()).i(TAG, "broadcast status:" + status);

                    // Typical trace: "ready" requests testing, polling sees "testStarting" and
                    // polls again, "testing" requests live, "liveStarting" polls again, and "live"
                    // sends "success", which ends the chain.
                    switch (status) {
                        case "testStarting":
                            getBroadCastStatus();
                            break;
                        case "ready":
                            transitionLiveTest();
                            break;
                        case "testing":
                            transitionLiveBegin();
                            break;
                        case "live":
                            handler.sendMessage(getMessage(YOUTUBE_LIVING, "success"));
                            break;
                        case "liveStarting":
                            getBroadCastStatus();
                            break;
                        // Any status not listed, as well as "complete", is reported as "complete"
                        // and stops polling.
                        case "complete":
                        default:
                            handler.sendMessage(getMessage(YOUTUBE_LIVING, "complete"));
                            break;
                    }
                } catch (IOException e) {
                    Logger.getLogger(getClass()).i(TAG, "get broadcast status fail");
                    // A failed request simply polls again, so the chain keeps going until a known
                    // status or clear.
                    getBroadCastStatus();
                    e.printStackTrace();
                }
            }
        });
        mThread.start();
    }

    /**
     * transition livebroadStatus:liveTest-testing
     */
    private void transitionLiveTest() {
        if (!isFinish) {
            Logger.getLogger(getClass()).i(TAG, "transition:liveTest");
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Build the YouTube service object.
                        youtube = new YouTube.Builder(TRANSPORT, JSON_FACTORY, credential)
                                .setApplicationName(mComtext.getPackageName()).build();
                        // The result of the transition is not read; the next poll decides, so a
                        // rejected request is retried when "ready" is seen again.
                        youtube.liveBroadcasts().transition("testing",
                                broadcastId, "status").execute();
                        getBroadCastStatus();
                    } catch (IOException e) {
                        e.printStackTrace();
                        getBroadCastStatus();
                    }
                }
            });
            mThread.start();
        }
    }

    /**
     * transition livebroadStatus:testing-live
     */
    private void transitionLiveBegin() {
        if (isFinish) {
            return;
        }
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Build the YouTube service object.
                    youtube = new YouTube.Builder(TRANSPORT, JSON_FACTORY, credential)
                            .setApplicationName(mComtext.getPackageName()).build();

                    // Catches every Exception, not only IOException, and in both cases falls back
                    // to polling.
                    youtube.liveBroadcasts().transition("live", broadcastId, "status").execute();
                    getBroadCastStatus();
                } catch (Exception e) {
                    e.printStackTrace();
                    getBroadCastStatus();
                }
            }
        });
        mThread.start();
    }

    /**
     * transition livebroadStatus:endlive
     */
    private void transitionLiveEnd() {

        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Build the YouTube service object.
                    youtube = new YouTube.Builder(TRANSPORT, JSON_FACTORY, credential)
                            .setApplicationName(mComtext.getPackageName()).build();
                    LiveBroadcast liveBroadcast = youtube.liveBroadcasts().transition("complete", broadcastId, "status").execute();
                    Logger.getLogger(getClass()).i(TAG, liveBroadcast.toPrettyString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        mThread.start();
    }

    /**
     * Puts the text under the key the handler reads for that state: "url" for READY, "error" for
     * ERROR, "msg" for LIVING; any other state gets an empty Bundle.
     */
    private Message getMessage(int state, String msg) {
        Message message = new Message();
        message.what = state;
        Bundle bundle = new Bundle();
        if (state == YOUTUBE_READY) {
            bundle.putString("url", msg);
        } else if (state == YOUTUBE_ERROR) {
            bundle.putString("error", msg);
        } else if (state == YOUTUBE_LIVING) {
            bundle.putString("msg", msg);
        }
        message.setData(bundle);
        return message;
    }

    /**
     * Retries createBroadcast after the user grants access; it reuses the credential set in
     * getUrl, so getUrl must have run earlier.
     */
    public void onResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // authorization request
            case 250:
                if (resultCode == Activity.RESULT_OK) {
                    createBroadcast();
                } else {
                    // A refused authorization is reported as an error, with no retry.
                    handler.sendMessage(getMessage(YOUTUBE_ERROR, "RecoverableAuth"));
                }
                break;
        }
    }

    /**
     * Static, so it holds no reference to the platform; its isFinish copy is set only through
     * setFinish from clear.
     */
    private static class YoutubeHandler extends Handler {
        private LiveListener liveListener;
        private boolean isFinish;

        YoutubeHandler(LiveListener liveListener) {
            this.liveListener = liveListener;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once finished, messages are dropped even if they were queued before clear, so the
            // listener hears nothing more.
            if (!isFinish) {
                switch (msg.what) {
                    case YOUTUBE_READY:
                        liveListener.ready(msg.getData().getString("url"));
                        break;
                    case YOUTUBE_LIVING:
                        liveListener.livingMsg(msg.getData().getString("msg"));
                        break;
                    case YOUTUBE_ERROR:
                        liveListener.onError(msg.getData().getString("error"));
                        break;
                    default:
                        break;
                }
            }
        }

        public boolean isFinish() {
            return isFinish;
        }

        public void setFinish(boolean finish) {
            isFinish = finish;
        }
    }

    /**
     * Callback with three outcomes for a broadcast list request; JSON error responses from the API
     * arrive separately in onGoogleError.
     */
    public interface ListBroadCastsListener {
        void onSuccess(LiveBroadcastListResponse liveBroadcastListResponse);

        void onError(Exception e);

        void onGoogleError(GoogleJsonResponseException e);
    }

}
