/*
 * Shows a finished share link as text and as a QR code, and lets the user open it, copy it, or
 * send it to a share target. initData reads the link, thumbnails and share parameters from the
 * intent extras. Sharing takes two steps. Picking a target in the popup stores it and starts a
 * login tagged with a fresh event id. The matching AirLoginEvent then builds a ShareParamsLink and
 * shares through that target. onActivityResult forwards results to the stored target so its login
 * flow can finish.
 */
package com.melsatra.insta360air.ui.share;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.event.AirLoginEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.share.ShareParams;
import com.melsatra.insta360air.service.share.ShareParamsLink;
import com.melsatra.insta360air.service.share.ShareType;
import com.melsatra.insta360air.service.share.ShareUtils;
import com.melsatra.insta360air.service.share.target.ShareTarget;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.display.WebviewPlayerActivity;
import com.melsatra.insta360air.ui.view.popupwindow.SharePopupWindow;
import com.melsatra.insta360air.util.QRUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_share_link_success)
public class ShareLinkSuccessActivity extends BaseActivity implements SharePopupWindow.OnShareTargetSelectListener {

    public static final Logger logger = Logger.getLogger(ShareLinkSuccessActivity.class);
    @Bind(R.id.qrCodeImageView)
    ImageView qrCodeImageView;
    @Bind(R.id.urlTextView)
    TextView urlTextView;

    @Bind(R.id.shareBtn)
    ImageView ivShare;
    @Bind(R.id.tv_link_title)
    TextView tvLinkTitle;

    private ShareTarget mShareTarget;
    private ShareParams mShareParams;
    private ShareType mShareType;
    private String mUrl;
    private String mThumbnailUrl;
    private String mThumbnailPath;
    /**
     * Ties an AirLoginEvent to the login started here; events carrying any other id are ignored.
     */
    private int mEventId;

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
    }

    @Override
    protected void initUI() {
        // The extra is keyed by WebviewPlayerActivity's class name and must hold that same name.
        // When it does, the share button is hidden and the recommended title is shown.
        String fromActivity = getIntent().getStringExtra(WebviewPlayerActivity.class.getName());
        if (WebviewPlayerActivity.class.getName().equals(fromActivity)){
            ivShare.setVisibility(View.GONE);
            tvLinkTitle.setText(getString(R.string.qr_title_recommended));
        }
    }

    @Override
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        super.onActivityResult(aRequestCode, aResultCode, aData);
        if (mShareTarget != null) {
            mShareTarget.onLoginResult(aRequestCode, aResultCode, aData);
        }
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        mShareParams = (ShareParams) intent.getSerializableExtra("shareParams");
        mShareType = (ShareType) intent.getSerializableExtra("shareType");
        mUrl = intent.getStringExtra("url");
        mThumbnailUrl = intent.getStringExtra("thumbnailUrl");
        mThumbnailPath = intent.getStringExtra("thumbnailPath");
        urlTextView.setText(mUrl);
        // Posted so it runs after layout. Before layout, getWidth and getHeight would still be 0,
        // giving an empty QR bitmap.
        qrCodeImageView.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = QRUtil.createQRImage(mUrl, qrCodeImageView.getWidth(), qrCodeImageView.getHeight());
                qrCodeImageView.setImageBitmap(bitmap);
            }
        });
    }

    @OnClick(R.id.qrCodeImageView)
    public void test(View v) {
        Intent intent = new Intent();
        // Opens mUrl in whatever app handles the VIEW action for that address.
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(mUrl);
        intent.setData(content_url);
        startActivity(intent);
    }

    @OnClick(R.id.doneBtn)
    public void onDoneButtonClick(View v) {
        finish();
    }

    @OnClick(R.id.copyBtn)
    public void onCopyButtonClick(View v) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the displayed text, trimmed, which initData set from mUrl.
        cmb.setText(urlTextView.getText().toString().trim());
        toast(getString(R.string.copy_link));
    }

    @OnClick(R.id.shareBtn)
    public void onShareClick(View view) {
        SharePopupWindow sharePopupWindow = new SharePopupWindow();
        sharePopupWindow.setType(SharePopupWindow.Type.LINK);
        sharePopupWindow.setOnShareTargetSelectListener(this);
        sharePopupWindow.show(this);
    }

    @Override
    public void onShareTargetSelected(ShareTarget aShareTarget) {
        mShareTarget = aShareTarget;
        mEventId = AirApplication.getInstance().getEventId();
        // onActivityResult and onAirLoginEvent both use the stored target afterwards. Picking
        // another target replaces it and its event id.
        aShareTarget.login(mEventId, this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onAirLoginEvent(AirLoginEvent Event) {
        if (mEventId != Event.getEventId()) {
            return;
        }
        // Code 0 builds and shares the link. Code 2 is ignored without feedback. Any other code
        // shows a login tip naming the platform.
        switch (Event.getErrorCode()) {
            case 0:
                ShareParamsLink shareParamsLink = new ShareParamsLink();
                shareParamsLink.mActivity = this;
                shareParamsLink.mUrl = mUrl;
                // The same default text serves as both the Chinese and the English title.
                shareParamsLink.mTitle_cn = getString(R.string.default_share_text);
                shareParamsLink.mTitle_en = getString(R.string.default_share_text);
                // Thumbnail order: the path derived from mShareParams is set first, and a
                // non-empty thumbnailPath extra then overrides it. Example: with both share params
                // and a thumbnailPath extra, the extra's path is used. The thumbnail URL is only
                // set when non-empty.
                if (mShareParams != null) {
                    String filePath = ShareUtils.getShareLinkThumbnailPath(mShareTarget, mShareParams, mShareType);
                    shareParamsLink.mThumbnailPath = filePath;
                }
                if (mThumbnailUrl != null && !mThumbnailUrl.equals("")) {
                    shareParamsLink.mThumbnailUrl = mThumbnailUrl;
                }
                if (mThumbnailPath != null && !mThumbnailPath.equals("")){
                    shareParamsLink.mThumbnailPath = mThumbnailPath;
                }
                mShareTarget.shareAsLink(mEventId, shareParamsLink);
                break;
            case 2:
                break;
            default:
                toastTop(Event.getErrorCode(), getString(R.string.login_tip, Event.getPlatform()));
                break;
        }
    }

}
