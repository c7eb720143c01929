/*
 * Caches ARMetadata per URL for the whole process through one lazily created instance, keyed by
 * the string Md5FileNameGenerator derives from the URL. getARMetadata serves cached entries and
 * otherwise asks the native library through request, retrying up to three times and caching only
 * results whose error is 0. updateARMetadata either evicts and refetches an entry or stores one
 * the caller supplies, and getComment and getOffset read single fields through getARMetadata. The
 * map is touched only while holding the instance lock.
 */
package com.melsatra.insta360.arutils.metadata;

import android.os.Process;
import android.util.Log;

import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.ARURLConverter;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.arutils.utils.Md5FileNameGenerator;

import java.util.HashMap;

public class ARMetadataRetriever {
    private Md5FileNameGenerator mMd5FileNameGenerator = new Md5FileNameGenerator();
    private HashMap<String, ARMetadata> mMetadataHashMap = new HashMap<>();
    private static ARMetadataRetriever sInstance;
    private Object lockObject = new Object();
    private static final String TAG = "ARMetadataRetriever";

    private ARMetadataRetriever() {

    }

    /**
     * Checks for null once without locking and again under the class lock, so only callers racing
     * on the first request wait for the instance to be created.
     */
    public static ARMetadataRetriever getInstance() {
        if (sInstance == null) {
            synchronized (ARMetadataRetriever.class) {
                if (sInstance == null) {
                    sInstance = new ARMetadataRetriever();
                }
            }
        }
        return sInstance;
    }

    static {
        // Runs once on class initialisation; armetadataretriever, which backs the native methods,
        // is loaded last.
        System.loadLibrary("c++_shared");
        Insta360Log.i("JNI", "load c++_shared");
        System.loadLibrary("arypto");
        System.loadLibrary("asl");
        System.loadLibrary("turbojpeg");
        System.loadLibrary("arffmpeg");
        System.loadLibrary("armetadataretriever");
        Insta360Log.i("JNI", "load armetadataretriever");
    }

    /**
     * Native API
     */
    private native ARMetadata nativeGetImageARMetadata(String url);

    private native String nativeGetMetadataValue(String url, String Key, boolean isVideo);

    private native ARMetadata nativeGetVideoARMetadata(String url);

    /*---------------- Protect API ------------------*/

    private ARMetadata request(String url, SOURCE_TYPE sourceType) {
        ARMetadata arMetadata = null;
        Log.i(TAG, "request get ARMetadata :" + Thread.currentThread().getName()
                + " tid:"  + Thread.currentThread().getId() + " PID:" + Process.myPid());
        // IMAGE goes to the image reader, while VIDEO and LIVE_STREAM share the video reader; any
        // other SOURCE_TYPE leaves the result null. For IMAGE the url must not be null, because
        // toLowerCase is called on it.
        switch (sourceType) {
            case IMAGE:
                if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
                    String encodeUrl = ARURLConverter.getURLEncoderString(url);
                    arMetadata = nativeGetImageARMetadata(encodeUrl);
                } else {
                    arMetadata = nativeGetImageARMetadata(url);
                }
                break;
            case VIDEO:
            case LIVE_STREAM:
                arMetadata = nativeGetVideoARMetadata(url);
                break;
        }
        return arMetadata;
    }

    private String request(String url, SOURCE_TYPE sourceType, String key) {
        String value = null;
        Log.i(TAG, "request get ARMetadata :" + Thread.currentThread().getName()
                + " tid:"  + Thread.currentThread().getId() + " PID:" + Process.myPid());
        // Same dispatch, but reads the single value named by key; the boolean is true for VIDEO
        // and LIVE_STREAM.
        switch (sourceType) {
            case IMAGE:
                if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
                    String encodeUrl = ARURLConverter.getURLEncoderString(url);
                    value = nativeGetMetadataValue(encodeUrl, key, false);
                } else {
                    value = nativeGetMetadataValue(url, key, false);
                }
                break;
            case VIDEO:
            case LIVE_STREAM:
                value = nativeGetMetadataValue(url, key, true);
                break;
        }
        return value;
    }

    public void updateARMetadata(String url) {
        String key = mMd5FileNameGenerator.generate(url);
        synchronized (this) {
            // Evicting first makes the following getARMetadata miss the cache and query native
            // code again; its result is discarded, and later reads get it from the map.
            mMetadataHashMap.remove(key);
        }
        SOURCE_TYPE sourceType = SourceFactory.create(url).getType();
        getARMetadata(url, sourceType);
    }

    public void updateARMetadata(String url, ARMetadata arMetadata) {
        // Null arguments are ignored; otherwise the entry is overwritten without checking the
        // metadata's error value.
        if (url == null || arMetadata == null) {
            return;
        }
        String key = mMd5FileNameGenerator.generate(url);
        synchronized (this) {
            mMetadataHashMap.remove(key);
            mMetadataHashMap.put(key, arMetadata);
        }
    }

    public synchronized ARMetadata getARMetadata(String url, SOURCE_TYPE sourceType) {
        String key = mMd5FileNameGenerator.generate(url);
        ARMetadata arMetadata;
        // The whole method holds the instance lock, so a cache miss blocks other readers until the
        // native requests finish.
        if (mMetadataHashMap.containsKey(key)) {
            arMetadata = mMetadataHashMap.get(key);
        } else {
            synchronized (lockObject) {
                if (mMetadataHashMap.containsKey(key)) {
                    arMetadata = mMetadataHashMap.get(key);
                    return arMetadata;
                }
                arMetadata = null;
                // At most three attempts, stopping at the first non-null result with error 0: if
                // attempt 0 returns error -1 and attempt 1 returns 0, one retry is logged and the
                // loop breaks at i = 1.
                for (int i = 0; i < 3; i++) {
                    arMetadata = request(url, sourceType);
                    if (arMetadata != null && arMetadata.getError() == 0) {
                        break;
                    }
                    Log.i(TAG, "retry time:" + i + " url:" + url);
                }
                // Failures are not cached, so the next call tries again; the caller still gets the
                // last attempt, which may be null or carry a nonzero error.
                if (arMetadata != null && arMetadata.getError() == 0) {
                    Log.i(TAG, "arMetadata:" + arMetadata);
                    mMetadataHashMap.put(key, arMetadata);
                }
                return arMetadata;
            }
        }
        return arMetadata;
    }

    public String getComment(String url, SOURCE_TYPE type) {
        ARMetadata armetadata = getARMetadata(url, type);
        // Metadata with a nonzero error still yields its comment here; only a null result gives
        // null.
        if (armetadata != null) {
            return armetadata.getComment();
        }
        return null;
    }

    public String getOffset(String url, SOURCE_TYPE type) {
        ARMetadata armetadata = getARMetadata(url, type);
        if (armetadata != null) {
            return armetadata.getOffset();
        }
        return null;
    }
}
