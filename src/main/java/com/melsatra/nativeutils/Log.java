package com.melsatra.nativeutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logger of the camera and media libraries. Each message goes to logcat and, once configure has
 * named a file, is also appended to that file so that it can be collected for a bug report. The
 * file is moved to "<name>.1" when it passes MAX_FILE_SIZE, so at most two files are kept.
 */
public class Log {

    /**
     * 4 MiB. It is checked only when the stream opens and after each write, so the file can pass
     * it by one line.
     */
    private static final long MAX_FILE_SIZE = 4 * 1024 * 1024;

    private static boolean sLogcatEnabled = true;
    private static boolean sFileEnabled = false;
    private static boolean sVerboseToFile = false;
    private static File sLogFile;
    private static OutputStream sFileStream;

    /**
     * @param logcat  write to logcat
     * @param file    write to logPath as well
     * @param logPath the log file; its folder is created
     * @param verbose also write debug and verbose messages to the file, not only info and above
     */
    public static synchronized void configure(boolean logcat, boolean file, String logPath, boolean verbose) {
        // Closing first makes the next write reopen the stream on the new file.
        closeFile();
        sLogcatEnabled = logcat;
        // File output stays off when no path is given, even if file is true.
        sFileEnabled = file && logPath != null;
        sVerboseToFile = verbose;
        sLogFile = sFileEnabled ? new File(logPath) : null;
        if (sLogFile != null && sLogFile.getParentFile() != null) {
            sLogFile.getParentFile().mkdirs();
        }
    }

    /**
     * Writes the newest maxSize bytes of the log (the moved-away part first) into outPath.
     */
    public static synchronized void collectLog(String outPath, int maxSize) throws IOException {
        if (sLogFile == null) {
            throw new IOException("no log file configured");
        }
        // The stream is closed so the next write reopens it, rotating the file if it passed
        // MAX_FILE_SIZE.
        closeFile();
        File previous = new File(sLogFile.getPath() + ".1");
        long currentSize = sLogFile.exists() ? sLogFile.length() : 0;
        long previousSize = previous.exists() ? previous.length() : 0;
        // These are the bytes to drop from the oldest end. For example, with the .1 file at 3 MB,
        // the current file at 4 MB and maxSize 5 MB, skip is 2 MB, all taken from the start of the
        // .1 file.
        long skip = Math.max(0, currentSize + previousSize - maxSize);
        OutputStream out = new FileOutputStream(outPath);
        try {
            // The older .1 file goes first, and whatever part of skip it does not use up carries
            // into the current file.
            skip = copyTail(previous, previousSize, skip, out);
            copyTail(sLogFile, currentSize, skip, out);
        } finally {
            out.close();
        }
    }

    public static void v(String tag, String msg) {
        if (sLogcatEnabled) {
            android.util.Log.v(tag, String.valueOf(msg));
        }
        write('V', tag, msg, true);
    }

    public static void d(String tag, String msg) {
        if (sLogcatEnabled) {
            android.util.Log.d(tag, String.valueOf(msg));
        }
        write('D', tag, msg, true);
    }

    public static void i(String tag, String msg) {
        if (sLogcatEnabled) {
            android.util.Log.i(tag, String.valueOf(msg));
        }
        write('I', tag, msg, false);
    }

    public static void w(String tag, String msg) {
        if (sLogcatEnabled) {
            android.util.Log.w(tag, String.valueOf(msg));
        }
        write('W', tag, msg, false);
    }

    public static void e(String tag, String msg) {
        if (sLogcatEnabled) {
            android.util.Log.e(tag, String.valueOf(msg));
        }
        write('E', tag, msg, false);
    }

    private static synchronized void write(char level, String tag, String msg, boolean verbose) {
        // Debug and verbose messages reach the file only when configure asked for verbose.
        if (!sFileEnabled || (verbose && !sVerboseToFile)) {
            return;
        }
        try {
            if (sFileStream == null) {
                // Rotation happens only when the stream is opened: the old .1 file is deleted and
                // the current file takes its place.
                if (sLogFile.length() > MAX_FILE_SIZE) {
                    File previous = new File(sLogFile.getPath() + ".1");
                    previous.delete();
                    sLogFile.renameTo(previous);
                }
                // Opened in append mode, so lines from earlier runs stay in the file.
                sFileStream = new FileOutputStream(sLogFile, true);
            }
            String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            String line = time + " " + level + "/" + tag + ": " + msg + "\n";
            sFileStream.write(line.getBytes("UTF-8"));
            sFileStream.flush();
            // Once past the limit the stream is closed, so the next write rotates the file.
            if (sLogFile.length() > MAX_FILE_SIZE) {
                closeFile();
            }
        } catch (IOException e) {
            android.util.Log.e("Log", "cannot write " + sLogFile + ": " + e.getMessage());
            // After a failure the stream is dropped and the next message tries to open the file
            // again.
            closeFile();
        }
    }

    private static void closeFile() {
        if (sFileStream != null) {
            try {
                sFileStream.close();
            } catch (IOException ignored) {
            }
            sFileStream = null;
        }
    }

    /**
     * Copies the file from offset skip on; returns how much of skip is left for the next file.
     */
    private static long copyTail(File file, long size, long skip, OutputStream out) throws IOException {
        // A file lying wholly inside the skipped part is never opened and the rest of skip passes
        // on. A missing file has size 0 and is passed over the same way.
        if (size <= skip) {
            return skip - size;
        }
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            in.seek(skip);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        // Once any file has been copied, nothing is left to skip.
        return 0;
    }
}
