/*
 * Starts an asynchronous remux of a video file into an MP4 container. The outcome is reported on
 * the default EventBus as a ConvertFormatEvent carrying the caller's eventId, so subscribers can
 * match it to their request. For panoramic input, the output is also tagged with an
 * equirectangular stereo type and a mono spherical projection. The ReMuxer is returned so the
 * caller keeps a handle on the running job.
 */
package com.melsatra.insta360air.util;

import com.melsatra.arcompose.ReMuxer;
import com.melsatra.insta360air.event.ConvertFormatEvent;
import com.melsatra.insta360air.log.Logger;

import org.greenrobot.eventbus.EventBus;

public class Mp4FormatConvertUtil {

    private static final Logger sLogger = Logger.getLogger(Mp4FormatConvertUtil.class);

    public static ReMuxer convertFormat(final int eventId, final String formatSourcePath, final String formatTargetPath, boolean isPano) {
        ReMuxer reMuxer = new ReMuxer();
        reMuxer.setInputFile(formatSourcePath);
        reMuxer.setOutputFile(formatTargetPath);
        reMuxer.setOutputFormat("mp4");
        if (isPano) {
            reMuxer.setOutputStereoType("equirectangular");
            reMuxer.setOutputSphericalProjection("mono");
        }
        // Error posts code 19000 and cancel posts 19001, each with value1 attached; end of stream
        // posts 0. Progress is only logged.
        reMuxer.setStateCallback(new ReMuxer.StateCallback() {
            @Override
            public void onState(int state, int value1, int value2) {
                if (state == ReMuxer.StateError) {
                    sLogger.i("ReMuxer error: " + value1);
                    ConvertFormatEvent event = new ConvertFormatEvent(eventId);
                    event.setErrorCode(19000);
                    event.setError(value1);
                    EventBus.getDefault().post(event);
                } else if (state == ReMuxer.StateEos) {
                    sLogger.i("ReMuxer end");
                    ConvertFormatEvent event = new ConvertFormatEvent(eventId);
                    event.setErrorCode(0);
                    EventBus.getDefault().post(event);
                } else if (state == 3) {
                    // progress update, value1 is the percentage
                    sLogger.i("ReMuxer progress: " + value1 + "%");
                } else if (state == ReMuxer.StateCanceled) {
                    sLogger.i("ReMuxer canceled");
                    ConvertFormatEvent event = new ConvertFormatEvent(eventId);
                    event.setErrorCode(19001);
                    event.setError(value1);
                    EventBus.getDefault().post(event);
                }
            }
        });

        int retv = reMuxer.remuxAsync();
        // A nonzero start code releases the instance before it is returned.
        if (retv != 0) {
            sLogger.i("remuxer start failed: " + retv);
            reMuxer.release();
        }

        return reMuxer;
    }
}
