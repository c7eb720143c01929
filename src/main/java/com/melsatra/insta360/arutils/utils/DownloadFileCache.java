package com.melsatra.insta360.arutils.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Keeps network files in the app's cache folder under the MD5 of their URL, so a file is fetched
 * once. A download goes to a temporary file that is renamed when complete, so a broken transfer
 * never looks like a cached file.
 */
public class DownloadFileCache {

    private static DownloadFileCache instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Md5FileNameGenerator nameGenerator = new Md5FileNameGenerator();
    private final ConcurrentHashMap<String, Object> locks = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized DownloadFileCache getInstance() {
        if (instance == null) {
            instance = new DownloadFileCache();
        }
        return instance;
    }

    private DownloadFileCache() {
    }

    /**
     * Blocks until the file is cached. Returns null when the download fails.
     */
    public File download(Context context, String url) {
        File file = new File(getCacheDir(context), nameGenerator.generate(url));
        Object lock = locks.putIfAbsent(url, new Object());
        if (lock == null) {
            lock = locks.get(url);
        }
        synchronized (lock) {
            if (file.exists()) {
                return file;
            }
            File tmp = new File(file.getPath() + ".tmp");
            Request request = new Request.Builder().url(url).build();
            try {
                Response response = client.newCall(request).execute();
                try {
                    if (!response.isSuccessful()) {
                        Insta360Log.e("download", "http " + response.code() + " for " + url);
                        return null;
                    }
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(tmp);
                    try {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    response.close();
                }
                if (!tmp.renameTo(file)) {
                    Insta360Log.e("download", "cannot rename " + tmp);
                    tmp.delete();
                    return null;
                }
                return file;
            } catch (IOException e) {
                Insta360Log.e("download", url + " failed: " + e.getMessage());
                tmp.delete();
                return null;
            }
        }
    }

    /**
     * Downloads on a background thread, then calls back on that thread whether or not the
     * download worked; the caller finds out by looking for the returned file.
     */
    public File downloadAndCallback(final Context context, final String url, final ACallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(context, url);
                if (callback != null) {
                    callback.callback();
                }
            }
        });
        return new File(getCacheDir(context), nameGenerator.generate(url));
    }

    private File getCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "download_file_cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
