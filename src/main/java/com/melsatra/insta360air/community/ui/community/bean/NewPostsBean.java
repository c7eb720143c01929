/*
 * Converts recent posts, from a network RecentResultData or stored DBPost rows, into Post models
 * in order, and remembers the last post's id as lastId for getLastId.
 */
package com.melsatra.insta360air.community.ui.community.bean;

import com.melsatra.insta360air.api.airresult.RecentResultData;
import com.melsatra.insta360air.community.model.dbstruct.DBPost;
import com.melsatra.insta360air.community.model.struct.Post;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class NewPostsBean {

    private List<Post> mPosts = new ArrayList<>();
    private String lastId;

    public NewPostsBean(RecentResultData recentResultData) {
        for (int i = 0; i < recentResultData.shares.size(); i++) {
            Post post = new Post(recentResultData.shares.get(i));
            mPosts.add(post);
            // True only on the final index, so lastId ends as the last post's id. Example: with 4
            // shares it is set at i = 3. For an empty list lastId stays null.
            if (i == recentResultData.shares.size() - 1) {
                lastId = post.getId();
            }
        }
    }

    public NewPostsBean(RealmList<DBPost> dbPosts) {
        for (int i = 0; i < dbPosts.size(); i++) {
            Post post = new Post(dbPosts.get(i));
            mPosts.add(post);
            if (i == dbPosts.size() - 1) {
                lastId = post.getId();
            }
        }
    }

    public List<Post> getPosts() {
        return mPosts;
    }

    public String getLastId() {
        return lastId;
    }

}
