/*
 * Screen where the user pastes a Weibo link and starts a panorama download. initData styles the
 * introduce text as an underlined, coloured link. A download tap logs an analytics count, then
 * either shows a toast for an empty input or opens AirWeiboPanoramaDownloadDialog with the trimmed
 * link in its arguments. The introduce tap opens a web page through the system, and the back tap
 * finishes the activity.
 */
package com.melsatra.insta360air.ui.home;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.view.dialog.AirWeiboPanoramaDownloadDialog;
import com.melsatra.insta360air.ui.view.popupwindow.AirToast;
import com.melsatra.insta360air.util.StrKit;

@LayoutId(R.layout.activity_weibo_panorama_download)
public class WeiboPanoramaDownloadActivity extends BaseActivity {

    private static final String DIALOG_TAG_WEIBO_PANORAMA_DOWNLOAD = "dialog_tag_weibo_panorama_download";
    @Bind(R.id.weibo_panorama_download_link_input)
    EditText mLink;
    @Bind(R.id.weibo_panorama_download_introduce)
    TextView mIntroduce;

    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {
        SpannableString spannableString = new SpannableString(StrKit.getString(R.string.weibo_panorama_download_text5));
        // Both spans run from 0 to the full length, so every character is underlined and
        // recoloured; exclusive-exclusive means text inserted at either edge does not take the
        // style.
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4795E9")), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mIntroduce.setText(spannableString);
    }

    @OnClick(R.id.weibo_panorama_download_back)
    public void onBackClicked() {
        finish();
    }

    @OnClick(R.id.weibo_panorama_download_download)
    public void onDownloadClicked() {
        // The count is logged on every tap, including taps that end in the empty-link toast.
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.ALBUM_PAGE_CLICK_DOWNLOAD_WEIBO_PANO_PHOTO_BUTTON);
        // The emptiness check uses the raw text while the dialog gets the trimmed text, so an
        // input of only spaces passes this check and reaches the dialog as an empty string.
        if (mLink.getText().toString().length() == 0) {
            new AirToast().setCloseButtonVisibility(View.INVISIBLE).setInfoText(R.string.weibo_panorama_toast_link_empty).showBelowHeaderBar(this);
        } else {
            AirWeiboPanoramaDownloadDialog dialog = new AirWeiboPanoramaDownloadDialog();
            Bundle bundle = new Bundle();
            // The link reaches the dialog only through this argument key, so the dialog has to
            // read the same key.
            bundle.putString("weibo_url_for_panorama_download", mLink.getText().toString().trim());
            dialog.setArguments(bundle);

            // show commits a new fragment each time under the same fixed tag, so every non-empty
            // tap adds another dialog instance.
            dialog.show(getSupportFragmentManager(), DIALOG_TAG_WEIBO_PANORAMA_DOWNLOAD);
        }
    }

    @OnClick(R.id.weibo_panorama_download_introduce)
    public void onIntroduceClicked() {
        Intent intent = new Intent();
        // An implicit ACTION_VIEW intent lets the system choose a handler for the web address;
        // startActivity throws ActivityNotFoundException if no app can handle it.
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse("https://swz.li/QioXk");
        intent.setData(content_url);
        startActivity(intent);
    }
}
