/*
 * Walks external storage on a background thread to find folders holding panoramic photos and
 * videos, reports each such folder to a listener, and signals when the walk completes. start
 * launches the thread and stop clears the running flag. checkRunning throws a private stop signal
 * out of the recursion once the flag is cleared or a newer search thread has replaced this one. A
 * file counts as panoramic by its extension or, for plain images and videos, by a width-to-height
 * ratio of exactly two read from its metadata.
 */
package com.melsatra.insta360air.service.work;

import android.os.Environment;

import com.melsatra.insta360.arutils.metadata.ARMetadata;
import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.util.FileKit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocalWorkSearch {

    public static final Logger logger = Logger.getLogger(LocalWorkSearch.class);

    private class StopSignal extends RuntimeException {
    }

    private static List<String> ACCEPT_EXTENSIONS = Arrays.asList(new String[] { "jpg", "jpeg", "mp4", "insp", "insv" });
    private static List<String> PANO_EXTENSIONS = Arrays.asList(new String[] { "insp", "insv" });
    private static List<String> VIDEO_EXTENSIONS = Arrays.asList(new String[] { "mp4", "insv" });
    /**
     * Compared with exact float equality: 4000x2000 gives 2.0 and passes, 1920x1080 gives about
     * 1.78 and fails, and a size one pixel off two to one also fails.
     */
    private static List<Float> ACCEPT_RATIOS = Arrays.asList(new Float[] { 2f });
    private static List<String> EXCLUDE_DIR_NAMES = Arrays.asList(new String[] { "Android", "insta360atom",
            "album_share", "MicroMsg" });

    private static LocalWorkSearch instance;

    public static LocalWorkSearch getInstance() {
        if (instance == null) {
            instance = new LocalWorkSearch();
        }
        return instance;
    }

    /**
     * Lists one folder without recursion and skips dot-prefixed names. The video filter is
     * whatever the last start call set, and false before any start.
     */
    public List<File> listPanoFiles(File dir) {
        List<File> panoFiles = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files == null) {
            return panoFiles;
        }
        for (File file : files) {
            // 过滤隐藏文件
            if ('.' == file.getName().charAt(0)) {
                continue;
            }
            if (file.isFile() && isPanoSource(file)) {
                panoFiles.add(file);
            }
        }
        return panoFiles;
    }

    /**
     * Written by start, stop and the search thread's exit block, and read by the search thread,
     * hence volatile.
     */
    private volatile boolean running;

    private volatile Thread searchThread;

    public void start() {
        start(false);
    }

    public boolean isRunning() {
        return running;
    }

    private boolean filterVideo;

    /**
     * Synchronized with the thread's exit block, so the running check and the handover to a new
     * thread cannot interleave with an old thread clearing the flag. After stop, a new start may
     * begin while the old thread is still walking; that thread then fails checkRunning because
     * searchThread no longer points to it.
     */
    public synchronized void start(boolean filterVideo) {
        if (running) {
            throw new RuntimeException("Already in searching");
        }
        running = true;
        this.filterVideo = filterVideo;
        searchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                logger.d("Start searching");
                try {
                    // Reached only when the walk ends normally; a stop skips the callback and only
                    // logs.
                    searchDir(getRoot());
                    if (localWorkSearchListener != null) {
                        localWorkSearchListener.onSearchFinish();
                    }
                } catch (StopSignal stopSignal) {
                    logger.d("Stop searching");
                } finally {
                    // Cleared on every exit path, including a stop, so start can be called again
                    // once the thread ends, unless a newer search has already taken over.
                    synchronized (LocalWorkSearch.this) {
                        if (searchThread == Thread.currentThread()) {
                            running = false;
                        }
                    }
                }
            }
        });
        searchThread.start();
    }

    /**
     * The thread is not interrupted; the walk ends at its next checkRunning call, which may come
     * only after a slow metadata read returns.
     */
    public void stop() {
        running = false;
    }

    /**
     * Depth-first: a folder's own matches are reported before any child folder is visited. The
     * listener runs on the search thread.
     */
    private void searchDir(File dir) {
        checkRunning();
        List<File> childDirs = new ArrayList<>();
        List<File> panoFiles = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if ('.' == file.getName().charAt(0)) {
                    // 过滤隐藏文件及文件夹
                    continue;
                }
                if (file.isDirectory()) {
                    if (isDirectoryExcluded(file)) {
                        continue;
                    }
                    childDirs.add(file);
                } else {
                    // Checked per file as well as per folder because isPanoSource may read image
                    // metadata, which keeps a stop responsive in large folders.
                    checkRunning();
                    if (isPanoSource(file)) {
                        panoFiles.add(file);
                    }
                }
            }
        }
        if (panoFiles.size() > 0) {
            if (localWorkSearchListener != null) {
                localWorkSearchListener.onDirectoryFound(dir, panoFiles);
            }
        }
        for (File childDir : childDirs) {
            searchDir(childDir);
        }
    }

    private boolean isDirectoryExcluded(File dir) {
        // The appended slash lets the app's own folder match too: /sdcard/Insta360Air becomes
        // /sdcard/Insta360Air/ and is excluded, so nothing below it is visited.
        return EXCLUDE_DIR_NAMES.contains(dir.getName()) || (dir.getAbsolutePath() + "/").contains("/Insta360Air/");
    }

    private boolean isPanoSource(File file) {
        // 文件大小为0 ? 不支持
        if (file.length() == 0) {
            return false;
        }
        String extension = FileKit.getFileExtension(file);
        // This runs before the panoramic-extension test, so with filterVideo set an insv file is
        // rejected even though its extension marks it as panoramic.
        if (filterVideo && VIDEO_EXTENSIONS.contains(extension)) {
            return false;
        }
        if (PANO_EXTENSIONS.contains(extension)) {
            return true;
        }
        // 后缀名不支持 ? 不支持
        if (!ACCEPT_EXTENSIONS.contains(extension)) {
            return false;
        }
        // Only jpg, jpeg and mp4 reach this point, and their dimensions come from metadata.
        ISource source = SourceFactory.createSourceFromFile(file);
        // 长宽比例 ? 是全景 : 不是全景
        ARMetadata arMetadata = ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(),
                source.getType());
        int width = arMetadata.getWidth();
        int height = arMetadata.getHeight();
        float ratio = width * 1.0f / height;
        return ACCEPT_RATIOS.contains(ratio);
    }

    private void checkRunning() {
        if (!running || searchThread != Thread.currentThread()) {
            throw new StopSignal();
        }
    }

    private File getRoot() {
        return Environment.getExternalStorageDirectory();
    }

    public interface LocalWorkSearchListener {

        public void onDirectoryFound(File dir, List<File> works);

        public void onSearchFinish();

    }

    private LocalWorkSearchListener localWorkSearchListener;

    public void setLocalWorkSearchListener(LocalWorkSearchListener localWorkSearchListener) {
        this.localWorkSearchListener = localWorkSearchListener;
    }

    /**
     * Tests the extension only, with no size, hidden-name or ratio check. LocalWorkLoader uses it
     * as its file filter.
     */
    public static boolean isSupportedFile(File file) {
        String extension = FileKit.getFileExtension(file);
        return ACCEPT_EXTENSIONS.contains(extension);
    }

}
