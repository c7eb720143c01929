/*
 * Shows a web splash page and then moves on to the main screen. initData asks the permissions
 * dispatcher for storage and phone-state permissions; once they are granted, doLoad runs launch
 * tasks, loads the splash URL and starts a 3-second timer. The timer, or a back press, calls
 * enterMainActivity, while a link tapped inside the page stops the timer so the user stays on the
 * page. onResume retries doLoad, for example after the user grants storage permission in system
 * settings. A sticky DirectEnterCaptureEvent posted by the USB entry initialises the camera.
 */
package com.melsatra.insta360air.ui.entry;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.event.DirectEnterCaptureEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.meta.SplashManager;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.home.MainActivity;
import com.melsatra.insta360air.util.IntentKit;
import com.melsatra.insta360air.util.ThreadKit;
import com.melsatra.insta360air.util.UIKit;
import com.melsatra.insta360air.widget.HeaderBar;
import com.melsatra.insta360air.widget.dialog.CommonTipDialog;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.PermissionUtils;
import permissions.dispatcher.RuntimePermissions;

/**
 * @desc 欢迎页面
 */
@LayoutId(R.layout.activity_splash)
@RuntimePermissions
public class SplashActivity extends BaseActivity {
    public static final Logger logger = Logger.getLogger(SplashActivity.class);

    @Bind(R.id.headerBar)
    HeaderBar headerBar;
    @Bind(R.id.webView)
    WebView webView;

    private SplashTimer splashTimer;

    /**
     * entered makes navigation happen only once; splashLoaded makes doLoad's work run only once.
     */
    private boolean entered;
    private boolean splashLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled first, so a timer still sleeping does not navigate after the
        // activity is destroyed.
        stopTimer();
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        enterMainActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the two storage permissions are checked here, because phone-state denial is
        // tolerated in onRequestPermissionsResult.
        if (!splashLoaded && PermissionUtils.hasSelfPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            doLoad();
        }
    }

    @Override
    protected void initUI() {
        initWebView();
    }

    private void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        //设置WebChromeClient类
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link tapped in the splash page shows the header bar and stops the timer, so
                // the page is not closed automatically; returning super lets the WebView load the
                // URL itself.
                UIKit.setVisible(headerBar, true);
                stopTimer();
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        });
    }

    @Override
    protected void initData() {
        // If all three permissions are already held, the dispatcher calls loadSplash directly;
        // otherwise it requests them and the result comes back to onRequestPermissionsResult.
        SplashActivityPermissionsDispatcher.loadSplashWithCheck(this);
    }

    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE})
    void loadSplash() {
        doLoad();
    }

    private void doLoad() {
        logger.d("doLoad", splashLoaded);
        if (!splashLoaded) {
            splashLoaded = true;
            application.runAppAfterLaunchTasks();
            String url = SplashManager.getInstance().getSplashPageUrl();
            logger.d("splash_url", url);
            webView.loadUrl(url);
            startTimer();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A denied READ_PHONE_STATE is only logged; any other negative result fails the check. For
        // example, results [0, 0, -1] where the third entry is phone state still count as granted
        // and lead to doLoad.
        boolean granted = true;
        for (int i = 0; i < grantResults.length; i++) {
            if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE) && grantResults[i] != 0) {
                logger.d("request permission READ_PHONE_STATE fail, continue");
            } else if (grantResults[i] < 0) {
                granted = false;
                break;
            }
        }
        if (granted) {
            doLoad();
        } else {
            // On denial, a dialog explains that storage access is needed and can open the app's
            // settings page; when the user returns, onResume checks again.
            CommonTipDialog dialog = new CommonTipDialog();
            dialog.configureDialog(getString(R.string.rw_isneed), "");
            dialog.setCommonTipListener(new CommonTipDialog.CommonTipListener() {
                @Override
                public void onCommonTipDialogConfirm() {
                    Intent intent = IntentKit.getAppSettingsIntent(self);
                    startActivity(intent);
                }
            });
            dialog.show(getSupportFragmentManager());
        }
    }

    /**
     * The method is synchronized because both the timer thread and the UI thread (back press) call
     * it, and the entered flag lets only the first caller navigate.
     */
    private synchronized void enterMainActivity() {
        if (!entered) {
            entered = true;
            AppValue.setAsBoolean("FEATURES_REMINDED",true);
            if (!isZh() && !AppValue.getAsBoolean("FEATURES_REMINDED")) {
                Intent intent = new Intent();
                intent.setClass(this, FeaturesRemindActivity.class);
                startActivity(intent);
                finish();
            } else {
                quickStartActivityThenFinish(MainActivity.class);
            }
        }
    }

    /**
     * 启动timer
     */
    private void startTimer() {
        splashTimer = new SplashTimer();
        splashTimer.start();
    }

    /**
     * 停止timer
     */
    private void stopTimer() {
        if (splashTimer != null) {
            splashTimer.cancel();
            splashTimer = null;
        }
    }

    private class SplashTimer extends Thread {
        private boolean isCancelled;

        @Override
        public void run() {
            // The sleep runs on this background thread, so enterMainActivity is called from it,
            // not from the UI thread.
            ThreadKit.sleep(3000);
            if (!isCancelled) {
                enterMainActivity();
            }
        }

        /**
         * Cancel only sets a flag that is read after the sleep ends; the thread is not
         * interrupted.
         */
        public void cancel() {
            isCancelled = true;
        }
    }

    /**
     * 通过语言来判断
     */
    private boolean isZh() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        logger.d("-----language:" + language + "------country:" + country);
        // Language codes such as "zh" make this true; the country value is only logged.
        return language.endsWith("zh");
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void directEnterCaptureActivity(DirectEnterCaptureEvent event) {
        AirCamera.getInstance().init();
    }
}
