/*
 * Keeps files in one folder in most-recently-used order and deletes the oldest once more than a
 * set number are held. The order is held in memory as a list and on disk in an index file named
 * cache inside the folder, one file name per line, newest first. The constructor loads that index.
 * Each add() moves a file to the front, evicts the tail if the limit is passed, and rewrites the
 * whole index.
 */
package com.melsatra.insta360air.service.work;

import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.util.SystemUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;

public class FileCacheLru {

    private static final String CACHE_FILE_NAME = "cache";
    private static final Logger logger = Logger.getLogger(FileCacheLru.class);

    private int mMaxSize;
    private File mFolder;
    /**
     * Index 0 is the most recently added file; the last element is the next one evicted.
     */
    private LinkedList<File> mFileCacheList;

    public FileCacheLru(File folder, int maxSize) {
        mFolder = folder;
        mMaxSize = maxSize;
        mFileCacheList = loadOldCache();
    }

    /**
     * Reads the index line by line, skipping blank lines, and resolves each name to a File under
     * the folder.
     */
    public synchronized LinkedList<File> loadOldCache() {
        File cacheIndexFile = new File(mFolder.getAbsolutePath() + "/" + CACHE_FILE_NAME);
        LinkedList<File> linkedList = new LinkedList<>();
        try {
            FileReader fileReader = new FileReader(cacheIndexFile);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String line = "";

            while ((line = bufferedReader.readLine()) != null) {
                if (!line.equals("")) {
                    linkedList.addLast(new File(mFolder.getAbsolutePath() + "/" + line));
                }
            }

            bufferedReader.close();
            fileReader.close();
        } catch (IOException e) {
            //Something wrong, directly delete all previous cache
            linkedList.clear();
            // A missing index file also lands here, because FileReader then throws
            // FileNotFoundException. So a folder without an index loses every file it holds;
            // non-empty subfolders survive because File.delete() fails on them.
            if (mFolder.exists()) {
                for (File file : mFolder.listFiles()) {
                    file.delete();
                }
            }
        }
        return linkedList;
    }

    public synchronized void add(File cacheItem) {
        // File equality compares paths, so the item must be a direct child of the folder, given in
        // the same path form that listFiles() yields.
        if (!Arrays.asList(mFolder.listFiles()).contains(cacheItem)) {
            logger.d("file is not under cache folder, ignore");
            return;
        }
        // Removing first keeps each file in the list once, and re-adding an existing file just
        // moves it to the front. With max 3, [c, b, a] plus d gives [d, c, b, a] and evicts a;
        // adding c then gives [c, d, b] with no eviction.
        mFileCacheList.remove(cacheItem);
        mFileCacheList.add(0, cacheItem);
        // One eviction per call is enough while the list starts within the limit, since each add
        // grows it by at most one.
        if (mFileCacheList.size() > mMaxSize) {
            logger.d("cache full, delete " + mFileCacheList.getLast().getAbsolutePath());
            SystemUtils.fullDelete(mFileCacheList.getLast());
            mFileCacheList.removeLast();
        }
        File cacheIndexFile = new File(mFolder.getAbsolutePath() + "/" + CACHE_FILE_NAME);
        if (!cacheIndexFile.getParentFile().exists()) {
            cacheIndexFile.getParentFile().mkdirs();
        }
        // The index is rewritten in full on every add. A write error is swallowed, so the disk
        // order can lag the list until the next successful write.
        try {
            FileWriter fileWriter = new FileWriter(cacheIndexFile);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

            for (int i = 0; i < mFileCacheList.size(); i++) {
                bufferedWriter.write(mFileCacheList.get(i).getName());
                bufferedWriter.newLine();
            }
            bufferedWriter.close();
            fileWriter.close();
        } catch (IOException e) {
        }
    }

    @Override
    public String toString() {
        // Names joined with a trailing comma and space, newest first.
        String s = "";
        for (int i = 0; i < mFileCacheList.size(); i++) {
            s += mFileCacheList.get(i).getName() + ", ";
        }
        return s;
    }
}
