/*
 * Stand-in for the Kakao SDK (KakaoLink and message templates; not served here), written from
 * the app's calls. It behaves as on a device without KakaoTalk:
 * a feed message: content, social counts and buttons.
 */
package com.kakao.message.template;

import java.util.ArrayList;
import java.util.List;

public class FeedTemplate {

    private final ContentObject content;
    private final SocialObject social;
    private final List<ButtonObject> buttons;

    private FeedTemplate(Builder builder) {
        content = builder.content;
        social = builder.social;
        buttons = builder.buttons;
    }

    public static Builder newBuilder(ContentObject content) {
        return new Builder(content);
    }

    @Override
    public String toString() {
        return "FeedTemplate{content=" + content + ", social=" + (social != null) + ", buttons=" + buttons + "}";
    }

    public static class Builder {

        private final ContentObject content;
        private SocialObject social;
        private final List<ButtonObject> buttons = new ArrayList<>();

        Builder(ContentObject content) {
            this.content = content;
        }

        public Builder setSocial(SocialObject social) {
            this.social = social;
            return this;
        }

        public Builder addButton(ButtonObject button) {
            buttons.add(button);
            return this;
        }

        public FeedTemplate build() {
            return new FeedTemplate(this);
        }
    }
}
