/*
 * Keeps the user location in one shared instance and persists it as JSON under the USER_LOCATION
 * app value. The first getInstance call loads any stored location, and setLocation writes each new
 * one back.
 */
package com.melsatra.insta360air.service.meta;

import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.Location;

public class LocationManager {

    public static final Logger logger = Logger.getLogger(LocationManager.class);
    private static LocationManager instance;

    private Location location;

    public static LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
            instance.init();
        }
        return instance;
    }

    private void init() {
        String str = AppValue.get("USER_LOCATION");
        // With no stored value, location stays null until setLocation is called.
        if (str != null) {
            location = Location.parse(str);
            logger.d("location", location.getCountry());
            logger.d("location", location.getProvince());
            logger.d("location", location.getCity());
        }
    }

    public com.melsatra.insta360air.model.Location getLocation() {
        return location;
    }

    /**
     * location must be non-null, since it is serialized right away.
     */
    public void setLocation(com.melsatra.insta360air.model.Location location) {
        this.location = location;

        AppValue.set("USER_LOCATION", location.toJSONString());
    }

}
