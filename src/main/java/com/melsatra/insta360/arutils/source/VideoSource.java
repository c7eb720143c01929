/*
 * Source whose data is a video path or URL. Its FishEyeMode is resolved lazily: an explicit offset
 * first, else one read from the video's metadata through ARMetadataRetriever, else the default,
 * with offsetReady true only for the first two. The String and String-plus-offset constructors
 * probe http(s) .m3u8 URLs on a background thread and switch the type to LIVE_STREAM when the
 * playlist has no end marker. The model type is derived from the metadata's stereo type.
 */
package com.melsatra.insta360.arutils.source;

import android.text.TextUtils;
import android.util.Base64;

import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.arutils.vo.FishEyeMode;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VideoSource extends Source<String> {

    /**
     * Defaults to VIDEO; a constructor or the background live-stream probe may change it, so
     * getType can change after construction.
     */
    protected SOURCE_TYPE sourceType = SOURCE_TYPE.VIDEO;

    /**
     * path代表视频路径
     */
    public VideoSource(String path) {
        data = path;
        detectLiveStream();
    }

    /**
     * Unlike the String constructors, this one does not run the live-stream probe.
     */
    public VideoSource(File file) {
        data = file.getAbsolutePath();
    }

    public VideoSource(String path, String offset) {
        data = path;
        this.offset = offset;
        detectLiveStream();
    }

    public VideoSource(String path, SOURCE_TYPE type) {
        data = path;
        sourceType = type;
    }

    public VideoSource(String path, String offset, SOURCE_TYPE type) {
        data = path;
        this.sourceType = type;
        this.offset = offset;
    }

    @Override
    public MODEL_TYPE getModelType() {
        // Both projection and stereo type must be non-empty; stereo "2D", "side by side" and "top
        // and bottom" map to the three spherical models, and any other value falls back to NORMAL.
        String projectionType = ARMetadataRetriever.getInstance().getARMetadata(data.toString(), getType()).getProjectionType();
        String stereo = ARMetadataRetriever.getInstance().getARMetadata(data.toString(), getType()).getStereoType();
        if (!TextUtils.isEmpty(projectionType) && !TextUtils.isEmpty(stereo)) {
            if (stereo.equals("2D")) {
                return MODEL_TYPE.SPHERICAL_MONO;
            } else if (stereo.equals("side by side")) {
                return MODEL_TYPE.SPHERICAL_LEFT_RIGHT;
            } else if (stereo.equals("top and bottom")) {
                return MODEL_TYPE.SPHERICAL_TOP_BOTTOM;
            }
        }
        return MODEL_TYPE.NORMAL;
    }

    private void detectLiveStream() {
        if ((data.toLowerCase().startsWith("http://") || data.toLowerCase().startsWith("https://")) && data.toLowerCase().endsWith(".m3u8")) {
            // The blocking network probe runs off the calling thread, so getType keeps returning
            // VIDEO until it finishes and finds a live playlist.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (isLiveM3u8Source(data)) {
                        sourceType = SOURCE_TYPE.LIVE_STREAM;
                    }
                }
            }).start();
        }
    }

    @Override
    public FishEyeMode getTextureVO() {
        if (textureVO == null) {
            if (!TextUtils.isEmpty(this.offset)) {
                applyOffset(this.offset);
            } else {
                // With no explicit offset, the offset is read from the video's metadata using the
                // current type.
                applyOffset(readOffsetFromMetadata(data));
            }
            if (textureVO == null) {
                // The default mode gives a usable texture, but offsetReady stays false, so
                // hasOffset reports that no real offset was found.
                textureVO = getDefaultTextureVO();
            } else {
                offsetReady = true;
            }
        }
        return textureVO;
    }

    @Override
    public boolean hasOffset() {
        if (textureVO == null) {
            getTextureVO();
        }
        return offsetReady;
    }

    @Override
    public SOURCE_TYPE getType() {
        return sourceType;
    }

    /**
     * An empty result becomes null; Base64 content is decoded first; whatever remains must pass
     * isOffsetData or null is returned.
     */
    private String readOffsetFromMetadata(String filePath) {
        String strOffset = ARMetadataRetriever.getInstance().getOffset(filePath, getType());
        Insta360Log.i("video", "strOffset:" + strOffset);
        if (TextUtils.isEmpty(strOffset)) {
            strOffset = null;
            Insta360Log.w("offset", "offset is null!!!!:");
        }
        //Base64 之后的数据可能会带有换行符,需要解码
        else if (isBase64Data(strOffset)) {
            strOffset = new String(Base64.decode(strOffset, Base64.DEFAULT));
        }
        if (strOffset != null && !isOffsetData(strOffset)) {
            Insta360Log.w("offset", "是offset数据:" + strOffset);
            strOffset = null;
        }
        return strOffset;
    }

    /**
     * Blocking HTTP GET through OkHttp; returns true only for a successful response whose body
     * starts with "#EXTM3U" and has no "#EXT-X-ENDLIST" tag, which marks a finished playlist. Any
     * exception or OutOfMemoryError yields false.
     */
    public static boolean isLiveM3u8Source(String path) {
        Request request = new Request.Builder()
                .url(path)
                .build();
        try {
            Response response = new OkHttpClient().newCall(request).execute();
            if (response.isSuccessful()) {
                String body = response.body().string();
                if (body.startsWith("#EXTM3U")) {
                    if (body.contains("#EXT-X-ENDLIST")) {
                        Insta360Log.i("xym", "是点播资源");
                    } else {
                        Insta360Log.i("xym", "是直播资源");
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return false;
    }

}
