/*
 * Runs account requests one at a time on a single background looper thread and reports each
 * outcome as an EventBus event. The requests are type check, sign-in, third-party bind sign-in,
 * binding, captcha, password reset, sign-up and serial check. A public method copies its arguments
 * and the caller's event id into a Bundle and enqueues a message. The handler on this thread picks
 * the matching private overload by message code; that overload calls AirApi through
 * AirRxNetworkHelper.pack and observes the result back on this thread through the Executor
 * implementation. Each callback posts one event carrying the original event id, with 0 on success,
 * the server's code on an API error, or -9998 on any other failure. Sign-in, bind sign-in, bind,
 * reset and sign-up also pass the returned account to AirCommunityController on success.
 */
package com.melsatra.insta360air.ui.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.AirApi;
import com.melsatra.insta360air.api.AirRxNetworkHelper;
import com.melsatra.insta360air.api.airresult.BindSignInResultData;
import com.melsatra.insta360air.api.airresult.CheckSerialResultData;
import com.melsatra.insta360air.api.airresult.CheckTypeResultData;
import com.melsatra.insta360air.api.airresult.DoBindResultData;
import com.melsatra.insta360air.api.airresult.ResetPasswordResultData;
import com.melsatra.insta360air.api.airresult.SigninResultData;
import com.melsatra.insta360air.api.airresult.SignupResultData;
import com.melsatra.insta360air.api.apiresult.captcha.SendCaptchaResultData;
import com.melsatra.insta360air.api.support.InstaApiError;
import com.melsatra.insta360air.api.support.InstaApiSubscriber;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.community.ui.AirCommunityController;
import com.melsatra.insta360air.event.AccountCheckSerialEvent;
import com.melsatra.insta360air.event.AirAccountBindSignInEvent;
import com.melsatra.insta360air.event.AirAccountCheckTypeEvent;
import com.melsatra.insta360air.event.AirAccountDoBindEvent;
import com.melsatra.insta360air.event.AirAccountResetPasswordEvent;
import com.melsatra.insta360air.event.AirAccountSendCaptchaEvent;
import com.melsatra.insta360air.event.AirAccountSignInEvent;
import com.melsatra.insta360air.event.AirAccountSignupEvent;
import com.melsatra.insta360air.log.Logger;

import io.realm.Realm;

import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

import rx.schedulers.Schedulers;

/**
 * Extends HandlerThread so request handling and result callbacks all run on the one "Account"
 * thread in queue order, and implements Executor so Rx can schedule work onto that thread.
 */
public class AirAccountController extends HandlerThread implements Executor {
    private static final Logger sLogger = Logger.getLogger(AirAccountController.class);

    private static AirAccountController mInstance = null;

    /**
     * Lazily creates the controller on first call and returns the same instance afterwards; the
     * constructor only names the thread and sets its priority, so the thread must still be started
     * for its looper to run and mHandler to exist.
     */
    public static AirAccountController getInstance() {
        if (mInstance == null) {
            mInstance = new AirAccountController("Account", 5);
        }
        return mInstance;
    }

    /**
     * Posts the runnable to this thread's queue; every request uses this through
     * observeOn(Schedulers.from(this)), so API callbacks run here interleaved in order with queued
     * request messages. mHandler is null until onLooperPrepared has run, and a call before then
     * throws NullPointerException.
     */
    @Override
    public void execute(Runnable command) {
        mHandler.post(command);
    }


    private Realm mRealm;
    /**
     * Created on this thread in onLooperPrepared and bound to its looper; it is the only route by
     * which requests and callbacks reach this thread.
     */
    private AccountHandler mHandler;

    /**
     * Private so instances come only from getInstance; the name and priority go straight to
     * HandlerThread.
     */
    private AirAccountController(String name, int priority) {
        super(name, priority);
    }

    /**
     * Runs on the new thread once its Looper exists and before the loop starts, so the no-argument
     * Handler constructor binds to this thread's looper rather than the caller's.
     */
    @Override
    protected void onLooperPrepared() {
        mHandler = new AccountHandler();
        super.onLooperPrepared();
    }

    /**
     * Message codes read by AccountHandler.handleMessage; each code leads to exactly one private
     * request method, and any other code is ignored by the switch.
     */
    private static final int ACCOUNT_CHECK_TYPE = 100;
    private static final int ACCOUNT_SIGNIN = 101;
    private static final int ACCOUNT_BIND_SIGNIN = 102;
    private static final int ACCOUNT_DO_BINE = 103;
    private static final int ACCOUNT_SEND_CAPTCHA = 104;
    private static final int ACCOUNT_RESET_PASSWORD = 105;
    private static final int ACCOUNT_SIGNUP = 106;
    private static final int ACCOUNT_CHECK_SERIAL = 107;

    /**
     * Bundle keys shared by the public enqueue methods and the private methods that read them
     * back; both sides must use the same key for a field, and KEY_ACCOUNT also carries the email
     * for captcha and password reset.
     */
    private static final String KEY_EVENT_ID = "event_id";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_SOURCE = "source";
    private static final String KEY_TYPE = "type";
    private static final String KEY_CAPTCHA = "captcha";
    private static final String KEY_PLATFORM = "platform";
    private static final String KEY_BIND_NAME = "bind_name";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_DATA = "user_data";
    private static final String KEY_AVATAR = "avatar";
    private static final String KEY_SERIAL = "serial";

    /**
     * Each public request method only builds a Bundle and enqueues it, returning at once; the
     * result arrives later as an event carrying this eventId, which lets a subscriber match it to
     * the request.
     */
    public void checkType(int eventId, String account) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putString(KEY_ACCOUNT, account);

        // The boolean from enqueueMsg is dropped here and in every other request method, so a send
        // the queue refuses posts no event at all.
        mHandler.enqueueMsg(ACCOUNT_CHECK_TYPE, data);
    }

    public void signIn(int eventId, String account, String password) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putString(KEY_ACCOUNT, account);
        data.putString(KEY_PASSWORD, password);

        mHandler.enqueueMsg(ACCOUNT_SIGNIN, data);
    }

    /**
     * All six values travel in the Bundle, but the handler echoes only token, bind name and avatar
     * back on an API error; platform and userData go only into the request.
     */
    public void bindSignIn(int eventId, String platform, String token, String bindName, String avatar, String userData) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putString(KEY_PLATFORM, platform);
        data.putString(KEY_TOKEN, token);
        data.putString(KEY_BIND_NAME, bindName);
        data.putString(KEY_AVATAR, avatar);
        data.putString(KEY_USER_DATA, userData);

        mHandler.enqueueMsg(ACCOUNT_BIND_SIGNIN, data);
    }

    /**
     * Every argument goes to AirApi.doBind; avatar alone is also read back, so that the 1009 error
     * event can return it.
     */
    public void doBind(int eventId, String platform, String token, String bindName, String userName,
                       String source, String password, String avatar) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putString(KEY_PLATFORM, platform);
        data.putString(KEY_TOKEN, token);
        data.putString(KEY_BIND_NAME, bindName);
        data.putString(KEY_USER_NAME, userName);
        data.putString(KEY_SOURCE, source);
        data.putString(KEY_PASSWORD, password);

        data.putString(KEY_AVATAR, avatar);

        mHandler.enqueueMsg(ACCOUNT_DO_BINE, data);
    }

    /**
     * The email is stored under KEY_ACCOUNT and the type string is passed through to
     * AirApi.sendCaptcha unchanged.
     */
    public void sendCaptcha(int eventId, String email, String type) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putString(KEY_ACCOUNT, email);
        data.putString(KEY_TYPE, type);

        mHandler.enqueueMsg(ACCOUNT_SEND_CAPTCHA, data);
    }

    /**
     * The email is stored under KEY_ACCOUNT and later echoed as mAccount in the success event.
     */
    public void resetPassword(int eventId, String email, String password, String captcha) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putString(KEY_ACCOUNT, email);
        data.putString(KEY_PASSWORD, password);
        data.putString(KEY_CAPTCHA, captcha);

        mHandler.enqueueMsg(ACCOUNT_RESET_PASSWORD, data);
    }

    /**
     * account, password and source are forwarded unchanged to AirApi.signup.
     */
    public void signup(int eventId, String account, String password, String source) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putString(KEY_ACCOUNT, account);
        data.putString(KEY_PASSWORD, password);
        data.putString(KEY_SOURCE, source);

        mHandler.enqueueMsg(ACCOUNT_SIGNUP, data);
    }

    /**
     * Carries only the serial string; the result is reduced to an error code in the event.
     */
    public void checkSerial(int eventId, String serial) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putString(KEY_SERIAL, serial);

        mHandler.enqueueMsg(ACCOUNT_CHECK_SERIAL, data);
    }

    /**
     * Lives on this thread's looper and exists to move request Bundles onto that thread and choose
     * the handler method by msg.what.
     */
    private class AccountHandler extends Handler {

        private boolean enqueueMsg(int what, Bundle data) {
            // Pending messages of the same kind are not deduplicated
            if (hasMessages(what)) {
            }

            // obtainMessage takes a pooled Message already targeted at this handler; sendMessage
            // appends it to the queue, so requests run in the order they were made, and it returns
            // false if the queue no longer accepts messages.
            Message msg = obtainMessage(what);
            msg.setData(data);
            return sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // This is the Bundle attached in enqueueMsg, so each private method reads exactly the
            // keys its public counterpart wrote.
            Bundle data = msg.getData();
            switch (msg.what) {
                case ACCOUNT_CHECK_TYPE:
                    AirAccountController.this.checkType(data);
                    break;
                case ACCOUNT_SIGNIN:
                    AirAccountController.this.signIn(data);
                    break;
                case ACCOUNT_BIND_SIGNIN:
                    AirAccountController.this.bindSignIn(data);
                    break;
                case ACCOUNT_DO_BINE:
                    AirAccountController.this.doBind(data);
                    break;
                case ACCOUNT_SEND_CAPTCHA:
                    AirAccountController.this.sendCaptcha(data);
                    break;
                case ACCOUNT_RESET_PASSWORD:
                    AirAccountController.this.resetPassword(data);
                    break;
                case ACCOUNT_SIGNUP:
                    AirAccountController.this.signup(data);
                    break;
                case ACCOUNT_CHECK_SERIAL:
                    AirAccountController.this.checkSerial(data);
                    break;
            }
        }
    }

    /**
     * Runs on this thread. pack turns the raw API call into a typed CheckTypeResultData stream,
     * and observeOn brings its callbacks back to this thread.
     */
    private void checkType(Bundle data) {
        String account = data.getString(KEY_ACCOUNT);
        final int eventId = data.getInt(KEY_EVENT_ID);

        AirRxNetworkHelper.pack(AirApi.checkType(account), CheckTypeResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<CheckTypeResultData>() {
                    @Override
                    public void onApiSuccess(CheckTypeResultData checkTypeResultData) {
                        sLogger.d("packInsta data onApiSuccess");

                        AirAccountCheckTypeEvent event = new AirAccountCheckTypeEvent(eventId);
                        event.setErrorCode(0);
                        event.mType = checkTypeResultData.type;
                        // Platform and bind name are copied only for the "bind" type; for example,
                        // a type of "bind" fills both from result.bind, while any other type
                        // leaves them unset.
                        if (event.mType.equals("bind")) {
                            event.mPlatform = checkTypeResultData.bind.platform;
                            event.mBindName = checkTypeResultData.bind.bind_name;
                        }

                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirAccountCheckTypeEvent event = new AirAccountCheckTypeEvent(eventId);
                        event.setErrorCode(error.errorCode);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirAccountCheckTypeEvent event = new AirAccountCheckTypeEvent(eventId);
                        // onPlainError receives a Throwable rather than an InstaApiError; every
                        // request maps it to -9998 with no message, which keeps it apart from
                        // server error codes.
                        event.setErrorCode(-9998);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Same pattern as checkType: read the Bundle, call AirApi.signin through pack, and observe the
     * result on this thread.
     */
    private void signIn(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        String account = data.getString(KEY_ACCOUNT);
        String password = data.getString(KEY_PASSWORD);

        AirRxNetworkHelper.pack(AirApi.signin(account, password), SigninResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<SigninResultData>() {
                    @Override
                    public void onApiSuccess(SigninResultData signinResultData) {
                        AirAccountSignInEvent event = new AirAccountSignInEvent(eventId);
                        event.setErrorCode(0);
                        // The success event carries the user token and the account's id, password
                        // tag and avatar, but not the username.
                        event.mToken = signinResultData.userToken;
                        event.mUid = signinResultData.account.id;
                        event.mPasswordTag = signinResultData.account.password_tag;
                        event.mAvatar = signinResultData.account.avatar;
                        EventBus.getDefault().post(event);

                        // The account is handed on after the sign-in event is posted, and it uses
                        // the application's current event id rather than this request's eventId,
                        // so its own result cannot be matched to this sign-in by id.
                        AirCommunityController.getInstance().addUserInfo(AirApplication.getInstance().getEventId(), signinResultData.account);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirAccountSignInEvent event = new AirAccountSignInEvent(eventId);
                        event.setErrorCode(error.errorCode);
                        // Only signIn, resetPassword and signup copy the server's errorMsg into
                        // the event; the other requests post the code alone.
                        event.mErrorMsg = error.errorMsg;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirAccountSignInEvent event = new AirAccountSignInEvent(eventId);
                        event.setErrorCode(-9998);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    private void bindSignIn(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        String platform = data.getString(KEY_PLATFORM);
        // token, bindName and avatar are final because the error callback captures them to echo
        // back; platform and userData are needed only for the request.
        final String token = data.getString(KEY_TOKEN);
        final String bindName = data.getString(KEY_BIND_NAME);
        final String avatar = data.getString(KEY_AVATAR);
        String userData = data.getString(KEY_USER_DATA);

        AirRxNetworkHelper.pack(AirApi.bindSignIn(platform, token, userData), BindSignInResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<BindSignInResultData>() {
                    @Override
                    public void onApiSuccess(BindSignInResultData bindSignInResultData) {
                        AirAccountBindSignInEvent event = new AirAccountBindSignInEvent(eventId);
                        event.setErrorCode(0);
                        event.mToken = bindSignInResultData.token;
                        event.mUid = bindSignInResultData.account.id;
                        // Unlike sign-in, this success event also sets mAccount from the returned
                        // username.
                        event.mAccount = bindSignInResultData.account.username;
                        event.mPasswordTag = bindSignInResultData.account.password_tag;
                        event.mAvatar = bindSignInResultData.account.avatar;
                        EventBus.getDefault().post(event);

                        AirCommunityController.getInstance().addUserInfo(AirApplication.getInstance().getEventId(), bindSignInResultData.account);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirAccountBindSignInEvent event = new AirAccountBindSignInEvent(eventId);
                        event.setErrorCode(error.errorCode);
                        // On an API error the event returns the request's own token, bind name and
                        // avatar with the server's code, so a subscriber has them without keeping
                        // a copy; no errorMsg is set.
                        event.mToken = token;
                        event.mBindName = bindName;
                        event.mAvatar = avatar;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirAccountBindSignInEvent event = new AirAccountBindSignInEvent(eventId);
                        event.setErrorCode(-9998);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    private void doBind(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        String platform = data.getString(KEY_PLATFORM);
        String token = data.getString(KEY_TOKEN);
        String bindName = data.getString(KEY_BIND_NAME);
        String userName = data.getString(KEY_USER_NAME);
        String source = data.getString(KEY_SOURCE);
        String password = data.getString(KEY_PASSWORD);

        // Final so the 1009 error branch can put the request's avatar into its event.
        final String avatar = data.getString(KEY_AVATAR);

        // bindName, userName, source and password go only into the request, and only avatar is
        // captured by the callbacks.
        AirRxNetworkHelper.pack(AirApi.doBind(platform, token, bindName, userName, source, password, avatar), DoBindResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<DoBindResultData>() {
                    @Override
                    public void onApiSuccess(DoBindResultData doBindResultData) {
                        AirAccountDoBindEvent event = new AirAccountDoBindEvent(eventId);
                        event.setErrorCode(0);
                        event.mToken = doBindResultData.token;
                        event.mAccount = doBindResultData.account.username;
                        event.mUid = doBindResultData.account.id;
                        event.mPasswordTag = doBindResultData.account.password_tag;
                        event.mAvatar = doBindResultData.account.avatar;
                        EventBus.getDefault().post(event);

                        // As with the other successful account results, the account is passed on
                        // with the application's event id after the bind event is posted.
                        AirCommunityController.getInstance().addUserInfo(AirApplication.getInstance().getEventId(), doBindResultData.account);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        // 1009 is the only code whose errorData is read. For example, errorData
                        // {"bind":{"platform":"x"}} yields mPlatform "x" and mBindName null; with
                        // no "bind" key both stay null, and the request's avatar is echoed either
                        // way.
                        if (error.errorCode == 1009) {
                            JSONObject errorData = error.errorData;

                            String bindName = null;
                            String platform = null;
                            if (errorData.containsKey("bind")) {
                                JSONObject bindObject = errorData.getJSONObject("bind");
                                if (bindObject.containsKey("bind_name")) {
                                    bindName = bindObject.getString("bind_name");
                                }

                                if (bindObject.containsKey("platform")) {
                                    platform = bindObject.getString("platform");
                                }
                            }

                            AirAccountDoBindEvent event = new AirAccountDoBindEvent(eventId);
                            event.setErrorCode(1009);
                            event.mBindName = bindName;
                            event.mPlatform = platform;
                            event.mAvatar = avatar;
                            EventBus.getDefault().post(event);
                        } else if (error.errorCode == 1002) {
                            AirAccountDoBindEvent event = new AirAccountDoBindEvent(eventId);
                            event.setErrorCode(1002);

                            EventBus.getDefault().post(event);
                        } else {
                            AirAccountDoBindEvent event = new AirAccountDoBindEvent(eventId);
                            event.setErrorCode(error.errorCode);

                            EventBus.getDefault().post(event);
                        }
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirAccountDoBindEvent event = new AirAccountDoBindEvent(eventId);
                        event.setErrorCode(-9998);

                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Reads the email from KEY_ACCOUNT; success carries no data beyond error code 0.
     */
    private void sendCaptcha(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        String email = data.getString(KEY_ACCOUNT);
        String type = data.getString(KEY_TYPE);

        AirRxNetworkHelper.pack(AirApi.sendCaptcha(email, type), SendCaptchaResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<SendCaptchaResultData>() {
                    @Override
                    public void onApiSuccess(SendCaptchaResultData sendCaptchaResultData) {
                        AirAccountSendCaptchaEvent event = new AirAccountSendCaptchaEvent(eventId);
                        event.setErrorCode(0);

                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        // API errors post only the server's code, so a captcha failure gives a
                        // subscriber no message text.
                        AirAccountSendCaptchaEvent event = new AirAccountSendCaptchaEvent(eventId);
                        event.setErrorCode(error.errorCode);

                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirAccountSendCaptchaEvent event = new AirAccountSendCaptchaEvent(eventId);
                        event.setErrorCode(-9998);

                        EventBus.getDefault().post(event);
                    }
                });
    }

    private void resetPassword(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        // The email is final because the success callback sets it as mAccount; captcha and
        // password go only into the request.
        final String email = data.getString(KEY_ACCOUNT);
        String captcha = data.getString(KEY_CAPTCHA);
        String password = data.getString(KEY_PASSWORD);

        AirRxNetworkHelper.pack(AirApi.resetPassword(email, password, captcha), ResetPasswordResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<ResetPasswordResultData>() {
                    @Override
                    public void onApiSuccess(ResetPasswordResultData resetPasswordResultData) {
                        AirAccountResetPasswordEvent event = new AirAccountResetPasswordEvent(eventId);
                        event.setErrorCode(0);
                        event.mAccount = email;
                        // The token is read from userToken, and the account's id, password tag and
                        // avatar are copied as in sign-in.
                        event.mToken = resetPasswordResultData.userToken;

                        event.mUid = resetPasswordResultData.account.id;
                        event.mPasswordTag = resetPasswordResultData.account.password_tag;
                        event.mAvatar = resetPasswordResultData.account.avatar;

                        EventBus.getDefault().post(event);

                        // The reset account is passed to AirCommunityController with the
                        // application's event id, after the reset event is posted.
                        AirCommunityController.getInstance().addUserInfo(AirApplication.getInstance().getEventId(), resetPasswordResultData.account);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirAccountResetPasswordEvent event = new AirAccountResetPasswordEvent(eventId);
                        // The server message is copied before the code is set; the plain-error
                        // path below sets neither a message nor an account.
                        event.mErrorMsg = error.errorMsg;
                        event.setErrorCode(error.errorCode);

                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirAccountResetPasswordEvent event = new AirAccountResetPasswordEvent(eventId);
                        event.setErrorCode(-9998);

                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Reads account, password and source by key, so the order of these reads does not matter.
     */
    private void signup(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        String account = data.getString(KEY_ACCOUNT);
        String password = data.getString(KEY_PASSWORD);
        String source = data.getString(KEY_SOURCE);

        AirRxNetworkHelper.pack(AirApi.signup(account, password, source), SignupResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<SignupResultData>() {
                    @Override
                    public void onApiSuccess(SignupResultData signupResultData) {
                        AirAccountSignupEvent event = new AirAccountSignupEvent(eventId);
                        event.setErrorCode(0);
                        // The sign-up success event fills token, id, password tag and avatar but
                        // not mAccount, unlike password reset.
                        event.mToken = signupResultData.userToken;

                        event.mUid = signupResultData.account.id;
                        event.mPasswordTag = signupResultData.account.password_tag;
                        event.mAvatar = signupResultData.account.avatar;

                        EventBus.getDefault().post(event);

                        // The new account is handed to AirCommunityController in the same way as
                        // after sign-in.
                        AirCommunityController.getInstance().addUserInfo(AirApplication.getInstance().getEventId(), signupResultData.account);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirAccountSignupEvent event = new AirAccountSignupEvent(eventId);
                        // Both the message and the code come from the server error; the
                        // plain-error path below posts -9998 alone.
                        event.mErrorMsg = error.errorMsg;
                        event.setErrorCode(error.errorCode);

                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirAccountSignupEvent event = new AirAccountSignupEvent(eventId);
                        event.setErrorCode(-9998);

                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * The only request whose successful API answer can still be posted as a nonzero code.
     */
    private void checkSerial(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        String serial = data.getString(KEY_SERIAL);

        AirRxNetworkHelper.pack(AirApi.checkSerial(serial), CheckSerialResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<CheckSerialResultData>() {
                    @Override
                    public void onApiSuccess(CheckSerialResultData checkSerialResultData) {
                        AccountCheckSerialEvent event = new AccountCheckSerialEvent(eventId);
                        // If ok is true the code is 0, and if ok is false it is -20000. A
                        // subscriber testing errorCode != 0 therefore treats a rejected serial
                        // like a failure, while server errors keep their own codes and thrown
                        // errors give -9998.
                        if (checkSerialResultData.ok) {
                            event.setErrorCode(0);
                        } else {
                            event.setErrorCode(-20000);
                        }

                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AccountCheckSerialEvent event = new AccountCheckSerialEvent(eventId);
                        // The server's code is posted unchanged, with no message, as in checkType
                        // and sendCaptcha.
                        event.setErrorCode(error.errorCode);

                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        // Like every other request, a non-API failure is reported as -9998 under
                        // the caller's event id.
                        AccountCheckSerialEvent event = new AccountCheckSerialEvent(eventId);
                        event.setErrorCode(-9998);

                        EventBus.getDefault().post(event);
                    }
                });
    }
}
