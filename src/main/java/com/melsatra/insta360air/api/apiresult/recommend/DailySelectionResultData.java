/*
 * Turns the JSON for one shared work into public fields: flags from the top level, share metadata
 * from a "share" object, and media details from either a single "work" object or a "works" array.
 * The media details land in eight parallel arrays of equal length, where index i in every array
 * describes the same media item, so readers must use one index across all of them. Nothing under
 * "work" or "works" is read unless "share" is present. A "works" array marks the result as an
 * album by overwriting the work type.
 */
package com.melsatra.insta360air.api.apiresult.recommend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;
import com.melsatra.insta360air.log.Logger;

public class DailySelectionResultData extends BaseApiResultData {

    private static final Logger logger = Logger.getLogger(DailySelectionResultData.class);

    /**
     * Values for mWorkType; parseData sets TYPE_ALBUM itself when a "works" array is used,
     * otherwise the type is whatever "share" supplies.
     */
    public static final String TYPE_PHOTO = "photo";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_ALBUM = "album";

    public DailySelectionResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {

        JSONObject share = data.getJSONObject("share");
        JSONObject work = data.getJSONObject("work");
        JSONArray works = data.getJSONArray("works");

        // These flags come from the top level, not from "share", so they are read even when
        // "share" is missing; an absent key leaves them false.
        if (data.containsKey("self_share")) {
            mIsSelfShare = data.getBoolean("self_share");
        }

        if (data.containsKey("has_dig")) {
            mHasDig = data.getBoolean("has_dig");
        }

        // Without a "share" object every share field and media array keeps its default, so the
        // arrays stay null rather than empty.
        if (share != null) {
            if (share.containsKey("id")) {
                mShareId = share.getString("id");
            }
            if (share.containsKey("work_id")) {
                mWorkId = share.getString("work_id");
            }
            if (share.containsKey("share_source")) {
                mShareSource = share.getString("share_source");
            }
            // Must be read before the media branch below, which may overwrite it with TYPE_ALBUM.
            if (share.containsKey("work_type")) {
                mWorkType = share.getString("work_type");
            }
            if (share.containsKey("title")) {
                mTitle = share.getString("title");
            }
            if (share.containsKey("title_en")) {
                mTitleEn = share.getString("title_en");
            }
            if (share.containsKey("dig_count")) {
                mDigCount = share.getInteger("dig_count");
            }
            if (share.containsKey("create_time")) {
                mCreateTime = share.getLong("create_time");
            }
            if (share.containsKey("delete_flag")) {
                mIsDeleted = share.getBoolean("delete_flag");
            }

            // A single "work" takes precedence: when both keys exist the array is ignored and the
            // type from "share" is kept. Wrapping it in a one-element array lets one loop handle
            // both shapes.
            JSONArray jsonArray = null;
            if (work != null) {
                jsonArray = new JSONArray();
                jsonArray.add(0, work);
            } else if (works != null) {
                mWorkType = TYPE_ALBUM;
                jsonArray = works;
            }

            // Neither key present: return before allocating, so the arrays stay null.
            if (jsonArray == null) {
                return;
            }
            // Every array gets this length, e.g. a three-entry "works" array gives eight arrays of
            // three slots; a missing key leaves its slot null for URLs and 0 for size and capture
            // time.
            int length = jsonArray.size();
            mStarImageUrl = new String[length];
            mLittleStarUrl = new String[length];
            mPhotoTilesUrl = new String[length];
            mOriginImageUrl = new String[length];
            mVideo720Url = new String[length];
            mThumbnailUrl = new String[length];
            mCaptureTime = new long[length];
            mFileSize = new long[length];
            for (int i = 0; i < length; i++) {
                // The cast expects every array element to be a JSON object.
                JSONObject item = (JSONObject) jsonArray.get(i);
                logger.d("JSONObject item " + item);

                if (item.containsKey("size")) {
                    mFileSize[i] = item.getLong("size");
                }
                if (item.containsKey("capture_time")) {
                    mCaptureTime[i] = item.getLong("capture_time");
                }
                if (item.containsKey("urls")) {
                    // A "urls" key mapped to null leaves all six URL slots at this index null.
                    JSONObject urls = item.getJSONObject("urls");
                    if (urls != null) {
                        if (urls.containsKey("star_image")) {
                            mStarImageUrl[i] = urls.getString("star_image");
                        }
                        if (urls.containsKey("little_star_image")) {
                            mLittleStarUrl[i] = urls.getString("little_star_image");
                        }
                        if (urls.containsKey("photo_tiles")) {
                            mPhotoTilesUrl[i] = urls.getString("photo_tiles");
                        }
                        if (urls.containsKey("origin_image")) {
                            mOriginImageUrl[i] = urls.getString("origin_image");
                        }
                        if (urls.containsKey("video_720")) {
                            mVideo720Url[i] = urls.getString("video_720");
                        }
                        if (urls.containsKey("thumb_preview")) {
                            mThumbnailUrl[i] = urls.getString("thumb_preview");
                        }
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        return "DailySelectionResultData{"
                + "star_image='" + mStarImageUrl
                + "', little_star_image='" + mLittleStarUrl
                + "', photo_tiles='" + mPhotoTilesUrl
                + "', origin_image='" + mOriginImageUrl
                + "', origin_videoe='" + mVideo720Url
                + "', thumb_preview='" + mThumbnailUrl
                + "', capture_time=" + mCaptureTime
                + ", size=" + mFileSize
                + ", share_id='" + mShareId
                + "', work_id='" + mWorkId
                + "', share_source='" + mShareSource
                + "', create_time=" + mCreateTime
                + ", work_type='" + mWorkType
                + "', title='" + mTitle
                + "', dig_count=" + mDigCount
                + ", title_en='" + mTitleEn
                + "', delete_flag=" + mIsDeleted
                + "', is_self_share=" + mIsSelfShare
                + "}";
    }

    /**
     * Parallel arrays indexed by media position; the eight are either all null or all the same
     * length.
     */
    public String[] mStarImageUrl;
    public String[] mLittleStarUrl;
    public String[] mPhotoTilesUrl;
    public String[] mOriginImageUrl;
    public String[] mVideo720Url;
    public String[] mThumbnailUrl;
    public long[] mCaptureTime;
    public long[] mFileSize;
    public String mShareId;
    public String mWorkId;
    public String mShareSource;
    public long mCreateTime;
    public String mWorkType;
    public String mTitle;
    public int mDigCount;
    public String mTitleEn;
    public boolean mIsDeleted;
    public boolean mIsSelfShare;
    public boolean mHasDig;
}
