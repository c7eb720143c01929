/*
 * Supplies the capture parameters and their allowed values for each capture mode, and stores the
 * chosen resolution and live bitrate in AppValue. A lazily created singleton builds one fixed list
 * of five CaptureParam objects. Modes take parameters by position in that list: 0 latency, 1
 * exposure, 2 resolution, 3 bitrate, 4 purple boundary. getParamsForCaptureMode picks a subset per
 * mode and asks LivePlatformManager for the platform in live mode, while getParamById looks
 * parameters up by their Ids value. It also keeps an isLive flag that CaptureParam_resolution
 * reads when building labels.
 */
package com.melsatra.insta360air.service.camera.params;

import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.live.LivePlatformManager;
import com.melsatra.insta360air.model.camera.Resolution;
import com.melsatra.insta360air.service.camera.device.CaptureMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CameraParamProvider {

    private static CameraParamProvider instance;
    /**
     * Step between neighbouring exposure values in getSupportedExposure.
     */
    public static final float EXPOSURE_INTERVAL = 0.25f;
    private boolean isLive = false;

    public static CameraParamProvider getInstance() {
        if (instance == null) {
            instance = new CameraParamProvider();
        }
        return instance;
    }

    private List<CaptureParam> params;

    /**
     * The insertion order fixes the indices used by the two list methods below, so inserting or
     * reordering here changes which parameters every mode receives.
     */
    private CameraParamProvider() {
        params = new ArrayList();
        params.add(new CaptureParam_latency());
        params.add(new CaptureParam_exposure());
        params.add(new CaptureParam_resolution());
        params.add(new CaptureParam_bitrate());
        params.add(new CaptureParam_purple_boundary());
    }

    public List<CaptureParam> getParamsForCaptureMode(CaptureMode captureMode) {
        List<CaptureParam> list = new ArrayList<>();
        // Photo mode gets latency, exposure and purple boundary; video mode gets exposure,
        // resolution and purple boundary.
        if (captureMode.equals(CaptureMode.TAKE_PHOTO)) {
            list.add(params.get(0));
            list.add(params.get(1));
            list.add(params.get(4));
        } else if (captureMode.equals(CaptureMode.RECORD_VIDEO)) {
            list.add(params.get(1));
            list.add(params.get(2));
            list.add(params.get(4));
        } else {
            // Any other mode, LIVE included, reads the platform from the current live-start event,
            // so that event must exist when this runs.
            int platform = LivePlatformManager.getInstance().getOnLiveStartEvent().getPlatform();
            list = getParamsForLivePlatform(platform);
        }
        return list;
    }

    public List<CaptureParam> getParamsForLivePlatform(int platform) {
        List<CaptureParam> list = new ArrayList<>();

        // Both branches add resolution and bitrate, so every platform value gets the same two
        // parameters.
        if (platform == 0) {
            list.add(params.get(2));
            list.add(params.get(3));
        } else {
            list.add(params.get(2));
            list.add(params.get(3));
        }
        return list;
    }

    /**
     * Linear search comparing ids with equals; paramId must be non-null. Returns null when nothing
     * matches, as for white balance or HDR ids, which are not in the list. The unchecked cast
     * means a wrong T surfaces only where the result is used.
     */
    public <T extends CaptureParam> T getParamById(Integer paramId) {
        for (CaptureParam param : params) {
            if (paramId.equals(param.getId())) {
                return (T) param;
            }
        }
        return null;
    }

    //////  CaptureParam_latency //////

    public List<Integer> getSupportedLatency() {
        // Offered timer values in order; 0 is the default from getDefaultLatency, and
        // CaptureParam_latency shows it with the close string instead of a number.
        return Arrays.asList(0, 3, 5, 10, 15, 20, 25, 30);
    }

    public Integer getDefaultLatency() {
        return 0;
    }

    //////  CaptureParam_exposure //////

    public List<Float> getSupportedExposure() {
        List<Float> values = new ArrayList<>();
        // Example: i = -10 gives -2.5, i = 0 gives 0.0 and i = 10 gives 2.5, so the list holds 21
        // values.
        for (int i = -10; i <= 10; i++) {
            values.add(i * EXPOSURE_INTERVAL);
        }
        return values;
    }

    public Float getDefaultExposure() {
        return 0f;
    }

    //////  CaptureParam_resolution //////

    public List<Resolution> getSupportedRecordResolution() {
        // Recording offers 3K, while getSupportedLiveResolution below stops at P1280.
        return Arrays.asList(new Resolution[]{Resolution.P960, Resolution.P1280, Resolution.P3K});
    }

    public List<Resolution> getSupportedLiveResolution() {
        return Arrays.asList(new Resolution[]{Resolution.P960, Resolution.P1280});
    }

    public Resolution getCurrentResolution() {
        // Unlike getCurrentSaveResolution, no default is applied here; the stored text goes to
        // Resolution.parse as is.
        String resolution = AppValue.get("CAMERA_RESOLUTION");
        return Resolution.parse(resolution);
    }

    public Resolution getCurrentSaveResolution() {
        String resolution = AppValue.get("CAMERA_SAVE_RESOLUTION");
        // Falls back to P960 when nothing has been saved yet.
        return (resolution == null) ? Resolution.P960 : Resolution.parse(resolution);
    }

    public void setCurrentResolution(Resolution resolution) {
        AppValue.set("CAMERA_RESOLUTION", resolution.toString());
        // The save key never receives 3K. Example: setting P1280 and then P3K leaves the current
        // resolution at P3K while the save resolution stays P1280.
        if (!resolution.equals(Resolution.P3K)) {
            AppValue.set("CAMERA_SAVE_RESOLUTION", resolution.toString());
        }
    }

    //////  CaptureParam_bitrate //////
    public List<Integer> getSupportedLiveBitrate() {
        // Offered live bitrates; CaptureParam_bitrate shows each with an M suffix, such as 4 as
        // 4M.
        return Arrays.asList(1, 2, 3, 4, 6);
    }

    public Integer getDefaultLiveBitrate() {
        // Returns the last stored bitrate, or 2 when none has been stored.
        return AppValue.getAsInt("CAMERA_BIT_RATE", 2);
    }

    public void setCurrentLiveBitrate(Integer bitrate) {
        AppValue.setAsInt("CAMERA_BIT_RATE", bitrate);
    }


    public boolean isLive() {
        return isLive;
    }

    public void setLive(boolean isLive) {
        this.isLive = isLive;
    }
}
