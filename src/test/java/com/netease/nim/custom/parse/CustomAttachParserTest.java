/*
 * Checks that CustomAttachParser.parse turns a JSON payload of display and action objects into the
 * matching MsgAttachment subclass, with its fields readable both through the attachment's getters
 * and through its CustomMsgBean. It also checks that a payload the parser does not recognise gives
 * null rather than an exception.
 */
package com.netease.nim.custom.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.nim.custom.SharePostAttachment;
import com.netease.nim.custom.WebviewAttachment;
import com.netease.nim.custom.bean.CustomMsgBean;
import com.netease.nim.custom.bean.SharePostActionData;
import com.netease.nim.custom.bean.SharePostDisplayData;
import com.netease.nim.custom.bean.WebviewActionData;
import com.netease.nim.custom.bean.WebviewDisplayData;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import org.junit.Test;

public class CustomAttachParserTest {

    /**
     * JUnit creates a new test instance for each test method, so each test gets a parser of its
     * own.
     */
    private final CustomAttachParser parser = new CustomAttachParser();

    @Test
    public void sharePostPayloadBecomesSharePostAttachment() {
        MsgAttachment attachment = parser.parse("{\"display\":{\"type\":\"post\",\"data\":{\"title\":\"Sunset over the bay\","
                + "\"cover\":\"http://127.0.0.1/cover.jpg\"}},\"action\":{\"type\":\"share_post\",\"data\":{\"post_id\":\"p42\"}}}");

        assertTrue(attachment instanceof SharePostAttachment);
        SharePostAttachment sharePost = (SharePostAttachment) attachment;
        CustomMsgBean<SharePostDisplayData, SharePostActionData> bean = sharePost.getCustomMsgBean();
        // The title is read through the attachment's own getter, while the other fields are read
        // through the bean's display and action data.
        assertEquals("Sunset over the bay", sharePost.getTitle());
        assertEquals("http://127.0.0.1/cover.jpg", bean.getDisplay().getData().getCover());
        assertEquals("p42", bean.getAction().getData().getPost_id());
    }

    @Test
    public void webviewPayloadBecomesWebviewAttachment() {
        // This payload has no display.type, only action.type webview, and the test still expects a
        // WebviewAttachment.
        MsgAttachment attachment = parser.parse("{\"display\":{\"data\":{\"title\":\"New firmware\",\"description\":\"What changed\","
                + "\"image\":\"http://127.0.0.1/fw.png\"}},\"action\":{\"type\":\"webview\",\"data\":{\"url\":\"http://127.0.0.1/fw\"}}}");

        assertTrue(attachment instanceof WebviewAttachment);
        WebviewAttachment webview = (WebviewAttachment) attachment;
        CustomMsgBean<WebviewDisplayData, WebviewActionData> bean = webview.getCustomMsgBean();
        assertEquals("New firmware", webview.getTitle());
        assertEquals("What changed", webview.getDescription());
        assertEquals("http://127.0.0.1/fw.png", bean.getDisplay().getData().getImage());
        assertEquals("http://127.0.0.1/fw", bean.getAction().getData().getUrl());
    }

    @Test
    public void unknownMissingOrMalformedPayloadGivesNoAttachment() {
        // Each of these must give null: an action type with no attachment kind, a payload without
        // an action, one without a display or an action type, and text that is not JSON.
        assertNull(parser.parse("{\"display\":{\"data\":{\"title\":\"t\"}},\"action\":{\"type\":\"video\",\"data\":{}}}"));
        assertNull(parser.parse("{\"display\":{\"data\":{\"title\":\"t\"}}}"));
        assertNull(parser.parse("{\"action\":{\"data\":{\"url\":\"u\"}}}"));
        assertNull(parser.parse("not json"));
    }
}
