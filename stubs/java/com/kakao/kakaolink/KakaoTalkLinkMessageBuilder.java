/*
 * Stand-in for the Kakao SDK (KakaoLink and message templates; not served here), written from
 * the app's calls. It behaves as on a device without KakaoTalk:
 * the parts of an old-style KakaoTalk link message.
 */
package com.kakao.kakaolink;

public class KakaoTalkLinkMessageBuilder {

    private String text;
    private String imageUrl;
    private int imageWidth;
    private int imageHeight;
    private String buttonText;
    private String buttonUrl;
    private boolean forwardable;

    KakaoTalkLinkMessageBuilder() {
    }

    public KakaoTalkLinkMessageBuilder addText(String text) {
        this.text = text;
        return this;
    }

    public KakaoTalkLinkMessageBuilder addImage(String imageUrl, int width, int height) {
        this.imageUrl = imageUrl;
        this.imageWidth = width;
        this.imageHeight = height;
        return this;
    }

    public KakaoTalkLinkMessageBuilder addWebButton(String text, String url) {
        this.buttonText = text;
        this.buttonUrl = url;
        return this;
    }

    public KakaoTalkLinkMessageBuilder setForwardable(boolean forwardable) {
        this.forwardable = forwardable;
        return this;
    }

    @Override
    public String toString() {
        return "KakaoTalkLinkMessage{text=" + text + ", image=" + imageUrl + " " + imageWidth + "x" + imageHeight
                + ", button=" + buttonText + " " + buttonUrl + ", forwardable=" + forwardable + "}";
    }
}
