/*
 * Stand-in for the Kakao SDK (KakaoLink and message templates; not served here), written from
 * the app's calls. It behaves as on a device without KakaoTalk:
 * a message cannot be handed to KakaoTalk, so sending it fails with ActivityNotFoundException.
 */
package com.kakao.kakaolink;

import android.content.ActivityNotFoundException;
import android.content.Context;

public class KakaoLink {

    private KakaoLink() {
    }

    public static KakaoLink getKakaoLink(Context context) {
        return new KakaoLink();
    }

    public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
        return new KakaoTalkLinkMessageBuilder();
    }

    public void sendMessage(KakaoTalkLinkMessageBuilder builder, Context context) {
        throw new ActivityNotFoundException("KakaoTalk is not installed; " + builder + " was not sent.");
    }
}
