/*
 * Runs a third-party login as a chain of three steps over the default EventBus: auth, then
 * getToken, then getThirdPlatformInfo. Each step starts only when the previous step's event
 * arrives with error code 0. setPlatform must be called before auth, because auth calls the
 * selected platform directly. Every branch in the three handlers either starts the next step or
 * unregisters the platform and posts one AirThirdPartyLoginOverallGetPlatformInfoEvent for the
 * caller. onActivityResult passes activity results on so that a login screen's result can reach
 * the platform.
 */
package com.melsatra.insta360air.service.thirdparty.login;

import android.app.Activity;
import android.content.Intent;

import com.melsatra.insta360air.event.AirThirdPartyLoginAuthEvent;
import com.melsatra.insta360air.event.AirThirdPartyLoginGetPlatformInfoEvent;
import com.melsatra.insta360air.event.AirThirdPartyLoginGetTokenEvent;
import com.melsatra.insta360air.event.AirThirdPartyLoginOverallGetPlatformInfoEvent;
import com.melsatra.insta360air.log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AirThirdPartyLoginManager {

    private static Logger sLogger = Logger.getLogger(AirThirdPartyLoginManager.class);
    /**
     * Single shared instance, created on first getInstance call.
     */
    private static AirThirdPartyLoginManager sInstance;
    /**
     * Platform picked by the latest setPlatform; auth and every handler below call into it.
     */
    private BaseLoginPlatform mLoginPlatform;
    /**
     * Id of the login in progress. Each handler drops events whose id differs, so results tagged
     * for another login never move this chain forward.
     */
    private int mEventId;

    public static AirThirdPartyLoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new AirThirdPartyLoginManager();
        }
        return sInstance;
    }

    /**
     * Registration happens once, when the single instance is built, so the three handlers receive
     * events from then on.
     */
    private AirThirdPartyLoginManager() {
        EventBus.getDefault().register(this);
    }

    /**
     * Builds a new platform object on each call; an enum value without a case keeps the previous
     * platform. Returns the singleton so a call can chain, as in
     * getInstance().setPlatform(activity, facebook).auth(7).
     */
    public AirThirdPartyLoginManager setPlatform(Activity context, LoginPlatform loginPlatform) {
        switch (loginPlatform) {
            case wechat:
                mLoginPlatform = new WechatLoginPlatform();
                break;
            case facebook:
                mLoginPlatform = new FacebookLoginPlatform(context);
                break;
            default:
                break;
        }
        if (!EventBus.getDefault().isRegistered(mLoginPlatform)) {
            // Only the WeChat platform subscribes, because its auth result arrives as an EventBus
            // event; the Facebook platform gets its results through SDK callbacks.
            if (mLoginPlatform instanceof WechatLoginPlatform) {
                EventBus.getDefault().register(mLoginPlatform);
            }
        }

        return sInstance;
    }

    public void auth(int eventId) {
        // Stored before the platform starts, so the events it posts back with this id pass the id
        // checks below.
        this.mEventId = eventId;
        mLoginPlatform.auth(eventId);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null until setPlatform has run, so results that arrive earlier are ignored.
        if (mLoginPlatform != null) {
            mLoginPlatform.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * BACKGROUND mode keeps these handlers off the main thread, which the WeChat platform's
     * blocking HTTP calls in getToken and getThirdPlatformInfo rely on.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAirThirdPartyLoginAuthEvent(AirThirdPartyLoginAuthEvent event) {
        if (event.getEventId() == mEventId) {
            switch (event.getErrorCode()) {
                case 0:
                    sLogger.d("third auth recieve onThirdAuthEvent ok");
                    mLoginPlatform.getToken(mEventId);
                    break;
                // -18000 is the cancel code both platforms post: Facebook on onCancel, WeChat when
                // it maps its own -2.
                case -18000:
                    sLogger.d("third auth recieve onThirdAuthEvent cancel");
                    EventBus.getDefault().unregister(mLoginPlatform);
                    AirThirdPartyLoginOverallGetPlatformInfoEvent airCancelEvent = new AirThirdPartyLoginOverallGetPlatformInfoEvent(mEventId);
                    airCancelEvent.setErrorCode(-18000);
                    EventBus.getDefault().post(airCancelEvent);
                    break;
                // Any other code is passed on unchanged, for example a code the Facebook platform
                // derives from an SDK error message.
                default:
                    sLogger.d("third auth recieve onThirdAuthEvent error");
                    EventBus.getDefault().unregister(mLoginPlatform);
                    AirThirdPartyLoginOverallGetPlatformInfoEvent airErrorEvent = new AirThirdPartyLoginOverallGetPlatformInfoEvent(mEventId);
                    airErrorEvent.setErrorCode(event.getErrorCode());
                    EventBus.getDefault().post(airErrorEvent);
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAirThirdPartyLoginGetTokenEvent(AirThirdPartyLoginGetTokenEvent event) {
        if (event.getEventId() == mEventId) {
            switch (event.getErrorCode()) {
                case 0:
                    sLogger.d("third auth recieve AirThirdLoginGetTokenEvent ok");
                    mLoginPlatform.getThirdPlatformInfo(mEventId);
                    break;
                default:
                    sLogger.d("third auth recieve AirThirdLoginGetTokenEvent error");
                    EventBus.getDefault().unregister(mLoginPlatform);
                    AirThirdPartyLoginOverallGetPlatformInfoEvent airErrorEvent = new AirThirdPartyLoginOverallGetPlatformInfoEvent(mEventId);
                    airErrorEvent.setErrorCode(event.getErrorCode());
                    EventBus.getDefault().post(airErrorEvent);
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAirThirdPartyLoginGetPlatformInfoEvent(AirThirdPartyLoginGetPlatformInfoEvent event) {
        if (event.getEventId() == mEventId) {
            switch (event.getErrorCode()) {
                case 0:
                    sLogger.d("third auth receive AirThirdLoginGetPlatformInfoEvent ok");
                    // The platform is unregistered before the caller is told, so later WeChat
                    // responses cannot restart the chain.
                    EventBus.getDefault().unregister(mLoginPlatform);
                    AirThirdPartyLoginOverallGetPlatformInfoEvent airEvent = new AirThirdPartyLoginOverallGetPlatformInfoEvent(mEventId);
                    // Copies the four profile fields: display name, platform user id, avatar URL
                    // and the raw JSON.
                    airEvent.mBindName = event.mBindName;
                    airEvent.mToken = event.mToken;
                    airEvent.mAvatar = event.mAvatar;
                    airEvent.mUserData = event.mUserData;
                    airEvent.setErrorCode(0);
                    EventBus.getDefault().post(airEvent);
                    break;
                default:
                    sLogger.d("third auth receive AirThirdLoginGetPlatformInfoEvent error");
                    EventBus.getDefault().unregister(mLoginPlatform);
                    AirThirdPartyLoginOverallGetPlatformInfoEvent airErrorEvent = new AirThirdPartyLoginOverallGetPlatformInfoEvent(mEventId);
                    airErrorEvent.setErrorCode(event.getErrorCode());
                    EventBus.getDefault().post(airErrorEvent);
                    break;
            }
        }
    }

    /**
     * Values matched by the switch in setPlatform.
     */
    public enum LoginPlatform {
        facebook,
        wechat
    }
}
