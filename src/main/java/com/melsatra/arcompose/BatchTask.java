package com.melsatra.arcompose;

/**
 * One image to make by MediaProcessor from an input file (image, or a video frame at pos
 * seconds). Tasks that are compatible with each other share one filter instance.
 * onInit sets targetWidth, targetHeight and targetFormat ("jpg" or "png").
 */
public abstract class BatchTask {
    public static final String TAG = "BatchTask";

    public final String inputPath;
    public int srcWidth;
    public int srcHeight;
    public int targetWidth;
    public int targetHeight;
    public String targetFormat = "jpg";
    private double mPos;

    public BatchTask(String inputPath) {
        this.inputPath = inputPath;
    }

    /**
     * Seconds into a video input; the frame at that time is the one drawn.
     */
    public void setPos(double pos) {
        mPos = pos;
    }

    public double getPos() {
        return mPos;
    }

    /**
     * Returns 0 when the task can run.
     */
    public abstract int onInit();

    /**
     * True lets the two tasks share one filter from onCreateNewImageFilter.
     */
    public abstract boolean onIsCompatibleWithTask(BatchTask task);

    public abstract BatchImageFilter onCreateNewImageFilter();

    /**
     * result 0 with the encoded image, MediaProcessor.ERR_CANCELED when dropped, or another
     * MediaProcessor error with null.
     */
    public abstract void onTaskComplete(int result, byte[] outImgBuf);
}
