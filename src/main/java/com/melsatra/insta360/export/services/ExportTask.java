/*
 * Runs one export request on a worker thread. run() registers the request's metadata and extra
 * data for the input, then builds an ARTextureComposer and configures it through setConfigByType.
 * It then deletes any old output, starts the composer asynchronously and blocks on a semaphore
 * that has no permits. The composer reports back through the listener callbacks: onComplete,
 * onError and cancel each release the composer, send a final status for the request id and release
 * one permit, which lets run() end. For image outputs, onComplete also copies EXIF, extra data and
 * selected option values from the input into the output.
 */
package com.melsatra.insta360.export.services;

import android.content.Context;
import android.text.TextUtils;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.arcompose.ARCompose;
import com.melsatra.arcompose.ImageUtils;
import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.ExifTools;
import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360.export.exporter.ARComposerConfig;
import com.melsatra.insta360.export.offscreen.ARTextureComposer;
import com.melsatra.nativeutils.Log;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Semaphore;

class ExportTask extends Task implements ARCompose.OnCompleteListener, ARCompose.OnErrorListener,
                                         ARCompose.OnProgressListener, ARCompose.OnOutputFileUpdateListener {
    private final static String TAG = "ExportTask";
    // 请求参数
    private Request mRequest;
    // 真正执行任务的组件
    private ARTextureComposer mARComposer;

    /**
     * Shared map of running tasks keyed by request id; run() removes this task's entry in its
     * finally block.
     */
    private Map mTaskMap;
    /**
     * Set by cancel() and polled by checkCancel() between the steps of run().
     */
    private boolean mCancel;
    /**
     * Starts with zero permits, so waitEnd() blocks until onComplete, onError or cancel releases
     * one; a release that comes before acquire is kept, so an early finish is not lost.
     */
    private Semaphore mSemaphore = new Semaphore(0);

    public ExportTask(Context context, Map taskMap, Request request) {
        mRequest = request;
        mContext = context;
        mTaskMap = taskMap;
        Log.i("xym", "ExportTask init:" + mRequest.toString());
    }

    /**
     * Must run before startAsync. Empty input or output paths, or a negative width or height, are
     * rejected. Video types also need a positive bitrate, while other types take the quality value
     * instead.
     */
    private void setConfigByType(ARTextureComposer arcTexComposer, int type) throws ExportParamsException {
        if (TextUtils.isEmpty(mRequest.getInput())
            || TextUtils.isEmpty(mRequest.getOutput())
            || mRequest.getWidth() < 0
            || mRequest.getHeight() < 0) {
            android.util.Log.e(TAG, "input output width height error!! width:" + mRequest.getWidth() + " height:" + mRequest.getHeight() +
                                    " input:" + mRequest.getInput() + " output:" + mRequest.getOutput());
            throw new ExportParamsException("input output width height error!!");
        }

        if (ARComposerConfig.isVideoType(type)) {
            if (mRequest.getBitrate() <= 0) {
                android.util.Log.e(TAG, "bitrate has not set!!!");
                throw new ExportParamsException("bitrate has not set!!!");
            }
            arcTexComposer.setBitrate(mRequest.getBitrate());
        } else {
            arcTexComposer.setQuality(mRequest.getQuality());
        }
        arcTexComposer.setSeekPos(mRequest.getSeekPosition());
        arcTexComposer.setOnErrorListener(this);
        arcTexComposer.setOnProgressListener(this);
        arcTexComposer.setOnCompleteListener(this);
        arcTexComposer.setOnOutputFileUpdateListener(this);
        arcTexComposer.setInput(mRequest.getInput());
        arcTexComposer.setOutput(mRequest.getOutput());
        arcTexComposer.setHeight(mRequest.getHeight());
        arcTexComposer.setWidth(mRequest.getWidth());
        arcTexComposer.setCropRect(mRequest.getCropRect());
        arcTexComposer.setUseHardwareEncoder(mRequest.useHardwareEncoder());
        arcTexComposer.setUseHardwareDecoder(mRequest.useHardwareDecoder());
        // A color of 0 leaves the composer's own color unset.
        if (mRequest.getColor() != 0) arcTexComposer.setColor(mRequest.getColor());
        arcTexComposer.setStickerInfo(mRequest.getSticker());
        // createFilter may return null, in which case no extra filter is set.
        GPUImageFilter gpuimageFilter = mRequest.getFilterParam().createFilter(mContext);
        if (gpuimageFilter != null) {
            arcTexComposer.setExtraGPUImageFilter(gpuimageFilter);
        }
        if (mRequest.getPreMatrix() != null)
            arcTexComposer.setPreMatrix(mRequest.getPreMatrix());
        if (mRequest.getPostMatrix() != null)
            arcTexComposer.setPostMatrix(mRequest.getPostMatrix());
        if (!TextUtils.isEmpty(mRequest.getOffset()))
            arcTexComposer.setOffset(mRequest.getOffset());
        // Fov and distance are applied only when positive, so 0 keeps whatever the composer
        // already has.
        if (mRequest.getFov() > 0.0D) {
            arcTexComposer.setFov(mRequest.getFov());
        }
        if (mRequest.getDistance() > 0.0D) {
            arcTexComposer.setDistance(mRequest.getDistance());
        }
        arcTexComposer.setFragmentFormat(mRequest.isFragmentFormat());
        arcTexComposer.setUseSeamless(mRequest.useSeamless());
        arcTexComposer.setNeedPanoInfo(mRequest.needPanoInfo());

        // Every option is forwarded unchanged; writeExifInfo later reads some of these same keys
        // for image outputs.
        for (String key : mRequest.getOptions().keySet()) {
            Object obj = mRequest.getOptions().get(key);
            arcTexComposer.setOption(key, obj);
        }
    }

    /**
     * The composer is released before the output file is inspected. Metadata is copied only when
     * both files exist, both sources can be created and the output is an image, so video outputs
     * get none of it.
     */
    @Override
    public void onComplete() {
        Log.i("xym", "onComplete : " + mRequest.getId());
        release();
        // writeExif
        try {
            if (new File(mRequest.getInput()).exists()
                && new File(mRequest.getOutput()).exists()) {
                ISource source = SourceFactory.create(mRequest.getInput());
                ISource source2 = SourceFactory.create(mRequest.getOutput());
                if (source != null && source2 != null) {
                    if (source2.getType() == SOURCE_TYPE.IMAGE) {
                        ExifTools.copyExifFromOtherFile(mRequest.getInput(), mRequest.getOutput());
                        writeExtraData();
                        writeExifInfo();
                    }
                }
            }
        } catch (Throwable throwable) {
            // Metadata failures are only logged, so sendFinish and the semaphore release below
            // still run.
            Log.e("error", "e:" + throwable);
        }
        sendFinish(mRequest.getId());
        // Wakes run(), which is blocked in waitEnd().
        mSemaphore.release();
    }

    @Override
    public void onOutputFileUpdate() {
        File file = new File(mRequest.getOutput());
        if (file != null && file.exists()) {
            sendFileSizeChanged(mRequest.getId(), mRequest.getOutput(), file.length());
        }
    }

    /**
     * Copies serial number, creation time, GPS, IP, camera type, firmware version and version from
     * the input's extra data to the output's. It then marks the output as "stitch", stamps the
     * export time in milliseconds since the epoch and saves it into the output file.
     */
    private void writeExtraData() {
        ExtraDataOperator.Data inputData = ExtraDataOperator.getInstace().getData(mRequest.getInput());
        ExtraDataOperator.Data outputData = ExtraDataOperator.getInstace().getData(mRequest.getOutput());
        outputData.setFileType("stitch");
        outputData.setVersion(inputData.getVersion());
        outputData.getInfo().setSerialNumber(inputData.getInfo().getSerialNumber());
        outputData.getInfo().setCreationTime(inputData.getInfo().getCreationTime());
        outputData.getInfo().setGps(inputData.getInfo().getGps());
        outputData.getInfo().setIp(inputData.getInfo().getIp());
        outputData.getInfo().setExportTime(System.currentTimeMillis());
        outputData.getInfo().setCameraType(inputData.getInfo().getCameraType());
        outputData.getInfo().setFirmwareVersion(inputData.getInfo().getFirmwareVersion());
        ExtraDataOperator.getInstace().save(mRequest.getOutput());
    }

    /**
     * Maps option keys to image metadata: Make and Model to EXIF image tags, and CreateTime to the
     * XMP GPano source create time. Values are cast to String, so a value of another type throws,
     * which onComplete catches. Null values and other keys write nothing. Each recognised key
     * rewrites the output with all fields gathered so far.
     */
    private void writeExifInfo() {
        ImageUtils.ImageMeta meta = new ImageUtils.ImageMeta();
        for (String key : mRequest.getOptions().keySet()) {
            Object obj = mRequest.getOptions().get(key);
            if (obj != null) {
                if (key.equals("Make")) {
                    meta.exif.put("Exif.Image.Make", (String)obj);
                } else if (key.equals("Model")) {
                    meta.exif.put("Exif.Image.Model", (String)obj);
                } else if (key.equals("CreateTime")) {
                    meta.xmp.put("Xmp.GPano.SourceImageCreateTime", (String)obj);
                } else if (key.equals("GPS")) {
                    // no GPS field is set; the meta collected so far is written again
                } else {
                    continue;
                }
                ImageUtils.writeImageMeta(mRequest.getOutput(), meta);
            }
        }
    }

    /**
     * Same ending as onComplete but without metadata; the error code is forwarded unchanged.
     */
    @Override
    public void onError(int errcode) {
        Log.i("xym", "onError : " + mRequest.getId());
        release();
        sendError(mRequest.getId(), errcode);
        mSemaphore.release();
    }

    @Override
    public void onProgress(int value) {
        sendProgress(mRequest.getId(), value);
    }

    /**
     * Reached from another thread or from run() on bad parameters. It sets the flag so run() stops
     * at its next checkCancel, releases the composer, and releases a permit so that a run()
     * already in waitEnd() returns.
     */
    @Override
    public void cancel() {
        Log.i("xym", "cancel : " + mRequest.getId());
        mCancel = true;
        release();
        sendCancel(mRequest.getId());
        mSemaphore.release();
    }

    /**
     * Synchronized with the start block in run(), so the composer cannot be freed between that
     * block's cancel check and startAsync(); once the field is null, further calls do nothing.
     */
    private synchronized void release() {
        if (mARComposer != null) {
            Log.i(TAG, "realese arcompose:" + mRequest.getId());
            mARComposer.release();
            mARComposer = null;
        }
    }

    /**
     * An interrupt is only printed, after which run() ends without waiting for the composer.
     */
    private void waitEnd() {
        try {
            mSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears any file already at the output path before the composer starts; the result of delete
     * is ignored.
     */
    private void tryToDeleteOutputFile() {
        File file = new File(mRequest.getOutput());
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    private void checkCancel() throws StopExportException {
        if(mCancel) {
            throw new StopExportException("cancel task!!!");
        }
    }

    /**
     * The checkCancel calls between steps stop the task before the next step. A
     * StopExportException is only logged because cancel() has already sent the cancel message. An
     * ExportParamsException is turned into cancel(), so bad parameters reach the caller as a
     * cancel.
     */
    @Override
    public void run() {
        super.run();
        try {
            Log.i(TAG, "run begin:" + mRequest.getId() + " threadId:" + Thread.currentThread().getId());
            checkCancel();

            // 真正开启任务并等待结束
            ARMetadataRetriever.getInstance().updateARMetadata(mRequest.getInput(), mRequest.getMetadata());
            ExtraDataOperator.getInstace().updateData(mRequest.getInput(), mRequest.getExtraData());
            checkCancel();

            // Kept in the field so cancel() can release it, and in a local so configuration still
            // works if cancel() clears the field meanwhile.
            ARTextureComposer composer = mARComposer = new ARTextureComposer(mContext, mRequest.getType());
            checkCancel();

            setConfigByType(composer, mRequest.getType());
            checkCancel();

            tryToDeleteOutputFile();

            // cancel() sets the flag before release() takes this lock, so if this check passes,
            // mARComposer is still non-null and cannot be released until startAsync returns.
            synchronized (this) {
                checkCancel();
                mARComposer.startAsync();
            }
            checkCancel();

            waitEnd();
        } catch (StopExportException exception) {
            Log.e(TAG, "error:" + exception.getMessage());
        } catch (ExportParamsException e) {
            cancel();
        } finally {
            Log.i(TAG, "run end:" + mRequest.getId());
            // Runs on every exit, so the id leaves the shared map even after a cancel or bad
            // parameters.
            mTaskMap.remove(mRequest.getId());
        }
    }
}
