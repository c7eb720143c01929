/*
 * Base activity that puts a share popup at the bottom of the screen, with one tile per social
 * platform. Subclasses set the text with setShareParam, and optionally a thumbnail, then call
 * showPopwindow. Each tile, if its app is installed, closes the popup and passes the stored title,
 * description and URL with a numeric platform code to SharePlatformUtil, which performs the share.
 * The share helper is created in onCreate, so setThumbnailPath, setThumbnailUrl and
 * setIsFinishActivity work only after that. Share results come back through the Umeng and Weibo
 * callbacks, which only log, and through onActivityResult, which forwards to the helper.
 */
package com.melsatra.insta360air.ui.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.service.share.platform.SharePlatformUtil;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.util.DensityKit;
import com.melsatra.insta360air.util.Utils;
import com.melsatra.insta360air.widget.FlowLayout;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

public class BaseWebviewActivity extends BaseActivity implements SharePlatformUtil.OnUmengCallBackListener, IWeiboHandler.Response {
    /**
     * Distance in pixels between the popup and the navigation bar; onCreate sets it to 48dp, so a
     * setBottomHeight call made before onCreate is overwritten.
     */
    private int mBottom;
    private String mUrl;
    private String mTitle;
    private String mDesc;
    private String mThumbnailPath;
    private PopupWindow mWindow;
    private SharePlatformUtil mSharePlatformUtil;
    /**
     * Code of the last tapped platform: 1 Facebook, 2 Twitter, 3 Weixin, 4 Weixin circle, 5 Weibo,
     * 6 QQ, 7 Qzone, 8 WhatsApp, 9 Messenger, 10 Line, 12 KakaoTalk, 13 KakaoStory.
     */
    private int platform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first so the share helper exists before any setter or tile click uses it; the
        // launching intent is passed in so the helper can handle it.
        initShareConfig(savedInstanceState, getIntent());
        mBottom = DensityKit.dip2px(this, 48);
    }

    @Override
    protected void initUI() {
    }

    @Override
    protected void initData() {
    }

    private void initShareConfig(Bundle savedInstanceState, Intent intent) {
        mSharePlatformUtil = new SharePlatformUtil(this);
        // Weibo and WeChat are set up with the saved state and launching intent before the
        // callback listener and finish flag are set; setIsFinishActivity can change the flag
        // later.
        mSharePlatformUtil.configSina("YOUR_WEIBO_APP_KEY", savedInstanceState, intent);
        mSharePlatformUtil.configWeiXin("YOUR_WEIXIN_APP_ID", savedInstanceState, intent);
        mSharePlatformUtil.showUmengDialog();
        mSharePlatformUtil.onNewIntent(intent);
        mSharePlatformUtil.setOnUmengCallBackListener(this);
        mSharePlatformUtil.setFinishActivity(true);
    }

    /**
     * 分享窗体
     */
    public void showPopwindow(View parent) {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's layout params are ignored and the popup's size
        // comes from the PopupWindow constructor: full width, content height.
        View view = mLayoutInflater.inflate(R.layout.share_dailog, null);
        initSharePlatformView(view);
        mWindow = new PopupWindow(view,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable together with a background drawable lets the back key and outside touches
        // dismiss the popup.
        mWindow.setFocusable(true);
        // Black at alpha 0xb0 (176 of 255), so the content behind stays partly visible.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        mWindow.setBackgroundDrawable(dw);
        int navigationBarHeight = Utils.getNavigationBarHeight(this);
        // Lifted above the navigation bar by mBottom; for example, 48dp at density 2 is 96px, and
        // with a 96px bar the offset is 192px.
        mWindow.showAtLocation(parent, Gravity.BOTTOM, 0, navigationBarHeight + mBottom);
        mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                System.out.println("popWindow消失");
            }
        });
    }

    public void setBottomHeight(int bottomHeight) {
        mBottom = bottomHeight;
    }

    public void setShareParam(String url, String title, String desc) {
        this.mUrl = url;
        this.mTitle = title;
        this.mDesc = desc;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.mThumbnailPath = thumbnailPath;
        // Shares the field with setThumbnailUrl, so whichever is called last is kept here, and
        // each forwards the value to the helper.
        mSharePlatformUtil.setThumbnailPath(mThumbnailPath);
    }

    public void setThumbnailUrl(String thumbnailPath) {
        this.mThumbnailPath = thumbnailPath;
        mSharePlatformUtil.setThumbnailUrl(mThumbnailPath);
    }

    public void setIsFinishActivity(boolean isFinishActivity) {
        mSharePlatformUtil.setFinishActivity(isFinishActivity);
    }

    /**
     * 初始化分享平台视图
     */
    private void initSharePlatformView(View view) {
        /*find View*/
        FlowLayout flowLayout = (FlowLayout) view.findViewById(R.id.flowLayout);
        flowLayout.setChildGone(1);
        RelativeLayout rlFacebook = (RelativeLayout) view.findViewById(R.id.rl_facebook);
        RelativeLayout rlTwitter = (RelativeLayout) view.findViewById(R.id.rl_twitter);
        RelativeLayout rlWhatsApp = (RelativeLayout) view.findViewById(R.id.rl_whatsapp);
        RelativeLayout rlMessenger = (RelativeLayout) view.findViewById(R.id.rl_messenger);
        RelativeLayout rlLine = (RelativeLayout) view.findViewById(R.id.rl_line);
        RelativeLayout rlWeixin = (RelativeLayout) view.findViewById(R.id.rl_weixin);
        RelativeLayout rlCircle = (RelativeLayout) view.findViewById(R.id.rl_weixincircle);
        RelativeLayout rlWeibo = (RelativeLayout) view.findViewById(R.id.rl_weibo);
        RelativeLayout rlQQ = (RelativeLayout) view.findViewById(R.id.rl_qq);
        RelativeLayout rlQzone = (RelativeLayout) view.findViewById(R.id.rl_qzone);
        RelativeLayout rlKakaoTalk = (RelativeLayout) view.findViewById(R.id.rl_kakaotalk);
        RelativeLayout rlKakaoStory = (RelativeLayout) view.findViewById(R.id.rl_kakaostory);
        ImageButton ivBtnCloseShare = (ImageButton) view.findViewById(R.id.close_button_share);//分享弹框的关闭按钮

        /*Click event*/
        onClickFacebook(rlFacebook);
        onClickTwitter(rlTwitter);
        onClickWhatsApp(rlWhatsApp);
        onClickMessenger(rlMessenger);
        onClickLine(rlLine);
        onClickWeixin(rlWeixin);
        onClickCircle(rlCircle);
        onClickWeibo(rlWeibo);
        onClickQQ(rlQQ);
        onClickQzone(rlQzone);
        onClickKakaoTalk(rlKakaoTalk);
        onClickKakaoStory(rlKakaoStory);
        //关闭分享框
        onCloseClick(ivBtnCloseShare);
    }

    /**
     * 菜单分享的实现
     */
    private void startPlatform(int platform, String url, String thumbnailUrl) {
        // The popup is closed before the share starts; the thumbnail comes from what the setters
        // already gave the helper.
        dismissPopupWindow();
        mSharePlatformUtil.config(platform, mTitle, mDesc, url);
        mSharePlatformUtil.showUmengDialog();
        mSharePlatformUtil.share();
    }

    /**
     * 关闭分享框
     */
    private void onCloseClick(ImageButton ivBtnCloseShare) {
        ivBtnCloseShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });
    }

    private void dismissPopupWindow() {
        // Guards calls made before any popup was shown, such as from the public isPackgeAvailable.
        if (mWindow != null) {
            mWindow.dismiss();
        }
    }

    private void onClickQzone(RelativeLayout rlQzone) {
        rlQzone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Qzone, like QQ, needs the QQ app, and shows the QQ name in the toast when it is
                // missing.
                if (isPackgeAvailable("com.tencent.mobileqq", getString(R.string.qq))) {
                    platform = 7;
                    startPlatform(platform, mUrl, null);
                }
            }
        });
    }

    private void onClickQQ(RelativeLayout rlQQ) {
        rlQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPackgeAvailable("com.tencent.mobileqq", getString(R.string.qq))) {
                    platform = 6;
                    startPlatform(platform, mUrl, null);
                }
            }
        });
    }

    private void onClickWeibo(RelativeLayout rlWeibo) {
        rlWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Weibo is the only tile with no install check, so it always starts the share.
                platform = 5;
                startPlatform(platform, mUrl, null);
            }
        });
    }

    private void onClickCircle(RelativeLayout rlCircle) {
        rlCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Circle and Weixin both need the WeChat package.
                if (isPackgeAvailable("com.tencent.mm", getString(R.string.weixin))) {
                    platform = 4;
                    startPlatform(platform, mUrl, null);
                }
            }
        });
    }

    private void onClickWeixin(RelativeLayout rlWeixin) {
        rlWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPackgeAvailable("com.tencent.mm", getString(R.string.weixin))) {
                    platform = 3;
                    startPlatform(platform, mUrl, null);
                }
            }
        });
    }

    private void onClickLine(RelativeLayout rlLine) {
        rlLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPackgeAvailable("jp.naver.line.android", getString(R.string.line))) {
                    platform = 10;
                    startPlatform(platform, mUrl, null);
                }
            }
        });
    }

    private void onClickMessenger(RelativeLayout rlMessenger) {
        rlMessenger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPackgeAvailable("com.facebook.orca", getString(R.string.messenger))) {
                    platform = 9;
                    startPlatform(platform, mUrl, null);
                }
            }
        });
    }

    private void onClickWhatsApp(RelativeLayout rlWhatsApp) {
        rlWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPackgeAvailable("com.whatsapp", getString(R.string.whatsapp))) {
                    platform = 8;
                    startPlatform(platform, mUrl, null);
                }
            }
        });
    }

    private void onClickTwitter(RelativeLayout rlTwitter) {
        rlTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPackgeAvailable("com.twitter.android", getString(R.string.twitter))) {
                    platform = 2;
                    startPlatform(platform, mUrl, null);
                }
            }
        });
    }

    private void onClickFacebook(RelativeLayout rlFacebook) {
        rlFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPackgeAvailable("com.facebook.katana", getString(R.string.facebook))) {
                    platform = 1;
                    startPlatform(platform, mUrl, null);
                }
            }
        });
    }

    /**
     * Returns true when the package is installed; otherwise it closes the popup, shows the given
     * platform name as a long toast, and returns false so the caller skips the share.
     */
    public boolean isPackgeAvailable(String packgeName, String packgeNameUi) {
        boolean result = true;
        if (!Utils.isPackageAvailable(this, packgeName)) {
            dismissPopupWindow();
            Toast.makeText(this, packgeNameUi, Toast.LENGTH_LONG).show();
            result = false;
        }
        return result;
    }


    //------------------↓韩语分享功能↓------------------
    private void onClickKakaoTalk(RelativeLayout rlKakaoTalk) {
        rlKakaoTalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPackgeAvailable("com.kakao.talk", getString(R.string.kakaotalk))) {
                    platform = 12;
                    startPlatform(platform, mUrl, null);
                }
            }
        });
    }

    private void onClickKakaoStory(RelativeLayout rkKakaoStory) {
        rkKakaoStory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPackgeAvailable("com.kakao.story", getString(R.string.kakaostory))) {
                    platform = 13;
                    startPlatform(platform, mUrl, null);
                }
            }
        });
    }


    @Override
    public void onUmengCancel() {
        // The Umeng callbacks only log through the inherited logger; success and failure lead to
        // nothing else here.
        logger.i("zxz", "onUmengCancel--------");
    }

    @Override
    public void onUmengError() {
        logger.i("zxz", "onUmengError--------");
    }

    @Override
    public void onUmengSucess() {
        logger.i("zxz", "onUmengSucess--------");
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // Logs Weibo's error message and then the whole response.
        logger.i("zxz", "sina onResponse: " + baseResponse.errMsg + "-------");
        logger.i("zxz", "sina onResponse: " + baseResponse.toString() + "-------");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is passed on after super so the helper can finish platform flows that come
        // back through an activity result.
        mSharePlatformUtil.onActivityResultUmeng(requestCode, resultCode, data);
    }
}
