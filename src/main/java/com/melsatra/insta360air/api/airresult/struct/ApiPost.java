/*
 * Turns one post object from a fastjson JSONObject into an ApiPost with public fields, and gives a
 * readable text form for logging. getApiPost copies each scalar key that is present. It hands
 * nested objects and arrays to the static factories of ApiThumb, ApiAccount, ApiWork, ApiComment,
 * ApiLocation, ApiCampaignTag and ApiCoverData, so the whole post tree is built in one call. An
 * absent key leaves the Java default in place (0, false or null), so a caller cannot tell an
 * absent count from a zero one. The only derived value is size, copied from the single work when
 * the post holds exactly one.
 */
package com.melsatra.insta360air.api.airresult.struct;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain holder with public mutable fields; nothing here copies or guards them, so callers share
 * the lists and nested objects that getApiPost put in.
 */
public class ApiPost {

    public int sort_factor;
    public boolean self_share;
    public boolean recommend;
    public String url;
    public long like_count;
    public long comment_count; // 评论总数量
    public int post_type;
    public String platform;
    public String title_en; // 标题英文
    /**
     * Filled from the JSON key "public", because public is a reserved word in Java and cannot be a
     * field name.
     */
    public boolean isPublic;
    public ApiThumb thumb;
    public boolean like;
    public String title;
    public int photo_count;
    public List<ApiComment> comments;
    public String bgm;
    public long visit_count;
    public String id; // 帖子ID
    public boolean delete;
    public String share_source;
    public String client_ip;
    public String type;
    public long create_time;
    public ApiAccount account;
    /**
     * Not read from a key of its own: it is set from works only when that list has exactly one
     * entry, and otherwise stays 0.
     */
    public long size;
    public String work_type;
    public List<ApiWork> works;
    public String cover;
    /**
     * Filled from the key "app_cover_shape", not "cover_shape".
     */
    public String cover_shape;
    public boolean using_default_title;
    /**
     * Filled from the key "location".
     */
    public ApiLocation apiLocation;
    public String location_flag;
    /**
     * Filled from the key "campaign_tag".
     */
    public ApiCampaignTag apiCampaignTag;
    public String share_source_icon;
    public ApiCoverData cover_data;
    public boolean popular_flag;

    /**
     * Returns null for null input and otherwise a new ApiPost. Each field is set only when its key
     * is present, so the order of the checks does not matter, except that works must be read
     * before size is derived from it.
     */
    public static ApiPost getApiPost(JSONObject postJobj) {
        ApiPost post = null;
        if (postJobj == null) {
        } else {
            post = new ApiPost();
            if (postJobj.containsKey("sort_factor")) {
                // getInteger returns an Integer that is unboxed into the int field, so a key
                // present with a JSON null throws NullPointerException. The same holds for every
                // primitive field in this method read with getInteger, getLong or getBoolean.
                post.sort_factor = postJobj.getInteger("sort_factor");
            }
            if (postJobj.containsKey("self_share")) {
                post.self_share = postJobj.getBoolean("self_share");
            }
            if (postJobj.containsKey("recommend")) {
                post.recommend = postJobj.getBoolean("recommend");
            }
            if (postJobj.containsKey("url")) {
                post.url = postJobj.getString("url");
            }
            if (postJobj.containsKey("like_count")) {
                post.like_count = postJobj.getLong("like_count");
            }
            if (postJobj.containsKey("comment_count")) {
                post.comment_count = postJobj.getLong("comment_count");
            }
            if (postJobj.containsKey("post_type")) {
                post.post_type = postJobj.getInteger("post_type");
            }
            if (postJobj.containsKey("platform")) {
                post.platform = postJobj.getString("platform");
            }
            if (postJobj.containsKey("title_en")) {
                post.title_en = postJobj.getString("title_en");
            }
            if (postJobj.containsKey("public")) {
                post.isPublic = postJobj.getBoolean("public");
            }
            if (postJobj.containsKey("thumb")) {
                JSONObject thumbJobj = postJobj.getJSONObject("thumb");
                post.thumb = ApiThumb.getApiThumb(thumbJobj);
            }
            if (postJobj.containsKey("like")) {
                post.like = postJobj.getBoolean("like");
            }
            if (postJobj.containsKey("title")) {
                post.title = postJobj.getString("title");
            }
            if (postJobj.containsKey("photo_count")) {
                post.photo_count = postJobj.getInteger("photo_count");
            }
            // Elements are parsed one by one in array order, so the comments keep the order the
            // server sent. The list is created only when the key is present and stays null
            // otherwise.
            if (postJobj.containsKey("comments")) {
                JSONArray commentsJarray = postJobj.getJSONArray("comments");
                post.comments = new ArrayList<>();
                for (int j = 0; j < commentsJarray.size(); ++ j) {
                    ApiComment apiComment = ApiComment.getApiComment(commentsJarray.getJSONObject(j));
                    post.comments.add(apiComment);
                }
            }
            if (postJobj.containsKey("bgm")) {
                post.bgm = postJobj.getString("bgm");
            }
            if (postJobj.containsKey("visit_count")) {
                post.visit_count = postJobj.getLong("visit_count");
            }
            if (postJobj.containsKey("id")) {
                post.id = postJobj.getString("id");
            }
            if (postJobj.containsKey("delete")) {
                post.delete = postJobj.getBoolean("delete");
            }
            if (postJobj.containsKey("share_source")) {
                post.share_source = postJobj.getString("share_source");
            }
            if (postJobj.containsKey("client_ip")) {
                post.client_ip = postJobj.getString("client_ip");
            }
            if (postJobj.containsKey("type")) {
                post.type = postJobj.getString("type");
            }
            if (postJobj.containsKey("create_time")) {
                post.create_time = postJobj.getLong("create_time");
            }
            if (postJobj.containsKey("account")) {
                JSONObject accountJobj = postJobj.getJSONObject("account");
                post.account = ApiAccount.getApiAccount(accountJobj);
            }
            if (postJobj.containsKey("work_type")) {
                post.work_type = postJobj.getString("work_type");
            }
            if (postJobj.containsKey("works")) {
                // The list is created before the loop, so a present but empty array gives an empty
                // list and skips the size step below.
                post.works = new ArrayList<>();
                JSONArray worksJArray = postJobj.getJSONArray("works");
                for (int i = 0; i < worksJArray.size(); ++ i) {
                    JSONObject workJobj = worksJArray.getJSONObject(i);
                    ApiWork work = ApiWork.getApiWork(workJobj);
                    post.works.add(work);
                }
                // Example: one work of size 2048 gives post.size 2048. With zero works or two
                // works, size keeps its default 0, since no total over the works is computed.
                if (post.works.size() == 1) {
                    post.size = post.works.get(0).size;
                }
            }
            if (postJobj.containsKey("cover")) {
                post.cover = postJobj.getString("cover");
            }
            if (postJobj.containsKey("app_cover_shape")) {
                post.cover_shape = postJobj.getString("app_cover_shape");
            }
            if (postJobj.containsKey("using_default_title")) {
                post.using_default_title = postJobj.getBoolean("using_default_title");
            }
            if (postJobj.containsKey("location")) {
                post.apiLocation = ApiLocation.getApiLocation(postJobj.getJSONObject("location"));
            }
            if (postJobj.containsKey("location_flag")) {
                post.location_flag = postJobj.getString("location_flag");
            }
            if (postJobj.containsKey("campaign_tag")) {
                post.apiCampaignTag = ApiCampaignTag.getApiCampaignTag(postJobj.getJSONObject("campaign_tag"));
            }
            if (postJobj.containsKey("share_source_icon")) {
                post.share_source_icon = postJobj.getString("share_source_icon");
            }
            if (postJobj.containsKey("cover_data")) {
                ApiCoverData apiCoverData = ApiCoverData.getApiCoverData(postJobj.getJSONObject("cover_data"));
                post.cover_data = apiCoverData;
            }
            if (postJobj.containsKey("popular_flag")) {
                post.popular_flag = postJobj.getBoolean("popular_flag");
            }
        }
        return post;
    }

    /**
     * Lists most fields for logging; size and popular_flag are left out of the text, and nested
     * objects print through their own toString.
     */
    @Override
    public String toString() {
        return "ApiPost{" +
                "sort_factor=" + sort_factor +
                ", post_type=" + post_type +
                ", photo_count=" + photo_count +
                ", visit_count=" + visit_count +
                ", create_time=" + create_time +
                ", like_count=" + like_count +
                ", comment_count=" + comment_count +
                ", self_share=" + self_share +
                ", recommend=" + recommend +
                ", delete=" + delete +
                ", using_default_title=" + using_default_title +
                ", isPublic=" + isPublic +
                ", like=" + like +
                ", url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", platform='" + platform + '\'' +
                ", title_en='" + title_en + '\'' +
                ", bgm='" + bgm + '\'' +
                ", id='" + id + '\'' +
                ", share_source='" + share_source + '\'' +
                ", client_ip='" + client_ip + '\'' +
                ", type='" + type + '\'' +
                ", work_type='" + work_type + '\'' +
                ", location_flag='" + location_flag + '\'' +
                ", cover='" + cover + '\'' +
                ", cover_shape='" + cover_shape + '\'' +
                ", account=" + account +
                ", apiLocation=" + apiLocation +
                ", apiCampaignTag=" + apiCampaignTag +
                ", thumb=" + thumb +
                ", works=" + works +
                ", comments=" + comments +
                ", share_source_icon='" + share_source_icon +'\'' +
                ", cover_data=" + cover_data +
                '}';
    }
}
