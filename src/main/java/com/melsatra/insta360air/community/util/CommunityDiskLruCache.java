/*
 * Keeps downloaded community files in one folder under 200 MiB, evicting the oldest first. A
 * LinkedHashMap holds key to file and size in insertion order, oldest at the head, and is mirrored
 * in the folder's cache.txt with one line per entry of key, a space, then absolute path, a comma
 * and size. The single instance loads that index when first created; add moves a key to the tail,
 * trims, then rewrites the whole index, and clear empties the map and the folder.
 */
package com.melsatra.insta360air.community.util;

import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.AirFileManager;
import com.melsatra.insta360air.util.SystemUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommunityDiskLruCache {

    private final static Logger sLogger = Logger.getLogger(CommunityDiskLruCache.class);

    private final static String CACHE_FILE_NAME = "cache.txt";

    private File mFolder;
    private long mMaxSize;

    private static CommunityDiskLruCache mInstance;
    private LinkedHashMap<String, FileInfo> mFileCacheList;

    private CommunityDiskLruCache() {
        mFolder = new File(AirFileManager.getInstance().getCommunityResourceDownloadFolder());
        // 200 << 20 is 209,715,200 bytes, i.e. 200 MiB.
        mMaxSize = 200 << 20;
        mFileCacheList = loadOldCache();
    }

    public static CommunityDiskLruCache getInstance() {
        if (mInstance == null) {
            mInstance = new CommunityDiskLruCache();
        }
        return mInstance;
    }

    private synchronized LinkedHashMap<String, FileInfo> loadOldCache() {
        File cache = new File(mFolder.getAbsolutePath() + "/" + CACHE_FILE_NAME);
        LinkedHashMap<String, FileInfo> result = new LinkedHashMap<>();
        try {
            FileReader fileReader = new FileReader(cache);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String str;
            while ((str = bufferedReader.readLine()) != null) {
                if (!str.equals("")) {
                    // The first space-separated token is the key and the second is the path,size
                    // text read by FileInfo.
                    String[] strs = str.split(" ");
                    result.put(strs[0], new FileInfo(strs[1]));
                }
            }
            bufferedReader.close();
            fileReader.close();
        } catch (Exception e) {
            // index missing or unreadable: wipe the whole cache folder
            result.clear();
            if (mFolder.exists()) {
                File[] files = mFolder.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        SystemUtils.fullDelete(file);
                    }
                }
            }
        }
        return result;
    }

    public synchronized void add(String key, File file) {
        sLogger.d("add file " + file.getName());
        if (!mFolder.exists()) {
            mFolder.mkdirs();
        }
        // Only files directly inside the cache folder are tracked, since eviction deletes what the
        // index points to.
        if (!mFolder.getAbsolutePath().equals(file.getParentFile().getAbsolutePath())) {
            sLogger.d("file is not under cache folder, ignore.");
            return;
        }
        // Removing first moves a re-added key to the tail; a plain put on an existing key would
        // keep its old, older position.
        mFileCacheList.remove(key);
        mFileCacheList.put(key, new FileInfo(file));
        // Trimming before writing keeps evicted entries out of the saved index.
        trim();
        File cache = new File(mFolder.getAbsolutePath() + "/" + CACHE_FILE_NAME);
        try {
            FileWriter fileWriter = new FileWriter(cache);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            Iterator<Map.Entry<String, FileInfo>> iterator = mFileCacheList.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, FileInfo> entry = iterator.next();
                bufferedWriter.write(entry.getKey() + " " + entry.getValue().toString());
                bufferedWriter.newLine();
            }
            bufferedWriter.close();
            fileWriter.close();
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Deletes every file in the cache folder, the index with them.
     */
    public synchronized void clear() {
        mFileCacheList.clear();
        File[] files = mFolder.listFiles();
        if (files != null) {
            for (File file : files) {
                SystemUtils.fullDelete(file);
            }
        }
    }

    // evicts the oldest entries until the total size is below the limit
    private void trim() {
        // Sums all entry sizes, then deletes the head entry's file and recurses, one eviction per
        // call. Example: 100, 80 and 50 MiB total 230 MiB, so the 100 MiB entry goes and 130 MiB
        // stops the loop; a lone file of 200 MiB or more is itself evicted.
        int cacheSize = 0;
        Iterator<Map.Entry<String, FileInfo>> iterator = mFileCacheList.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, FileInfo> entry = iterator.next();
            cacheSize += entry.getValue().mFileSize;
        }
        sLogger.d("cache size: " + cacheSize);
        if (cacheSize >= mMaxSize) {
            iterator = mFileCacheList.entrySet().iterator();
            if (iterator.hasNext()) {
                Map.Entry<String, FileInfo> entry = iterator.next();
                sLogger.d("cache full, delete " + entry.getValue().mFile.getName());
                SystemUtils.fullDelete(entry.getValue().mFile);
                iterator.remove();
            }
            trim();
        }
    }

    @Override
    public String toString() {
        String str = "";
        // Lists file names from oldest to newest, each followed by a comma and space.
        for (FileInfo info : mFileCacheList.values()) {
            str += info.mFile.getName() + ", ";
        }
        return str;
    }

    private static class FileInfo {

        public File mFile;
        public long mFileSize;

        public FileInfo(File file) {
            mFile = file;
            // Size is taken once when the entry is made; later changes to the file are not seen by
            // trim.
            mFileSize = file.length();
        }

        /**
         * Parses the path,size form written by toString.
         */
        public FileInfo(String str) {
            String[] strs = str.split(",");
            mFile = new File(strs[0]);
            mFileSize = Integer.valueOf(strs[1]);
        }

        @Override
        public String toString() {
            return mFile.getAbsolutePath() + "," + mFileSize;
        }
    }

}
