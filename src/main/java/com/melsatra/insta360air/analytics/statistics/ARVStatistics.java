/*
 * Queues usage events in a file-backed cache and uploads them in batches from a background loop.
 * init creates the cache, which loads saved events, then starts the loop and subscribes to camera
 * status events. Each pass saves the cache, sends the earliest batch and sleeps; sent events leave
 * the cache only after the upload succeeds. The status handler keeps the default serial number
 * current, and record drops events with no serial, so events created before a camera is ready are
 * discarded.
 */
package com.melsatra.insta360air.analytics.statistics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.melsatra.insta360air.api.apiresult.statistics.RecordBehaviorResultData;
import com.melsatra.insta360air.api.packapi.StatisticsApi;
import com.melsatra.insta360air.api.support.InstaApiSubscriber;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.event.AirCameraStatusChangeEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ARVStatistics {

    private Context context;
    private ARVStatisticsCache cache;
    private ARVStatisticsConfiguration configuration = new ARVStatisticsConfiguration();

    private boolean running;

    public void init(Context context) {
        this.context = context;
        // The cache must exist, with saved events loaded, before the loop starts, since the loop's
        // first pass saves and reads it.
        this.cache = new ARVStatisticsCache(context);
        startUploadThread();
        EventBus.getDefault().register(this);
    }

    public ARVStatisticsConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(ARVStatisticsConfiguration configuration) {
        this.configuration = configuration;
    }

    public StatisticsEvent createEvent(StatisticsEventType type) {
        return new StatisticsEvent(type,configuration.defaultIp, configuration.defaultSerialNumber);
    }

    protected void startUploadThread() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while(running) {
                    cache.save();
                    submit();
                    try {
                        // submitDelay is in seconds; the default 90 gives a 90000 ms pause between
                        // passes.
                        Thread.sleep(configuration.submitDelay * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Set before start so the new thread sees true and enters the loop; destroy clears it so
        // the loop ends at its next check.
        running = true;
        thread.start();
    }

    protected void submit() {
        final List<StatisticsEvent> events = cache.getEarliestEvents(configuration.maxBulkSize);
        if (events.isEmpty()) return;
        JSONArray params = new JSONArray();
        for (int i = 0; i < events.size(); i++) {
            params.add(events.get(i).toJSONObject());
        }
        StatisticsApi.recordBehavior(params).subscribe(new InstaApiSubscriber<RecordBehaviorResultData>() {
            @Override
            public void onApiSuccess(RecordBehaviorResultData resultData) {
                // On failure nothing is removed, so the same batch is sent again on the next pass;
                // removal matches the very objects sent, as the batch holds the cached references.
                cache.removeAll(events);
                cache.save();
            }
        });
    }

    protected boolean isValidEvent(StatisticsEvent event) {
        return !TextUtils.isEmpty(event.getSerialNumber());
    }

    public void record(StatisticsEvent event) {
        if (isValidEvent(event)) {
            cache.add(event);
        }
    }

    public void destroy() {
        Log.i("statistics", "destroy");
        running = false;
        cache.save();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onAirCameraStatusChange(AirCameraStatusChangeEvent event) {
        // -100: camera status changed
        if (event.getEventId() == -100){
            switch (AirCamera.getInstance().getCameraStatus()) {
                case READY:
                    getConfiguration().defaultSerialNumber = AirCamera.getInstance().getCameraInfo().mSerial;
                    break;
                case ABSENT:
                    getConfiguration().defaultSerialNumber = null;
                    break;
            }
        }
    }
}
