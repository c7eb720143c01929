/*
 * Runs the main-process startup steps that AirApplication.onCreate triggers through doInit. On
 * first install, detected by a missing INIT_ON_INSTALL value, it seeds default settings. It fills
 * in a storage location when none is stored, then sets up crash reporting, analytics and the image
 * fetcher inline, and hands share platform setup to ThreadKit. The steps are protected methods, so
 * a subclass can replace any of them.
 */
package com.melsatra.insta360air.app;

import android.app.Application;

import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.check.helper.CompatibilityChecker;
import com.melsatra.insta360air.service.AirLanguageManager;
import com.melsatra.insta360air.service.meta.WebPageManager;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.util.ThreadKit;
import com.tencent.bugly.crashreport.CrashReport;

public class AppInitializer {

    protected Application application;

    public AppInitializer(Application application) {
        this.application = application;
    }

    public void doInit() {
        // initAppValueOnInstall writes INIT_ON_INSTALL first, so this branch runs once until the
        // stored preferences are cleared.
        if (AppValue.isEmpty(AppValue.KEY.INIT_ON_INSTALL)) {
            initAppValueOnInstall();
        }

        // Written only when unset, so a stored choice survives. The default comes from
        // SystemUtils.isDefaultSystemStorageInternal.
        if (AppValue.get(AppValue.KEY.SETTING_STORAGE_LOCATION) == null) {
            AppValue.set(AppValue.KEY.SETTING_STORAGE_LOCATION, SystemUtils.isDefaultSystemStorageInternal()
                    ? "INTERNAL_STORAGE"
                    : "EXTERNAL_STORAGE");
        }

        initComponents();
        // asyncInit is handed to ThreadKit.run rather than called inline.
        ThreadKit.run(new Runnable() {
            @Override
            public void run() {
                asyncInit();
            }
        });
    }

    // Initial the AppValue setting values on first install
    protected void initAppValueOnInstall() {
        // setNotEmpty stores "SET". AppValue.isEmpty only tests whether a value exists, not what
        // it is.
        AppValue.setNotEmpty(AppValue.KEY.INIT_ON_INSTALL);
        AppValue.setNotEmpty(AppValue.KEY.SETTING_AUTO_STOP);
        AppValue.setNotEmpty(AppValue.KEY.SETTING_ORIENTATION_FIX);
        AppValue.setNotEmpty(AppValue.KEY.SETTING_SCREEN_REVERSE);
        AppValue.setNotEmpty(AppValue.KEY.SETTING_SHUTTER_VOICE);

        AppValue.set(AppValue.KEY.APP_LANGUAGE, AirLanguageManager.getInstance().getDefaultLanguage());
        WebPageManager.getInstance().setAllHasUpdate();
        CompatibilityChecker.clearLocalCompatibility(); // clear old local compatibility data on first install
        // Stores a JSON array of strings as the default SUPPORT_3K value.
        AppValue.set(AppValue.KEY.SUPPORT_3K, "[\"Pixel\",\"MIX\",\"F8332\",\"SM-G9350\",\"SM-G9300\",\"SM-G9308\"]");
    }

    // Synchronize Initialization Components
    protected void initComponents() {
        // Initialize the crash report library
        CrashReport.initCrashReport(application, "YOUR_BUGLY_APP_ID", false);
        // Initialize the analytics library that the screens report their pages and events to
        ARVAnalytics.init(application);

        ImageFetcher.getInstance().Init(application, -1, "thumb");
        ImageFetcher.getInstance().setImageFadeIn(false);
    }

    // Asynchronous loading Initialization Components, not necessary
    protected void asyncInit() {

        SharePlatforms.initAll();
    }
}
