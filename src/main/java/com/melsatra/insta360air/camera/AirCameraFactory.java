/*
 * Builds a ready AirCamera in three steps. It creates the camera and wraps it in a MiniCamera
 * whose handler runs on the calling thread's looper, or on the main looper when that thread has
 * none. It then picks a power line frequency code from the stored location's country and
 * initialises the camera with both. The factory is a lazily created singleton with no locking.
 */
package com.melsatra.insta360air.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melsatra.insta360air.model.Location;
import com.melsatra.insta360air.service.meta.LocationManager;
import com.melsatra.minicamera.MiniCamera;

import java.util.Arrays;
import java.util.List;

public class AirCameraFactory {

    private static AirCameraFactory instance;

    public static AirCameraFactory getInstance() {
        if (instance == null) {
            instance = new AirCameraFactory();
        }
        return instance;
    }

    public AirCamera build(Context context) {
        AirCamera airCamera = AirCamera.create(context);

        Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        MiniCamera miniCamera = new MiniCamera(context, airCamera.getRendererFactory(), airCamera, handler);

        int powerLineFrequency = getProperPowerLineFrequency();

        airCamera.init(miniCamera, powerLineFrequency);
        return airCamera;
    }

    // 使用 60Hz 电网的地区返回 2, 其余返回 1
    private int getProperPowerLineFrequency() {
        // The match is exact string equality against the country name stored in Location.
        List<String> country60Contains = Arrays.asList(new String[]{"美国", "加拿大", "台湾", "韩国"});
        Location location = LocationManager.getInstance().getLocation();
        if (location == null)
            return 1;

        return country60Contains.contains(location.getCountry()) ?
                2 : 1;
    }

}
