/*
 * Caches the latest GPS and network location fixes so that other code can ask for a current
 * location without waiting. registerLocation checks permissions, builds one listener shared by
 * both providers, seeds each enabled provider's last known fix and requests updates. The listener
 * keeps each provider's fix fresh, subscribes again when a provider is switched on and clears its
 * fix when it is switched off. getCurrentLocation prefers the GPS fix to the network fix and
 * returns null when neither is held. unregisterLocation stops updates but keeps the cached fixes.
 */
package com.melsatra.insta360air.service;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.log.Logger;

import permissions.dispatcher.PermissionUtils;

public class AirLocationManager {

    private static final Logger logger = Logger.getLogger(AirLocationManager.class);

    private static AirLocationManager instance;

    private AirApplication mAirApplication;

    // 定位部分
    private Location mLastGpslocation; // 最新的Gps定位
    private Location mLastNetworklocation; // 最新的基站定位
    private LocationManager mLocationManager;
    private LocationListener mLocationListener;

    private AirLocationManager() {
        this.mAirApplication = Singleton.get(AirApplication.class);
    }

    public static AirLocationManager getInstance() {
        if (instance == null) {
            instance = new AirLocationManager();
        }
        return instance;
    }

    /**
     * 注册监听位置变化
     */
    @SuppressWarnings({"MissingPermission"})
    public void registerLocation() {
        // 如果没有打开Gps或者基站权限，不进行地点定位
        if (!PermissionUtils.hasSelfPermissions(mAirApplication, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Returns unless both fine and coarse location permissions are granted. The manager
            // and listener stay null in that case, so a later unregisterLocation does nothing.
            logger.d("AirLocationManager is has't Location Permissions");
            return;
        }

        // 监听需要的信息
        mLocationListener = new LocationListener() {
            // 位置信息变化时触发
            @Override
            public void onLocationChanged(Location location) {
                // One listener serves both providers, so each fix is routed by its provider name.
                // Fixes from any other provider are ignored.
                if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                    logger.d("update gps location " + mLastGpslocation);
                    mLastGpslocation = location;
                }
                if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
                    logger.d("update network location " + mLastNetworklocation);
                    mLastNetworklocation = location;
                }
            }

            // 定位提供者状态变化时触发
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                switch (status) {
                    // GPS状态为可见时
                    case LocationProvider.AVAILABLE:
                        logger.d("当前GPS状态为可见状态");
                        break;
                    // GPS状态为服务区外时
                    case LocationProvider.OUT_OF_SERVICE:
                        logger.d("当前GPS状态为服务区外状态");
                        break;
                    // GPS状态为暂停服务时
                    case LocationProvider.TEMPORARILY_UNAVAILABLE:
                        logger.d("当前GPS状态为暂停服务状态");
                        break;
                }
            }

            // 定位提供者开启时触发
            @Override
            public void onProviderEnabled(String provider) {
                // Seeds the fix from the provider's last known location and subscribes again. This
                // relies on mLocationManager, which registerLocation assigns before any update
                // request.
                if (provider.equals(LocationManager.GPS_PROVIDER)) {
                    logger.d("gps provider enabled");
                    mLastGpslocation = getLastLocation(provider);
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10, 0, mLocationListener);
                }
                if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
                    logger.d("network provider enabled");
                    mLastNetworklocation = getLastLocation(provider);
                    mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10, 0, mLocationListener);
                }
            }

            // 定位提供者禁用时触发
            @Override
            public void onProviderDisabled(String provider) {
                if (provider.equals(LocationManager.GPS_PROVIDER)) {
                    logger.d("gps provider disabled");
                    // Clearing the fix makes getCurrentLocation fall back to the network fix, or
                    // null, instead of returning a GPS position from before the provider was
                    // turned off.
                    mLastGpslocation = null;
                }
                if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
                    logger.d("network provider disabled");
                    mLastNetworklocation = null;
                }
            }
        };

        // Must be assigned before getLastLocation is called, because that method reads this field
        // rather than taking a manager as an argument.
        mLocationManager = (LocationManager) mAirApplication.getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) { // 如果Gps处于打开状态
            logger.d("get last gps location " + mLastGpslocation);
            mLastGpslocation = getLastLocation(LocationManager.GPS_PROVIDER);
            // A minTime of 10 ms and a minDistance of 0 ask for every update the provider
            // produces. Only providers enabled at this moment are subscribed here; the others join
            // later through onProviderEnabled.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10, 0, mLocationListener);
        }
        if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) { // 如果基站定位处于打开状态
            logger.d("get last network location " + mLastNetworklocation);
            mLastNetworklocation = getLastLocation(LocationManager.NETWORK_PROVIDER);
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10, 0, mLocationListener);
        }
    }

    /**
     * 取消监听位置变化
     */
    public void unregisterLocation() {
        // Guarded by the manager being non-null, so a call without a prior successful
        // registration, or a second call, does nothing. Both fields are nulled so that the next
        // registerLocation starts fresh.
        if (PermissionUtils.hasSelfPermissions(mAirApplication, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION) && mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
            mLocationManager = null;
            mLocationListener = null;
        }
    }

    /**
     * 获取当前位置信息 优先级为 mLastGpslocation > mLastNetworklocation > null
     *
     * @return Location(可能为null)
     */
    public Location getCurrentLocation() {
        Location result = null;
        // Example: while only a network fix is held, that fix is returned. Once any GPS fix
        // arrives, it wins regardless of which fix is newer.
        if (mLastGpslocation != null) {
            logger.d("return gps location " + mLastGpslocation);
            result = mLastGpslocation;
        } else if (mLastNetworklocation != null) {
            logger.d("return network location " + mLastNetworklocation);
            result = mLastNetworklocation;
        } else {
            logger.d("return no location");
        }
        return result;
    }

    /**
     * 获取指定定位提供者最后已知的位置
     *
     * @return 最后已知的位置，没有定位权限时为null
     */
    @SuppressWarnings({"MissingPermission"})
    private Location getLastLocation(String providerString) {
        Location location = null;
        // 如果没有打开Gps或者基站权限，不进行地点定位
        if (PermissionUtils.hasSelfPermissions(mAirApplication, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Reads mLocationManager, so this works only after registerLocation has assigned it.
            // getLastKnownLocation returns null when the provider has no cached fix.
            LocationManager locationManager = mLocationManager;
            location = locationManager.getLastKnownLocation(providerString);
        }
        return location;
    }
}
