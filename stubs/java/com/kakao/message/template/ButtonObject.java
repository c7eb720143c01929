/*
 * Stand-in for the Kakao SDK (KakaoLink and message templates; not served here), written from
 * the app's calls. It behaves as on a device without KakaoTalk:
 * a button of a feed template and the link it opens.
 */
package com.kakao.message.template;

public class ButtonObject {

    private final String title;
    private final LinkObject link;

    public ButtonObject(String title, LinkObject link) {
        this.title = title;
        this.link = link;
    }

    @Override
    public String toString() {
        return "ButtonObject{title=" + title + ", webUrl=" + (link == null ? null : link.getWebUrl()) + "}";
    }
}
