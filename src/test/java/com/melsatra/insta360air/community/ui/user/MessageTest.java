/*
 * Drives the community messages screen end to end against the local backend, using fresh accounts
 * from CommunityTestSupport. Each test seeds server state over HTTP with call, signs a user in and
 * starts MainActivity. It then follows each screen the app opens by taking the next started intent
 * and building that activity with Robolectric. Because data arrives asynchronously, results are
 * polled with waitUntil, both on views and on the server. Every activity a test builds is paused,
 * stopped and destroyed at its end, the latest opened first.
 */
package com.melsatra.insta360air.community.ui.user;

import static com.melsatra.insta360air.community.CommunityTestSupport.call;
import static com.melsatra.insta360air.community.CommunityTestSupport.nextStarted;
import static com.melsatra.insta360air.community.CommunityTestSupport.popularRow;
import static com.melsatra.insta360air.community.CommunityTestSupport.rowShowing;
import static com.melsatra.insta360air.community.CommunityTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melsatra.insta360.message.p2p.P2PMessageActivity;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.community.CommunityTestSupport;
import com.melsatra.insta360air.community.CommunityTestSupport.Account;
import com.melsatra.insta360air.community.util.AirRedCircleSpan;
import com.melsatra.insta360air.ui.home.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.UUID;

/** The messages screen of the community tab: notifications of what others did, private messages. */
@RunWith(AppProcessTestRunner.class)
public class MessageTest {

    /**
     * Runs once for the class, so LocalBackend.baseUrl() is called before any test builds an
     * activity or calls the server.
     */
    @BeforeClass
    public static void backend() {
        LocalBackend.baseUrl();
    }

    /**
     * The tests expect a new account's shown nickname to be the part of its email before '@', e.g.
     * "ab12@host" gives "ab12"; an email without '@' makes indexOf return -1 and substring throw.
     */
    private static String nickname(Account account) {
        return account.email.substring(0, account.email.indexOf('@'));
    }

    /**
     * Reads the unread notice count from the server and turns an IOException into an
     * AssertionError, so the waitUntil condition that calls this need not handle a checked
     * exception.
     */
    private static int unreadNotices(Account account) {
        try {
            return call("GET", "notice/v1/getUnreadCount", account.token, null).getIntValue("count");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aCommentOnMyPostIsCountedOnTheTabUntilReadInMyNotifications() throws Exception {
        Account me = CommunityTestSupport.newAccount();
        // A random six-character suffix keeps this post's title apart from posts made by other
        // tests or runs.
        String postId = CommunityTestSupport.publishPost(me, "Pier " + UUID.randomUUID().toString().substring(0, 6));
        Account other = CommunityTestSupport.newAccount();
        call("POST", "share/v1/comment/create", other.token, "post_id=" + postId + "&content=Great+light");

        CommunityTestSupport.signIn(me);
        ActivityController<MainActivity> main = CommunityTestSupport.startMain();
        TextView badge = main.get().findViewById(R.id.community_fragment_tab_message);
        // The badge counts as showing unread only when its text is Spanned and carries exactly one
        // AirRedCircleSpan; plain text or text without the span means no badge yet.
        waitUntil("the unread count on the community tab", () -> badge.getText() instanceof Spanned
                && ((Spanned) badge.getText()).getSpans(0, badge.getText().length(), AirRedCircleSpan.class).length == 1);
        // The count held by BackgroundTaskController must match the single comment posted above.
        assertEquals(1, BackgroundTaskController.getInstance().getUnReadNotificationCount());

        main.get().findViewById(R.id.community_fragment_tab_iv_message).performClick();
        Intent toMessages = nextStarted(main.get(), "the messages screen");
        assertEquals(MessageActivity.class.getName(), toMessages.getComponent().getClassName());
        // Robolectric only records started intents, so the messages screen is built here from that
        // intent, keeping any extras it carries.
        ActivityController<MessageActivity> messages = Robolectric.buildActivity(MessageActivity.class, toMessages).setup();
        RecyclerView notices = messages.get().findViewById(R.id.user_notification_list);
        // A one-element array lets the waitUntil lambda hand back the row it found, since a lambda
        // cannot assign a local variable.
        View[] notice = new View[1];
        waitUntil("the comment among my notifications", () -> (notice[0] = rowShowing(notices, "Great light")) != null);
        assertEquals(true, CommunityTestSupport.shows(notice[0], nickname(other)));
        // Opening the notifications is expected to mark them read on the server, which may happen
        // after the list shows, so the count is polled until it reaches 0.
        waitUntil("the notices read on the server", () -> unreadNotices(me) == 0);
        // and the count on the community tab goes with them
        waitUntil("the count on the community tab cleared", () -> badge.getText().length() == 0);

        messages.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    /**
     * The chat button appears only after the sender follows the recipient; the message is then
     * sent from P2PMessageActivity and looked for from the recipient's side after switching
     * accounts in the same app process.
     */
    @Test
    public void aPrivateMessageFromAFollowersChatReachesTheOthersSessionList() throws Exception {
        Account recipient = CommunityTestSupport.newAccount();
        String title = "Quay " + UUID.randomUUID().toString().substring(0, 6);
        CommunityTestSupport.publishPost(recipient, title);
        Account sender = CommunityTestSupport.newAccount();

        // the sender follows the recipient from their page, which then offers a chat
        CommunityTestSupport.signIn(sender);
        ActivityController<MainActivity> main = CommunityTestSupport.startMain();
        // Clicking the author's name on the popular post is what opens the recipient's page.
        popularRow(main.get(), title).findViewById(R.id.community_post_view_tv_username).performClick();
        ActivityController<UserHomeActivity> home = Robolectric.buildActivity(UserHomeActivity.class,
                nextStarted(main.get(), "the recipient's page")).setup();
        RecyclerView homeList = home.get().findViewById(R.id.user_home_list);
        View[] card = new View[1];
        waitUntil("the recipient's card", () -> (card[0] = rowShowing(homeList, nickname(recipient))) != null);
        card[0].findViewById(R.id.community_user_follow).performClick();
        // The card is found again on each poll, since the list may rebind or replace the row after
        // the follow click.
        waitUntil("the chat button", () -> (card[0] = rowShowing(homeList, nickname(recipient))) != null
                && card[0].findViewById(R.id.community_user_chat).getVisibility() == View.VISIBLE);
        card[0].findViewById(R.id.community_user_chat).performClick();
        Intent toChat = nextStarted(home.get(), "the chat");
        assertEquals(P2PMessageActivity.class.getName(), toChat.getComponent().getClassName());

        ActivityController<P2PMessageActivity> chat = Robolectric.buildActivity(P2PMessageActivity.class, toChat).setup();
        ((EditText) chat.get().findViewById(R.id.edtTxt_input)).setText("Hello from the harbour");
        chat.get().findViewById(R.id.btn_send).performClick();
        // An emptied input field is taken as the sign that the message was sent.
        waitUntil("the message sent", () -> ((EditText) chat.get().findViewById(R.id.edtTxt_input)).getText().length() == 0);
        // The sender's screens are closed before signing out, so none of them is left running for
        // the recipient.
        chat.pause().stop().destroy();
        home.pause().stop().destroy();
        main.pause().stop().destroy();

        // the recipient signs in on this phone and opens the private messages
        signOut();
        CommunityTestSupport.signIn(recipient);
        ActivityController<MainActivity> recipientsMain = CommunityTestSupport.startMain();
        recipientsMain.get().findViewById(R.id.community_fragment_tab_iv_message).performClick();
        ActivityController<MessageActivity> messages = Robolectric.buildActivity(MessageActivity.class,
                nextStarted(recipientsMain.get(), "the messages screen")).setup();
        ((TabLayout) messages.get().findViewById(R.id.community_message_tab_layout)).getTabAt(1).select();
        // The session list belongs to the second tab, which is selected just before it is looked
        // up.
        RecyclerView sessions = messages.get().findViewById(R.id.recycler_view);
        View[] session = new View[1];
        waitUntil("the message in the session list", () -> (session[0] = rowShowing(sessions, "Hello from the harbour")) != null);
        // the messages tab counts it unread, until the recipient opens the chat
        TextView tab = (TextView) ((TabLayout) messages.get().findViewById(R.id.community_message_tab_layout)).getTabAt(1).getCustomView();
        // Same check as the community badge: one AirRedCircleSpan on the tab's custom view marks
        // the unread message.
        waitUntil("the unread message on the messages tab", () -> tab.getText() instanceof Spanned
                && ((Spanned) tab.getText()).getSpans(0, tab.getText().length(), AirRedCircleSpan.class).length == 1);

        messages.pause().stop().destroy();
        recipientsMain.pause().stop().destroy();
    }

    /** Signs out on the profile screen, as the user does. */
    private static void signOut() {
        // Built without an intent, so it shows the signed-in user's own profile.
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class).setup();
        profile.get().findViewById(R.id.user_profile_signout).performClick();
        // Idling first lets the confirm dialog's fragment be attached, so the lookup by the tag
        // "signout" finds it.
        CommunityTestSupport.idle();
        com.melsatra.insta360air.ui.view.dialog.AirConfirmDialog confirm = (com.melsatra.insta360air.ui.view.dialog.AirConfirmDialog)
                profile.get().getSupportFragmentManager().findFragmentByTag("signout");
        confirm.getView().findViewById(R.id.dialog_air_confirm_confirm).performClick();
        // The profile finishing is taken as the end of the sign-out, after which the next account
        // can sign in.
        waitUntil("the sign-out", () -> profile.get().isFinishing());
        profile.pause().stop().destroy();
    }
}
