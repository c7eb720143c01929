/*
 * Keeps a downloadable splash page on external storage and supplies the URL to show. That is a
 * file URI to the stored index.html when the data folder exists, and otherwise a default URL
 * string resource. updateSplash compares a server id with the stored one; when they differ, it
 * downloads a zip, unpacks it, moves the folder holding index.html to data, and records the new id
 * and URL in splash.json. The stored id is read back from that file when the instance is created.
 */
package com.melsatra.insta360air.service.meta;

import android.net.Uri;
import android.os.Environment;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.download.DownloadWatcher;
import com.melsatra.insta360air.download.Downloader;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.util.FileKit;
import com.melsatra.insta360air.util.ZipKit;
import com.xiaoleilu.hutool.FileUtil;

import java.io.File;
import java.io.IOException;

public class SplashManager {

    public static final Logger logger = Logger.getLogger(SplashManager.class);
    private static SplashManager instance;
    private static final String STORE_DIR = "/Insta360Air/meta/splash/";
    private static final String CONFIG_FILE_NAME = "splash.json";
    private static final String SPLASH_HTML_NAME = "index.html";

    private static final String JSON_KEY_ID = "id";
    private static final String JSON_KEY_URL = "url";

    /**
     * Id of the splash now stored; stays 0 when no readable config exists.
     */
    private int refreshId;
    /**
     * Id and URL of the download in progress. The watcher reads them again on success, so a second
     * updateSplash call before the first finishes replaces them.
     */
    private int tempId;
    private String tempUrl;

    public static SplashManager getInstance() {
        if (instance == null) {
            instance = new SplashManager();
        }
        return instance;
    }

    private SplashManager() {
        loadSplash();
    }

    public String getSplashPageUrl() {
        File splashPagDir = new File(Environment.getExternalStorageDirectory(), STORE_DIR + "data");
        String url;
        if (splashPagDir.exists()) {
            File splashPageFile = new File(splashPagDir, SPLASH_HTML_NAME);
            Uri uri = Uri.fromFile(splashPageFile);
            url = uri.toString();
        } else {
            String defaultUrl = Singleton.get(AirApplication.class).getString(R.string.url_splash_page);
            url = defaultUrl;
        }
        return url;
    }

    /**
     * Example: a stored id of 3 and a server id of 4 start a download of 4.zip, while 3 against 3
     * does nothing.
     */
    public void updateSplash(int id, String url) {
        if (id != refreshId) {
            tempId = id;
            tempUrl = url;

            downloadSplash();
        }
    }

    private void saveSplash(int id, String url) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(JSON_KEY_ID, id);
        jsonObject.put(JSON_KEY_URL, url);

        File storeDir = new File(Environment.getExternalStorageDirectory(), STORE_DIR);
        File splashConfigFile = new File(storeDir, CONFIG_FILE_NAME);
        FileKit.writeFileContent(splashConfigFile, jsonObject.toJSONString());
    }


    private void loadSplash() {
        File storeDir = new File(Environment.getExternalStorageDirectory(), STORE_DIR);
        File splashFile = new File(storeDir, CONFIG_FILE_NAME);
        if (splashFile.exists()) {
            try {
                String configFileContentString = FileKit.readFileContent(splashFile);
                JSONObject data = JSONObject.parseObject(configFileContentString);

                // A missing or unparsable file leaves refreshId unchanged; parse errors are caught
                // and logged.
                Integer id = data == null ? null : data.getInteger(JSON_KEY_ID);
                if (id != null) {
                    refreshId = id;
                }
            } catch (RuntimeException e) {
                logger.d("读取Splash配置失败", e.getMessage());
            }
        }
    }

    private DownloadWatcher mDownloadWatcher = new DownloadWatcher() {

        @Override
        public void onDownloadProgress(long current, long total) {
            // do nothing
        }

        // Runs in order: move the zip out of the temporary folder, unpack it, then save the config
        // and id. The id is recorded even when unpacking fails or finds no page.
        @Override
        public void onDownloadSuccess(File file) {
            logger.d("下载Splash完毕", file.getAbsolutePath());

            File storeDir = new File(Environment.getExternalStorageDirectory(), STORE_DIR);
            File splashFile = new File(storeDir, file.getName());
            FileKit.moveFile(file, splashFile);

            unzip(splashFile);

            saveSplash(tempId, tempUrl);

            refreshId = tempId;
        }
    };

    private void downloadSplash() {
        File downloadDir = new File(Environment.getExternalStorageDirectory(), "/Insta360Air/tmp/splash");
        // Named by id, for example 4.zip, so unzip later unpacks it into a folder named 4.
        File splashFile = new File(downloadDir, tempId + ".zip");

        new Downloader(tempUrl, splashFile, true).start(mDownloadWatcher);
    }


    /**
     * The folder name is the file name up to its first dot. The zip is deleted right after
     * unpacking. The old data folder is removed and replaced only when a page folder is found, and
     * only then is the unpack folder deleted.
     */
    private void unzip(File zipFile) {
        String name = zipFile.getName();
        name = name.substring(0, name.indexOf("."));
        File unzipDir = new File(zipFile.getParentFile(), name);
        try {
            ZipKit.unzip(zipFile, unzipDir.getAbsolutePath());
            // 把zip删除了
            zipFile.delete();

            File splashDir = findSplashDir(unzipDir);
            if (splashDir != null) {
                File targetDir = new File(Environment.getExternalStorageDirectory(), STORE_DIR + "data");

                if (targetDir.exists()) {
                    FileUtil.del(targetDir.getAbsolutePath());
                }
                FileKit.moveFile(splashDir, targetDir);
                // 删除解压目录
                FileUtil.del(unzipDir.getAbsolutePath());
            }

        } catch (IOException e) {
            logger.d("解压失败", e.getMessage());
        }
    }


    /**
     * Looks only one level down and returns the first child folder whose own entries include
     * index.html, or null if there is none.
     */
    private File findSplashDir(File unzipDir) {
        File[] files = unzipDir.listFiles();
        for (File f : files) {
            if (f.isDirectory()) {
                boolean hasSplashHtml = false;
                File[] files1 = f.listFiles();
                for (File file : files1) {
                    if (SPLASH_HTML_NAME.equals(file.getName())) {
                        hasSplashHtml = true;
                        break;
                    }
                }
                if (hasSplashHtml) {
                    return f;
                }
            }
        }
        return null;
    }

}
