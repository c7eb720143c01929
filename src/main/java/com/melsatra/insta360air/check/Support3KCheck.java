/*
 * Fetches the remote list of devices that support 3K and caches it in AppValue under SUPPORT_3K.
 * getInstance hands out one lazily created shared object, and check starts loadRemote only on its
 * first call. A list that differs from the stored JSON text is saved and announced by posting a
 * Support3kListChangeEvent on the default EventBus.
 */
package com.melsatra.insta360air.check;

import com.alibaba.fastjson.JSONArray;
import com.melsatra.insta360air.api.apiresult.device.Compatibility3kResultData;
import com.melsatra.insta360air.api.packapi.DeviceApi;
import com.melsatra.insta360air.api.support.InstaApiSubscriber;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.event.Support3kListChangeEvent;
import com.melsatra.insta360air.log.Logger;

import org.greenrobot.eventbus.EventBus;

public class Support3KCheck {

    private static Logger logger = Logger.getLogger(Support3KCheck.class);
    private static Support3KCheck instance;
    private boolean checked;

    /**
     * Serializes a one-element JSON array whose single element is an empty string.
     */
    public static String getDefaultCompatibleDevicesInfo() {
        JSONArray defaultValue = new JSONArray();
        defaultValue.add("");
        return defaultValue.toJSONString();
    }

    public static Support3KCheck getInstance() {
        // Created on first use; later calls return the same object, so the checked flag is shared
        // by all callers.
        if (instance == null) {
            instance = new Support3KCheck();
        }

        return instance;
    }

    public void check() {

        if (!checked) {
            // The flag is set before the request starts, so a failed request is not retried by
            // later calls.
            checked = true;
            loadRemote();
        }
    }

    private void loadRemote() {
        DeviceApi.compatibility_3k().subscribe(new InstaApiSubscriber<Compatibility3kResultData>() {
            @Override
            public void onApiSuccess(Compatibility3kResultData resultData) {

                JSONArray devices = resultData.devices;

                logger.d("compatibility_3k",String.valueOf(devices));

                // Stores and posts only when the list is non-null, serializes to non-empty text,
                // and nothing is stored yet or the stored text differs; an unchanged list posts no
                // event.
                if (devices != null && !devices.toJSONString().equals("") &&
                        ((AppValue.get("SUPPORT_3K") == null || ((AppValue.get("SUPPORT_3K") != null) && (!AppValue.get("SUPPORT_3K").equals(devices.toJSONString())))))) {
                    AppValue.set("SUPPORT_3K", devices.toJSONString());

                    EventBus.getDefault().post(new Support3kListChangeEvent());
                }
            }

            @Override
            public void onError(Throwable e) {
                    // Failures are only logged, and the stored list stays as it was.
                    logger.d("compatibility_3k error",e.getMessage());
                 e.printStackTrace();
            }
        });
    }

}
