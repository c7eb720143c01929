/*
 * Checks that a second refresh of the new-posts feed gets a cached answer holding the same page
 * the first network answer gave. The test subscribes itself to the EventBus, and every new-posts
 * event it receives goes into one list; answer() polls that list until an event with a given event
 * id and result type shows up. Setup publishes a fresh post and gives it a like and a comment from
 * a second account, so the compared page carries that data too. Fields the cache does not keep are
 * copied from the network posts into the cached ones before the lists are compared whole.
 */
package com.melsatra.insta360air.community.ui;

import static com.melsatra.insta360air.community.CommunityTestSupport.call;
import static com.melsatra.insta360air.community.CommunityTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.community.CommunityTestSupport;
import com.melsatra.insta360air.community.CommunityTestSupport.Account;
import com.melsatra.insta360air.community.event.AirCommunityEvent;
import com.melsatra.insta360air.community.event.AirCommunityGetNewPostsBeanEvent;
import com.melsatra.insta360air.community.model.struct.Comment;
import com.melsatra.insta360air.community.model.struct.Post;
import com.melsatra.insta360air.community.model.struct.User;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The Realm cache of the feeds, which the tabs show before the network answers. */
@RunWith(AppProcessTestRunner.class)
public class FeedCacheTest {

    /**
     * JUnit runs this once, before any test of the class sends a request.
     */
    @BeforeClass
    public static void backend() {
        LocalBackend.baseUrl();
    }

    /**
     * Holds every new-posts event received while the test is registered. It is never cleared, so
     * lookups must pick events out by event id and result type.
     */
    private final List<AirCommunityGetNewPostsBeanEvent> events = new ArrayList<>();

    /**
     * The MAIN thread mode delivers events on the main thread. Events arrive only after the test
     * registers itself on the bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewPosts(AirCommunityGetNewPostsBeanEvent event) {
        events.add(event);
    }

    /**
     * Waits until an event with the given id and type has arrived, then returns it. For example,
     * the first request's id with NETWORK returns the network page, even if a cached answer for
     * that id came earlier.
     */
    private AirCommunityGetNewPostsBeanEvent answer(int eventId, AirCommunityEvent.ResultType type) {
        // The lambda cannot assign a captured local, so the match is handed out through this
        // one-element array.
        AirCommunityGetNewPostsBeanEvent[] found = new AirCommunityGetNewPostsBeanEvent[1];
        waitUntil("the " + type + " answer", () -> {
            for (AirCommunityGetNewPostsBeanEvent event : events) {
                if (event.getEventId() == eventId && event.getResultType() == type) {
                    found[0] = event;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @Test
    public void theNextRefreshShowsTheLastNetworkPageFromTheCacheAsItWas() throws Exception {
        Account poster = CommunityTestSupport.newAccount();
        // The random six-character suffix keeps the post text apart from posts made by earlier
        // runs.
        String postId = CommunityTestSupport.publishPost(poster, "Breakwater " + UUID.randomUUID().toString().substring(0, 6) + " #coast");
        Account other = CommunityTestSupport.newAccount();
        // A second account likes the post and comments on it, so the page compared below carries a
        // like and a comment.
        call("GET", "share/v1/like/doLike/" + postId, other.token, null);
        call("POST", "share/v1/comment/create", other.token, "post_id=" + postId + "&content=Windy+day");
        CommunityTestSupport.signIn(other);
        // Registering only after setup means no event from an earlier request lands in the list.
        EventBus.getDefault().register(this);

        // Each request takes a fresh id from the application, so its answers can be told apart
        // from those of the other request.
        int first = AirApplication.getInstance().getEventId();
        AirCommunityController.getInstance().getNewPostsBean(first, null, "", 0, true);
        List<Post> fromNetwork = answer(first, AirCommunityEvent.ResultType.NETWORK).getNewPostsBean().getPosts();
        // The fresh post is expected at the head of the network page.
        assertEquals(postId, fromNetwork.get(0).getId());

        int second = AirApplication.getInstance().getEventId();
        AirCommunityController.getInstance().getNewPostsBean(second, null, "", 1, true);
        // The same feed is requested again, and the test waits for the CACHE answer to this second
        // id.
        List<Post> fromCache = answer(second, AirCommunityEvent.ResultType.CACHE).getNewPostsBean().getPosts();
        // the cache keeps neither the author's counts nor each comment's post id (no row shows them)
        assertEquals(fromNetwork.size(), fromCache.size());
        // Posts are matched by index, which relies on the cache keeping the network order; the
        // sizes are checked first so this loop cannot run past either list.
        for (int i = 0; i < fromCache.size(); i++) {
            User author = fromNetwork.get(i).getUser();
            fromCache.get(i).getUser().setPostCount(author.getPostCount());
            fromCache.get(i).getUser().setPublicPostCount(author.getPublicPostCount());
            fromCache.get(i).getUser().setFollowerCount(author.getFollowerCount());
            for (Comment comment : fromCache.get(i).getComments()) {
                comment.setPostId(fromCache.get(i).getId());
            }
        }
        // This passes only if the posts compare equal field by field, once the uncached fields
        // have been patched in.
        assertEquals(fromNetwork, fromCache);

        EventBus.getDefault().unregister(this);
    }
}
