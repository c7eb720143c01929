package com.melsatra.insta360.arutils.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.utils.ACallback;
import com.melsatra.insta360.arutils.utils.DownloadFileCache;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.arutils.vo.FishEyeMode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

public class ImageSource extends Source<String> {

    /**
     * This cache can be cleared by the garbage collector under memory pressure, so getBitmapRef
     * may return null at any time.
     */
    private SoftReference<Bitmap> bitmapCache = null;
    /**
     * Holds the local copy of a remote image. It is also used by isOffsetFormat, so the metadata
     * is read from the downloaded file rather than from the URL.
     */
    private File downloadedFile = null;

    public ImageSource(String data) {
        this.data = data;
    }

    public ImageSource(File file) {
        // The absolute path starts with "/", so getBitmapByUrl sends this source to the local-file
        // branch.
        this.data = file.getAbsolutePath();
    }

    @Override
    public MODEL_TYPE getModelType() {

        // A projection type that is empty or missing means an ordinary image. Otherwise the exact
        // width-to-height ratio picks the layout. A ratio of 2 gives mono, 4 gives left-right and
        // 1 gives top-bottom, and any other ratio falls back to NORMAL.
        int width = ARMetadataRetriever.getInstance().getARMetadata(data.toString(), getType()).getWidth();
        int heiget = ARMetadataRetriever.getInstance().getARMetadata(data.toString(), getType()).getHeight();

        if (TextUtils.isEmpty(ARMetadataRetriever.getInstance().getARMetadata(data.toString(), getType()).getProjectionType())) {
            return MODEL_TYPE.NORMAL;
        } else {
            // 标准全景的宽高比为 2:1
            if (width * 1f / heiget == 2) {
                return MODEL_TYPE.SPHERICAL_MONO;
            } else if (width * 1f / heiget == 4) {
                return MODEL_TYPE.SPHERICAL_LEFT_RIGHT;
            } else if (width * 1f / heiget == 1) {
                return MODEL_TYPE.SPHERICAL_TOP_BOTTOM;
            }
        }
        return MODEL_TYPE.NORMAL;
    }


    @Override
    public SOURCE_TYPE getType() {
        return SOURCE_TYPE.IMAGE;
    }


    @Override
    public FishEyeMode getTextureVO() {
        if (textureVO == null) {

            // isOffsetFormat returns null when no valid offset exists. If applyOffset then leaves
            // textureVO null, the default texture is used and offsetReady stays false.
            applyOffset(isOffsetFormat(data));

            if (textureVO == null) {
                textureVO = getDefaultTextureVO();
            } else {
                offsetReady = true;
            }
        }

        return textureVO;
    }


    @Override
    public boolean hasOffset() {
        // Calling getTextureVO first makes sure offsetReady has been computed before it is read.
        if (textureVO == null) {
            getTextureVO();
        }
        return offsetReady;
    }

    private String isOffsetFormat(String filePath) {
        Insta360Log.i("bitmap", "filePath:" + filePath);
        String strOffset;
        // A downloaded copy is preferred when it still exists on disk. Otherwise the original path
        // or URL is passed to the metadata retriever.
        if (downloadedFile != null && downloadedFile.exists()) {
            strOffset = ARMetadataRetriever.getInstance().getOffset(downloadedFile.getAbsolutePath(), getType());
        } else {
            strOffset = ARMetadataRetriever.getInstance().getOffset(filePath, getType());
        }

        Insta360Log.i("bitmap", "strOffset:" + strOffset);
        if (TextUtils.isEmpty(strOffset)) {
            strOffset = null;
            Insta360Log.w("offset", "offset is null!!!!:" + filePath);
        } else {
            // Base64 offsets are decoded before validation, so isOffsetData always sees the
            // decoded text.
            if (isBase64Data(strOffset)) {
                strOffset = new String(Base64.decode(strOffset, Base64.DEFAULT));
            }

            if (!isOffsetData(strOffset)) {
                Insta360Log.w("offset", "不是offset数据:" + strOffset + " file:" + filePath);
                strOffset = null;
            }
        }

        return strOffset;
    }


    private Bitmap decodeLocalFile(File file) throws SourceException {
        if (!file.exists()) {
            throw new SourceException(101, this);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        Bitmap newBMP = null;
        // Up to three attempts are made. Each OutOfMemoryError doubles the sample size, so the
        // attempts decode at 1, 2 and 4. If a decode returns null without an error, the next
        // attempt reuses the same sample size. A missing file throws code 101, and failure on
        // every attempt throws 102.
        for (int i = 1; i < 4; i++) {
            try {

                newBMP = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                if (newBMP != null) {
                    Insta360Log.i("xym", "getBitmapByLocalFile MB:" + newBMP.getByteCount() / 1024 / 1024 + " W:" + newBMP.getWidth() + " H:" + newBMP.getHeight());
                    break;
                }
            } catch (OutOfMemoryError e) {
                options.inSampleSize = (int) Math.pow(2, i);
            }
        }

        if (newBMP == null) {
            throw new SourceException(102, this);
        }

        return newBMP;
    }

    private Bitmap decodeResource(Context context) throws SourceException {

        Bitmap newBMP = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        InputStream inputStream = null;
        for (int i = 1; i < 4; i++) {
            try {
                inputStream = context.getResources().openRawResource(Integer.parseInt(data.replace("Resources://", "")));
                newBMP = BitmapFactory.decodeStream(inputStream, null, options);
                inputStream.close();
                if (newBMP != null) {
                    Insta360Log.i("xym", "getBitmapByResource MB:" + newBMP.getByteCount() / 1024 / 1024 + " W:" + newBMP.getWidth() + " H:" + newBMP.getHeight());
                    break;
                }
            } catch (OutOfMemoryError e) {
                options.inSampleSize = (int) Math.pow(2, i);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        if (newBMP == null) {
            throw new SourceException(102, this);
        }

        return newBMP;
    }

    private Bitmap decodeAsset(Context context) throws SourceException {

        Bitmap newBMP = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        InputStream inputStream = null;
        for (int i = 1; i < 4; i++) {
            try {
                inputStream = context.getAssets().open(data.replace("Assets://", ""));
                newBMP = BitmapFactory.decodeStream(inputStream, null, options);
                inputStream.close();
                if (newBMP != null) {
                    Insta360Log.i("xym", "getBitmapFromAsset MB:" + newBMP.getByteCount() / 1024 / 1024 + " W:" + newBMP.getWidth() + " H:" + newBMP.getHeight());
                    break;
                }
            } catch (OutOfMemoryError e) {
                options.inSampleSize = (int) Math.pow(2, i);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (newBMP == null) {
            throw new SourceException(102, this);
        }

        return newBMP;
    }

    private Bitmap decodeUri(Context context) throws SourceException {
        Bitmap newBMP;
        try {
            newBMP = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(data));
            if (newBMP == null) {
                throw new SourceException(102, this);
            }
        } catch (Exception e) {
            Insta360Log.e("[Android]", e.getMessage());
            e.printStackTrace();
            throw new SourceException(101, this);
        }
        return newBMP;
    }


    public Bitmap getBitmapByUrl(Context context) throws SourceException {

        // A live, unrecycled cached bitmap is returned straight away, without decoding or
        // downloading again.
        Bitmap bitmap = getBitmapRef();

        if (bitmap == null) {

            if (data.toLowerCase().startsWith("/")) {
                Insta360Log.i("bitmap", "getBitmapByLocalFile");
                bitmap = decodeLocalFile(new File(data));
                Insta360Log.i("bitmap", "bitmap:" + bitmap.getWidth() + " " + bitmap.getHeight());
            } else if (data.toLowerCase().startsWith("file://")) {
                Insta360Log.i("bitmap", "getBitmapFromUri");
                bitmap = decodeUri(context);
                Insta360Log.i("bitmap", "bitmap:" + bitmap.getWidth() + " " + bitmap.getHeight());

            } else if (data.startsWith("Resources://")) {
                Insta360Log.i("bitmap", "getBitmapFromResource");
                bitmap = decodeResource(context);
                Insta360Log.i("bitmap", "bitmap:" + bitmap.getWidth() + " " + bitmap.getHeight());

            } else if (data.startsWith("Assets://")) {
                Insta360Log.i("bitmap", "getBitmapFromAsset");
                bitmap = decodeAsset(context);
                Insta360Log.i("bitmap", "bitmap:" + bitmap.getWidth() + " " + bitmap.getHeight());

            } else if (data.toLowerCase().startsWith("http://") || data.toLowerCase().startsWith("https://")) {
                Insta360Log.i("bitmap", "getBitmapByNetwork");

                // The download runs only when there is no local copy or the copy has been deleted.
                // Otherwise the earlier file is decoded again.
                if (downloadedFile == null || !downloadedFile.exists()) {
                    Insta360Log.i("download","downloadFileOnGLThread...................."+Thread.currentThread().getName());
                    downloadedFile = DownloadFileCache.getInstance().download(context, data);
                }

                if (downloadedFile != null && downloadedFile.exists()) {
                    Insta360Log.i("bitmap", "downloadFileFromNetwork succeed");
                    bitmap = decodeLocalFile(downloadedFile);
                    Insta360Log.i("bitmap", "bitmap:" + bitmap.getWidth() + " " + bitmap.getHeight());
                } else {
                    throw new SourceException(102, this);
                }
            } else {
                // Code 103 means the string matches none of the supported schemes.
                throw new SourceException(103, this);
            }

            if (bitmap != null) {
                bitmapCache = new SoftReference<>(bitmap);
            }
        }

        return bitmap;
    }

    public Bitmap getBitmapRef() {
        // Returns null when nothing has been cached yet, when the reference has been cleared, or
        // when the bitmap has been recycled.
        return (bitmapCache != null && bitmapCache.get() != null && !bitmapCache.get().isRecycled()) ? bitmapCache.get() : null;
    }

    /**
     * 图片可能为网络图片，需要检测本地文件情况
     */
    public void checkLocalFile(Context context, ACallback callback) {

        // Only an http(s) source with no downloaded file starts a download. In that case the
        // callback is handed to downloadAndCallback and is not called here.
        if (data.toLowerCase().startsWith("http://") || data.toLowerCase().startsWith("https://")) {
            if (downloadedFile == null) {
                //download file
                downloadedFile = DownloadFileCache.getInstance().downloadAndCallback(context, data, callback);
                return;
            }
        }

        // In every other case, including a remote file that was downloaded earlier and later
        // deleted, the callback runs immediately; a null callback is skipped.
        if (callback != null) {
            callback.callback();
        }
    }
}
