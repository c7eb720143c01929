/*
 * Drives a screen that streams live from the AirCamera and shows the stream's watch or RTMP link
 * as text and as a QR code that can be copied or shared. The live button checks the network, sets
 * isStart and requests a preview stream. When the camera callback reports the preview running, the
 * stream starts with the chosen width, height and rate, a one-second Timer updates the button
 * through MHandler, and a Wi-Fi receiver is registered. Stopping by confirm dialog, camera loss or
 * network loss cancels the timer and re-enables the parameter rows. Dialog answers and share
 * logins come back as EventBus events.
 */
package com.melsatra.insta360air.ui.capture;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360air.event.AirLoginEvent;
import com.melsatra.insta360air.model.InstaLiveInfo;
import com.melsatra.insta360air.service.camera.setting.CameraStreamResolution;
import com.melsatra.insta360air.service.share.ShareParamsLink;
import com.melsatra.insta360air.service.share.target.ShareTarget;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.view.popupwindow.SharePopupWindow;
import com.melsatra.insta360air.util.QRUtil;
import com.melsatra.insta360air.util.Utils;
import com.melsatra.insta360air.widget.HeaderBar;
import com.melsatra.insta360air.widget.dialog.DailogUtils;
import com.melsatra.insta360air.widget.dialog.LiveSureDialogFragment;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The bound fields below are package-private so the binder in this package can assign them. They
 * are null before binding and after unbind.
 */
@LayoutId(R.layout.activity_live_insta)
public class LiveInstaActivity extends BaseActivity implements
        SharePopupWindow.OnShareTargetSelectListener, AirCamera.IAirCameraCallback {

    @Bind(R.id.http_type)
    CheckBox httpType;
    @Bind(R.id.rtmp_type)
    CheckBox rtmpType;
    @Bind(R.id.live_type_layout)
    LinearLayout liveTypeLayout;
    @Bind(R.id.qr_iv)
    ImageView qrIv;
    @Bind(R.id.live_choose_tv)
    TextView liveChooseTv;
    @Bind(R.id.invitation_et)
    EditText invitationEt;
    @Bind(R.id.copy_btn)
    ImageView copyBtn;
    @Bind(R.id.share_btn)
    ImageView shareBtn;
    @Bind(R.id.address_edit)
    LinearLayout addressEdit;
    @Bind(R.id.rate_num_tv)
    TextView rateNumTv;
    @Bind(R.id.rateSize)
    TextView rateSize;
    @Bind(R.id.rate_num)
    RelativeLayout rateNum;
    @Bind(R.id.resolution_num_tv)
    TextView resolutionNumTv;
    @Bind(R.id.resolutionSize)
    TextView resolutionSize;
    @Bind(R.id.resolution_num)
    RelativeLayout resolutionNum;
    @Bind(R.id.recall_rate_num_tv)
    TextView recallRateNumTv;
    @Bind(R.id.recallRateSize)
    TextView recallRateSize;
    @Bind(R.id.recall_rate_num)
    RelativeLayout recallRateNum;
    @Bind(R.id.insta_live_btn)
    Button instaLiveBtn;
    @Bind(R.id.activity_live_address)
    RelativeLayout activityLiveAddress;
    @Bind(R.id.live_start_title)
    HeaderBar liveStartTitle;

    /**
     * This is the Message code that the timer posts once per second, and onDestroy removes pending
     * messages by the same code.
     */
    private static final int UPDATEVIDEOTIME = 1006;
    /**
     * Width, height and rate are the stream parameters passed to startLive. initData sets them to
     * 1920x960 at 1000000, and setResolution and setRate replace them with the user's list choice.
     */
    private int width;
    private int height;
    private int rate;
    private String[] rateArray;
    private String[] resolutionArray;
    /**
     * Counts seconds since the stream started. The Timer thread increments it, MHandler reads it
     * on the main thread, and cleanSendTimerTask resets it to 0.
     */
    private int intTime = 0;
    /**
     * Set once the user asks to go live with a camera present. The preview callback starts
     * streaming only while it is true and then clears it, so a later preview change cannot start a
     * second stream.
     */
    private boolean isStart = false;
    private InstaLiveInfo liveInfo;
    private int qrWidth;
    /**
     * True between onResume and onPause. The Wi-Fi receiver shows dialogs and toasts only while it
     * is set.
     */
    private boolean isActiveActivity = true;

    private Timer videoTimer;
    private TimerTask videoTimerTask;
    /**
     * Built during field initialisation with the no-argument Handler constructor, so it uses the
     * looper of the thread that creates the activity.
     */
    private MHandler mHandler = new MHandler();
    /**
     * Holds the event id taken when a share target is chosen, and onAirLoginEvent ignores login
     * results carrying any other id.
     */
    private int mEventId;
    private ShareTarget mShareTarget;

    /**
     * Registers this activity as the camera callback before the views are set up, so preview
     * changes reach onAirCameraStatusChange(). The header's back button asks for confirmation
     * while living and otherwise just finishes, without the preview close that onBackPressed does.
     */
    @Override
    protected void initUI() {
        AirCamera.getInstance().setAirCameraCallback(this);
        initInsta360View();
        liveStartTitle.setOnBackPressedListener(() -> {
            if (AirCamera.getInstance().isLiving()) {
                DailogUtils.showLiveSureDailog(LiveInstaActivity.this, getString(R.string.live_exit_title)
                        , getString(R.string.live_stop_content));
            } else {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActiveActivity = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActiveActivity = true;
    }


    @Override
    protected void onStop() {
        // If the screen is hidden while the camera still reports living, a status-bar notification
        // is posted.
        if (AirCamera.getInstance().isLiving()) {
            showNotification();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the callback stops the camera singleton from calling into this activity.
        // Cancelling the timer and removing queued ticks keeps later duration updates off the
        // views.
        AirCamera.getInstance().setAirCameraCallback(null);
        cleanSendTimerTask(videoTimer, videoTimerTask);
        mHandler.removeMessages(UPDATEVIDEOTIME);
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, which this catch absorbs.
            unregisterReceiver(wifiStateReceiver);
        } catch (IllegalArgumentException e) {
            // The receiver is registered only while live.
        }
    }


    @Override
    protected void initData() {
        // Both arrays are matched by position in setRate and setResolution, so their order
        // matters. rate_value entries 0 to 2 map to 1, 2 and 4 million, and resolution_value
        // entries 0 and 1 map to 1920x960 and 2560x1280.
        rateArray = getResources().getStringArray(R.array.rate_value);
        resolutionArray = getResources().getStringArray(R.array.resolution_value);
        //default
        width = 1920;
        height = 960;
        rate = 1000000;
    }

    /**
     * While living, only the confirmation dialog is shown and the activity stays open. Otherwise
     * any open preview is closed before finishing.
     */
    @Override
    public void onBackPressed() {
        AirCamera airCamera = AirCamera.getInstance();
        if (airCamera.isLiving()) {
            DailogUtils.showLiveSureDailog(this, getString(R.string.live_exit_title)
                    , getString(R.string.live_stop_content));
            return;
        } else {
            if (airCamera.isPreviewing()) {
                airCamera.closePreviewStream();
            }
            finish();
        }
        // super.onBackPressed() runs only when not living. The living branch returns after the
        // confirmation dialog has been requested.
        super.onBackPressed();
    }

    private void initInsta360View() {
        // Reads the InstaLiveInfo from the serializable "liveInfo" extra. Its watch link is shown
        // first, its rtmp link appears when the RTMP box is checked, and its push address is the
        // stream target in onAirCameraStatusChange().
        liveInfo = (InstaLiveInfo) getIntent().getSerializableExtra("liveInfo");
        liveStartTitle.setTitle(getString(R.string.insta_live));
        // 200 dp converted to pixels, used for both sides of the square QR bitmap.
        qrWidth = Utils.dip2px(this, 200);
        invitationEt.setText(liveInfo.watch);
        setQRcode(liveInfo.watch);

        // The two checkboxes act as a pair of radio buttons. The checked one is disabled so it
        // cannot be unchecked, and checking one unchecks and re-enables the other. HTTP starts
        // disabled because the watch link is shown first.
        httpType.setEnabled(false);
        httpType.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                rtmpType.setChecked(false);
                rtmpType.setEnabled(true);
                httpType.setEnabled(false);
                shareBtn.setEnabled(true);
                setQRcode(liveInfo.watch);
            }
        });

        rtmpType.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                httpType.setChecked(false);
                httpType.setEnabled(true);
                rtmpType.setEnabled(false);
                // Sharing is switched off while the RTMP address is showing, so only the watch
                // link can be shared from here.
                shareBtn.setEnabled(false);
                setQRcode(liveInfo.rtmp);
            }
        });
    }

    private void setQRcode(String path) {
        invitationEt.setText(path);
        // Regenerates the QR image every time the link changes, using qrWidth for both width and
        // height.
        qrIv.setImageBitmap(QRUtil.createQRImage(path, qrWidth, qrWidth));
    }

    private void copyPath() {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies whatever the edit text holds right now, which is the link last set by setQRcode
        // unless the user has typed over it.
        cm.setText(invitationEt.getText());
        toast(getString(R.string.copy_link));
    }

    private void setRateClick() {
        // fromTo tells LiveParamActivity which list to show: 1 for rate, 2 for resolution.
        // onActivityResult branches on the result code, so the picked label is applied only if
        // LiveParamActivity returns 1 or 2 as its result code.
        Intent intent = new Intent();
        intent.setClass(this, LiveParamActivity.class);
        intent.putExtra("fromTo", 1);
        startActivityForResult(intent, 1);
    }

    private void setResolutionClick() {
        Intent intent = new Intent();
        intent.setClass(this, LiveParamActivity.class);
        intent.putExtra("fromTo", 2);
        startActivityForResult(intent, 2);
    }

    @OnClick({R.id.copy_btn, R.id.resolution_num, R.id.share_btn, R.id.rate_num,
            R.id.insta_live_btn, R.id.activity_live_address})
    public void onClick(View view) {
        // activity_live_address is bound to this method but has no case here, so taps on it fall
        // through and do nothing.
        switch (view.getId()) {
            case R.id.copy_btn:
                copyPath();
                break;
            case R.id.resolution_num:
                setResolutionClick();
                break;
            case R.id.rate_num:
                setRateClick();
                break;
            case R.id.insta_live_btn:
                netState();
                break;
            case R.id.share_btn:
                // The chosen target comes back through onShareTargetSelected, which starts the
                // login that leads to onAirLoginEvent.
                SharePopupWindow sharePopupWindow = new SharePopupWindow();
                sharePopupWindow.setOnShareTargetSelectListener(LiveInstaActivity.this);
                sharePopupWindow.setType(SharePopupWindow.Type.ALBUM);
                sharePopupWindow.show(LiveInstaActivity.this);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key goes through onBackPressed and is consumed by returning true, so the
            // confirm-while-living rule also covers the hardware key.
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The value extra holds the picked label, for example the third rate entry, which setRate
        // turns into 4000000. Every result, including these two, is also passed to mShareTarget
        // once one has been chosen, for its login flow.
        if (resultCode == 1) {
            rateSize.setText(data.getStringExtra("value"));
            setRate(data.getStringExtra("value"));
        } else if (resultCode == 2) {
            resolutionSize.setText(data.getStringExtra("value"));
            setResolution(data.getStringExtra("value"));
        }
        if (mShareTarget != null) {
            mShareTarget.onLoginResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Locks the rate, resolution and recall rate rows while streaming by making them unclickable,
     * giving them the disabled background and greying their text. Sharing is disabled only if the
     * RTMP link is showing.
     */
    private void setParamDisable() {
        if (rtmpType.isChecked()) {
            shareBtn.setEnabled(false);
        }
        rateNum.setClickable(false);
        rateNum.setBackground(getResources().getDrawable(R.drawable.dailog_btn_drak_disable));
        rateSize.setTextColor(getResources().getColor(R.color.text_disable));
        rateNumTv.setTextColor(getResources().getColor(R.color.text_disable));
        resolutionNum.setClickable(false);
        resolutionNum.setBackground(getResources().getDrawable(R.drawable.dailog_btn_drak_disable));
        resolutionSize.setTextColor(getResources().getColor(R.color.text_disable));
        resolutionNumTv.setTextColor(getResources().getColor(R.color.text_disable));

        recallRateNum.setClickable(false);
        recallRateNum.setBackground(getResources().getDrawable(R.drawable.dailog_btn_drak_disable));
        recallRateSize.setTextColor(getResources().getColor(R.color.text_disable));
        recallRateNumTv.setTextColor(getResources().getColor(R.color.text_disable));
    }

    /**
     * Reverses setParamDisable and also turns copy and share back on.
     */
    private void setParamEnable() {
        copyBtn.setEnabled(true);
        shareBtn.setEnabled(true);
        rateNum.setClickable(true);
        rateNum.setBackground(getResources().getDrawable(R.drawable.set_layout_bg_selector));
        rateSize.setTextColor(getResources().getColor(R.color.black));
        rateNumTv.setTextColor(getResources().getColor(R.color.black));
        resolutionNum.setClickable(true);
        resolutionNum.setBackground(getResources().getDrawable(R.drawable.set_layout_bg_selector));
        resolutionSize.setTextColor(getResources().getColor(R.color.black));
        resolutionNumTv.setTextColor(getResources().getColor(R.color.black));

        recallRateNum.setClickable(true);
        recallRateNum.setBackground(getResources().getDrawable(R.drawable.set_layout_bg_selector));
        recallRateSize.setTextColor(getResources().getColor(R.color.black));
        recallRateNumTv.setTextColor(getResources().getColor(R.color.black));
    }

    private void setRate(String rateStr) {
        // Compares the label with rate_value by position. A label that matches no entry leaves
        // rate unchanged.
        if (TextUtils.equals(rateStr, rateArray[0])) {
            rate = 1000000;
        } else if (TextUtils.equals(rateStr, rateArray[1])) {
            rate = 2000000;
        } else if (TextUtils.equals(rateStr, rateArray[2])) {
            rate = 4000000;
        }
    }

    private void setResolution(String resolutionStr) {
        // The second entry gives 2560x1280, and tryStartPreview later maps a height of 1280 to the
        // 1280P stream. An unmatched label keeps the previous size.
        if (TextUtils.equals(resolutionStr, resolutionArray[0])) {
            width = 1920;
            height = 960;
        } else if (TextUtils.equals(resolutionStr, resolutionArray[1])) {
            width = 2560;
            height = 1280;
        }
    }

    /**
     * Streaming does not start here. The method only marks isStart and asks for a preview, and
     * onAirCameraStatusChange() starts the stream once the preview reports running. If the camera
     * is ABSENT, only a toast is shown.
     */
    private void startLive() {
        if (AirCamera.getInstance().getCameraStatus() == AirCamera.CameraStatus.ABSENT) {
            toast(getString(R.string.live_no_camera));
        } else {
            isStart = true;
            tryStartPreview();
        }
    }

    /**
     * While living, the live button asks to confirm stopping. With mobile network reported, it
     * asks before starting, and the answer returns as a LiveSureEvent. On other networks it starts
     * at once, and with no network it only toasts.
     */
    private void netState() {
        if (AirCamera.getInstance().isLiving()) {
            DailogUtils.showLiveSureDailog(this, getString(R.string.live_exit_title)
                    , getString(R.string.live_stop_content));
        } else {
            if (Utils.isNetWorkAvailable(this)) {
                if (Utils.isMobileNetWorkAvailable(this)) {
                    DailogUtils.showLiveSureDailog(this, getString(R.string.live_start_title)
                            , getString(R.string.live_mobile_content));
                } else {
                    startLive();
                }
            } else {
                toast(getString(R.string.network_disable));
            }
        }
    }

    /**
     * Handles LiveSureDialogFragment answers on the main thread. A mobile confirmation proceeds to
     * startLive. An exit or network-disconnect confirmation stops the stream and restores the
     * button and parameter rows without finishing the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLiveSureEvent(LiveSureDialogFragment.LiveSureEvent event) {
        if (event.isMobile()) {
            startLive();
        } else if (event.isExitLive() || event.isNetDisconnect()) {
            stopLive();
            instaLiveBtn.setText(R.string.live_start_title);
            setParamEnable();
        }
    }

    private void tryStartPreview() {
        // If the camera is not ready, nothing is opened and isStart stays set.
        if (AirCamera.getInstance().isReady()) {
            CameraStreamResolution cameraStreamResolution = CameraStreamResolution.CAMERA_STREAM_960P;
            // Heights of 960 or any other value use the 960P stream, and only 1280 selects 1280P.
            switch (height) {
                case 960:
                    cameraStreamResolution = CameraStreamResolution.CAMERA_STREAM_960P;
                    break;
                case 1280:
                    cameraStreamResolution = CameraStreamResolution.CAMERA_STREAM_1280P;
                    break;
            }
            AirCamera.getInstance().openPreviewStream(cameraStreamResolution);
        }
    }


    /**
     * Acts only on events with id -100, after the base class has seen the event. On ABSENT, the
     * timer, button and rows are reset, and the receiver is unregistered only if the camera still
     * reports living. On ERROR, isStart is cleared so a later preview does not start a stream.
     */
    @Override
    @Subscribe
    public void onAirCameraStatusChange(AirCameraStatusChangeEvent event) {
        super.onAirCameraStatusChange(event);
        if (event.getEventId() == -100) {
            switch (AirCamera.getInstance().getCameraStatus()) {
                case ABSENT:
                    toast(getString(R.string.usb_disconnect));
                    cleanSendTimerTask(videoTimer, videoTimerTask);
                    instaLiveBtn.setText(R.string.live_start_title);
                    setParamEnable();
                    isStart = false;
                    if (AirCamera.getInstance().isLiving()) {
                        unregisterReceiver(wifiStateReceiver);
                    }
                    break;
                case ERROR:
                    isStart = false;
                    break;
            }
        }
    }


    /**
     * AirCamera calls this through IAirCameraCallback. The first block starts the stream once a
     * requested preview is running. The second block closes the preview once the camera reports a
     * live path, and on a nonzero record error code it also resets the button and timer.
     */
    @Override
    public void onAirCameraStatusChange() {
        AirCamera airCamera = AirCamera.getInstance();
        if (airCamera.onPreviewStatusChanged() && airCamera.isPreviewing()) {
            toast(getString(R.string.usb_connect));
            if (isStart) {
                instaLiveBtn.setText(R.string.connet_center_text);
                AirCamera.getInstance().startLive(width, height, rate, liveInfo.push, true);
                // The duration timer starts right after startLive is requested. isStart is then
                // cleared so later preview changes do not start streaming again.
                videoTimer();
                isStart = false;
                setParamDisable();
                // Wi-Fi state is watched only from the moment a stream starts.
                IntentFilter filter = new IntentFilter();
                filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                registerReceiver(wifiStateReceiver, filter);
            }
        }

        String livePath = airCamera.getLivePath();
        if (livePath != null) {
            switch (airCamera.getRecordErrorCode()) {
                case 0:
                    if (airCamera.isPreviewing()) {
                        airCamera.closePreviewStream();
                    }
                    break;
                default:
                    instaLiveBtn.setText(R.string.live_start_title);
                    cleanSendTimerTask(videoTimer, videoTimerTask);
                    if (airCamera.isPreviewing()) {
                        airCamera.closePreviewStream();
                    }
                    break;
            }
        }
    }


    /**
     * On a Wi-Fi disconnect with mobile network available, it asks through a dialog, only while
     * the screen is in front. With no mobile network, it stops the stream and restores the
     * controls whether or not the screen is visible, toasting only when it is. A connect event
     * only prints the SSID to standard output.
     */
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                System.out.println("网络状态改变");
                // 获取联网状态的NetworkInfo对象
                NetworkInfo info = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    System.out.println("wifi网络连接断开");
                    if (Utils.isMobileNetWorkAvailable(context)) {
                        if (isActiveActivity) {
                            DailogUtils.showLiveSureDailog(LiveInstaActivity.this, getString(R.string.live_wifi_title)
                                    , getString(R.string.live_change_net));
                        }
                    } else {
                        stopLive();
                        instaLiveBtn.setText(R.string.live_start_title);
                        setParamEnable();
                        if (isActiveActivity) {
                            toast(getString(R.string.network_error));
                        }
                    }
                } else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                    WifiManager  wifiManager = (WifiManager) context.getSystemService( context.WIFI_SERVICE );
                    WifiInfo  wifiInfo = wifiManager.getConnectionInfo();
                    System.out.println(  "连接到网络 " + wifiInfo.getSSID());
                }
            }
        }
    };

    /**
     * Stops the camera stream, stops watching Wi-Fi, then cancels the timer and resets the
     * counter. Callers restore the button text and parameter rows afterwards.
     */
    private void stopLive() {
        AirCamera.getInstance().stopLive();
        unregisterReceiver(wifiStateReceiver);
        cleanSendTimerTask(videoTimer, videoTimerTask);
    }

    /**
     * The first tick fires immediately and later ticks follow every 1000 ms at a fixed rate.
     * intTime is incremented before each post, so the first label shows one second and after three
     * ticks it is 3.
     */
    private void videoTimer() {
        long videoDelay = 0;
        long videoStep = 1000;
        videoTimer = new Timer();
        videoTimerTask = new TimerTask() {
            @Override
            public void run() {
                intTime++;
                // The TimerTask runs on the Timer's own thread, so the view update goes through
                // mHandler instead of touching the button here.
                Message msg = new Message();
                msg.what = UPDATEVIDEOTIME;
                mHandler.sendMessage(msg);
            }
        };

        videoTimer.scheduleAtFixedRate(videoTimerTask, videoDelay, videoStep);
    }

    /**
     * Resets the counter first so the next stream counts from 0. Both arguments may be null, as
     * they are before any stream has run. Cancelling and purging the Timer ends its thread.
     */
    private void cleanSendTimerTask(Timer timer, TimerTask timerTask) {
        intTime = 0;
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * Turns each tick into the button label, formatting intTime with Utils.strTimer.
     */
    class MHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATEVIDEOTIME:
                    instaLiveBtn.setText("duration " + Utils.strTimer(intTime));
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public void onShareTargetSelected(ShareTarget shareTarget) {
        mShareTarget = shareTarget;
        mEventId = AirApplication.getInstance().getEventId();
        shareTarget.login(mEventId, this);
    }


    private void showNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon));
        builder.setAutoCancel(true);
        builder.setContentTitle(getString(R.string.living_pormpt));
        // Always posts with id 2, so each call replaces the previous notification instead of
        // adding another.
        notificationManager.notify(2, builder.build());
    }



    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirLoginEvent(AirLoginEvent airLoginEvent) {
        // Error code 0 shares the text currently in invitationEt as a link, with the same title
        // for both languages. Code 2 is ignored, and any other code shows the login tip naming the
        // platform.
        if (mEventId == airLoginEvent.getEventId()) {
            switch (airLoginEvent.getErrorCode()) {
                case 0:
                    ShareParamsLink shareParamsLink = new ShareParamsLink();
                    shareParamsLink.mActivity = LiveInstaActivity.this;
                    shareParamsLink.mUrl = invitationEt.getText().toString();
                    shareParamsLink.mTitle_cn = getString(R.string.live_title);
                    shareParamsLink.mTitle_en = getString(R.string.live_title);
                    mShareTarget.shareAsLink(mEventId, shareParamsLink);
                    break;

                case 2:
                    break;

                default:
                    toastTop(airLoginEvent.getErrorCode(),
                            getString(R.string.login_tip, airLoginEvent.getPlatform()));
                    break;
            }
        }
    }
}
