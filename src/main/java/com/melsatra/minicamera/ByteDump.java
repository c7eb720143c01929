/*
 * Writes raw bytes to a file that the constructor creates or truncates, in call order; the first
 * failed write logs the error and closes the file, after which every write does nothing.
 */
package com.melsatra.minicamera;

import com.melsatra.nativeutils.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Appends raw stream bytes to a file, for looking at what the camera sent.
 */
class ByteDump {
    private static final String TAG = "ByteDump";
    private FileOutputStream mOutput;

    ByteDump(String path) throws IOException {
        mOutput = new FileOutputStream(path);
    }

    void write(byte[] data, int offset, int size) {
        if (mOutput == null) {
            return;
        }
        try {
            mOutput.write(data, offset, size);
        } catch (IOException e) {
            Log.e(TAG, "dump failed, stop dumping: " + e);
            release();
        }
    }

    void release() {
        if (mOutput != null) {
            try {
                mOutput.close();
            } catch (IOException e) {
                Log.e(TAG, "close dump file: " + e);
            }
            // With the stream nulled, release can be called again and write returns at once.
            mOutput = null;
        }
    }
}
