/*
 * Drives a viewer that steps through a list of daily recommended works, publishing each work's
 * details and local image paths as AirGetDailyItemEvent posts. Every navigation call rebuilds a
 * short preload queue: the shown item, then the next and previous ones. Each queued item is
 * processed in turn by a detail request, then a file download. Both replies arrive as EventBus
 * events and are matched against the stored request ids. Results are written to a per-item JSON
 * file under DAILY_CACHE_PATH, and that cache is read back to show the item at once on later
 * visits. Only the item at mItemIndex produces events for the screen.
 */
package com.melsatra.insta360air.service;

import android.net.Uri;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.recommend.DailySelectionResultData;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.event.AirDailySelectionItemDetailEvent;
import com.melsatra.insta360air.event.AirDownloadDailyResultEvent;
import com.melsatra.insta360air.event.AirGetDailyItemEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.Recommend.DailyRecommendItem;
import com.melsatra.insta360air.service.work.FileCacheLru;
import com.melsatra.insta360air.util.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DailyController
{
    // TODO 完善Log
    private static final Logger logger = Logger.getLogger(DailyController.class);
    /**
     * Limit passed to the FileCacheLru that tracks the per-item cache folders.
     */
    private static final int DAILY_CACHE_SIZE = 20;
    /**
     * Ends with a separator, so each item's folder is this path plus its shareId. The folder holds
     * a "json" file and images named shareId_type_index.jpg.
     */
    private static final String DAILY_CACHE_PATH = SystemUtils.getCurrentStoragePath() + "/Insta360Air/cache/daily/";

    /**
     * Position in mItemList of the item the screen shows; preload and event posting are both keyed
     * to it.
     */
    private int mItemIndex;
    /**
     * Album picture the screen asked for; it is copied into every DailyInfo and picks which album
     * image downloads first.
     */
    private int mAlbumIndex;

    /**
     * Id the screen passed in; every AirGetDailyItemEvent posted for the current item carries it,
     * so the caller can match the replies.
     */
    private int mGetDailyItemEventId;
    /**
     * Ids of the detail and download requests now in flight; incoming events with other ids are
     * ignored.
     */
    private int mGetItemDetailEventId;
    private int mDownloadDailyEventId;

    /**
     * Shared with the caller, not copied; indexes into it are bounds-checked against its current
     * size.
     */
    private List<DailyRecommendItem> mItemList;

    private FileCacheLru mFileCacheLru;

    /**
     * Cursor into mPreloadTaskList; it only moves forward, and only after the last file of an item
     * downloads.
     */
    private int mPreloadTaskIndex;
    private LinkedList<Integer> mPreloadTaskList;

    /**
     * DailyInfo of the item now being preloaded, rebuilt for each task and filled in step by step
     * by the event handlers.
     */
    private DailyInfo mDailyInfoCache;

    /* ------------------ Init ------------------ */

    public DailyController(int itemIndex, List<DailyRecommendItem> itemList)
    {
        mItemIndex = itemIndex;
        mItemList = itemList;
        mPreloadTaskIndex = 0;
        mPreloadTaskList = new LinkedList<>();
        // Created per controller over the shared daily cache directory.
        mFileCacheLru = new FileCacheLru(new File(DAILY_CACHE_PATH), DAILY_CACHE_SIZE);
        // Registered until release(), which the screen calls when it is destroyed.
        EventBus.getDefault().register(this);
    }

    /**
     * Must be called once the owner is done, or the bus keeps delivering events to this instance.
     */
    public void release()
    {
        EventBus.getDefault().unregister(this);
    }

    /* ------------------ Interact ------------------ */

    // 返回当前 item
    public void getCurrentDailyItem(int eventId)
    {
        // Restarts the preload for the same item, so its data is posted again through the event
        // handlers, not returned.
        mGetDailyItemEventId = eventId;
        addPreloadTaskToList(mItemIndex);
    }

    // 返回下一个 item
    public void getNextDailyItem(int eventId)
    {
        // At the last item nothing happens: no index change and no event, so the caller gets no
        // reply.
        if (mItemIndex < mItemList.size() - 1)
        {
            mGetDailyItemEventId = eventId;
            mItemIndex++;
            addPreloadTaskToList(mItemIndex);
        }
    }

    // 返回上一个 item
    public void getPreDailyItem(int eventId)
    {
        // At the first item the call is ignored the same way.
        if (mItemIndex > 0)
        {
            mGetDailyItemEventId = eventId;
            mItemIndex--;
            addPreloadTaskToList(mItemIndex);
        }
    }

    // 获取相册中其他图片
    public void getAlbumItem(int eventId, int albumIndex)
    {
        // Keeps mItemIndex and only changes the album picture that is put first in the download
        // order.
        mGetDailyItemEventId = eventId;
        addPreloadTaskToList(mItemIndex, albumIndex);
    }

    private void addPreloadTaskToList(int centerIndex)
    {
        addPreloadTaskToList(centerIndex, 0);
    }

    /**
     * Throws away any running preload and queues the centre item and its neighbours. Example: five
     * items, centre 4 gives queue [4, 3]; centre 2 gives [2, 3, 1].
     */
    private void addPreloadTaskToList(int centerIndex, int albumIndex)
    {
        // 停止网络请求
        AirDownloadManager.getInstance().stopDownload(mDownloadDailyEventId);
        // After these ids are overwritten, late replies to the abandoned requests no longer match
        // them, provided those requests used other ids.
        mGetItemDetailEventId = -2;
        mDownloadDailyEventId = -2;

        mAlbumIndex = albumIndex;
        mPreloadTaskIndex = 0;
        // Clearing before adding keeps the queue at three entries at most.
        mPreloadTaskList.clear();
        // Queue order is centre, next, previous, so the shown item is fetched first.
        addPreloadTask(centerIndex);
        addPreloadTask(centerIndex + 1);
        addPreloadTask(centerIndex - 1);
        processNextPreloadTask();
    }

    private void addPreloadTask(int index)
    {
        // Drops neighbours outside the list; for a one-item list the queue is just [0].
        if (index >= 0 && index <= mItemList.size() - 1)
        {
            mPreloadTaskList.add(index);
        }
    }

    private void processNextPreloadTask()
    {
        // Runs past the end once every queued item has finished, which stops the chain.
        if (mPreloadTaskIndex > mPreloadTaskList.size() - 1)
        {
            return;
        }

        // 填充当前 item 数据到对象中

        DailyRecommendItem recommendItem = mItemList.get(mPreloadTaskList.get(mPreloadTaskIndex));
        // A fresh DailyInfo has null path arrays; the detail handler reads that null as "not
        // filled from cache or detail yet".
        mDailyInfoCache = new DailyInfo();
        mDailyInfoCache.mShareId = recommendItem.getShareId();
        mDailyInfoCache.mType = recommendItem.getType();
        mDailyInfoCache.mHasDig = recommendItem.isHasDig();
        mDailyInfoCache.mLocationCN = recommendItem.getLocationCN();
        mDailyInfoCache.mLocationEN = recommendItem.getLocationEN();
        mDailyInfoCache.mWebsiteUrl = recommendItem.getUrl();
        mDailyInfoCache.mBallThumbUrlForShare = recommendItem.getThumb_start();
        mDailyInfoCache.mGeneralThumbUrlForShare = recommendItem.getThumb();
        mDailyInfoCache.mAlbumIndex = mAlbumIndex;
        // These flags follow mItemIndex, not the queued item being preloaded.
        mDailyInfoCache.mIsFirstItemInList = mItemIndex == 0;
        mDailyInfoCache.mIsLastItemInList = mItemIndex == mItemList.size() - 1;

        // 先发一次 Event 更新界面
        String shareId = mItemList.get(mPreloadTaskList.get(mPreloadTaskIndex)).getShareId();
        // Neighbour items are fetched silently; only the shown item is posted to the screen.
        if (mPreloadTaskList.get(mPreloadTaskIndex) == mItemIndex)
        {
            AirGetDailyItemEvent getDailyItemEvent1 = new AirGetDailyItemEvent(mGetDailyItemEventId);
            getDailyItemEvent1.setErrorCode(0);
            getDailyItemEvent1.setDailyInfo(mDailyInfoCache);
            EventBus.getDefault().post(getDailyItemEvent1);

            // 有缓存时再用缓存数据更新一次
            if (new File(generateCacheJsonPath(shareId)).exists())
            {
                // Replaces the partly filled object, so later handler steps update the cached
                // copy.
                mDailyInfoCache = new DailyInfo(new File(generateCacheJsonPath(shareId)));
                // Marks the item's cache folder as used in the LRU.
                mFileCacheLru.add(new File(generateCacheFolderPath(shareId)));
                // Re-checks each saved image on disk. Example: a three-picture album with only
                // shareId_thumbnail_0.jpg present gets mThumbnailPath[0] set; other entries keep
                // what the JSON held.
                for (int i = 0; i < mDailyInfoCache.mThumbnailPath.length; i++)
                {
                    if (new File(generateCacheFilePath(shareId, i, "thumbnail")).exists())
                    {
                        mDailyInfoCache.mThumbnailPath[i] = generateCacheFilePath(shareId, i, "thumbnail");
                    }
                    if (new File(generateCacheFilePath(shareId, i, "origin")).exists())
                    {
                        mDailyInfoCache.mOriginPath[i] = generateCacheFilePath(shareId, i, "origin");
                    }
                }
                AirGetDailyItemEvent getDailyItemEvent = new AirGetDailyItemEvent(mGetDailyItemEventId);
                getDailyItemEvent.setErrorCode(0);
                getDailyItemEvent.setDailyInfo(mDailyInfoCache);
                EventBus.getDefault().post(getDailyItemEvent);
            }
        }

        // A detail request goes out for every queued item, cached or not, so dig counts and titles
        // are refreshed.
        mGetItemDetailEventId = AirApplication.getInstance().getEventId();
        AirNetworkManager.getInstance().getDailySelectionInfo(mGetItemDetailEventId, shareId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDailySelectionItemDetailEvent(AirDailySelectionItemDetailEvent event)
    {
        // 只处理本控制器发出的请求
        if (mGetItemDetailEventId == event.getEventId())
        {
            if (event.getErrorCode() == 0)
            {
                DailySelectionResultData detailData = event.getDailySelectionResultData();
                // 设置剩余部分数据
                if (mDailyInfoCache.mOriginPath == null)
                {
                    mDailyInfoCache.mType = detailData.mWorkType;
                    mDailyInfoCache.mIsSelfShare = detailData.mIsSelfShare;
                    mDailyInfoCache.mShareSource = detailData.mShareSource;
                    mDailyInfoCache.mDigCount = detailData.mDigCount;
                    mDailyInfoCache.mIsDeleted = detailData.mIsDeleted;
                    mDailyInfoCache.mTitleCN = detailData.mTitle;
                    mDailyInfoCache.mTitleEN = detailData.mTitleEn;
                    // Arrays are sized from the reply's URL lists and filled with "" until each
                    // file is downloaded.
                    mDailyInfoCache.mOriginPath = new String[detailData.mOriginImageUrl.length];
                    Arrays.fill(mDailyInfoCache.mOriginPath, "");
                    mDailyInfoCache.mThumbnailPath = new String[detailData.mThumbnailUrl.length];
                    Arrays.fill(mDailyInfoCache.mThumbnailPath, "");
                    mDailyInfoCache.mLittleStarPath = new String[detailData.mStarImageUrl.length];
                    Arrays.fill(mDailyInfoCache.mLittleStarPath, "");
                    // Only the first 720 video URL is kept.
                    mDailyInfoCache.mVideoUrl = detailData.mVideo720Url[0];
                    mDailyInfoCache.mCaptureTimes = detailData.mCaptureTime;
                }
                else
                {
                    mDailyInfoCache.mDigCount = detailData.mDigCount;
                    mDailyInfoCache.mHasDig = detailData.mHasDig;
                    mDailyInfoCache.mIsDeleted = detailData.mIsDeleted;
                    mDailyInfoCache.mTitleCN = detailData.mTitle;
                    mDailyInfoCache.mTitleEN = detailData.mTitleEn;
                }
                // Saved before the download starts, so the JSON exists even if downloads later
                // fail.
                mDailyInfoCache.writeToFile(detailData.mShareId);
                mFileCacheLru.add(new File(generateCacheFolderPath(detailData.mShareId)));

                if (mPreloadTaskList.get(mPreloadTaskIndex) == mItemIndex)
                {
                    AirGetDailyItemEvent getDailyItemEvent = new AirGetDailyItemEvent(mGetDailyItemEventId);
                    getDailyItemEvent.setErrorCode(0);
                    getDailyItemEvent.setDailyInfo(mDailyInfoCache);
                    EventBus.getDefault().post(getDailyItemEvent);
                }

                // A new id is taken for each download, and the download handler matches replies on
                // it.
                mDownloadDailyEventId = AirApplication.getInstance().getEventId();
                AirDownloadManager.getInstance().startDownloadDaily(mDownloadDailyEventId, getDownloadDailyParams(detailData));
            }
            else
            {
                // On failure the cached data, if loaded, stays shown and nothing is posted; the
                // queue does not advance.
                if (mDailyInfoCache.mOriginPath == null)
                {
                    if (mPreloadTaskList.get(mPreloadTaskIndex) == mItemIndex)
                    {
                        AirGetDailyItemEvent getDailyItemEvent = new AirGetDailyItemEvent(mGetDailyItemEventId);
                        getDailyItemEvent.setErrorCode(event.getErrorCode());
                        EventBus.getDefault().post(getDailyItemEvent);
                    }
                    // A failed detail fetch with no cache removes the item's folder so no partial
                    // cache is left.
                    SystemUtils.fullDelete(new File(generateCacheFolderPath(mItemList.get(mPreloadTaskList.get(mPreloadTaskIndex)).getShareId())));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDownloadDailyResultEvent(AirDownloadDailyResultEvent event)
    {
        // 只处理本控制器发出的请求
        if (mDownloadDailyEventId == event.getEventId())
        {
            // Error codes 0 and -13002 are both handled as a stored file.
            if (event.getErrorCode() == 0 || event.getErrorCode() == -13002)
            {
                // 更新当前 item 数据（之后更新到缓存）
                String path = event.getDownloadDailyParams().mFilePaths[event.getItemIndex()];
                String[] pathSplit = resolveCacheFilePath(path);
                String type = pathSplit[1];
                int index = Integer.parseInt(pathSplit[2]);
                switch (type)
                {
                    case "littlestar":
                        mDailyInfoCache.mLittleStarPath[index] = path;
                        break;
                    case "origin":
                        mDailyInfoCache.mOriginPath[index] = path;
                        break;
                    case "thumbnail":
                        mDailyInfoCache.mThumbnailPath[index] = path;
                        break;
                }
                // The JSON is rewritten after every file, so a break mid-item keeps the paths
                // already stored.
                mDailyInfoCache.writeToFile(mItemList.get(mPreloadTaskList.get(mPreloadTaskIndex)).getShareId());

                if (mPreloadTaskList.get(mPreloadTaskIndex) == mItemIndex)
                {
                    AirGetDailyItemEvent getDailyItemEvent = new AirGetDailyItemEvent(mGetDailyItemEventId);
                    getDailyItemEvent.setErrorCode(0);
                    getDailyItemEvent.setDailyInfo(mDailyInfoCache);
                    EventBus.getDefault().post(getDailyItemEvent);
                }

                // 最后一张
                if (event.getItemIndex() == event.getDownloadDailyParams().mUris.length - 1)
                {
                    mPreloadTaskIndex++;
                    processNextPreloadTask();
                }
            }
            else
            {
                // A failed file posts its error for the shown item, deletes that one file and
                // stops the queue at this item.
                if (mPreloadTaskList.get(mPreloadTaskIndex) == mItemIndex)
                {
                    AirGetDailyItemEvent getDailyItemEvent = new AirGetDailyItemEvent(mGetDailyItemEventId);
                    getDailyItemEvent.setErrorCode(event.getErrorCode());
                    EventBus.getDefault().post(getDailyItemEvent);
                }
                SystemUtils.fullDelete(new File(event.getDownloadDailyParams().mFilePaths[event.getItemIndex()]));
            }
        }
    }

    /**
     * Uses the shown item's shareId; the reply goes to whoever listens for eventId, not to this
     * class.
     */
    public void setDig(int eventId, boolean hasDig)
    {
        String shareId = mItemList.get(mItemIndex).getShareId();
        AirNetworkManager.getInstance().dailySelectionDig(eventId, shareId, hasDig);
    }

    /* ------------------ Util ------------------ */

    private String generateCacheFolderPath(String shareId)
    {
        return DAILY_CACHE_PATH + shareId;
    }

    private String generateCacheJsonPath(String shareId)
    {
        return generateCacheFolderPath(shareId) + File.separator + "json";
    }

    private String generateCacheFilePath(String shareId, int albumIndex, String type)
    {
        // Example: shareId "abc", index 1, type "thumbnail" gives <cache>/abc/abc_thumbnail_1.jpg.
        return generateCacheFolderPath(shareId) + File.separator + shareId + "_" + type + "_" + albumIndex + ".jpg";
    }

    /**
     * Inverse of generateCacheFilePath: it strips the extension after the last dot and splits on
     * "_".
     */
    private String[] resolveCacheFilePath(String path)
    {
        String fileName = new File(path).getName();
        int dotIndex = fileName.lastIndexOf(".");
        String fileNameWithoutPostfix = fileName.substring(0, dotIndex);
        return fileNameWithoutPostfix.split("_");
    }

    /**
     * Linear search by shareId that returns -1 if the item is not in the list.
     */
    private int getItemIndex(String shareId)
    {
        for (int i = 0; i < mItemList.size(); i++)
        {
            if (mItemList.get(i).getShareId().equals(shareId))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds parallel arrays: mUris[i] is downloaded to mFilePaths[i], in the order the files
     * should arrive.
     */
    private DownloadDailyParams getDownloadDailyParams(DailySelectionResultData detailData)
    {
        Uri[] uris = null;
        String[] filePaths = null;

        switch (detailData.mWorkType)
        {
            case "photo":
            {
                // Photo: thumbnail then original, both at album index 0.
                uris = new Uri[2];
                uris[0] = Uri.parse(detailData.mThumbnailUrl[0]);
                uris[1] = Uri.parse(detailData.mOriginImageUrl[0]);
                filePaths = new String[2];
                filePaths[0] = generateCacheFilePath(detailData.mShareId, 0, "thumbnail");
                filePaths[1] = generateCacheFilePath(detailData.mShareId, 0, "origin");
            }
            break;
            case "album":
            {
                ArrayList<Uri> uriList = new ArrayList<>();
                ArrayList<String> filePathList = new ArrayList<>();

                // 优先当前图片
                int albumCount = Math.min(detailData.mStarImageUrl.length, Math.min(detailData.mThumbnailUrl.length, detailData.mOriginImageUrl.length));
                int albumIndex = mAlbumIndex < albumCount ? mAlbumIndex : 0;
                // Example: four pictures, mAlbumIndex 2 gives star2, thumb2, orig2, then
                // star0,1,3, thumb0,1,3, orig0,1,3, twelve files in all.
                uriList.add(Uri.parse(detailData.mStarImageUrl[albumIndex]));
                filePathList.add(generateCacheFilePath(detailData.mShareId, albumIndex, "littlestar"));

                uriList.add(Uri.parse(detailData.mThumbnailUrl[albumIndex]));
                filePathList.add(generateCacheFilePath(detailData.mShareId, albumIndex, "thumbnail"));

                uriList.add(Uri.parse(detailData.mOriginImageUrl[albumIndex]));
                filePathList.add(generateCacheFilePath(detailData.mShareId, albumIndex, "origin"));

                // The remaining pictures loop over each list's own length, not albumCount.
                for (int i = 0; i < detailData.mStarImageUrl.length; i++)
                {
                    if (i != albumIndex)
                    {
                        uriList.add(Uri.parse(detailData.mStarImageUrl[i]));
                        filePathList.add(generateCacheFilePath(detailData.mShareId, i, "littlestar"));
                    }
                }
                for (int i = 0; i < detailData.mThumbnailUrl.length; i++)
                {
                    if (i != albumIndex)
                    {
                        uriList.add(Uri.parse(detailData.mThumbnailUrl[i]));
                        filePathList.add(generateCacheFilePath(detailData.mShareId, i, "thumbnail"));
                    }
                }
                for (int i = 0; i < detailData.mOriginImageUrl.length; i++)
                {
                    if (i != albumIndex)
                    {
                        uriList.add(Uri.parse(detailData.mOriginImageUrl[i]));
                        filePathList.add(generateCacheFilePath(detailData.mShareId, i, "origin"));
                    }
                }
                uris = uriList.toArray(new Uri[0]);
                filePaths = filePathList.toArray(new String[0]);
            }
            break;
            case "video":
            {
                // Video: only the thumbnail is downloaded; playback uses mVideoUrl.
                uris = new Uri[1];
                uris[0] = Uri.parse(detailData.mThumbnailUrl[0]);
                filePaths = new String[1];
                filePaths[0] = generateCacheFilePath(detailData.mShareId, 0, "thumbnail");
            }
            break;
            // Any other work type leaves both arrays null.
            default:
                break;
        }

        DownloadDailyParams downloadDailyParams = new DownloadDailyParams();
        downloadDailyParams.mUris = uris;
        downloadDailyParams.mFilePaths = filePaths;
        return downloadDailyParams;
    }

    /* ------------------ Bean ------------------ */

    public class DailyInfo
    {
        /**
         * Detail fields, filled from the list item, the detail reply or the cached JSON.
         */
        public String mShareId;
        public String mType;
        public boolean mIsSelfShare;
        public String mShareSource;
        public int mDigCount;
        public boolean mHasDig;
        public boolean mIsDeleted;
        public String mTitleCN;
        public String mTitleEN;

        /**
         * Only set from the list item or the cache; the detail reply never changes them.
         */
        public String mLocationCN;
        public String mLocationEN;
        public String mWebsiteUrl;
        public String mBallThumbUrlForShare;
        public String mGeneralThumbUrlForShare;

        /**
         * Per album-picture local paths by index; "" means not yet downloaded and null means not
         * yet sized.
         */
        public String[] mOriginPath;
        public String[] mThumbnailPath;
        public String[] mLittleStarPath;
        public String mVideoUrl;
        public long[] mCaptureTimes;
        public int mAlbumIndex;

        /**
         * Recomputed on each use and not stored in the JSON.
         */
        public boolean mIsFirstItemInList;
        public boolean mIsLastItemInList;

        public DailyInfo()
        {

        }

        /**
         * Reads the JSON written by writeToFile, using the same keys; if readFileContent gives
         * null, every field keeps its default.
         */
        public DailyInfo(File file)
        {
            String jsonStr = SystemUtils.readFileContent(file);
            if (jsonStr != null)
            {
                JSONObject jsonObject = (JSONObject) JSONObject.parse(jsonStr);

                mShareId = jsonObject.getString("ShareId");
                mType = jsonObject.getString("Type");
                mIsSelfShare = jsonObject.getBoolean("IsSelfShare");
                mShareSource = jsonObject.getString("ShareSource");
                mDigCount = jsonObject.getIntValue("DigCount");
                mHasDig = jsonObject.getBoolean("HasDig");
                mIsDeleted = jsonObject.getBoolean("IsDeleted");
                mTitleCN = jsonObject.getString("TitleCN");
                mTitleEN = jsonObject.getString("TitleEN");
                mLocationCN = jsonObject.getString("LocationCN");
                mLocationEN = jsonObject.getString("LocationEN");
                mWebsiteUrl = jsonObject.getString("WebsiteUrl");
                mBallThumbUrlForShare = jsonObject.getString("BallThumbUrlForShare");
                mGeneralThumbUrlForShare = jsonObject.getString("GeneralThumbUrlForShare");
                mVideoUrl = jsonObject.getString("VideoUrl");
                JSONArray originPath = jsonObject.getJSONArray("OriginPath");
                mOriginPath = new String[originPath.size()];
                for (int i = 0; i < originPath.size(); i++)
                {
                    mOriginPath[i] = originPath.getString(i);
                }
                JSONArray thumbnailPath = jsonObject.getJSONArray("ThumbnailPath");
                mThumbnailPath = new String[thumbnailPath.size()];
                for (int i = 0; i < thumbnailPath.size(); i++)
                {
                    mThumbnailPath[i] = thumbnailPath.getString(i);
                }
                JSONArray littleStarPath = jsonObject.getJSONArray("LittleStarPath");
                mLittleStarPath = new String[littleStarPath.size()];
                for (int i = 0; i < littleStarPath.size(); i++)
                {
                    mLittleStarPath[i] = littleStarPath.getString(i);
                }
                JSONArray captureTimes = jsonObject.getJSONArray("CaptureTimes");
                mCaptureTimes = new long[captureTimes.size()];
                for (int i = 0; i < captureTimes.size(); i++)
                {
                    mCaptureTimes[i] = captureTimes.getLongValue(i);
                }

                // 每次需要从外部传入的参数
                mAlbumIndex = DailyController.this.mAlbumIndex;
                // An unknown shareId gives -1, so both flags are false.
                mIsFirstItemInList = getItemIndex(mShareId) == 0;
                mIsLastItemInList = getItemIndex(mShareId) == mItemList.size() - 1;
            }
        }

        /**
         * Writes under the given shareId's folder, not under mShareId. Any exception while
         * building or writing, such as a null path array, deletes the item's whole cache folder.
         */
        public void writeToFile(String shareId)
        {
            try
            {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ShareId", mShareId);
                jsonObject.put("Type", mType);
                jsonObject.put("IsSelfShare", mIsSelfShare);
                jsonObject.put("ShareSource", mShareSource);
                jsonObject.put("DigCount", mDigCount);
                jsonObject.put("HasDig", mHasDig);
                jsonObject.put("IsDeleted", mIsDeleted);
                jsonObject.put("TitleCN", mTitleCN);
                jsonObject.put("TitleEN", mTitleEN);
                jsonObject.put("LocationCN", mLocationCN);
                jsonObject.put("LocationEN", mLocationEN);
                jsonObject.put("WebsiteUrl", mWebsiteUrl);
                jsonObject.put("BallThumbUrlForShare", mBallThumbUrlForShare);
                jsonObject.put("GeneralThumbUrlForShare", mGeneralThumbUrlForShare);
                JSONArray originPath = new JSONArray();
                for (int i = 0; i < mOriginPath.length; i++)
                {
                    originPath.add(mOriginPath[i]);
                }
                jsonObject.put("OriginPath", originPath);
                JSONArray thumbnailPath = new JSONArray();
                for (int i = 0; i < mThumbnailPath.length; i++)
                {
                    thumbnailPath.add(mThumbnailPath[i]);
                }
                jsonObject.put("ThumbnailPath", thumbnailPath);
                JSONArray littleStarPath = new JSONArray();
                for (int i = 0; i < mLittleStarPath.length; i++)
                {
                    littleStarPath.add(mLittleStarPath[i]);
                }
                jsonObject.put("LittleStarPath", littleStarPath);
                jsonObject.put("VideoUrl", mVideoUrl);
                JSONArray captureTimes = new JSONArray();
                for (long captureTime : mCaptureTimes)
                {
                    captureTimes.add(captureTime);
                }
                jsonObject.put("CaptureTimes", captureTimes);

                // Overwrites the previous JSON in full each time.
                SystemUtils.writeFileContent(new File(generateCacheJsonPath(shareId)), jsonObject.toString());
            }
            catch (Exception e)
            {
                SystemUtils.fullDelete(new File(generateCacheFolderPath(shareId)));
                e.printStackTrace();
            }
        }
    }
}
