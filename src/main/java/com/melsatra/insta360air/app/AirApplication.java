/*
 * Application entry point that wires up process-wide services at process start and holds app-wide
 * flags and cached server results that other code reads through getInstance. onCreate sets the
 * static instance first, configures the default Realm, and starts the API, analytics, file and
 * network services. In the main process only, it sets up Singleton, registers an ActivityStack and
 * runs AppInitializer. It then installs crash handling, native logging, share SDKs, Fresco and a
 * Realm instance, and fires two network requests whose results are cached in AppValue. quit
 * finishes every activity through the stack and exits the process.
 */
package com.melsatra.insta360air.app;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360air.analytics.ServerAnalytics;
import com.melsatra.insta360air.analytics.statistics.ARVStatisticsUtil;
import com.melsatra.insta360air.api.AirApi;
import com.melsatra.insta360air.api.AirRxNetworkHelper;
import com.melsatra.insta360air.api.airresult.GetRecommendTagsResultData;
import com.melsatra.insta360air.api.apiresult.meta.FetchLocationResultData;
import com.melsatra.insta360air.api.apiresult.upgrade.FwUpgradeResultData;
import com.melsatra.insta360air.api.apiresult.upgrade.UpgradeResultData;
import com.melsatra.insta360air.api.support.InstaApiError;
import com.melsatra.insta360air.api.support.InstaApiSubscriber;
import com.melsatra.insta360air.app.after_launch_task.AppAfterLaunchTasks;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.community.ui.user.BackgroundTaskController;
import com.melsatra.insta360air.community.util.CommunityDiskLruCache;
import com.melsatra.insta360air.crashlog.CrashHandler;
import com.melsatra.insta360air.download.DownloadManager;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.Location;
import com.melsatra.insta360air.service.AirFileManager;
import com.melsatra.insta360air.service.AirNetworkManager;
import com.melsatra.insta360air.service.AirShareManager;
import com.melsatra.insta360air.service.meta.LocationManager;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.util.Applicationkit;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.nativeutils.Log;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.stetho.Stetho;
import com.liulishuo.filedownloader.FileDownloader;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uphyca.stetho_realm.RealmInspectorModulesProvider;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class AirApplication extends MultiDexApplication {
    public static final Logger sLogger = Logger.getLogger(AirApplication.class);
    public static boolean hideFacebookLive = false;

    /**
     * Null until onCreate assigns it.
     */
    private static AirApplication instance;

    public boolean isFirmwareUpgradeNeedNotify = false;

    public boolean isAppUpgradeNeedCheck = true;
    public boolean isNeedAppUpgrade = false;
    public String mCountry;

    public boolean isAllowPreDownloadCommunityResourcesWithoutWifi = false;

    /**
     * hasLaterFirmwareVersion treats null here as no newer firmware.
     */
    public FwUpgradeResultData mFwUpgradeResultData;
    public UpgradeResultData mUpgradeResultData;
    /**
     * Filled first from the JSON cached in AppValue, then replaced by a successful fetch in
     * getLocation.
     */
    public FetchLocationResultData mFetchLocationResultData;

    public String mIP = "";
    private DownloadManager mDownloadManager = DownloadManager.getInstance();

    private int userShareNoticeId = 100;
    public boolean mIsCommunityPanoVideoVoiceAvailable = true;
    private boolean restartFlag;
    private IWXAPI mWxapi;
    private Realm mRealm;
    /**
     * Counter behind getEventId: the first call returns 1, the next 2, and so on. Being atomic,
     * concurrent callers get distinct values.
     */
    private AtomicInteger mEventId = new AtomicInteger(0);
    private boolean mIsShowShare4GDialog = true;
    /**
     * Stays iconLaunch until setLaunchMode changes it.
     */
    private LaunchMode mLaunchMode = LaunchMode.iconLaunch;


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else because AppValue and ApiFactory.init reach the context
        // through getInstance, and both are used later in this method.
        instance = this;
        mCountry = Locale.getDefault().getCountry();
        LoginUser.resume();
        Realm.init(this);
        // deleteRealmIfMigrationNeeded means a schema change wipes the stored data instead of
        // migrating it.
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder().name("air.realm")
                .deleteRealmIfMigrationNeeded().build();
        Realm.setDefaultConfiguration(realmConfiguration);
        // Exposes dumpapp and an inspector that includes the Realm modules, for debugging.
        Stetho.initialize(
                Stetho.newInitializerBuilder(this)
                        .enableDumpapp(Stetho.defaultDumperPluginsProvider(this))
                        .enableWebKitInspector(RealmInspectorModulesProvider.builder(this).build())
                        .build());
        // init runs before getCommunityApi, so the instance started here is the one init created.
        // Without init, the getter would create one lazily instead.
        ApiFactory.getInstance().init();
        ApiFactory.getInstance().getCommunityApi().start();

        ServerAnalytics.getInstance().start();
        ARVStatisticsUtil.init(this);

        AirFileManager.getInstance().start();

        // Singleton and the ActivityStack are only set up here, so getActivityStack and quit rely
        // on the main process. Other processes still run the rest of onCreate.
        if (Applicationkit.isMainProcess(this)) {
            Singleton.init();
            Singleton.put(this);
            Singleton.put(new ActivityStack());
            new AppInitializer(this).doInit();
        }

        AirNetworkManager.getInstance().start();
        AirShareManager.getInstance().prepareShareTargets();
        FileDownloader.init(this);
        CommunityDiskLruCache.getInstance();

        // From here on, uncaught exceptions on any thread without their own handler go to
        // CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        try {
            // The native log path sits under external storage. Any failure is only printed, so
            // startup carries on.
            String jniLogPath = Environment.getExternalStorageDirectory() + "/Insta360Air/crashlog/instalog/insta.log";
            Log.configure(true, true, jniLogPath, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //注册微信分享AppId
        mWxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        mWxapi.registerApp("YOUR_WECHAT_APP_ID");

        //如果有缓存的weibo access token，刷新
        refreshWeiboToken();

        //初始化Fresco
        Fresco.initialize(this.getApplicationContext());
        // Runs after Realm.init and setDefaultConfiguration above, because getDefaultInstance
        // depends on both; getRealm then returns this instance.
        initRealm();

        // start background task controller
        BackgroundTaskController.getInstance().start();
        updateTags();

        getLocation();
    }


    private void refreshWeiboToken() {
        // Refreshes only when a cached token is non-empty. Both callbacks ignore the outcome.
        if (!TextUtils.isEmpty(AccessTokenKeeper.readAccessToken(AirApplication.getInstance()).getToken())) {
            AccessTokenKeeper.refreshToken("YOUR_WEIBO_APP_KEY", this, new RequestListener() {
                @Override
                public void onComplete(String s) {

                }

                @Override
                public void onWeiboException(WeiboException e) {

                }
            });
        }
    }

    public static AirApplication getInstance() {
        return instance;
    }

    private void initRealm() {
        // The guard makes repeated calls keep the first instance.
        if (mRealm == null) {
            mRealm = Realm.getDefaultInstance();
        }
    }

    private void updateTags() {
        // On success the tag data is stored as a JSON string under "share_tags". Errors are only
        // logged, so any previously stored value stays.
        AirRxNetworkHelper.pack(AirApi.getRecommendTags(), GetRecommendTagsResultData.class)
            .subscribe(new InstaApiSubscriber<GetRecommendTagsResultData>() {
                @Override
                public void onApiSuccess(GetRecommendTagsResultData resultData) {
                    sLogger.d("getRecommendTags success: " + resultData);
                    AppValue.set("share_tags", resultData.getData().toJSONString());
                }

                @Override
                public void onApiError(InstaApiError instaApiError) {
                    sLogger.d("getRecommendTags onApiError: " + instaApiError.toString());
                }

                @Override
                public void onPlainError(Throwable throwable) {
                    throwable.printStackTrace();
                    sLogger.d("getRecommendTags onPlainError: ");
                }
            });
    }

    public int getEventId() {
        return mEventId.incrementAndGet();
    }

    public boolean hasLaterFirmwareVersion() {
        // True only when a firmware result is cached and SystemUtils.isFirmwareLaterThan returns
        // false for its version.
        return mFwUpgradeResultData != null && !SystemUtils.isFirmwareLaterThan(mFwUpgradeResultData.version);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ImageFetcher.getInstance().destroy();
        ARVStatisticsUtil.destroy();
    }

    public void runAppAfterLaunchTasks() {
        AppAfterLaunchTasks.getInstance().run();
    }

    public DownloadManager getDownloadManager() {
        return mDownloadManager;
    }


    public int getUserShareNoticeId() {
        return userShareNoticeId;
    }

    public void setUserShareNoticeId(int userShareNoticeId) {
        this.userShareNoticeId = userShareNoticeId;
    }

    /**
     * Destroys the camera, finishes all activities top-down, then System.exit(0) ends the process,
     * so nothing after it runs.
     */
    public void quit() {
        AirCamera.getInstance().destroy();

        ActivityStack activityStack = (ActivityStack) Singleton.get(ActivityStack.class);
        activityStack.killAll();
        System.exit(0);
    }

    public void resetLanguage(Locale locale) {
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // Only resources looked up after updateConfiguration see the new locale.
        config.locale = locale;
        resources.updateConfiguration(config, dm);

    }


    public boolean isRestartFlag() {
        return restartFlag;
    }

    public void setRestartFlag(boolean restartFlag) {
        this.restartFlag = restartFlag;
    }

    public ActivityStack getActivityStack() {
        return Singleton.get(ActivityStack.class);
    }

    public LaunchMode getLaunchMode() {
        return mLaunchMode;
    }

    public void setLaunchMode(LaunchMode launchMode) {
        mLaunchMode = launchMode;
    }

    public IWXAPI getWxapi() {
        return mWxapi;
    }

    public Realm getRealm() {
        return mRealm;
    }

    public boolean isShowShare4GDialog() {
        return mIsShowShare4GDialog;
    }

    public void setShowShare4GDialog(boolean showShare4GDialog) {
        mIsShowShare4GDialog = showShare4GDialog;
    }

    private void getLocation() {
        try {
            // Restores the last saved location first, so mFetchLocationResultData is usable before
            // the network reply. Parse failures are caught and only logged.
            String oldLocationString = AppValue.get(AppValue.KEY.APP_LOCATION);
            if (oldLocationString != null) {
                mFetchLocationResultData = new FetchLocationResultData(JSONObject.parseObject(oldLocationString));
                sLogger.d("load old location info success, old city is " + mFetchLocationResultData.city);
            } else {
                sLogger.d("load old location info but null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            sLogger.d("load old location info fail");
        }

        AirRxNetworkHelper.pack(AirApi.fetchLocation(), FetchLocationResultData.class)
            .subscribe(new InstaApiSubscriber<FetchLocationResultData>() {
                @Override
                public void onApiSuccess(FetchLocationResultData fetchLocationResultData) {
                    // On success the result is persisted, replaces the cached field and is pushed
                    // to LocationManager. Errors are ignored, so the value restored from AppValue
                    // remains.
                    if (fetchLocationResultData != null) {
                        sLogger.d("location get " + fetchLocationResultData.city);
                        AppValue.set(AppValue.KEY.APP_LOCATION, fetchLocationResultData.getData().toString());
                        mFetchLocationResultData = fetchLocationResultData;
                        LocationManager.getInstance().setLocation(new Location(fetchLocationResultData.country,
                                fetchLocationResultData.province, fetchLocationResultData.city));
                    }
                }
                @Override
                public void onApiError(InstaApiError instaApiError) {
                }
                @Override
                public void onPlainError(Throwable throwable) {
                }
            });
    }

}
