/*
 * Runs the deferred start-up work once per process. getInstance lazily creates the one shared
 * instance, and run guards itself with hasRun under the instance's monitor. run first sets up the
 * sample works when no INIT_SAMPLE value is stored. It then starts three independent requests, for
 * the splash, the web pages and the sample. Each subscriber passes a successful result to
 * SplashManager, WebPageManager or SampleManager, and on error only logs the error code. The three
 * requests are not ordered against each other.
 */
package com.melsatra.insta360air.app.after_launch_task;

import com.melsatra.insta360air.api.AirApi;
import com.melsatra.insta360air.api.AirRxNetworkHelper;
import com.melsatra.insta360air.api.apiresult.meta.UpdateSampleResultData;
import com.melsatra.insta360air.api.apiresult.meta.UpdateSplashResultData;
import com.melsatra.insta360air.api.apiresult.meta.UpdateWebPagesResultData;
import com.melsatra.insta360air.api.httpapi.MetaHttpApi;
import com.melsatra.insta360air.api.support.ApiFactory;
import com.melsatra.insta360air.api.support.InstaApiError;
import com.melsatra.insta360air.api.support.InstaApiSubscriber;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.meta.SampleManager;
import com.melsatra.insta360air.service.meta.SplashManager;
import com.melsatra.insta360air.service.meta.WebPageManager;

/**
 * Work that waits until the splash screen has been shown: the sample works are set up on first
 * launch, and the splash page, the web page links and the sample are refreshed from the server
 * for the next launch. A failed refresh keeps what is stored.
 */
public class AppAfterLaunchTasks {

    private static final Logger logger = Logger.getLogger(AppAfterLaunchTasks.class);

    private static AppAfterLaunchTasks instance;

    private boolean hasRun;

    /**
     * Synchronized so two threads calling at once cannot create two instances, which would each
     * pass their own hasRun guard and run the work twice.
     */
    public static synchronized AppAfterLaunchTasks getInstance() {
        if (instance == null) {
            instance = new AppAfterLaunchTasks();
        }
        return instance;
    }

    /**
     * Runs once per process; later calls, e.g. after a language switch restarts the main screen,
     * do nothing.
     */
    public synchronized void run() {
        if (hasRun) {
            return;
        }
        // Set before any work starts, so a run that throws partway is not retried by a later call.
        hasRun = true;

        // initSample is called before the refresh requests are started, and only while INIT_SAMPLE
        // is empty.
        if (AppValue.isEmpty("INIT_SAMPLE")) {
            SampleManager.getInstance().initSample();
        }
        updateSplash();
        updateWebPages();
        updateSample();
    }

    private void updateSplash() {
        AirRxNetworkHelper.pack(AirApi.updateSplash(), UpdateSplashResultData.class)
                .subscribe(new InstaApiSubscriber<UpdateSplashResultData>() {
                    @Override
                    public void onApiSuccess(UpdateSplashResultData resultData) {
                        // no splash entry on the server leaves url null
                        if (resultData.url != null) {
                            SplashManager.getInstance().updateSplash(resultData.id, resultData.url);
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        logger.d("updateSplash error " + error.errorCode);
                    }
                });
    }

    private void updateWebPages() {
        AirRxNetworkHelper.pack(AirApi.updateWebPages(), UpdateWebPagesResultData.class)
                .subscribe(new InstaApiSubscriber<UpdateWebPagesResultData>() {
                    @Override
                    public void onApiSuccess(UpdateWebPagesResultData resultData) {
                        // Unlike updateSplash, the result is passed on without a null check on
                        // pages or refresh_code.
                        WebPageManager.getInstance().updateWebPages(resultData.refresh_code, resultData.pages);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        logger.d("updateWebPages error " + error.errorCode);
                    }
                });
    }

    private void updateSample() {
        // Unlike the splash and web page calls, which come from AirApi, the sample request is made
        // directly on MetaHttpApi from ApiFactory.getInstaApi.
        MetaHttpApi metaHttpApi = ApiFactory.getInstaApi(MetaHttpApi.class);
        AirRxNetworkHelper.pack(metaHttpApi.updateSample(), UpdateSampleResultData.class)
                .subscribe(new InstaApiSubscriber<UpdateSampleResultData>() {
                    @Override
                    public void onApiSuccess(UpdateSampleResultData resultData) {
                        SampleManager.getInstance().updateSample(resultData);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        logger.d("updateSample error " + error.errorCode);
                    }
                });
    }
}
