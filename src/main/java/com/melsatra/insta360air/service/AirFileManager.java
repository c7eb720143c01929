/*
 * Runs a background thread that searches folders for media files, keeps in-memory path lists per
 * category for browsing, and builds output paths for captured and downloaded files. A search call
 * records its event id, packs its arguments into a Bundle and queues it to a Handler on this
 * thread. The handler walks each folder with its paired FileFilter and posts a progress event for
 * each folder that has direct matches. It then posts a final result event, unless the id was
 * withdrawn in the meantime. The thread must be started, and its looper prepared, before
 * startSearchFiles is called, because the handler and the id list are created there. Callers set
 * the path lists, and addFile and deleteFile edit them and post change events.
 */
package com.melsatra.insta360air.service;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.melsatra.insta360air.event.AirFileChangedEvent;
import com.melsatra.insta360air.event.AirFileSearchProgressEvent;
import com.melsatra.insta360air.event.AirFileSearchResultEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.util.SystemUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Extends HandlerThread so that searches run on its own looper, one queued search at a time, off
 * the caller's thread.
 */
public class AirFileManager extends HandlerThread {

    private static final Logger sLogger = Logger.getLogger(AirFileManager.class);

    public static final String CATEGORY_PANORAMA = "panorama";
    public static final String CATEGORY_UNPANORAMA = "unpanorama";

    /**
     * 需要从文件搜索中排除的文件夹
     */
    private static final List<String> EXCLUDE_DIR_NAMES;

    private static final int FILE_START_SEARCH_FILES = 0;

    private static final String KEY_EVENT_ID = "event_id";
    private static final String KEY_FOLDERS = "folder";
    private static final String KEY_RECUSIVE = "recusive";
    private static final String KEY_FILE_FILTER = "file_filter";

    static {
        // Matched against the last part of a folder's name at every depth, including the folders
        // passed in. Any folder with one of these names is skipped with its whole subtree. The
        // match is case-sensitive.
        EXCLUDE_DIR_NAMES = Arrays.asList("Android", "insta360atom", "album_share", "MicroMsg", "download", "Insta360One", "Insta360Moment");
    }

    private static AirFileManager mInstance = null;

    private FileHandler mHandler;

    /**
     * Maps a category name to an ordered path list. The lists are the caller's own objects from
     * setFileList, so edits by addFile and deleteFile are visible to whoever handed the list in.
     */
    private HashMap<String, ArrayList<String>> mFileListMap = new HashMap<>();

    /**
     * Ids of searches still wanted. A search checks membership before each folder and again before
     * posting its result, so removing an id cancels the search between steps. Created in
     * onLooperPrepared, so it is null until the thread has started.
     */
    private ArrayList<Integer> mEventIdList;

    private AirFileManager(String name, int priority) {
        super(name, priority);
    }

    /**
     * Lazily creates the single instance. The constructor does not start the thread, so start()
     * has to be called on it separately.
     */
    public static AirFileManager getInstance() {
        if (mInstance == null) {
            mInstance = new AirFileManager("File", 10);
        }
        return mInstance;
    }

    @Override
    protected void onLooperPrepared() {
        // Created here so the handler binds to this thread's looper rather than to the caller's.
        mHandler = new FileHandler();
        mEventIdList = new ArrayList<>();
        super.onLooperPrepared();
    }

    /**
     * Registers the id before queuing the work, so the search sees itself as active when it runs.
     * folderPath[i] is searched with fileFilter[i], so the filter array must be at least as long
     * as the folder array, and each element must be a FileFilter. Passing an id already in the
     * list adds a second entry, and a single stopSearchFiles call then leaves it active.
     */
    public void startSearchFiles(int eventId, String[] folderPath, boolean isRecusive, Serializable[] fileFilter) {
        synchronized (this) {
            mEventIdList.add(eventId);
        }

        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putStringArray(KEY_FOLDERS, folderPath);
        bundle.putBoolean(KEY_RECUSIVE, isRecusive);
        bundle.putSerializable(KEY_FILE_FILTER, fileFilter);

        mHandler.enqueueMsg(FILE_START_SEARCH_FILES, bundle);
    }

    public void stopSearchFiles(int eventId) {
        synchronized (this) {
            // Removes by value through Integer.valueOf; passing the int directly would call
            // remove(int index) instead. A running search stops at its next folder check and posts
            // no result event. Progress events already posted stay delivered.
            mEventIdList.remove(Integer.valueOf(eventId));
        }
    }

    public void setFileList(String category, ArrayList<String> files) {
        mFileListMap.put(category, files);
    }

    public ArrayList<String> getFileList(String category) {
        return mFileListMap.get(category);
    }

    public String getFirstFile(String category) {
        String firstFile = null;
        ArrayList<String> files = mFileListMap.get(category);
        if (files != null && files.size() > 0) {
            firstFile = files.get(0);
        }
        return firstFile;
    }

    /**
     * Walks backwards from filePath. An entry that isFileAvailable rejects is skipped by recursing
     * from that entry. Returns null when filePath is not in the list, is the first entry, or every
     * earlier entry is unavailable. The category must already have a list, because the lookup
     * result is used without a null check.
     */
    public String getPreviousFile(String category, String filePath) {
        String previousFilePath = null;
        ArrayList<String> paths = mFileListMap.get(category);
        int index = paths.indexOf(filePath);
        if (index >= 0) {
            index--;
            if (index >= 0) {
                previousFilePath = paths.get(index);
                if (!isFileAvailable(previousFilePath)) {
                    previousFilePath = getPreviousFile(category, previousFilePath);
                }
            }
        }
        return previousFilePath;
    }

    /**
     * Works like getPreviousFile, going forward. Example: in the list [a, t, c], where t is a
     * sample video thumbnail, getNextFile(a) finds index 1, rejects t, recurses from t and returns
     * c. For c, the last entry, it returns null.
     */
    public String getNextFile(String category, String filePath) {
        String nextFilePath = null;
        ArrayList<String> paths = mFileListMap.get(category);
        int index = paths.indexOf(filePath);
        if (index >= 0) {
            index++;
            if (index <= paths.size() - 1) {
                nextFilePath = paths.get(index);
                if (!isFileAvailable(nextFilePath)) {
                    nextFilePath = getNextFile(category, nextFilePath);
                }
            }
        }
        return nextFilePath;
    }

    public void addFile(String category, String path) {
        // Inserts at the front to match the newest-first order that sort produces. It then posts a
        // change event for the category and asks the media scanner to index the new path.
        mFileListMap.get(category).add(0, path);

        AirFileChangedEvent event = new AirFileChangedEvent(-104);
        event.setCategory(category);
        EventBus.getDefault().post(event);

        SystemUtils.mediaCenterScanFile(path);
    }

    public void deleteFile(String category, String filePath) {
        ArrayList<String> paths = mFileListMap.get(category);
        // Removes only the first equal entry from the in-memory list; this method does not touch
        // the file on disk.
        paths.remove(filePath);

        AirFileChangedEvent event = new AirFileChangedEvent(-104);
        event.setCategory(category);
        EventBus.getDefault().post(event);
    }

    /**
     * 获取样例文件，视频在上，图片在下
     */
    public List<String> getSampleFiles() {
        ArrayList<String> paths = new ArrayList<>();
        File sampleVideoFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Insta360Air/meta/sample/video.mp4");
        File sampleVideoThumbFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Insta360Air/meta/sample/video_thumb.jpg");

        // The thumbnail is added only when the video itself is absent, so at most one video entry
        // comes before the photo.
        if (sampleVideoFile.exists()) {
            paths.add(sampleVideoFile.getAbsolutePath());
        } else if (sampleVideoThumbFile.exists()) {
            paths.add(sampleVideoThumbFile.getAbsolutePath());
        }

        File samplePhotoFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Insta360Air/meta/sample/photo.insp");
        if (samplePhotoFile.exists()) {
            paths.add(samplePhotoFile.getAbsolutePath());
        }

        return paths;
    }

    /**
     * 判断单文件是否可以显示在列表里
     */
    private boolean isFileAvailable(String path) {
        boolean isAvailable = true;
        LocalWork localWork = new LocalWork(path);
        // Only the sample video thumbnail is hidden from previous/next browsing; every other type
        // counts as available.
        if (localWork.getType() == LocalWork.LocalWorkType.SAMPLE_VIDEO_THUMB) {
            isAvailable = false;
        }
        return isAvailable;
    }

    /**
     * 获取拍照文件路径
     */
    public String getCapturePhotoPath() {
        // Capture paths go under the current storage root, while the stitch path is always on
        // external storage.
        return getCaptureFolder() + "IMG_" + getTimestamp() + ".insp";
    }

    /**
     * 获取拍摄文件路径
     */
    public String getCaptureVideoPath() {
        return getCaptureFolder() + "VID_" + getTimestamp() + ".insv";
    }

    /**
     * 获取机内暂存校正照片路径
     */
    public String getStitchFixPath() {
        return getStitchFolder() + "IMG_" + getTimestamp() + ".insp";
    }

    /**
     * 获取微博全景照片的下载路径
     */
    public String getWeiboPanoramaDownloadPath() {
        return getCaptureFolder() + "SINA_IMG_" + getTimestamp() + ".jpg";
    }

    public String getCommunityResourceDownloadPath(String url) {
        return getCommunityResourceDownloadFolder() + SystemUtils.generateKeyByUrl(url) + ".jpg";
    }

    private String getTimestamp() {
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        // The pattern yields eight date digits, six time digits and three millisecond digits
        // joined by underscores. Two calls within the same millisecond therefore produce the same
        // name.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(timestamp);
    }

    private String getCaptureFolder() {
        String FolderPath = SystemUtils.getCurrentStoragePath() + "/Insta360Air/galleryOriginal/";
        File folder = new File(FolderPath);
        if (!folder.exists() || !folder.isDirectory()) {
            // Creates the folder tree when the path is missing or is not a directory.
            folder.mkdirs();
        }
        return FolderPath;
    }

    private String getStitchFolder() {
        String FolderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Insta360Air/cache/stitch/";
        File folder = new File(FolderPath);
        if (!folder.exists() || !folder.isDirectory()) {
            folder.mkdirs();
        }
        return FolderPath;
    }

    public String getCommunityResourceDownloadFolder() {
        // Unlike the capture and stitch folders, this folder is not created here.
        return SystemUtils.getInternalRootPath() + "/Insta360Air/cache/community/resources/";
    }

    /**
     * Runs on the handler thread. Each folder's results are appended in array order to one list,
     * which goes into the result event.
     */
    private void startSearchFiles(Bundle bundle) {
        int eventId = bundle.getInt(KEY_EVENT_ID);
        String[] folderPath = bundle.getStringArray(KEY_FOLDERS);
        boolean isRecusive = bundle.getBoolean(KEY_RECUSIVE);
        Serializable[] fileFilter = (Serializable[])bundle.getSerializable(KEY_FILE_FILTER);
        sLogger.d("search task : " + Arrays.deepToString(folderPath));

        // 不允许空文件夹传入
        if (folderPath == null) {
            // The error event carries only the id and the error code, with no folders or files.
            AirFileSearchResultEvent event = new AirFileSearchResultEvent(eventId);
            event.setErrorCode(-17000);
            EventBus.getDefault().post(event);
            return;
        }

        sLogger.d("search task start");
        ArrayList<String> fileList = new ArrayList<>();
        for (int i = 0; i < folderPath.length; i++) {
            fileList.addAll(startSearchFiles(eventId, isRecusive, folderPath[i], (FileFilter)fileFilter[i]));
        }

        // Checked only after all folders have been walked. A stop that arrives mid-search
        // suppresses the final event. A successful search leaves its id in the list, and only
        // stopSearchFiles removes it.
        if (mEventIdList.indexOf(eventId) >= 0) {
            sLogger.d("search task finished (ok)");
            AirFileSearchResultEvent event = new AirFileSearchResultEvent(eventId);
            event.setErrorCode(0);
            event.setFolders(folderPath);
            event.setResultFiles(fileList);
            EventBus.getDefault().post(event);
        } else {
            sLogger.d("search task finished (canceled)");
        }
    }

    private ArrayList<String> startSearchFiles(int eventId, boolean isRecusive, String folderPath, FileFilter fileFilter) {
        ArrayList<String> finishedFileList = null;
        // Cancellation check at each folder: a stopped search returns empty lists up the recursion
        // without listing any more folders.
        if (mEventIdList.indexOf(eventId) < 0) {
            finishedFileList = new ArrayList<>();
            return finishedFileList;
        }

        // A missing path or a plain file yields an empty list rather than an error.
        if (folderPath == null || !new File(folderPath).isDirectory()) {
            finishedFileList = new ArrayList<>();
            return finishedFileList;
        }

        File mFile = new File(folderPath);
        // Hidden folders (names starting with '.') and excluded names are skipped together with
        // everything under them.
        if (EXCLUDE_DIR_NAMES.contains(mFile.getName()) || (mFile.getName().charAt(0) == '.')) {
            finishedFileList = new ArrayList<>();
            return finishedFileList;
        }

        finishedFileList = new ArrayList<>();

        /**
         * 搜索本层文件夹
         */
        File[] files = mFile.listFiles(fileFilter);
        // listFiles returns null on an I/O error; such a folder is treated as having no matches.
        if (files != null && files.length > 0) {
            // The progress event carries only this folder's direct matches. It is posted before
            // the subfolders are searched, so listeners see results folder by folder, parent
            // first.
            ArrayList<String> taskFileList = new ArrayList<>();
            for (int i = 0; i < files.length; i++) {
                taskFileList.add(files[i].getAbsolutePath());
            }

            // 将单次列表合并到总列表
            finishedFileList.addAll(taskFileList);

            // 处理局部完成事件
            AirFileSearchProgressEvent event = new AirFileSearchProgressEvent(eventId);
            event.setErrorCode(0);
            event.setFolder(folderPath);
            event.setResultFiles(taskFileList);
            EventBus.getDefault().post(event);
        }

        /**
         * 搜索子文件夹
         */
        if (isRecusive) {
            // Subfolders are gathered with a separate filter that accepts only directories. The
            // caller's filter decides which files match, not which folders are entered.
            files = mFile.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (pathname.isDirectory()) {
                        return true;
                    }
                    return false;
                }
            });

            for (int i = 0; files != null && i < files.length; i++) {
                // Recurses with isRecusive set to true, so once recursion is on there is no depth
                // limit. The order among sibling folders follows listFiles, which promises no
                // order.
                finishedFileList.addAll(startSearchFiles(eventId, true, files[i].getAbsolutePath(), fileFilter));
            }
        }

        return finishedFileList;
    }

    private class FileHandler extends Handler {
        public boolean enqueueMsg(int what, Bundle bundle) {
            if (hasMessages(what)) {
            }
            // Each call queues a separate message, so searches run one after another in the order
            // they were submitted.
            Message msg = obtainMessage(what);
            msg.setData(bundle);
            return sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case FILE_START_SEARCH_FILES:
                    // The only message type handled; other values are ignored.
                    startSearchFiles(bundle);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Newest first by creation time; works of the same time compare as equal.
     */
    public static void sort(ArrayList<String> files) {
        if (files != null) {
            // Example: if lhs was created at 100 and rhs at 200, delta is -100, so compare returns
            // 1 and the older lhs goes after rhs. Equal times return 0, and Collections.sort is
            // stable, so such entries keep their relative order. Each comparison builds two
            // LocalWork objects.
            Collections.sort(files, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    boolean result = false;
                    LocalWork lhsWork = new LocalWork(lhs);
                    LocalWork rhsWork = new LocalWork(rhs);
                    long delta = lhsWork.getCreateTime() - rhsWork.getCreateTime();
                    if (delta <= 0) {
                        result = true;
                    } else {
                        result = false;
                    }
                    return delta == 0 ? 0 : (result ? 1 : -1);
                }
            });
        }
    }

    /**
     * Removes entries in place through the iterator, which allows dropping them during the loop.
     * It drops paths that SystemUtils.isMp4OrInsv flags and sample video thumbnails. paths must be
     * non-null.
     */
    public static void filterVideoOut(ArrayList<String> paths) {
        Iterator<String> iterator = paths.iterator();
        while (iterator.hasNext()) {
            String path = iterator.next();
            if (SystemUtils.isMp4OrInsv(path) || new LocalWork(path).getType() == LocalWork.LocalWorkType.SAMPLE_VIDEO_THUMB) {
                iterator.remove();
            }
        }
    }

    /**
     * Serializable so that instances can travel in the search Bundle. Accepts .insp and .insv by
     * extension alone, case-insensitively. Accepts .jpg, .jpeg and .mp4 only when
     * SystemUtils.isPanoramaJpegOrMp4 approves the file. Always rejects empty and hidden files.
     */
    public static class PanoramaFileFilter implements FileFilter, Serializable {

        private static final long serialVersionUID = 1L;

        @Override
        public boolean accept(File file) {
            if (file == null || file.length() == 0 || '.' == file.getName().charAt(0)) {
                return false;
            }

            boolean result = false;
            String nameLower = file.getName().toLowerCase();
            if (nameLower.endsWith(".insp") || nameLower.endsWith(".insv")) {
                result = true;
            } else if (nameLower.endsWith(".jpg") || nameLower.endsWith(".jpeg") || nameLower.endsWith(".mp4")) {
                if (SystemUtils.isPanoramaJpegOrMp4(file)) {
                    result = true;
                }
            }

            return result;
        }
    }

    /**
     * Accepts every non-empty, non-hidden .jpg, .jpeg or .mp4 file without checking its content.
     * It therefore also matches panoramic files that PanoramaFileFilter accepts.
     */
    public static class UnPanoramaFileFilter implements FileFilter, Serializable {

        private static final long serialVersionUID = 2L;

        @Override
        public boolean accept(File file) {
            if (file == null || file.length() == 0 || '.' == file.getName().charAt(0)) {
                return false;
            }

            boolean result = false;
            String nameLower = file.getName().toLowerCase();
            if (nameLower.endsWith(".jpg") || nameLower.endsWith(".jpeg") || nameLower.endsWith(".mp4")) {
                result = true;
            }

            return result;
        }
    }
}
