/*
 * Decides whether the largest face in an image sits inside a configurable horizontal band
 * ("Forward"), outside it ("Reverse") or is absent ("NoResult"), using the Facepp detector. A
 * network license request must come first: its callback builds the detector and gives one permit
 * to a semaphore that starts empty. Each detection waits for that permit on a background thread
 * and hands it back in onPostExecute, so detections run one at a time. release() drops the
 * detector, after which detections finish with NoResult.
 */
package com.megvii.landmark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Log;

import com.megvii.facepp.sdk.Facepp;
import com.megvii.licensemanager.sdk.LicenseManager;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;

public class FaceDetector {
    private static final String TAG = "FaceDetector";

    /**
     * Passed as BitmapFactory inSampleSize for file input; a value of zero or less makes the file
     * overload report NoResult at once without touching the detector.
     */
    private int mSampleSize;
    private int mMinFaceSize;


    public enum DetectState {
        Reverse,
        Forward,
        NoResult
    }

    private Context mContext;
    private Facepp mFacepp;
    /**
     * 默认正面标准左右位置
     */
    private float mLeftX = 0;
    /**
     * Together with mLeftX, a half-open range [mLeftX, mRightX) of face-centre x divided by image
     * width; the default counts faces centred in the left half as Forward.
     */
    private float mRightX = 0.5f;
    /**
     * When set, file input is widened by getBitmap before detection, so band fractions are
     * measured against the widened width.
     */
    private boolean mNeedResize = false;

    // Blocks detection until the license has been taken
    private Semaphore mSemaphore = new Semaphore(0);

    public FaceDetector(Context context, int minFaceSize, int sampleSize) {
        mContext = context;
        mMinFaceSize = minFaceSize;
        mSampleSize = sampleSize;
    }

    /**
     * Hands out a permit so a task blocked in acquire wakes, finds mFacepp null and returns no
     * face; the semaphore is then dropped, so later tasks skip both acquire and release.
     */
    public void release() {
        if (mFacepp != null) {
            synchronized (this) {
                mFacepp = null;
            }
        }
        mContext = null;

        if (mSemaphore != null) {
            mSemaphore.release();
            mSemaphore = null;
        }
    }

    /**
     * 设置正脸位置
     */
    public void setForwardFacePosition(float leftx, float rightx) {
        this.mLeftX = leftx;
        this.mRightX = rightx;
    }

    public void needResize(boolean resize) {
        this.mNeedResize = resize;
    }

    /**
     * Does nothing once release() has cleared the context; otherwise builds the detector from the
     * raw model file and copies the constructor's minimum face size into its config.
     */
    private void init() {
        synchronized (this) {
            if (mContext == null) return;
            mFacepp = new Facepp();
            mFacepp.init(mContext, ConUtil.getFileContent(mContext, R.raw.megviifacepp_0_4_1_model));
            Facepp.FaceppConfig faceppConfig = mFacepp.getFaceppConfig();
            faceppConfig.interval = 1000;
            faceppConfig.minFaceSize = mMinFaceSize;
            faceppConfig.detectionMode = 0;
            mFacepp.setFaceppConfig(faceppConfig);
        }
    }

    /**
     * Must run before any detection can proceed, because detections wait on the semaphore that
     * only this callback first releases.
     */
    public void takeLicense(OnLicenseCallback callback) {
        LicenseManager licenseManager = new LicenseManager(mContext);

        long expirationTime = Facepp.getApiExpirationMillis(mContext, ConUtil.getFileContent(mContext, R.raw.megviifacepp_0_4_1_model));
        licenseManager.setExpirationMillis(expirationTime);

        String uuid = ConUtil.getUUIDString(mContext);
        long apiName = Facepp.getApiName();

        licenseManager.setAuthTimeBufferMillis(0);

        Log.i(TAG, "uuid:" + uuid + " apikey:" + Util.API_KEY + " apiName:" + apiName);
        licenseManager.takeLicenseFromNetwork(uuid, Util.API_KEY, Util.API_SECRET, new long[]{apiName}, 30, new LicenseManager.TakeLicenseCallback() {
            @Override
            public void onSuccess() {
                // The detector is built before the permit is released, so a waiting detection
                // already sees a non-null mFacepp.
                init();
                mSemaphore.release();
                Log.w(TAG, "License isSuccess");
                callback.onSuccess();
            }

            @Override
            public void onFailed(int i, byte[] bytes) {
                // The permit is released on failure too, so waiting detections are not stuck; with
                // no detector built, they end in NoResult.
                mSemaphore.release();
                String str = null;
                if (bytes != null) str = new String(bytes);
                Log.w(TAG, "License onFailure i:" + i + " str:" + str);
                callback.onFailed();
            }
        });
    }


    /**
     * Pads the image by a quarter of its width on each side with wrapped copies of itself: for
     * width 400 the result is 600 wide, with copies drawn at x=-300, 100 and 500, so columns 0-100
     * show the source's right edge and 500-600 its left edge.
     */
    public Bitmap getBitmap(Bitmap oldBitmap) {
        int width = oldBitmap.getWidth();
        int size = oldBitmap.getWidth() / 2 * 3;
        Bitmap newBitmap = Bitmap.createBitmap(size, oldBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(oldBitmap, -width * 3 / 4, 0, null);
        canvas.drawBitmap(oldBitmap, width * 1 / 4, 0, null);
        canvas.drawBitmap(oldBitmap, width * 5 / 4, 0, null);

        // The input bitmap is recycled here, so callers must not use it after this call.
        if (oldBitmap != null && !oldBitmap.isRecycled()) oldBitmap.recycle();
        return newBitmap;
    }

    public void detect(final File file, final OnDetectCallback callback) {
        if (file == null || !file.exists()) {
            Log.e(TAG, "detect the file is null!!");
            return;
        }

        if (mSampleSize <= 0) {
            Log.e(TAG, "mSampleSize :" + mSampleSize);
            callback.result(DetectState.NoResult);
            return;
        }

        new AsyncTask<Void, Void, Facepp.Face>() {
            int width;
            int height;
            Facepp.Face[] faces;

            @Override
            protected Facepp.Face doInBackground(Void... params) {
                try {
                    // Blocks until the license callback or a previous detection has given back the
                    // single permit.
                    if (mSemaphore != null) {
                        mSemaphore.acquire();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // mFacepp is checked again before each detector call because release() can clear
                // it while this task runs.
                if (mFacepp == null) return null;
                long start = System.currentTimeMillis();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = mSampleSize;
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                if (bitmap == null) return null;

                if (mNeedResize) bitmap = getBitmap(bitmap);

                int size = bitmap.getByteCount();
                width = bitmap.getWidth();
                height = bitmap.getHeight();
                ByteBuffer buffer = ByteBuffer.allocate(size);
                bitmap.copyPixelsToBuffer(buffer);
                byte[] array = buffer.array();

                Log.i(TAG, "get bitmap buffer:" + (System.currentTimeMillis() - start) + "MS");
                start = System.currentTimeMillis();
                if (mFacepp == null) return null;
                // Stored in a field rather than a local so onPostExecute can pass the full face
                // array to the caller.
                faces = mFacepp.detect(array, width, height, 3);
                Log.i(TAG, "width:" + width + " height:" + height);
                Log.i(TAG, "detect cost time:" + (System.currentTimeMillis() - start) + "MS");
                start = System.currentTimeMillis();
                Facepp.Face maxFace = null;
                if (faces != null && faces.length > 0) {
                    maxFace = faces[0];

                    for (int i = 0; i < faces.length; i++) {
                        if (mFacepp == null) return null;
                        // Attributes are requested for every face on this file path only; the
                        // byte-array overload skips this step.
                        mFacepp.getAttribute(faces[i]);
                        if (caculateSize(maxFace.rect) < caculateSize(faces[i].rect)) {
                            maxFace = faces[i];
                        }
                    }
                }
                Log.i(TAG, "getAttribute cost time:" + (System.currentTimeMillis() - start) + "MS");
                if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
                return maxFace;
            }

            @Override
            protected void onPostExecute(Facepp.Face maxFace) {
                super.onPostExecute(maxFace);

                // Returns the permit taken in doInBackground, letting the next queued detection
                // start; early null returns reach this point too.
                if (mSemaphore != null) {
                    mSemaphore.release();
                }

                // Runs before result(), and faces stays null when decoding failed or the detector
                // was gone.
                callback.detect(width, height, faces);

                if (maxFace != null) {
                    float centerPositionX = (maxFace.rect.left + maxFace.rect.right) / 2.0f;
                    // For a face with left 100 and right 300 in an 800-wide image, the centre is
                    // 200 and p is 0.25, which is Forward under the default range [0, 0.5).
                    float p = centerPositionX / width;

                    if (p >= mLeftX && p < mRightX) {
                        Log.i(TAG, "found the max face forward!!");
                        callback.result(DetectState.Forward);
                        return;
                    }

                    Log.i(TAG, "found the max face reverse!!");
                    callback.result(DetectState.Reverse);
                    return;
                }

                Log.i(TAG, "not found face!!");
                callback.result(DetectState.NoResult);
            }
        }.execute();
    }

    /**
     * Detects on raw pixel data with caller-supplied dimensions; unlike the file overload it does
     * no resizing, requests no attributes and never calls callback.detect.
     */
    public void detect(final byte[] byteArray, final int width, final int height, final OnDetectCallback callback) {
        if (byteArray == null) {
            Log.e(TAG, "detect the byteArray is null!!");
            return;
        }

        new AsyncTask<Void, Void, Facepp.Face>() {

            @Override
            protected Facepp.Face doInBackground(Void... params) {
                try {
                    if (mSemaphore != null) {
                        mSemaphore.acquire();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (mFacepp == null) return null;

                Facepp.Face[] faces = mFacepp.detect(byteArray, width, height, 3);
                Log.i(TAG, "width:" + width + " height:" + height);
                Facepp.Face maxFace = null;
                if (faces != null && faces.length > 0) {
                    maxFace = faces[0];
                    for (Facepp.Face face : faces) {
                        if (caculateSize(maxFace.rect) < caculateSize(face.rect)) {
                            maxFace = face;
                        }
                    }
                }
                return maxFace;
            }

            @Override
            protected void onPostExecute(Facepp.Face maxFace) {
                super.onPostExecute(maxFace);

                if (mSemaphore != null) {
                    mSemaphore.release();
                }

                if (maxFace != null) {
                    float centerPositionX = (maxFace.rect.left + maxFace.rect.right) / 2.0f;
                    float p = centerPositionX / width;

                    if (p >= mLeftX && p < mRightX) {
                        Log.i(TAG, "found the max face forward!!");
                        callback.result(DetectState.Forward);
                        return;
                    }

                    Log.i(TAG, "found the max face reverse!!");
                    callback.result(DetectState.Reverse);
                    return;
                }

                Log.i(TAG, "not found face!!");
                callback.result(DetectState.NoResult);
            }
        }.execute();
    }

    /**
     * Ranks faces by the length of the rectangle's diagonal: a 30 by 40 box gives 50, so of two
     * faces the one with the longer diagonal is kept as the largest.
     */
    private double caculateSize(Rect rect) {
        double w = rect.right - rect.left;
        double h = rect.bottom - rect.top;
        return Math.sqrt(w * w + h * h);
    }

    public interface OnLicenseCallback {
        void onSuccess();

        void onFailed();
    }

    /**
     * For the file overload, detect() is invoked first with the raw faces and result() follows on
     * the main thread; the byte-array overload only calls result().
     */
    public interface OnDetectCallback {
        void result(DetectState state);

        void detect(int width, int height, Facepp.Face[] faces);
    }
}
