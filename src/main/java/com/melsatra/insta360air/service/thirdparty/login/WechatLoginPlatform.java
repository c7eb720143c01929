/*
 * Handles the WeChat side of the login chain with OAuth requests over HTTP. auth sends a SendAuth
 * request through the app's WeChat API object. WeChat's answer comes back as
 * AirThirdPartyLoginWechatAuthResponseEvent, which this object receives only while it is
 * registered on EventBus; the handler stores the code and state and reports the auth result.
 * getToken exchanges the code for an access token and openid, which getThirdPlatformInfo then uses
 * to fetch the nickname, unionid and avatar, so these calls must run in that order. Both HTTP
 * methods block the calling thread.
 */
package com.melsatra.insta360air.service.thirdparty.login;

import android.content.Intent;

import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.event.AirThirdPartyLoginAuthEvent;
import com.melsatra.insta360air.event.AirThirdPartyLoginGetPlatformInfoEvent;
import com.melsatra.insta360air.event.AirThirdPartyLoginGetTokenEvent;
import com.melsatra.insta360air.event.AirThirdPartyLoginWechatAuthResponseEvent;
import com.melsatra.insta360air.log.Logger;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class WechatLoginPlatform implements BaseLoginPlatform {

    private static Logger sLogger = Logger.getLogger(WechatLoginPlatform.class);

    /**
     * Authorization code from WeChat's auth response, sent in the token request.
     */
    private String mCode;
    /**
     * State echoed back by WeChat; getToken runs only when it equals the value auth sent.
     */
    private String mState;
    /**
     * Set by getToken from the token response and placed into the userinfo URL together with
     * mOpenid.
     */
    private String mAccess_token;
    private String mOpenid;
    /**
     * Id given to auth. WeChat's response event carries no id of its own, so the handler below
     * tags its auth events with this value.
     */
    private int mEventId;

    @Override
    public void auth(int eventId) {
        this.mEventId = eventId;
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // This state value comes back in the response and is checked in getToken.
        req.state = "insta360air_auth";
        AirApplication.getInstance().getWxapi().sendReq(req);
    }

    @Override
    public void getToken(int eventId) {
        this.mEventId = eventId;
        // 拿到了微信返回的code,立马再去请求access_token
        if ("insta360air_auth".equals(mState)) {
            String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=WECHAT_APP_ID"
                    + "&secret=WECHAT_APP_SECRET"
                    + "&code=" + mCode + "&grant_type=authorization_code";
            HttpGet httpRequest = new HttpGet(url);
            HttpResponse httpResponse = null;
            try {
                // Blocks until the server answers; a network failure is reported as -1 and the
                // method returns.
                httpResponse = new DefaultHttpClient().execute(httpRequest);
            } catch (IOException e) {
                e.printStackTrace();
                AirThirdPartyLoginGetTokenEvent event = new AirThirdPartyLoginGetTokenEvent(eventId);
                event.setErrorCode(-1);
                EventBus.getDefault().post(event);
                return;
            }

            // 若相应正常,则解析json
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String strResult = null;
                try {
                    strResult = EntityUtils.toString(httpResponse.getEntity());
                    sLogger.d("third auth Wechat getToken success");
                    try {
                        JSONObject jsonObject = new JSONObject(strResult);
                        // Each key missing from the response leaves that field at its previous
                        // value. If reading or parsing the body throws, no event is posted.
                        if (jsonObject.has("access_token")) {
                            mAccess_token = jsonObject.getString("access_token");
                        }
                        if (jsonObject.has("openid")) {
                            mOpenid = jsonObject.getString("openid");
                        }

                        AirThirdPartyLoginGetTokenEvent event = new AirThirdPartyLoginGetTokenEvent(eventId);
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // The HTTP status itself becomes the error code; for example, 500 reaches the
                // caller as 500 through the manager's error branch.
                sLogger.d("third auth Wechat getToken fail error code: " + httpResponse.getStatusLine().getStatusCode());

                AirThirdPartyLoginGetTokenEvent event = new AirThirdPartyLoginGetTokenEvent(eventId);
                event.setErrorCode(httpResponse.getStatusLine().getStatusCode());
                EventBus.getDefault().post(event);
            }
        }
    }

    @Override
    public void getThirdPlatformInfo(int eventId) {
        // 获取用户信息
        String urlRequest = "https://api.weixin.qq.com/sns/userinfo?"
                + "access_token="
                + mAccess_token + "&openid=" + mOpenid;
        HttpGet httpRequest = new HttpGet(urlRequest);
        HttpResponse httpResponse = null;
        try {
            httpResponse = new DefaultHttpClient()
                    .execute(httpRequest);
        } catch (IOException e) {
            e.printStackTrace();
            AirThirdPartyLoginGetPlatformInfoEvent event = new AirThirdPartyLoginGetPlatformInfoEvent(eventId);
            event.setErrorCode(-1);
            EventBus.getDefault().post(event);
            return;
        }
        if (httpResponse.getStatusLine().getStatusCode() == 200) {
            String strResult = null;
            try {
                strResult = EntityUtils.toString(httpResponse.getEntity());
                // EntityUtils.toString falls back to ISO-8859-1 when the response names no
                // charset. Turning the text back into those bytes and reading them as UTF-8
                // recovers non-Latin nicknames.
                sLogger.d("third auth Wechat getThirdPlatformInfo success result: " +
                        new String(strResult.getBytes("ISO-8859-1"), "UTF-8"));

                try {
                    JSONObject jsonObject = new JSONObject(new String(strResult.getBytes("ISO-8859-1"), "UTF-8"));

                    String nickname = null;
                    String unionid = null;
                    String headimgurl = null;
                    if (jsonObject.has("nickname")) {
                        nickname = jsonObject.getString("nickname");
                    }
                    if (jsonObject.has("unionid")) {
                        unionid = jsonObject.getString("unionid");
                    }
                    if (jsonObject.has("headimgurl")) {
                        headimgurl = jsonObject.getString("headimgurl");
                    }

                    AirThirdPartyLoginGetPlatformInfoEvent event = new AirThirdPartyLoginGetPlatformInfoEvent(eventId);
                    event.setErrorCode(0);
                    event.mBindName = nickname;
                    // The unionid fills the same mToken slot that token_for_business fills for
                    // Facebook.
                    event.mToken = unionid;
                    event.mAvatar = headimgurl;
                    event.mUserData = jsonObject.toString();
                    EventBus.getDefault().post(event);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Same status-as-error-code rule as in getToken.
            sLogger.d("third auth Wechat getThirdPlatformInfo fail error code: " + httpResponse.getStatusLine().getStatusCode());

            AirThirdPartyLoginGetPlatformInfoEvent event = new AirThirdPartyLoginGetPlatformInfoEvent(eventId);
            event.setErrorCode(httpResponse.getStatusLine().getStatusCode());
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Maps WeChat's response code to an auth event. On 0 it stores the code and state for getToken
     * and reports success. On -2 it reports -18000, the cancel code the manager expects. Any other
     * code is passed on unchanged.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAirThirdPartyLoginWechatAuthResponseEvent(AirThirdPartyLoginWechatAuthResponseEvent event) {
        if (event.getErrorCode() == 0) {
            mCode = event.mCode;
            mState = event.mState;
            AirThirdPartyLoginAuthEvent authEvent = new AirThirdPartyLoginAuthEvent(mEventId);
            authEvent.setErrorCode(0);
            EventBus.getDefault().post(authEvent);
        } else if (event.getErrorCode() == -2) {
            AirThirdPartyLoginAuthEvent authEvent = new AirThirdPartyLoginAuthEvent(mEventId);
            authEvent.setErrorCode(-18000);
            EventBus.getDefault().post(authEvent);
        } else {
            AirThirdPartyLoginAuthEvent authEvent = new AirThirdPartyLoginAuthEvent(mEventId);
            authEvent.setErrorCode(event.getErrorCode());
            EventBus.getDefault().post(authEvent);
        }
    }
}
