/*
 * Keeps the capture settings for each CaptureMode in a lazily created singleton, backed mostly by
 * AppValue under fixed string keys. Each getter falls back to a default when its key is unset, and
 * each setter ignores modes the setting does not apply to. The livePlatform argument changes the
 * live options: for platform 2, resolution is fixed at CAPTURE_720P and bitrate at 2, and both are
 * left out of the setting list. For platform 1 while paused, only resolution is left out.
 * Exposure, the live animation rectangles and the source view size are kept only in memory.
 */
package com.melsatra.insta360air.service;

import android.graphics.Rect;

import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.camera.setting.CaptureResolution;
import com.melsatra.insta360air.service.camera.setting.CaptureSetting;
import com.melsatra.insta360air.service.camera.stylefilter.StyleFilter;
import com.melsatra.insta360air.service.camera.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360air.util.SystemUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AirCaptureManager {

    private static final Logger slogger = Logger.getLogger(AirCaptureManager.class);

    public enum CaptureMode {
        CAPTURE,
        RECORD,
        LIVE,
        LIVE_ANIMATION
    }

    /**
     * Created on the first getInstance call and reused after that; the null check and the
     * assignment take no lock.
     */
    private static AirCaptureManager instance;

    /**
     * Kept only in memory, unlike the AppValue-backed settings, so it starts at 0 again whenever
     * the process restarts.
     */
    private int mExposure = 0;
    /**
     * The two rectangles are separate slots chosen by the isFullScreenLiveAnimation flag; each
     * stays null until it is set.
     */
    private Rect mFullScreenLiveAnimationRectangle;
    private Rect mCaptureWindowAreaLiveAnimationRectangle;

    /**
     * Stores the caller's array reference as given; getSourceViewSize returns that same array.
     */
    private int[] mSourceViewSize;

    private AirCaptureManager() {
    }

    public static AirCaptureManager getInstance() {
        if (instance == null) {
            instance = new AirCaptureManager();
        }
        return instance;
    }

    /**
     * CAPTURE and RECORD share one stored flag. The live modes always report false, and
     * setPanoramaViewVisible ignores them.
     */
    public boolean isPanoramaViewVisible(CaptureMode captureMode) {
        boolean visible = false;
        switch (captureMode) {
            case CAPTURE:
            case RECORD: {
                visible = AppValue.getAsBoolean("panorama_view_visible", false);
                break;
            }
        }
        return visible;
    }

    public void setPanoramaViewVisible(CaptureMode captureMode, boolean visible) {
        switch (captureMode) {
            case CAPTURE:
            case RECORD: {
                AppValue.setAsBoolean("panorama_view_visible", visible);
                break;
            }
        }
    }

    /**
     * For example, LIVE with livePlatform 0 gives [RESOLUTION, BITRATE, EXPOSURE]. With platform 1
     * and isPaused it gives [BITRATE, EXPOSURE], and with platform 2 only [EXPOSURE].
     * LIVE_ANIMATION gives the same lists with PURPLE appended. The default branch is reached by
     * none of the four constants.
     */
    public List<CaptureSetting> getSupportedCaptureSettingList(CaptureMode captureMode, int livePlatform, boolean isPaused) {
        List<CaptureSetting> settingList = new ArrayList<>();
        switch (captureMode) {
            case CAPTURE: {
                settingList.add(CaptureSetting.LATENCY);
                settingList.add(CaptureSetting.EXPOSURE);
                settingList.add(CaptureSetting.PURPLE);
                break;
            }

            case RECORD: {
                settingList.add(CaptureSetting.RESOLUTION);
                settingList.add(CaptureSetting.EXPOSURE);
                settingList.add(CaptureSetting.PURPLE);
                break;
            }

            case LIVE: {
                if (livePlatform != 2) {
                    if (!(livePlatform == 1 && isPaused)) {
                        settingList.add(CaptureSetting.RESOLUTION);
                    }
                    settingList.add(CaptureSetting.BITRATE);
                }
                settingList.add(CaptureSetting.EXPOSURE);
                break;
            }

            case LIVE_ANIMATION: {
                if (livePlatform != 2) {
                    if (!(livePlatform == 1 && isPaused)) {
                        settingList.add(CaptureSetting.RESOLUTION);
                    }
                    settingList.add(CaptureSetting.BITRATE);
                }
                settingList.add(CaptureSetting.EXPOSURE);
                settingList.add(CaptureSetting.PURPLE);
                break;
            }

            default: {
                settingList = null;
            }
        }
        return settingList;
    }

    /**
     * CAPTURE gets null because it has no resolution choice. The lists come from Arrays.asList, so
     * they are fixed-size and callers cannot add or remove entries.
     */
    public List<CaptureResolution> getSupportedCaptureResolutionList(CaptureMode captureMode, int livePlatform) {
        List<CaptureResolution> resolutionList;
        switch (captureMode) {
            case RECORD: {
                resolutionList = Arrays.asList(
                                                CaptureResolution.CAPTURE_960P,
                                                CaptureResolution.CAPTURE_1280P,
                                                CaptureResolution.CAPTURE_3K);
                break;
            }
            case LIVE: {
                // Platform 0 gets all four resolutions. Any other platform gets 960P and 1280P in
                // LIVE; in LIVE_ANIMATION it also gets 720P.
                if (livePlatform == 0) {
                    resolutionList = Arrays.asList(
                                                    CaptureResolution.CAPTURE_720P,
                                                    CaptureResolution.CAPTURE_960P,
                                                    CaptureResolution.CAPTURE_1280P,
                                                    CaptureResolution.CAPTURE_3K);
                } else {
                    resolutionList = Arrays.asList(
                                                    CaptureResolution.CAPTURE_960P,
                                                    CaptureResolution.CAPTURE_1280P );
                }
                break;
            }
            case LIVE_ANIMATION: {
                if (livePlatform == 0) {
                    resolutionList = Arrays.asList(
                                                    CaptureResolution.CAPTURE_720P,
                                                    CaptureResolution.CAPTURE_960P,
                                                    CaptureResolution.CAPTURE_1280P,
                                                    CaptureResolution.CAPTURE_3K);
                } else {
                    resolutionList = Arrays.asList(
                                                    CaptureResolution.CAPTURE_720P,
                                                    CaptureResolution.CAPTURE_960P,
                                                    CaptureResolution.CAPTURE_1280P);
                }
                break;
            }
            default: {
                resolutionList = null;
            }
        }
        return resolutionList;
    }

    /**
     * In the live modes, platform 2 returns CAPTURE_720P without reading storage. Otherwise the
     * stored constant name is parsed with valueOf, and a name that is not a constant makes valueOf
     * throw IllegalArgumentException. An unset key, or CAPTURE mode (which reads no key), gives
     * CAPTURE_960P.
     */
    public CaptureResolution getCaptureResolution(CaptureMode captureMode, int livePlatform) {
        String text = null;
        switch (captureMode) {
            case RECORD: {
                text = AppValue.get("capture_resolution_record");
                break;
            }
            case LIVE: {
                if (livePlatform == 2) {
                    return CaptureResolution.CAPTURE_720P;
                }
                text = AppValue.get("capture_resolution_live");
                break;
            }
            case LIVE_ANIMATION: {
                if (livePlatform == 2) {
                    return CaptureResolution.CAPTURE_720P;
                }
                text = AppValue.get("capture_resolution_live_animation");
                break;
            }
        }
        return text != null ? CaptureResolution.valueOf(text) : CaptureResolution.CAPTURE_960P;
    }

    /**
     * Saves the constant name, which getCaptureResolution parses back; CAPTURE is ignored because
     * it has no stored resolution.
     */
    public void setCaptureResolution(CaptureMode captureMode, CaptureResolution captureResolution) {
        switch (captureMode) {
            case RECORD: {
                AppValue.set("capture_resolution_record", captureResolution.name());
                break;
            }
            case LIVE: {
                AppValue.set("capture_resolution_live", captureResolution.name());
                break;
            }
            case LIVE_ANIMATION: {
                AppValue.set("capture_resolution_live_animation", captureResolution.name());
                break;
            }
        }
    }

    /**
     * Only the live modes offer a bitrate; other modes get null. getBitrate's stored default of 1
     * is the first entry.
     */
    public List<Integer> getSupportedBitrateList(CaptureMode captureMode) {
        List<Integer> bitRateList;
        switch (captureMode) {
            case LIVE:
            case LIVE_ANIMATION: {
                bitRateList = Arrays.asList(1, 2, 3, 4, 5, 6, 8);
                break;
            }
            default: {
                bitRateList = null;
            }
        }
        return bitRateList;
    }

    /**
     * In the live modes, platform 2 is fixed at 2, and any other platform reads the stored value
     * with 1 as the default. CAPTURE and RECORD return -1 because bitRate is never assigned for
     * them.
     */
    public int getBitrate(CaptureMode captureMode, int livePlatform) {
        int bitRate = -1;
        switch (captureMode) {
            case LIVE: {
                if (livePlatform == 2) {
                    return 2;
                }
                bitRate = AppValue.getAsInt("bitrate_live", 1);
                break;
            }
            case LIVE_ANIMATION: {
                if (livePlatform == 2) {
                    return 2;
                }
                bitRate = AppValue.getAsInt("bitrate_live_animation", 1);
                break;
            }
        }
        return bitRate;
    }

    /**
     * LIVE and LIVE_ANIMATION keep separate stored bitrates; other modes are ignored.
     */
    public void setBitrate(CaptureMode captureMode, int bitRate) {
        switch (captureMode) {
            case LIVE: {
                AppValue.setAsInt("bitrate_live", bitRate);
                break;
            }
            case LIVE_ANIMATION: {
                AppValue.setAsInt("bitrate_live_animation", bitRate);
                break;
            }
        }
    }

    /**
     * getLatency's default of 0 is the first entry here. The setting is shared by every mode,
     * since it has no captureMode parameter.
     */
    public List<Integer> getSupportedLatencyList() {
        return Arrays.asList(0, 3, 5, 10, 15, 20, 25, 30);
    }

    public int getLatency() {
        return AppValue.getAsInt("latency_capture", 0);
    }

    public void setLatency(int latency) {
        AppValue.setAsInt("latency_capture", latency);
    }

    /**
     * The anti-shake and purple-removal flags are stored under one general key each, so every mode
     * shares them.
     */
    public boolean isAntiShakeEnabled() {
        return AppValue.getAsBoolean("antishake_general", false);
    }

    public void setAntiShakeEnabled(boolean antiShakeEnabled) {
        AppValue.setAsBoolean("antishake_general", antiShakeEnabled);
    }

    public boolean isRemovePurpleEnabled() {
        return AppValue.getAsBoolean("remove_purple_general", false);
    }

    public void setRemovePurpleEnabled(boolean removePurpleEnabled) {
        AppValue.setAsBoolean("remove_purple_general", removePurpleEnabled);
    }

    /**
     * Builds 21 values in steps of 0.25 by multiplying i by 0.25f: i = -10 gives -2.5, i = 0 gives
     * 0 and i = 10 gives 2.5.
     */
    public List<Float> getSupportedExposureList() {
        List<Float> exposureList = new ArrayList<>();
        for (int i = -10; i <= 10; i++) {
            exposureList.add(i * 0.25f);
        }
        return exposureList;
    }

    public int getExposure() {
        return mExposure;
    }

    public void setExposure(int exposure) {
        this.mExposure = exposure;
    }

    /**
     * Only CAPTURE and RECORD have style filters. Other modes get a new empty ArrayList rather
     * than null, so callers can iterate without a check.
     */
    public List<StyleFilter> getSupportedStyleFilterList(CaptureMode captureMode) {
        List<StyleFilter> supportedStyleFilterList;
        switch (captureMode) {
            case CAPTURE:
            case RECORD: {
                supportedStyleFilterList = SystemUtils.getSupportedStyleFilterList();
                break;
            }
            default: {
                supportedStyleFilterList = new ArrayList<>();
                break;
            }
        }
        return supportedStyleFilterList;
    }

    /**
     * An unset key becomes "" so equals never receives null. When no supported filter has the
     * saved name, or the mode is a live one, control drops out of the switch and the original
     * filter is returned.
     */
    public StyleFilter getStyleFilter(CaptureMode captureMode) {
        switch (captureMode) {
            case CAPTURE:
            case RECORD: {
                String savedName = AppValue.get("style_filter_general");
                if (savedName == null) {
                    savedName = "";
                }
                List<StyleFilter> supportedList = getSupportedStyleFilterList(captureMode);
                for (StyleFilter filter : supportedList) {
                    if (filter.getSaveName().equals(savedName)) {
                        return filter;
                    }
                }
            }
        }
        return StyleFilterOriginal.getInstance();
    }

    /**
     * Saves the filter's save name, which getStyleFilter later matches against the supported list.
     */
    public void setStyleFilter(CaptureMode captureMode, StyleFilter styleFilter) {
        switch (captureMode) {
            case CAPTURE:
            case RECORD: {
                AppValue.set("style_filter_general", styleFilter.getSaveName());
                break;
            }
        }
    }

    /**
     * Like the style filters, only CAPTURE and RECORD have levels; the live modes get an empty
     * list.
     */
    public List<Integer> getSupportedBeautyFilterLevelList(CaptureMode captureMode) {
        List<Integer> supportedLevelList;
        switch (captureMode) {
            case CAPTURE:
            case RECORD: {
                supportedLevelList = SystemUtils.getSupportedBeautyFilterLevelList();
                break;
            }
            default: {
                supportedLevelList = new ArrayList<>();
                break;
            }
        }
        return supportedLevelList;
    }

    /**
     * CAPTURE and RECORD share one stored level, defaulting to 0; the live modes always get 0.
     */
    public int getBeautyFilterLevel(CaptureMode captureMode) {
        int level = 0;
        switch (captureMode) {
            case CAPTURE:
            case RECORD: {
                level = AppValue.getAsInt("beauty_filter_general", 0);
                break;
            }
        }
        return level;
    }

    public void setBeautyFilterLevel(CaptureMode captureMode, int level) {
        switch (captureMode) {
            case CAPTURE:
            case RECORD: {
                AppValue.setAsInt("beauty_filter_general", level);
                break;
            }
        }
    }

    /**
     * True for every mode except LIVE, including LIVE_ANIMATION.
     */
    public boolean needLogo(CaptureMode captureMode) {
        return captureMode != CaptureMode.LIVE;
    }

    /**
     * The flag chooses which slot is replaced; the other slot is left as it was.
     */
    public void setLiveAnimationRectangle(boolean isFullScreenLiveAnimation, Rect rectangle) {
        if (isFullScreenLiveAnimation) {
            mFullScreenLiveAnimationRectangle = rectangle;
        } else {
            mCaptureWindowAreaLiveAnimationRectangle = rectangle;
        }
    }

    public Rect getLiveAnimationRectangle(boolean isFullScreenLiveAnimation) {
        return isFullScreenLiveAnimation ? mFullScreenLiveAnimationRectangle : mCaptureWindowAreaLiveAnimationRectangle;
    }

    public int[] getSourceViewSize() {
        return mSourceViewSize;
    }

    public void setSourceViewSize(int[] sourceViewSize) {
        this.mSourceViewSize = sourceViewSize;
    }
}
