/*
 * Shows the first signup screen, which offers plain signup or upgrading an existing cloud account;
 * each choice counts an analytics event and then opens its own activity. initUI fills the
 * agreement line with two tappable links built from setting items made in the constructor. Tapping
 * a link runs that item's own action with this activity as context.
 */
package com.melsatra.insta360air.ui.account;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.service.setting.setting_items.Item_privacy_policy;
import com.melsatra.insta360air.service.setting.setting_items.Item_service_agreement;
import com.melsatra.insta360air.service.setting.setting_items.SettingItem;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;

@LayoutId(R.layout.activity_signup_entry)
public class SignupEntryActivity extends BaseActivity {

    @Bind(R.id.signupCloudButton)
    Button signupCloudButton;
    @Bind(R.id.signupCloudDescTextView)
    TextView signupCloudDescTextView;
    @Bind(R.id.agreementTextView)
    TextView agreementTextView;

    private SettingItem serviceAgreementItem;
    private SettingItem privacyPolicyItem;

    /**
     * The items are created here, before initUI runs, because initUI reads their primary text and
     * the spans keep them for later taps.
     */
    public SignupEntryActivity() {
        serviceAgreementItem = new Item_service_agreement();
        privacyPolicyItem = new Item_privacy_policy();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initUI() {
        // 去掉长按时的背景高亮色
        agreementTextView.setHighlightColor(getResources().getColor(android.R.color.transparent));

        SpannableString sServiceAgreement = new SpannableString(serviceAgreementItem.getPrimaryText());
        SpannableString sPrivacyPolicy = new SpannableString(privacyPolicyItem.getPrimaryText());

        ClickableSpan clickServiceAgreement = new MyClickableSpan(serviceAgreementItem);
        ClickableSpan clickPrivacyPolicy = new MyClickableSpan(privacyPolicyItem);

        // Each span covers its whole string, from 0 to its length, so the full link text is
        // tappable.
        sServiceAgreement.setSpan(clickServiceAgreement, 0,
                sServiceAgreement.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sPrivacyPolicy.setSpan(clickPrivacyPolicy, 0,
                sPrivacyPolicy.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // The line reads: agreement text, service agreement link, the 'and' text, then the privacy
        // policy link, with single spaces joining the parts.
        agreementTextView.setText(getString(R.string.register_agreement) + " ");
        agreementTextView.append(sServiceAgreement);
        agreementTextView.append(" " + getString(R.string.register_and) + " ");
        agreementTextView.append(sPrivacyPolicy);

        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpans, so
        // the links would not respond.
        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());

        confitCloudSignUpBtn();
    }

    private void confitCloudSignUpBtn(){
    }

    @OnClick(R.id.signupButton)
    public void onClickSignupButton(View view) {
        ARVAnalytics.count(this, AnalyticsEvent.USER_CLICK_EMAIL_REGISTER);
        quickStartActivity(SignupActivity.class);
    }

    @OnClick(R.id.signupCloudButton)
    public void onClickSignupCloudButton(View view) {
        ARVAnalytics.count(this, AnalyticsEvent.USER_CLICK_HAS_CLOUD_ACCOUNT);
        quickStartActivity(SignupWithCloudActivity.class);
    }

    /**
     * Span that styles its text as an underlined link and, when tapped, hands the click to its
     * SettingItem.
     */
    private class MyClickableSpan extends ClickableSpan {

        private SettingItem settingItem;

        public MyClickableSpan(SettingItem settingItem) {
            this.settingItem = settingItem;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // A fixed opaque gray replaces the theme's link color, and the underline still marks
            // the text as tappable.
            ds.setColor(Color.parseColor("#FF4D4D4D"));
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget) {
            settingItem.doAction(SignupEntryActivity.this);
        }
    }
}
