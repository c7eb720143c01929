/*
 * Sends links to KakaoTalk as a Kakao feed template through KakaoLinkService, and reports the
 * outcome on the EventBus from the service's callback rather than right away. Resources that are
 * not multi-pano are accepted, and sharing them is left to the base class. The feed holds
 * getWebsiteShareTitle's result, an optional thumbnail, an empty social block and one button, and
 * the share URL is used for every link in it.
 */
package com.melsatra.insta360air.service.share.target;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.event.AirShareResultEvent;
import com.melsatra.insta360air.service.share.ShareParamsLink;
import com.melsatra.insta360air.service.share.ShareUtils;
import com.melsatra.insta360air.util.Utils;
import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.ButtonObject;
import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;
import com.kakao.message.template.SocialObject;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_KakoTalk extends ShareTarget {

    public ShareTarget_KakoTalk() {
        super("kakaoTalk",
                R.string.kakaotalk_title,
                R.mipmap.kakaotalk,
                "com.kakao.talk",
                INSTALL_TIP.KAKAOTALK,
                12);
    }

    @Override
    public boolean isSupportLink() {
        return true;
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isMultiPano) {
        return !isMultiPano;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isMultiPano) {
        return !isMultiPano;
    }

    @Override
    public boolean useBallThumb() {
        return true;
    }

    @Override
    public void shareAsLink(final int eventId, ShareParamsLink shareParamsLink) {
        // The content link gets only a mobile web URL, while the button link below sets both the
        // web and the mobile web URL to the same value.
        LinkObject linkObject = LinkObject.newBuilder().setMobileWebUrl(shareParamsLink.mUrl).build();
        // Utils.isEmpty decides whether a thumbnail exists. When it does not, an empty string is
        // passed as the image URL.
        ContentObject contentObject = ContentObject.newBuilder(getWebsiteShareTitle(shareParamsLink),
                Utils.isEmpty(shareParamsLink.mThumbnailUrl) ? "" : shareParamsLink.mThumbnailUrl,
                linkObject).build();

        FeedTemplate params = FeedTemplate
                .newBuilder(contentObject)
                .setSocial(SocialObject.newBuilder().build())
                .addButton(new ButtonObject(shareParamsLink.mActivity.getResources().getString(R.string.third_platform_kakao_share_btn_title),
                        LinkObject.newBuilder().setWebUrl(shareParamsLink.mUrl).setMobileWebUrl(shareParamsLink.mUrl).build()))
                .build();

        KakaoLinkService.getInstance().sendDefault(shareParamsLink.mActivity.getApplication(), params, new ResponseCallback<KakaoLinkResponse>() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                // Failure forwards Kakao's own error code and sets no share result; success posts
                // 0 with SHARE_LINK. Either event arrives later, when the service calls back.
                sLogger.e("kakao onFailure " + errorResult.toString());
                AirShareResultEvent airShareResultEvent = new AirShareResultEvent(eventId);
                airShareResultEvent.setErrorCode(errorResult.getErrorCode());
                EventBus.getDefault().post(airShareResultEvent);
            }

            @Override
            public void onSuccess(KakaoLinkResponse result) {
                sLogger.d("kakao onSuccess " + result.toString());
                AirShareResultEvent airShareResultEvent = new AirShareResultEvent(eventId);
                airShareResultEvent.setErrorCode(0);
                airShareResultEvent.setShareResult(ShareUtils.ShareResult.SHARE_LINK);
                EventBus.getDefault().post(airShareResultEvent);
            }
        });
    }
}
