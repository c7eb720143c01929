/*
 * Stand-in for the Kakao SDK (KakaoLink and message templates; not served here), written from
 * the app's calls. It behaves as on a device without KakaoTalk:
 * the like, comment and share counts of a feed template (none set here).
 */
package com.kakao.message.template;

public class SocialObject {

    private SocialObject() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        public SocialObject build() {
            return new SocialObject();
        }
    }
}
