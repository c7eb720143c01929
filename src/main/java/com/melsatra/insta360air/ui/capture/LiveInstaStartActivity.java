/*
 * Lets the user enter an invitation code and, after a series of checks, opens LiveInstaActivity
 * with the live stream addresses. The start button is enabled only while the code field has text.
 * A tap checks the network, disables the button, then asks LiveApi to validate the code. If the
 * code is valid, it fetches live info for the connected camera's serial number and wraps it in an
 * InstaLiveInfo. That object goes through handler, which re-enables the button and starts
 * LiveInstaActivity, and each step stops with a toast when its check fails.
 */
package com.melsatra.insta360air.ui.capture;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.ARVAnalyticsUtil;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.api.apiresult.live.CheckInsta360LiveTokenResultData;
import com.melsatra.insta360air.api.apiresult.live.GetInsta360LiveInfoResultData;
import com.melsatra.insta360air.api.packapi.LiveApi;
import com.melsatra.insta360air.api.support.InstaApiSubscriber;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.model.InstaLiveInfo;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.util.Utils;
import com.melsatra.insta360air.widget.HeaderBar;

@LayoutId(R.layout.activity_live_insta_start)
public class LiveInstaStartActivity extends BaseActivity {

    @Bind(R.id.invitation_et)
    EditText invitationEt;
    @Bind(R.id.insta_live_btn)
    Button instaLiveBtn;
    @Bind(R.id.scrollView)
    ScrollView scrollView;
    @Bind(R.id.live_start_title)
    HeaderBar liveStartTitle;

    @Override
    protected void initUI() {
        //设置editText改变事件
        invitationEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The enabled state follows the text after every edit: typing "abc" enables the
                // button, and clearing back to "" disables it.
                if (!TextUtils.equals(s.toString(), "")) {
                    instaLiveBtn.setEnabled(true);
                } else {
                    instaLiveBtn.setEnabled(false);
                }
            }
        });
        //设置editText触摸事件
        invitationEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false after scheduling the scroll leaves the touch to the EditText, so
                // it still takes focus and places the cursor.
                changeScrollView();
                return false;
            }
        });

        liveStartTitle.setTitle(getString(R.string.live_start_title));

    }

    @Override
    protected void initData() {
    }

    @OnClick({R.id.insta_live_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.insta_live_btn:

                // The network check comes before the button is disabled, so an offline tap leaves
                // the button usable.
                if (!Utils.isNetWorkAvailable(this)) {
                    toast(-1000, getString(R.string.network_disconnect));
                    return;
                }

                // Disabling blocks further taps while the two requests run, and only handleMessage
                // turns the button back on.
                instaLiveBtn.setEnabled(false);
                //发送live请求
                sendInstaLiveQuset();
                break;
            default:
                break;
        }
    }

    /*
* 发送请求数据
* */
    private void sendInstaLiveQuset() {
        // 判断校验码是否为空
        if (TextUtils.equals(invitationEt.getText(), "")) {
            // Reached when the field is empty: TextUtils.equals compares the Editable's characters
            // with the empty string, so the test holds only for zero length.
            toast(getString(R.string.live_invitation_num));
        } else {
            // The code is checked first, and live info is requested only after the server reports
            // the code as ok.
            LiveApi.checkInsta360LiveToken(invitationEt.getText().toString())
                    .subscribe(new InstaApiSubscriber<CheckInsta360LiveTokenResultData>() {
                        @Override
                        public void onApiSuccess(CheckInsta360LiveTokenResultData checkInsta360LiveTokenResultData) {

                            Log.i("instalive", "------------checkInsta360LiveTokenResultData");
                            // A valid code starts the second request and records an
                            // authorization-success count tagged with the platform name.
                            if (checkInsta360LiveTokenResultData.ok) {
                                getInstaLiveInfQuset();
                                ARVAnalytics.count(LiveInstaStartActivity.this, AnalyticsEvent.CAMERA_PAGE_LIVE_AUTHORIZE_SUCCESS,
                                        ARVAnalyticsUtil.createPlatformMap("Insta360"));
                            } else {
                                toast(getString(R.string.introduct_error));
                            }
                        }

                        @Override
                        public void onApiError(Throwable e) {
                            toast(getString(R.string.introduct_error));
                            super.onApiError(e);
                        }
                    });
        }
    }

    /**
     * Created with no Looper argument, so it is bound to the Looper of the thread that constructs
     * the activity, and handleMessage runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Re-enables the button that onClick disabled, just before the next screen opens.
            instaLiveBtn.setEnabled(true);
            // Reads back the InstaLiveInfo that getInstaLiveInfQuset stored under the "liveInfo"
            // key and passes it to LiveInstaActivity under the same key.
            InstaLiveInfo liveInfo = (InstaLiveInfo) msg.getData().getSerializable("liveInfo");
            Log.i("instalive", "--------------liveInfo:" + liveInfo.toString());
            Intent intent = new Intent();
            intent.putExtra("liveInfo", liveInfo);
            intent.setClass(LiveInstaStartActivity.this, LiveInstaActivity.class);
            startActivity(intent);
        }
    };

    /*
        * 获取liveInfo视频信息
        * */
    private void getInstaLiveInfQuset() {
        // 判断相机是否已连接
        AirCamera airCamera = AirCamera.getInstance();
        // Live info is requested by the camera's serial, so no request is sent unless the camera
        // is ready.
        if (!airCamera.isReady()) {
            toast(getString(R.string.live_no_camera));
        } else {
            // 获取相机SN
            String sn = airCamera.getCameraInfo().mSerial;
            LiveApi.getInsta360LiveInfo(sn)
                    .subscribe(new InstaApiSubscriber<GetInsta360LiveInfoResultData>() {
                        @Override
                        public void onApiSuccess(GetInsta360LiveInfoResultData getInsta360LiveInfoResultData) {
                            Log.i("instalive", "------------getInsta360LiveInfoResultData:" + getInsta360LiveInfoResultData.toString());
                            // Copies the six address fields of the response into an InstaLiveInfo,
                            // which has to be Serializable to go into the Bundle.
                            final InstaLiveInfo liveInfo = new InstaLiveInfo(getInsta360LiveInfoResultData.push,
                                    getInsta360LiveInfoResultData.desktop,
                                    getInsta360LiveInfoResultData.mobile,
                                    getInsta360LiveInfoResultData.watch,
                                    getInsta360LiveInfoResultData.rtmp,
                                    getInsta360LiveInfoResultData.hls);

                            Message message = new Message();

                            Bundle bundle = new Bundle();
                            bundle.putSerializable("liveInfo",liveInfo);
                            message.setData(bundle);

                            // The screen change is not started here; handleMessage opens
                            // LiveInstaActivity once handler delivers this message.
                            handler.sendMessage(message);

                            Log.i("instalive", "----startActivity");
                        }

                        @Override
                        public void onApiError(Throwable e) {
                            toast(getString(R.string.request_live_fail));
                            super.onApiError(e);
                        }
                    });
        }
    }

    // 滑动到底部
    private void changeScrollView() {
        // A new Handler on the calling thread runs the scroll 100 ms after the touch. scrollTo
        // with y equal to the ScrollView's height asks for the bottom, and ScrollView clamps y to
        // its scroll range.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                scrollView.scrollTo(0, scrollView.getHeight());
            }
        }, 100L);
    }

}
