/*
 * Collects the title and account for a Weibo live broadcast inside LiveChoiceActivity. initUI sets
 * the title length limit and keeps a remaining-characters counter updated. It wires the account
 * row to start login or offer logout, depending on whether the stored access token has expired,
 * and restores the title text from the shared OnLiveStartEvent. updateUI redraws the account name
 * and counter from the stored token and the cached user name. confirm writes the title, with a
 * fixed hashtag suffix, into the shared event and signals completion, but only while the token is
 * unexpired.
 */
package com.melsatra.insta360air.ui.capture;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.ARVAnalyticsUtil;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.event.OnLiveStartEvent;
import com.melsatra.insta360air.live.LivePlatformManager;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.weibo.WbLiveInfo;
import com.melsatra.insta360air.service.AirLanguageManager;
import com.melsatra.insta360air.service.share.platform.AirWbAuthListener;
import com.melsatra.insta360air.ui.base.BaseFragment;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.widget.dialog.CommonConfirmDialog;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

@LayoutId(R.layout.fragment_live_weibo)
public class LiveWeiboFragment extends BaseFragment {

    public static final Logger mlogger = Logger.getLogger(LiveWeiboFragment.class);
    /**
     * Maximum title lengths in characters; initUI picks one of the two from the current language.
     */
    private static int MAX_TEXT_EN = 140;
    private static int MAX_TEXT_ZH = 280;

    @Bind(R.id.ed_weibo_title)
    EditText mEdWeiboTitle;
    @Bind(R.id.tv_weibo_account)
    TextView mTvWeiboAccount;
    @Bind(R.id.tv_text_left)
    TextView mTvTextLeft;
    @Bind(R.id.rl_weibo_account)
    RelativeLayout mRlWeiboAccount;

    /**
     * The host activity, cast in onCreate; the fragment must be hosted by LiveChoiceActivity, or
     * the cast throws ClassCastException.
     */
    private LiveChoiceActivity mLiveChoiceActivity;
    private String mAccountName;
    /**
     * The limit and the remaining count, shown by updateUI as "left/total".
     */
    private int textTotal;
    private int textLeft;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLiveChoiceActivity = (LiveChoiceActivity) getActivity();
    }

    @Override
    protected void handleArguments(Bundle bundle) {

    }

    @Override
    protected void initUI() {

        //添加微博直播标题的文字限制
        if (AirLanguageManager.getInstance().isCurrentLanguage("\u4e2d\u6587")) {
            // 中文版 最多140
            textTotal = MAX_TEXT_EN;
            // When the current language matches the fixed name the limit is 140, otherwise 280.
            // The LengthFilter caps the field at that count.
            textLeft = MAX_TEXT_EN;
            mEdWeiboTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_TEXT_EN)});
        } else {
            // 英文版 最多280
            textTotal = MAX_TEXT_ZH;
            textLeft = MAX_TEXT_ZH;
            mEdWeiboTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_TEXT_ZH)});
        }

        mEdWeiboTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // 实时获取还能输入多少文字再界面上显示数字
                textLeft = textTotal - charSequence.length();
                // textLeft was just recomputed from the full current length: 12 characters against
                // a limit of 140 leaves 128, shown as "128/140".
                updateUI();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mRlWeiboAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An expiry earlier than now means there is no valid authorization, so the click
                // starts login; otherwise it asks whether to remove the current authorization.
                if (AccessTokenKeeper.readAccessToken(AirApplication.getInstance()).getExpiresTime() < System.currentTimeMillis()){
                    // 授权
                    ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PAGE_LINK_TO_WEIBO);
                    // On success only analytics, a log line and a redraw happen, and updateUI
                    // reads the token through AccessTokenKeeper again. Cancel and failure leave
                    // the UI unchanged.
                    mLiveChoiceActivity.login(new AirWbAuthListener(){

                        @Override
                        public void onSuccess(Oauth2AccessToken accessToken) {

                            ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PAGE_LINK_TO_WEIBO_SUCCESS);
                            ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PAGE_LIVE_AUTHORIZE_SUCCESS, ARVAnalyticsUtil.createPlatformMap("weibo"));
                            mlogger.i("weibo live", "bundle: " + accessToken.getBundle().toString());
                            updateUI();
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {

                        }
                    });
                }else {
                    // 解除授权时显示弹窗
                    final CommonConfirmDialog dialog = new CommonConfirmDialog();
                    // The message names mAccountName, the name last shown by updateUI.
                    dialog.configureDialog(getString(R.string.cancel_authorization),getString(R.string.cancel_authorization_desc_general,mAccountName,getString(R.string.weibo_title)),getString(R.string.sure),getString(R.string.cancel),R.mipmap.all_ic_problem);
                    dialog.setCommonConfirmDialogListener(new CommonConfirmDialog.CommonConfirmDialogListener(){
                        @Override
                        public void onCommonConfirmDialogConfirm() {
                            // mAccountName is cleared so that updateUI shows the unbound text;
                            // updateUI refills it only while a token is still unexpired.
                            mLiveChoiceActivity.logout();
                            mAccountName = null;
                            updateUI();
                        }

                        @Override
                        public void onCommonConfirmDialogCancel() {

                        }
                    });
                    dialog.show(getFragmentManager());
                }
            }
        });

        // 把WbLiveInfo的信息加载到UI里面
        WbLiveInfo wbLiveInfo = LivePlatformManager.getInstance().getOnLiveStartEvent().getWbLiveInfo();
        // subStr is the hashtag suffix that confirm appends to the title.
        String subStr = new String("#" + getString(R.string.weibo_live_title) + "#");
        int subStrLenth = subStr.length();
        if (wbLiveInfo != null) {
            int allStrLenth = wbLiveInfo.mTitle.length();
            if (allStrLenth != new String("#" + getString(R.string.weibo_live_title) + "#").length()) {
                // The stored title is the user's text followed by that suffix, so cutting the
                // suffix length off the end restores the user's text. A 10-character title with a
                // 6-character suffix yields its first 4 characters. A title exactly as long as the
                // suffix leaves the field as it was.
                mEdWeiboTitle.setText(wbLiveInfo.mTitle.substring(0,allStrLenth - subStrLenth));
            }
        }

        updateUI();
    }

    @Override
    protected void initData() {

    }

    private void updateUI() {
        Oauth2AccessToken tokenSina = AccessTokenKeeper.readAccessToken(AirApplication.getInstance());
        // The token counts as valid only when its expiry lies strictly after now. The cached
        // "userName" value is preferred, with the token's uid as the fallback.
        if (tokenSina.getExpiresTime() > System.currentTimeMillis()) {
            //授权成功，获取授权信息
            mAccountName = AppValue.get("userName");
            if (mAccountName == null) {
                mAccountName = tokenSina.getUid();
            }
        }
        // When the token has expired, the name is not refreshed, so a value from an earlier call
        // is still shown unless logout cleared it.
        if (mAccountName == null || mAccountName.equals("")) {
            mTvWeiboAccount.setText(getString(R.string.fb_unbind));
        } else {
            mTvWeiboAccount.setText(mAccountName);
        }

        //显示字数限制
        mTvTextLeft.setText(textLeft + "/" + textTotal);
    }

    /**
     * Reads the stored token again, so an expiry since the last redraw is caught. With a valid
     * token it replaces the shared event's Weibo info instead of editing the existing one.
     */
    public void confirm() {
        //点击确认按钮后，把微博授权结果返回
        Oauth2AccessToken wbAccessToken = AccessTokenKeeper.readAccessToken(AirApplication.getInstance());
        if (wbAccessToken.getExpiresTime() < System.currentTimeMillis()) {
            // 如果没有授权，吐司提示
            toast(getString(R.string.fb_unbind));
        } else {
            OnLiveStartEvent mOnLiveEvent = LivePlatformManager.getInstance().getOnLiveStartEvent();
            // The same value 2 is set as the event's platform and passed to
            // sendPlatformEventFinish.
            mOnLiveEvent.setPlatform(2);
            WbLiveInfo wbLiveInfo = new WbLiveInfo();
            // Title and summary are the typed text plus "#", the weibo_live_title string and "#";
            // initUI strips this suffix back off when the fragment is shown again.
            String wbTitle = mEdWeiboTitle.getText().toString() + "#" + getString(R.string.weibo_live_title) + "#";
            wbLiveInfo.mTitle = wbTitle;
            wbLiveInfo.mSummary = wbTitle;
            mOnLiveEvent.setWbLiveInfo(wbLiveInfo);

            sendPlatformEventFinish(2);
        }
    }
}
