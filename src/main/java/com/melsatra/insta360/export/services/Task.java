package com.melsatra.insta360.export.services;

import android.content.Context;
import android.content.Intent;

/**
 * Base of the tasks ExportService runs on its executors. It reports to ExportManager through
 * package-scoped broadcasts; only the first of finish, cancel or error goes out for a task.
 */
abstract class Task implements ITask, Runnable {

    protected Context mContext;
    private boolean mIsRunning;
    private boolean mSendFlag;

    @Override
    public void run() {
        // Subclasses must call super.run() for isRunning to turn true.
        mIsRunning = true;
    }

    @Override
    public boolean isRunning() {
        return mIsRunning;
    }

    private void send(Intent intent) {
        // Setting the package keeps the broadcasts inside this app.
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    /**
     * Sends a terminal broadcast unless one was already sent; the task counts as stopped after it.
     */
    private void sendLast(Intent intent) {
        // The check and the set happen under one lock, so two threads ending the task together
        // send only one terminal broadcast. The send itself happens outside the lock.
        synchronized (this) {
            if (mSendFlag) {
                return;
            }
            mSendFlag = true;
            mIsRunning = false;
        }
        send(intent);
    }

    /**
     * Progress and size broadcasts do not pass through sendLast, so one can still go out after the
     * terminal broadcast.
     */
    protected void sendProgress(String id, float progress) {
        Intent intent = new Intent(ExportService.ACTION_PROGRESS);
        intent.putExtra(ExportService.KEY_ID, id);
        intent.putExtra(ExportService.KEY_PROGRESS, progress);
        send(intent);
    }

    protected void sendFileSizeChanged(String id, String file, long fileSize) {
        Intent intent = new Intent(ExportService.ACTION_SIZE_CHANGED);
        intent.putExtra(ExportService.KEY_ID, id);
        intent.putExtra(ExportService.KEY_FILE, file);
        intent.putExtra(ExportService.KEY_FILE_SIZE, fileSize);
        send(intent);
    }

    protected void sendFinish(String id) {
        Intent intent = new Intent(ExportService.ACTION_FINISH);
        intent.putExtra(ExportService.KEY_ID, id);
        sendLast(intent);
    }

    protected void sendCancel(String id) {
        Intent intent = new Intent(ExportService.ACTION_CANCEL);
        intent.putExtra(ExportService.KEY_ID, id);
        sendLast(intent);
    }

    protected void sendError(String id, int error) {
        Intent intent = new Intent(ExportService.ACTION_ERROR);
        intent.putExtra(ExportService.KEY_ID, id);
        intent.putExtra(ExportService.KEY_ERROR, error);
        sendLast(intent);
    }
}
