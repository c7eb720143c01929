/*
 * Runs the native libAS.so from the app's native library directory as a child process, with
 * arguments built from a Builder, and reports the tagged values parsed from its output through a
 * Callback. start queues the work on a single shared background thread, where it builds arguments,
 * runs the process, reads its merged output and parses the offset, timing, score and error tags.
 * The running Process is kept in a volatile field so cancel, called from another thread, can
 * destroy it. Because the Builder is kept rather than copied, arguments reflect its state when
 * each run starts.
 */
package com.melsatra.insta360.arutils.stitcher;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melsatra.insta360.arutils.vo.LENSTYPE;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutoStitcher {

    public static final String TAG = "AutoStitcher";

    /**
     * Static and single-threaded, so runs from every AutoStitcher instance queue and execute one
     * at a time.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Volatile so cancel on another thread sees the handle set by the worker thread.
     */
    private volatile Process process;
    private Builder builder;

    private AutoStitcher(Builder builder) {
        this.builder = builder;
    }

    public void start(Context context, Callback callback) {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                String stringResultOffset = null;
                String error = null;
                String processOutput = null;

                String libDir = getNativeLibraryDir(context);
                // The .so is executed directly as a program; runProcess points LD_LIBRARY_PATH at
                // the same directory for its dependencies.
                final String libAS = libDir + "/" + "libAS.so";
                Log.i(TAG, "start libAS.so: " + libAS);
                try {
                    // buildArguments runs inside the try, so its exception is reported through
                    // onError like a process failure.
                    processOutput = runProcess(libDir, builder.buildArguments(libAS));
                } catch (Exception e) {
                    e.printStackTrace();
                    error = e.getMessage() != null ? e.getMessage() : e.toString();
                }

                // Both stay 0 when the output lacks their tags.
                double matcherTime = 0;
                float resultScore = 0;
                if (!TextUtils.isEmpty(processOutput)) {
                    stringResultOffset = parseResultOffset(processOutput);
                    matcherTime = parseMatcherTime(processOutput);
                    resultScore = parseResultScore(processOutput);
                    // A non-empty output replaces any error with the parsed tag, so output without
                    // an error tag leads to onResult; for example "<resultOffset>X</resultOffset>"
                    // gives onResult("X", 0, 0).
                    error = parseError(processOutput);
                }
                // The callback runs on the executor thread, not the caller's.
                if (callback != null) {
                    if (TextUtils.isEmpty(error)) {
                        callback.onResult(stringResultOffset, matcherTime, resultScore);
                    } else {
                        callback.onError(error);
                    }
                }
            }
        });
    }

    private String parseResultOffset(String output) {
        String resultOffset = null;
        Pattern pattern = Pattern.compile("<resultOffset>(.*?)</resultOffset>");
        Matcher matcher = pattern.matcher(output);
        // The loop keeps the last match, so with tags holding "a" and then "b" the result is "b";
        // '.' does not cross line breaks, so a value split over lines is not found.
        while (matcher.find()) {
            resultOffset = matcher.group();
        }
        if (resultOffset != null) {
            resultOffset = resultOffset.replace("<resultOffset>", "").replace("</resultOffset>", "");
        }
        return resultOffset;
    }

    private String parseError(String output) {
        String error = null;
        Pattern pattern = Pattern.compile("<error>(.*?)</error>");
        Matcher matcher = pattern.matcher(output);
        // Same last-match rule as parseResultOffset.
        while (matcher.find()) {
            error = matcher.group();
        }
        if (error != null) {
            error = error.replace("<error>", "").replace("</error>", "");
        }
        return error;
    }

    private double parseMatcherTime(String output) {
        String time = null;
        Pattern pattern = Pattern.compile("<matcherTime>(.*?)</matcherTime>");
        Matcher matcher = pattern.matcher(output);
        while (matcher.find()) {
            time = matcher.group();
        }
        if (time != null) {
            time = time.replace("<matcherTime>", "").replace("</matcherTime>", "");
        }

        double value = 0;
        if (time != null) {
            // An absent tag leaves 0.
            value = Double.parseDouble(time);
        }
        return value;
    }

    private float parseResultScore(String output) {
        String score = null;
        Pattern pattern = Pattern.compile("<resultScore>(.*?)</resultScore>");
        Matcher matcher = pattern.matcher(output);
        while (matcher.find()) {
            score = matcher.group();
        }
        if (score != null) {
            score = score.replace("<resultScore>", "").replace("</resultScore>", "");
        }

        float value = 0f;
        if (score != null) {
            // An absent tag leaves 0.
            value = Float.parseFloat(score);
        }
        return value;
    }

    /**
     * synchronized serializes calls on this instance; the shared executor already runs one at a
     * time.
     */
    private synchronized String runProcess(String libDir, String[] cmd) throws Exception {
        InputStream inputStream = null;
        String string = null;
        Process p = null;
        try {
            ProcessBuilder processBuilder = new ProcessBuilder()
                    .command(cmd)
                    .redirectErrorStream(true);
            processBuilder.environment().put("LD_LIBRARY_PATH", libDir);

            p = processBuilder.start();
            // Published so cancel can destroy the child while this thread is blocked reading.
            process = p;

            // The process output is read before waiting for exit, so the merged stdout and stderr
            // cannot fill the pipe and block the child.
            inputStream = p.getInputStream();
            string = readStream(inputStream);
            int processReturnValue = p.waitFor();
            Log.i(TAG, "process output: \n" + string);
            Log.i(TAG, "process return value: " + processReturnValue);
            // A nonzero exit throws, discarding the output, so start reports "process return
            // value: N" through onError.
            if (processReturnValue != 0) {
                Log.e(TAG, "auto stitch failed: " + processReturnValue);
                throw new Exception("process return value: " + processReturnValue);
            }

        } catch (Exception e) {
            Log.e(TAG, "IOException failed to start autoSticher.so: " + e);
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (p != null) {
                    // Destroying after completion is harmless and guarantees the child does not
                    // linger; clearing the field stops a later cancel from touching it.
                    p.destroy();
                    process = null;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return string;
    }

    public void cancel() {
        // Copying the field first keeps a concurrent clear between the null check and destroy from
        // causing a NullPointerException; destroying the child ends the blocking read in
        // runProcess.
        Process p = process;
        if (p != null) {
            p.destroy();
            process = null;
        }
    }

    private String getNativeLibraryDir(Context context) {
        return context.getApplicationInfo().nativeLibraryDir;
    }

    private static String readStream(InputStream stream) {
        // The "\\A" delimiter makes the whole stream one token; an empty stream yields "".
        Scanner s = new Scanner(stream, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    public static class Builder {

        private String offset;
        private LENSTYPE lensType;
        /**
         * Passed as the "-v" argument unless setVersion changes it.
         */
        private int version = 4;
        private List<String> images = new ArrayList<>();

        public Builder setOffset(String offset) {
            this.offset = offset;
            return this;
        }

        public Builder setLensType(LENSTYPE lensType) {
            this.lensType = lensType;
            return this;
        }

        public Builder addImage(String image) {
            images.add(image);
            return this;
        }

        /**
         * Returns void, unlike the other setters, so it cannot be chained.
         */
        public void setVersion(int version) {
            this.version = version;
        }

        private String[] buildArguments(String libAs) {

            // Resulting layout, e.g. [libAS, -t, type, -v, 4, -offset, X, -i, 2, a.jpg, b.jpg],
            // where "-offset" and "-i" are left out when empty.
            List<String> args = new ArrayList<>();
            args.add(libAs);

            if (lensType == null) {
                // A missing lens type throws here; start() catches it and reports it through
                // onError, since the output is then empty.
                throw new RuntimeException();
            } else {
                args.add("-t");
                args.add(lensType.getType() + "");
            }

            args.add("-v");
            args.add(version + "");

            if (!TextUtils.isEmpty(offset)) {
                args.add("-offset");
                args.add(offset);
            }

            if (images.size() > 0) {
                args.add("-i");
                // The image count precedes the paths so the native side knows how many following
                // arguments are images.
                args.add(images.size() + "");

                for (String image : images) {
                    args.add(image);
                }
            }

            for (String arg : args) {
                Log.i(TAG, arg);
            }

            return args.toArray(new String[0]);
        }

        public AutoStitcher build() {
            // The builder is kept by reference, so later changes to it affect arguments of
            // subsequent start calls.
            return new AutoStitcher(this);
        }
    }

    public interface Callback {

        /**
         * resultOffset is null when the output lacked the resultOffset tag; matcherTime and score
         * are 0 when their tags are missing.
         */
        void onResult(String resultOffset, double matcherTime, float score);

        void onError(String error);
    }

}
