/*
 * Receives callbacks from the WeChat SDK and turns an authorization response into an event on the
 * default EventBus. Both the starting intent and any later intent go to the shared IWXAPI taken
 * from the application object, which calls back onReq or onResp. Either callback closes the
 * activity. A successful auth response with the expected state string posts an event carrying the
 * code and the state. A failed one posts an event carrying only the SDK error code.
 */
package com.melsatra.insta360air.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.event.AirThirdPartyLoginWechatAuthResponseEvent;
import com.melsatra.insta360air.log.Logger;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static Logger mLogger = Logger.getLogger(WXEntryActivity.class);

    public static final String TAG = WXEntryActivity.class.getSimpleName();

    /**
     * Resolved when the activity is constructed, before onCreate runs.
     */
    private IWXAPI mWxapi = AirApplication.getInstance().getWxapi();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWxapi.handleIntent(this.getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Hands over callbacks that arrive while this instance already exists, which onCreate
        // alone would miss.
        mWxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // finish() only schedules the close, so the event below is still built and posted.
        finish();
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp sendResp = (SendAuth.Resp)resp;
            if (sendResp.errCode == 0) {
                String state = sendResp.state;
                // A successful response with any other state posts nothing.
                if (state.equals("insta360air_auth")) {
                    String code = sendResp.code;
                    AirThirdPartyLoginWechatAuthResponseEvent event = new AirThirdPartyLoginWechatAuthResponseEvent(AirApplication.getInstance().getEventId());
                    event.setErrorCode(0);
                    event.mCode = code;
                    event.mState = state;
                    EventBus.getDefault().post(event);
                }
            } else {
                AirThirdPartyLoginWechatAuthResponseEvent event = new AirThirdPartyLoginWechatAuthResponseEvent(AirApplication.getInstance().getEventId());
                event.setErrorCode(sendResp.errCode);
                EventBus.getDefault().post(event);
            }
        }
    }

}
