package com.melsatra.insta360air.service.share.target;

import com.melsatra.insta360air.event.AirExportProgressEvent;
import com.melsatra.insta360air.event.AirExportResultEvent;
import com.melsatra.insta360air.event.AirShareProgressEvent;
import com.melsatra.insta360air.event.AirShareResultEvent;
import com.melsatra.insta360air.event.AirShareTargetExportResultEvent;
import com.melsatra.insta360air.event.AirShareTargetOverAllProgressEvent;
import com.melsatra.insta360air.event.AirShareTargetShareResultEvent;
import com.melsatra.insta360air.service.share.ExportParams;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * While one export or one share of the multi-target flow runs under an event id, turns the export
 * manager's per-file events and the targets' share events of that id into the AirShareTarget*
 * events the share screen waits for, the progress mapped into its part of the bar. It leaves the
 * bus with the result.
 */
public class ShareTargetRelay {

    private final int mEventId;
    private final int mProgressFrom;
    private final int mProgressTo;
    private final ExportParams mExportParams;

    /**
     * progressFrom and progressTo bound the part of the share screen's bar this relay fills.
     */
    ShareTargetRelay(int eventId, int progressFrom, int progressTo, ExportParams exportParams) {
        mEventId = eventId;
        mProgressFrom = progressFrom;
        mProgressTo = progressTo;
        mExportParams = exportParams;
    }

    int getEventId() {
        return mEventId;
    }

    /**
     * Events of this id posted before registering are not seen.
     */
    void start() {
        EventBus.getDefault().register(this);
    }

    /**
     * A result already unregisters; the check makes a further call do nothing.
     */
    void stop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onAirExportProgressEvent(AirExportProgressEvent event) {
        if (event.getEventId() == mEventId) {
            // Progress is spread over all files: file 1 of 4 at 50 gives (1 + 0.5) / 4 = 0.375 of
            // the slice.
            postProgress((event.getItemIndex() + event.getProgress() / 100f) / event.getExportParams().length);
        }
    }

    /**
     * Each file ends with one event; the set ends with the last file or the first failure.
     */
    @Subscribe
    public void onAirExportResultEvent(AirExportResultEvent event) {
        if (event.getEventId() != mEventId) {
            return;
        }
        int count = event.getExportParams().length;
        // A success before the last file only moves the bar to that file's end, e.g. file 0 of 3
        // gives 1/3. The last success or any error ends the relay.
        if (event.getErrorCode() == 0 && event.getItemIndex() < count - 1) {
            postProgress((event.getItemIndex() + 1f) / count);
            return;
        }
        // Unregister before posting, so that no later event of this id reaches the relay.
        stop();
        AirShareTargetExportResultEvent resultEvent = new AirShareTargetExportResultEvent(mEventId);
        resultEvent.setErrorCode(event.getErrorCode());
        resultEvent.setError(event.getError());
        resultEvent.setExportParams(mExportParams);
        EventBus.getDefault().post(resultEvent);
    }

    @Subscribe
    public void onAirShareProgressEvent(AirShareProgressEvent event) {
        if (event.getEventId() == mEventId) {
            // Taken as a fraction of the slice, where 1 means done.
            postProgress(event.getProgress());
        }
    }

    @Subscribe
    public void onAirShareResultEvent(AirShareResultEvent event) {
        if (event.getEventId() != mEventId) {
            return;
        }
        stop();
        AirShareTargetShareResultEvent resultEvent = new AirShareTargetShareResultEvent(mEventId);
        resultEvent.setErrorCode(event.getErrorCode());
        resultEvent.setError(event.getError());
        EventBus.getDefault().post(resultEvent);
    }

    private void postProgress(float fraction) {
        AirShareTargetOverAllProgressEvent progressEvent = new AirShareTargetOverAllProgressEvent(mEventId);
        // With a slice of 40 to 80 at 0.375, this gives 40 + (int) (40 * 0.375) = 55; the cast
        // truncates.
        progressEvent.setProgress(mProgressFrom + (int) ((mProgressTo - mProgressFrom) * fraction));
        EventBus.getDefault().post(progressEvent);
    }
}
